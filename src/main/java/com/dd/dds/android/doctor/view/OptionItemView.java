/*
 * Builds a settings row from a shared layout: a left image and a title, plus one of a hint text, a
 * right icon or a check-box switch, chosen by the OptionStyle passed to initType. The many
 * initType overloads all lead to one of two full versions. The five-argument version makes a
 * SWITCH row unclickable without touching the box's state. The six-argument version sets the box's
 * checked state and leaves the row clickable. Row clicks report the row's own id, while switch
 * changes and switch clicks report the id of the view three parents above the check box.
 */
package com.dd.dds.android.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;

/**
 * 项视图
 */
public class OptionItemView extends RelativeLayout {
    private View mView;
    private ImageView mImage;
    private TextView mTitle;
    private TextView mHint;
    private ImageView mIcon;
    private CheckBox mSwitch;

    private OnOptionClickListener mOnOptionClickListener;
    private OnOptionCheckedChangeListener mOnOptionCheckedChangeListener;
    private OnCheckClickListener mOnCheckClickListener;

    public enum OptionStyle {
        /**
         * 原生
         */
        NORMAL,
        /**
         * 文本
         */
        TEXT,
        /**
         * 图片
         */
        IMAGE,
        /**
         * 箭头
         */
        ARROW,
        /**
         * 开关
         */
        SWITCH
    }

    public OptionItemView(Context context) {
        super(context);
        init(context);
    }

