package com.dd.dds.android.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.dd.dds.android.doctor.activity.chat.ChatActivity;

/**
 * The hold-to-talk button of the chat screen. Pressing it starts a recording under a new file name
 * (a bare name; the screen keeps it in AppContext.RECORD_PATH), moving the finger reports where
 * it is, and letting go ends the recording: one shorter than MIN_LENGTH is reported as too
 * short, any other as finished. The screen decides by the finger's place whether a finished
 * recording is sent or dropped. While a recording runs ChatActivity.isRecording is true.
 */
public class VoiceButton extends Button {

	public interface VoiceButtonCallBack {
		/** The button was pressed: record into fileName. */
		void startRecord(String fileName);

		/** The finger was lifted after at least MIN_LENGTH. */
		void finishRecord(MotionEvent event, String fileName);

		/** The touch was taken away (the gesture was cancelled). */
		void cancelRecord(String fileName);

		/** The finger is down at this place; also called on the press itself. */
		void onMove(MotionEvent event);

		/** The finger was lifted before MIN_LENGTH. */
		void tooShort(MotionEvent event, String fileName);
	}

	/** Shortest recording that is kept, in ms. */
	private static final long MIN_LENGTH = 1000;

	private VoiceButtonCallBack mCallback;
	private boolean mRecording;
	private String mFileName;
	private long mStartTime;
	private CharSequence mIdleText;

	public VoiceButton(Context context) {
		super(context);
	}

	public VoiceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVoiceButtonCallback(VoiceButtonCallBack callback) {
		mCallback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCallback == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mRecording = true;
			ChatActivity.isRecording = true;
			mIdleText = getText();
			mFileName = System.currentTimeMillis() + ".3gp";
			mStartTime = System.currentTimeMillis();
			setPressed(true);
			mCallback.startRecord(mFileName);
			// The screen keeps the event it is given, so it gets its own copy.
			mCallback.onMove(MotionEvent.obtain(event));
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mRecording) {
				mCallback.onMove(MotionEvent.obtain(event));
			}
			return true;
		case MotionEvent.ACTION_UP:
			// The screen ends a recording at its time limit by sending an ACTION_UP itself; the
			// finger's own lift after that finds no recording running.
			if (mRecording) {
				stopRecording();
				if (System.currentTimeMillis() - mStartTime < MIN_LENGTH) {
					mCallback.tooShort(event, mFileName);
				} else {
					mCallback.finishRecord(event, mFileName);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mRecording) {
				stopRecording();
				mCallback.cancelRecord(mFileName);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void stopRecording() {
		mRecording = false;
		ChatActivity.isRecording = false;
		setPressed(false);
		setText(mIdleText);
	}
}
