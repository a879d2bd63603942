/*
 * A bottom popup lists two options with their prices, each drawn struck through, plus a cancel
 * button. Both option rows pass their clicks to the listener the caller supplies, which receives
 * the tapped row view. Cancel, or a touch released above the pop_layout panel, dismisses the
 * popup.
 */
package com.dd.dds.android.doctor.activity.find;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;

public class SelectPicPopupWindow extends PopupWindow {
	/**普通点播*/
	private Button btn_common;
	/**VIP点播*/
	private Button btn_vip;
	/**取消*/
	private Button btn_cancel;
	/**普通点播*/
	private RelativeLayout ll_common;
	/**VIP点播*/
	private RelativeLayout ll_vip;
	/**普通点播*/
	private TextView tv_2;
	/**VIP点播*/
	private TextView tv_6;

	/**
	 * The inflated alert_dialog layout, used as the popup content and as the touch area for
	 * outside-tap dismissal.
	 */
	private View mMenuView;

	/**
	 * Prices are shown by plain double concatenation, so 30 appears as "30.0元/次".
	 */
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick,double commonPrice,double VIPPrice) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		tv_2 = (TextView) mMenuView.findViewById(R.id.tv_2);
		tv_2.setText(commonPrice + "元/次");
		tv_2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_6 = (TextView) mMenuView.findViewById(R.id.tv_6);
		tv_6.setText(VIPPrice + "元/次");
		tv_6.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		ll_common = (RelativeLayout) mMenuView.findViewById(R.id.ll_common);
		ll_vip = (RelativeLayout) mMenuView.findViewById(R.id.ll_vip);
		ll_common.setOnClickListener(itemsOnClick);
		ll_vip.setOnClickListener(itemsOnClick);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00ffffff);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			// y and the top of pop_layout are both in mMenuView coordinates. If pop_layout starts
			// at 400, a release at y 120 dismisses and one at 500 does not. The listener returns
			// true, so it consumes every touch.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

}
