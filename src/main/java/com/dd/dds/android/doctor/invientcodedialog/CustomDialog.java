package com.dd.dds.android.doctor.invientcodedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.dd.dds.android.doctor.R;

/**
 * The invitation code dialog of the register screen: an input box with OK and cancel. OK hands
 * the typed code (trimmed) to the InputDialogListener and closes the dialog; cancel only closes
 * it. The layout must hold the ids edit_user_comment, confirm_btn and cancel_btn.
 */
public class CustomDialog extends Dialog {

	public interface InputDialogListener {
		void onOK(String text);
	}

	private InputDialogListener listener;

	public CustomDialog(Context context, int theme, int layout) {
		super(context, theme);
		setContentView(layout);
		final EditText editText = (EditText) findViewById(R.id.edit_user_comment);
		findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOK(editText.getText().toString().trim());
				}
				dismiss();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setListener(InputDialogListener listener) {
		this.listener = listener;
	}
}
