/*
 * Draws an ImageView's normal image and, while it is marked as chosen, adds a check-mark bitmap at
 * its top-right corner. initView must run before the first chosen draw, because it loads that
 * bitmap and the icon offset. setIshchoose only changes the flag and does not invalidate, so the
 * mark appears only after a redraw.
 */
package com.dd.dds.android.doctor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dd.dds.android.doctor.R;

public class ImageviewWithIcon extends ImageView{
	
	private Paint paint=new Paint();
	private boolean ischoose=false;
	private Bitmap bitmap = null;
	private int iconleft;
	private int bitwidth;
	

	public ImageviewWithIcon(Context context) {
		super(context);
	}
	
	public ImageviewWithIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initView(Context context){
		bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.gouxuan);
		// Distance from the right edge at which the icon's left side is placed.
		iconleft = (int) getResources().getDimension(R.dimen.img_iconwidth);
		bitwidth = (int) getResources().getDimension(R.dimen.img_width);
	}
	public void setBitmap(Bitmap bitmap){
		this.bitmap=bitmap;
		invalidate();
	}
	
	public void setIshchoose(boolean is){
		this.ischoose=is;
	}
	public boolean getIschoose(){
		return ischoose;
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(ischoose){
			// Drawn at x = width − iconleft, y = 0; a 200-px-wide view with iconleft 40 puts the
			// icon's left edge at 160.
			canvas.drawBitmap(bitmap,getWidth()-iconleft , 0, paint);
		}else{
			       // When the view is not chosen, it draws a transparent bitmap the size of the
			       // view, so nothing visible is added over the image.
			       Bitmap image = Bitmap.createBitmap(getWidth(), getHeight(),
	                        Bitmap.Config.ARGB_4444);
	                Canvas temp = new Canvas(image);
	                temp.drawColor(Color.TRANSPARENT);
	                canvas.drawBitmap(image, 0, 0, null);
		}
	}

}
