package com.dd.dds.android.doctor.expandtabview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.dd.dds.android.doctor.R;

import java.util.ArrayList;

/**
 * A row of filter tabs. Tapping a tab drops its choice view (a ViewMiddle) down below the row;
 * tapping it again, tapping the dimmed area or onPressBack closes it. The screen sets a tab's text
 * to the choice made with setTitle.
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

	private ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private ToggleButton selectedButton;
	private RelativeLayout mRegion;
	private PopupWindow popupWindow;

	public ExpandTabView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** The layout of one tab, a ToggleButton. */
	protected int getToggleButtonLayout() {
		return R.layout.toggle_button;
	}

	/**
	 * One tab for each text; every tab drops down the given view. Replaces the tabs set before.
	 */
	public void setValue(ArrayList<String> textArray, View view) {
		onPressBack();
		removeAllViews();
		mToggleButtons.clear();
		popupWindow = null;

		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mRegion = new RelativeLayout(getContext());
		mRegion.setBackgroundColor(0x80000000);
		mRegion.addView(view, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		mRegion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onPressBack();
			}
		});

		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < textArray.size(); i++) {
			final ToggleButton button = (ToggleButton) inflater.inflate(getToggleButtonLayout(), this, false);
			setButtonText(button, textArray.get(i));
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedButton != null && selectedButton != button) {
						selectedButton.setChecked(false);
					}
					selectedButton = button;
					showPopup();
				}
			});
			addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			mToggleButtons.add(button);
		}
	}

	private void showPopup() {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(mRegion, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.setOutsideTouchable(false);
			popupWindow.setOnDismissListener(this);
		}
		if (selectedButton.isChecked()) {
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(this);
			}
		} else if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/** Closes the open choice view; true when one was open. */
	public boolean onPressBack() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return false;
	}

	@Override
	public void onDismiss() {
		if (selectedButton != null) {
			selectedButton.setChecked(false);
		}
	}

	public void setTitle(String valueText, int position) {
		if (position < mToggleButtons.size()) {
			setButtonText(mToggleButtons.get(position), valueText);
		}
	}

	/** The tab's text; an empty string for a tab that does not exist. */
	public String getTitle(int position) {
		if (position < mToggleButtons.size() && mToggleButtons.get(position).getText() != null) {
			return mToggleButtons.get(position).getText().toString();
		}
		return "";
	}

	private static void setButtonText(ToggleButton button, String text) {
		button.setTextOn(text);
		button.setTextOff(text);
		button.setText(text);
	}
}
