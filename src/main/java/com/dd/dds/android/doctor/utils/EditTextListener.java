/*
 * Keeps a character counter in step with an EditText once it is registered as the EditText's
 * TextWatcher. afterTextChanged cuts text that goes over the limit, shows a toast, and lets the
 * callback that the cut triggers update the counter. Only afterTextChanged acts; the other two
 * callbacks are empty.
 */
package com.dd.dds.android.doctor.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 输入框的字数限制：计数框显示 "已输入字数/上限"（如 "12/256"）。
 * 上限取自计数框创建监听时的文字（"0/100" 的 100）。超出上限的文字被截掉并提示。
 */
public class EditTextListener implements TextWatcher {

	private final EditText editText;
	private final Context context;
	private final TextView numText;
	private final int maxNum;

	public EditTextListener(EditText editText, Context context, TextView numText) {
		this.editText = editText;
		this.context = context;
		this.numText = numText;
		// Read only once, here, so the counter must still hold its initial "count/limit" text when
		// this object is built.
		this.maxNum = readMax(numText.getText().toString());
	}

	private static int readMax(String text) {
		int slash = text.indexOf('/');
		if (slash >= 0) {
			try {
				return Integer.parseInt(text.substring(slash + 1).trim());
			} catch (NumberFormatException e) {
				// 没有上限
			}
		}
		// A missing slash, or no number after it, means no limit, and the counter then shows only
		// the count.
		return Integer.MAX_VALUE;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxNum) {
			// 删除多出的部分会再次回调 afterTextChanged，那时计数框才更新
			s.delete(maxNum, s.length());
			// Deleting can leave the cursor past the new end, so it is moved to the end. Example:
			// with limit 100, pasting up to 105 chars cuts chars 100 to 104, and the next pass
			// shows "100/100".
			editText.setSelection(s.length());
			Toast.makeText(context, "最多输入" + maxNum + "个字", Toast.LENGTH_SHORT).show();
			return;
		}
		if (maxNum == Integer.MAX_VALUE) {
			numText.setText(String.valueOf(s.length()));
		} else {
			numText.setText(s.length() + "/" + maxNum);
		}
	}
}
