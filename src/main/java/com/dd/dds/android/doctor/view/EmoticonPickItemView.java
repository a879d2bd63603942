/*
 * Shows a grid of emoticon codes and, when one is tapped, inserts that code into the attached
 * EmojiEditText at the cursor, with each bracketed token drawn as a scaled image. setDatas must be
 * called before init, because init hands the current list to the grid adapter, and setEditText
 * must be called before taps insert anything. replace looks each matched token up in the
 * application's mEmoticonsMap to get a drawable resource id. It decodes that resource, scales it
 * with the shared matrix and keeps the result in EmojiLruCache under the token text, so later taps
 * reuse the bitmap.
 */
package com.dd.dds.android.doctor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.adapter.EmoticonArrayListAdapter;
import com.dd.dds.android.doctor.utils.EmojiLruCache;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 当前类注释:表情菜单的Item 需要先调用 setDatas
 * 然后调用 init 初始化
 * 再调用 setEditText
 * 其他情况都是默认的 不需要多余的设置
 */
public class EmoticonPickItemView extends RelativeLayout implements
        AdapterView.OnItemClickListener {

    private GridView gv;

    private EmoticonArrayListAdapter mDefaultAdapter;

    private AppContext mApplication;

    /**
     * Matches one or more characters in the U+4E00–U+9FFF range wrapped in square brackets; each
     * match is a candidate key into mEmoticonsMap.
     */
    private static final String REGEX_STR = "\\[[\u4e00-\u9fff]+\\]";

    private EmojiEditText mEEtView;

    /**
     * Set to true by init; while it is false onItemClick leaves emo null and inserts nothing.
     */
    private boolean mIsSelectedDefault;

    private EmojiLruCache emotionCache;

    /**
     * Built in init as a 0.4 scale on both axes and applied to each newly decoded emoticon, so a
     * 100×100 resource becomes 40×40.
     */
    private Matrix matrix;

    private List<String> datas;

    public EmoticonPickItemView(Context context) {
        super(context);
    }

    public EmoticonPickItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonPickItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 初始化数据
     */
    public void init(AppContext applicationContext) {
        mApplication = applicationContext;

        View view = View.inflate(getContext(), R.layout.chat_emoji_item, this);
        gv = (GridView) view.findViewById(R.id.emotionbar_gv_display);
        // The adapter receives the list reference held at this moment, so setDatas has to come
        // first.
        mDefaultAdapter = new EmoticonArrayListAdapter(getContext(), datas);
        gv.setAdapter(mDefaultAdapter);
        gv.setOnItemClickListener(this);
        mIsSelectedDefault = true;
        emotionCache = EmojiLruCache.getInstance();
        matrix = new Matrix();
        matrix.postScale(0.4f, 0.4f);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String emo = null;
        if (mIsSelectedDefault) {
            emo = datas.get(position);
        }
        // Nothing happens if no edit text is attached or the code at this position is null or
        // empty.
        if (mEEtView != null && !TextUtils.isEmpty(emo)) {
            int start = mEEtView.getSelectionStart();
            // The limit compares the cursor position plus the code length with 200, not the total
            // text length; a cursor at 195 with a 6-character code gives 201, so the tap is
            // ignored.
            if ((start + emo.length()) <= 200) {
                mEEtView.getText().insert(start, replace(emo));
            }
        }
    }

    /**
     * 将表情文本替换为图片
     */
    private CharSequence replace(CharSequence text) {
        // Spans cover exactly the matched characters, so the inserted length equals the raw code
        // length; matches missing from mEmoticonsMap stay plain text, and any exception returns
        // the input unchanged.
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            int start;
            int end;
            Pattern sinaPatten = Pattern.compile(REGEX_STR);
            Matcher sinaMatcher = sinaPatten.matcher(text);
            while (sinaMatcher.find()) {
                if (mApplication.mEmoticonsMap
                        .containsKey(sinaMatcher.group())) {
                    int id = mApplication.mEmoticonsMap
                            .get(sinaMatcher.group());
                    Bitmap emojiBitmap = null;
                    // On a cache hit the scaled bitmap is reused; on a miss the resource is
                    // decoded, scaled, stored under the token and the full-size decode is
                    // recycled.
                    emojiBitmap = emotionCache.getEmojiFromCache(sinaMatcher
                            .group());
                    if (emojiBitmap == null) {
                        Bitmap temp = BitmapFactory.decodeResource(
                                getResources(), id);
                        emojiBitmap = Bitmap.createBitmap(temp, 0, 0,
                                temp.getWidth(), temp.getHeight(), matrix, true);

                        emotionCache
                                .putEmojiToCache(sinaMatcher.group(), emojiBitmap);
                        temp.recycle();
                    }
                    ImageSpan span = new ImageSpan(getContext(), emojiBitmap);
                    start = sinaMatcher.start();
                    end = sinaMatcher.end();
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed just before or after the token out
                    // of the image span.
                    builder.setSpan(span, start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
            return builder;
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Until this is set, taps on the grid insert nothing.
     */
    public void setEditText(EmojiEditText emojiEditText) {
        mEEtView = emojiEditText;
    }

    /**
     * Must be called before init.
     */
    public void setDatas(List<String> datas) {
        this.datas = datas;
    }

}