    public OptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OptionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflated with attachToRoot false and then added explicitly, so the layout root becomes
        // this row's child.
        mView = LayoutInflater.from(context).inflate(R.layout.common_option_item, this, false);
        addView(mView);
        initViews();
        initEvents();
    }

    private void initViews() {
        mImage = (ImageView) mView.findViewById(R.id.iv_image);
        mTitle = (TextView) mView.findViewById(R.id.tv_title);
        mHint = (TextView) mView.findViewById(R.id.tv_hint);
        mIcon = (ImageView) mView.findViewById(R.id.iv_icon);
        mSwitch = (CheckBox) mView.findViewById(R.id.cb_switch);

    }

    private void initEvents() {
        // v is this row, so onOptionClick receives the row's id; several rows can share one
        // listener and branch on it.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnOptionClickListener != null) {
                    mOnOptionClickListener.onOptionClick(v.getId());
                }
            }
        });
        // Fires on any checked change, including setChecked from the six-argument initType, not
        // only on user taps.
        mSwitch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnOptionCheckedChangeListener != null) {
                    // The reported id comes from three parents up the check box's chain, so
                    // changing the nesting in common_option_item changes which view's id is sent.
                    mOnOptionCheckedChangeListener.onOptionCheckedChanged(((View) buttonView.getParent().getParent().getParent()).getId(), isChecked);
                }
            }
        });
        // Runs for taps on the box itself and reports the box along with the same ancestor id.
        mSwitch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnCheckClickListener != null)
                    mOnCheckClickListener.onCheckClick(v, ((View) v.getParent().getParent().getParent()).getId());
            }
        });
    }

    /**
     * Missing arguments are filled with 0 or null: image 0 clears the left image, and icon 0 means
     * the default arrow in IMAGE style.
     */
    public void initType(OptionStyle style, String title) {
        initType(style, title, 0);
    }

    /**
     * The boolean overloads reach the six-argument version, so a SWITCH row keeps its row click
     * and gets the given checked state.
     */
    public void initType(OptionStyle style, String title, boolean ischeck) {
        initType(style, title, 0, ischeck);
    }

    public void initType(OptionStyle style, String title, int image,
                         boolean ischeck) {
        initType(style, title, image, null, 0, ischeck);
    }

    public void initType(OptionStyle style, String title, int image) {
        initType(style, title, image, null, 0);
    }

    public void initType(OptionStyle style, String title, int image, String hint) {
        initType(style, title, image, hint, 0);
    }

    public void initType(OptionStyle style, String title, int image, int icon) {
        initType(style, title, image, null, icon);
    }

    public void initType(OptionStyle style, String title, int image, String hint, int icon) {
        // An image of 0 clears the left image, and a null title shows as empty text.
        mImage.setImageDrawable(image == 0 ? null : getResources().getDrawable(image));
        mTitle.setText(title == null ? "" : title);
        // Every style sets the visibility of all three right-hand widgets, so calling initType
        // again with another style fully switches the row.
        switch (style) {
            case NORMAL:
                mHint.setVisibility(View.GONE);
                mIcon.setVisibility(View.GONE);
                mSwitch.setVisibility(View.GONE);
                break;
            case TEXT:
                mHint.setVisibility(View.VISIBLE);
                mIcon.setVisibility(View.GONE);
                mSwitch.setVisibility(View.GONE);
                mHint.setText(hint == null ? "" : hint);
                break;
            case IMAGE:
                mHint.setVisibility(View.GONE);
                mIcon.setVisibility(View.VISIBLE);
                mSwitch.setVisibility(View.GONE);
                // An icon of 0 falls back to ic_arrow_right, so IMAGE with icon 0 looks the same
                // as ARROW.
                mIcon.setImageDrawable(getResources().getDrawable(
                        icon == 0 ? R.drawable.ic_arrow_right : icon));
                break;
            case ARROW:
                mHint.setVisibility(View.GONE);
                mIcon.setVisibility(View.VISIBLE);
                mSwitch.setVisibility(View.GONE);
                mIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_arrow_right));
                break;
            case SWITCH:
                mHint.setVisibility(View.GONE);
                mIcon.setVisibility(View.GONE);
                mSwitch.setVisibility(View.VISIBLE);
                // Clicking was enabled when the listener was set in initEvents; turning it off
                // here means row taps no longer reach onOptionClick, and only the box responds.
                setClickable(false);
                break;
        }
    }

    /**
     * Same layout switching as the five-argument version, except that SWITCH sets the checked
     * state and leaves the row clickable.
     */
    public void initType(OptionStyle style, String title, int image, String hint, int icon, boolean ischeck) {
        mImage.setImageDrawable(image == 0 ? null : getResources().getDrawable(image));
        mTitle.setText(title == null ? "" : title);
        switch (style) {
            case NORMAL:
                mHint.setVisibility(View.GONE);
                mIcon.setVisibility(View.GONE);
                mSwitch.setVisibility(View.GONE);
                break;
            case TEXT:
                mHint.setVisibility(View.VISIBLE);
                mIcon.setVisibility(View.GONE);
                mSwitch.setVisibility(View.GONE);
                mHint.setText(hint == null ? "" : hint);
                break;
            case IMAGE:
                mHint.setVisibility(View.GONE);
                mIcon.setVisibility(View.VISIBLE);
                mSwitch.setVisibility(View.GONE);
                mIcon.setImageDrawable(getResources().getDrawable(
                        icon == 0 ? R.drawable.ic_arrow_right : icon));
                break;
            case ARROW:
                mHint.setVisibility(View.GONE);
                mIcon.setVisibility(View.VISIBLE);
                mSwitch.setVisibility(View.GONE);
                mIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_arrow_right));
                break;
            case SWITCH:
                mHint.setVisibility(View.GONE);
                mIcon.setVisibility(View.GONE);
                mSwitch.setVisibility(View.VISIBLE);
                // If the state changes and a listener is set, onOptionCheckedChanged fires during
                // setup.
                mSwitch.setChecked(ischeck);
                break;
        }
    }

    public void setOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
        mOnOptionClickListener = onOptionClickListener;
    }

    /**
     * Used only for taps on the check box.
     */
    public void setmOnCheckClickListener(OnCheckClickListener mOnCheckClickListener) {
        this.mOnCheckClickListener = mOnCheckClickListener;
    }

    public void setOnOptionCheckedChangeListener(OnOptionCheckedChangeListener onOptionCheckedChangeListener) {
        mOnOptionCheckedChangeListener = onOptionCheckedChangeListener;
    }

    /**
     * Receives the id of the tapped row.
     */
    public interface OnOptionClickListener {
        public void onOptionClick(int id);
    }

    /**
     * view is the check box; id comes from its third ancestor.
     */
    public interface OnCheckClickListener {
        public void onCheckClick(View view, int id);
    }

    /**
     * Called after every checked change of the box, whether it came from a tap or from code.
     */
    public interface OnOptionCheckedChangeListener {
        public void onOptionCheckedChanged(int id, boolean isChecked);
    }

}
