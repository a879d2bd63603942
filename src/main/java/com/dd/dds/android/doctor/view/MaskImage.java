/*
 * Shapes an ImageView's bitmap into a chat-bubble outline. Each draw paints a nine-patch mask
 * across the view inside an offscreen layer, then blends the bitmap onto it with MULTIPLY.
 * sendMessage picks the outgoing or incoming mask pair, and the current touch state picks the
 * normal or pressed variant of that pair. super.onDraw is never called, so drawables that are not
 * BitmapDrawable draw nothing.
 */
package com.dd.dds.android.doctor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dd.dds.android.doctor.R;

public class MaskImage extends ImageView {

    private int maxLenth;
    private float scale;
    TypedArray a;
    int screenWidth = 0;
    int screenHeight = 0;
    Bitmap original = null;

    //圖片來源框
    public boolean sendMessage = false;

    int maskSoure = 0;//圖片框
    int maskClickSource = 0;//圖片框
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; onDraw uses it to choose the pressed
     * mask.
     */
    private boolean clickImage = false;

    int defaultImgRes = 0;// 默认图片

    public MaskImage(Context context) {
        super(context);
        init();
    }

    public MaskImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        maxLenth = 190;
    }


    /**
     * Called on every draw, so a change to sendMessage takes effect at the next redraw.
     */
    public void sendOrFrom() {
        if (sendMessage) {
            maskSoure = R.drawable.chat_img_to_bg_mask;
            maskClickSource = R.drawable.chat_img_to_bg_mask_press;
        } else {
            maskSoure = R.drawable.chat_img_from_bg_mask;
            maskClickSource = R.drawable.chat_img_from_bg_mask_press;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each of down, up and cancel invalidates the view so the mask swaps at once;
        // super.onTouchEvent still handles normal click processing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickImage = true;
            invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            clickImage = false;
            invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            clickImage = false;
            invalidate();
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            original = ((BitmapDrawable) drawable).getBitmap();
            if (original != null) {
                // The offscreen layer lets MULTIPLY blend only against the mask, not against
                // whatever lies behind the view; restoreToCount composites the result back.
                int sc = canvas.saveLayer(0, 0, getWidth() + 0, getHeight() + 0, null,
                        Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

                Rect rf = new Rect(0, 0, getWidth(), getHeight());

                sendOrFrom();
                // The cast requires both mask resources to be nine-patch drawables; any other
                // drawable type throws ClassCastException here.
                NinePatchDrawable npd = (NinePatchDrawable) getResources().getDrawable(
                        clickImage ? maskClickSource : maskSoure);
                npd.setBounds(rf);
                npd.draw(canvas);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                // The bitmap is drawn at its own pixel size from the top-left corner. MULTIPLY
                // multiplies alpha and colour with the mask, so the image vanishes wherever the
                // mask is transparent.
                canvas.drawBitmap(original, 0, 0, paint);

                canvas.restoreToCount(sc);
            }
        }
        if (a != null) {
            a.recycle();
        }
    }

}
