package com.dd.dds.android.doctor.activity.find;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dd.dds.android.doctor.R;

/**
 * Bottom sheet for choosing where a picture comes from: the camera (btn_photo) or the album
 * (btn_album), with a cancel button. The caller's listener gets both choices and tells them apart
 * by view id.
 */
public class SelectPicPopupWindow1 extends PopupWindow {
	/**拍照*/
	private Button btn_photo;
	/**从相册选择*/
	private Button btn_album;
	/**取消*/
	private Button btn_cancel;

	private View mMenuView;

	public SelectPicPopupWindow1(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog1, null);
		btn_photo = (Button) mMenuView.findViewById(R.id.btn_photo);
		btn_album = (Button) mMenuView.findViewById(R.id.btn_album);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		btn_photo.setOnClickListener(itemsOnClick);
		btn_album.setOnClickListener(itemsOnClick);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 透明背景
		this.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		// A touch released above pop_layout, on the transparent area, closes the window.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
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
