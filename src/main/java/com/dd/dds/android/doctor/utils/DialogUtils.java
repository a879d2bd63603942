/*
 * Builds the app's three common dialogs: a loading dialog that the caller shows and dismisses, a
 * titled hint with one confirm button, and a list of items that the caller shows. Only
 * showHintDialog displays its dialog itself.
 */
package com.dd.dds.android.doctor.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;

/**
 * 常用对话框
 */
public class DialogUtils {

	/** 加载中的对话框（未显示），msgRes 为提示文字 */
	public static Dialog createLoadingDialog(Context context, int msgRes) {
		// Inflated with no parent; the dialog takes the view as its content below.
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		TextView tipText = (TextView) view.findViewById(R.id.loading_dialog_tipTextView);
		tipText.setText(msgRes);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// A tap outside does not close it, but the back key still cancels it, since a Dialog is
		// cancelable by default.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(view);
		return loadingDialog;
	}

	/** 显示只有"确定"按钮的提示框 */
	public static void showHintDialog(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/** 列表选择框（未显示），点选第 which 项时调用 listener */
	public static AlertDialog alertChoiceDialog(Context context, String[] items,
			DialogInterface.OnClickListener listener) {
		// The AlertDialog closes itself after an item is tapped, and the listener receives the
		// tapped item's index in items as which.
		return new AlertDialog.Builder(context).setItems(items, listener).create();
	}
}
