package com.dd.dds.android.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dd.dds.android.doctor.AppContext;

import java.util.ArrayList;

/**
 * The emoticon panel of the chat screen: a grid of all the app's emoticons (AppContext's
 * mEmoticonsMap, in its order). Tapping one inserts it into the EditText given to setEditText.
 */
public class EmojiView extends LinearLayout {

	private EmoticonPickItemView mPickView;

	public EmojiView(Context context) {
		super(context);
	}

	public EmojiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEditText(EmojiEditText editText) {
		if (mPickView == null) {
			AppContext appContext = AppContext.getInstance();
			mPickView = new EmoticonPickItemView(getContext());
			mPickView.setDatas(new ArrayList<String>(appContext.mEmoticonsMap.keySet()));
			mPickView.init(appContext);
			addView(mPickView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		mPickView.setEditText(editText);
	}
}
