/*
 * Builds one image view per picture path up front and hands those same views to a grid, with a
 * trailing add tile when there is room. setmImageIds copies the paths, may append the
 * "default.jpg" placeholder and sizes mImages. createImgView must follow it to fill that array.
 * Only then do getCount, getItem and getView work, since they all read mImages. Picture tiles get
 * fresh ids from a static counter, while the add tile always carries defaultImgID.
 */
package com.dd.dds.android.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.view.ImageviewWithIcon;

import java.util.ArrayList;

public class HealthFilePicAdapter extends BaseAdapter{

	/**
	 * Id given to the add tile so that click handlers can tell it apart from picture tiles.
	 */
	public static final int defaultImgID = 65656;
	private ArrayList<String> mImageIds;  //图片地址
	private Context mContext;
	private View[] mImages;  //显示
	private int screenWidth = 0;
	private LayoutInflater listContainer; // 视图容器用于存放子视图item
	  /**
	   * Shared by all instances and never reset, so picture ids keep rising across adapters and
	   * calls: the first tile made gets 11111, the next 11112.
	   */
	  private static int fileID=11110;
	public HealthFilePicAdapter(Context context) {
		mContext = context;
		listContainer = LayoutInflater.from(mContext);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = dm.widthPixels;// 屏幕宽度
		screenWidth = width;
	}

	public int getCount() {
		// Throws if setmImageIds has not run, because mImages is only allocated there.
		return mImages.length;
	}

	public Object getItem(int position) {
		return mImages[position];
	}

	public long getItemId(int position) {
		// Every item reports 0 here; the view ids set in createImgView are what tell the tiles
		// apart.
		return 0;
	}
	
	
	
	public ArrayList<String> getmImageIds() {
		return mImageIds;
	}

	public void setmImageIds(ArrayList<String> mImageIds) {
		this.mImageIds = new ArrayList<String>();
		// The clone keeps the caller's list free of the placeholder appended below.
		this.mImageIds = (ArrayList<String>) mImageIds.clone();
		// Fewer than six paths leaves room for the add tile: three paths give four slots, while
		// six or more give no add tile.
		if (mImageIds.size() < 6) { 
				this.mImageIds.add("default.jpg");
		}
		
		// Slots only; they stay null until createImgView fills them in mImageIds order.
		mImages = new ImageView[this.mImageIds.size()];
	}
	
	public void createImgView(boolean isallchoose) {
		int index=0;
		Bitmap originalImage=null;
		Bitmap delImage=null;
		int imgwidth = (int)mContext.getResources().getDimension(R.dimen.img_width);
		int imgheigh = (int)mContext.getResources().getDimension(R.dimen.img_heigh);
		for (String imageId : mImageIds) {  
			// Any entry equal to the placeholder name becomes the add tile rather than a decoded
			// file.
			if (imageId.equals("default.jpg")) {
				ImageView v = new ImageView(mContext);
				v.setLayoutParams(new AbsListView.LayoutParams(imgwidth,imgheigh));
				// 设置图片充满控件
				v.setAdjustViewBounds(false);
				// 按控件的长和宽缩放或截取图片
				v.setScaleType(ImageView.ScaleType.FIT_XY);
				originalImage = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.compose_pic_add_highlighted);
				
				v.setImageBitmap(originalImage);  
				v.setBackgroundResource(R.drawable.griditem_bg);
				int w=(int)mContext.getResources().getDimension(R.dimen.grid_item_w);
		        v.setPadding(w,w,w,w);
				v.setId(defaultImgID);
				mImages[index++] = v;
			} else {
				originalImage = BitmapFactory.decodeFile((String) imageId);
				delImage=BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.editgroup_item_delete);
				ImageviewWithIcon v=new ImageviewWithIcon(mContext); 
				v.setLayoutParams(new AbsListView.LayoutParams(imgwidth,
						imgheigh));
				// 设置图片充满控件
				v.setAdjustViewBounds(false);
				// 按控件的长和宽缩放或截取图片
				v.setScaleType(ImageView.ScaleType.FIT_XY);
				v.setImageBitmap(originalImage); 
				v.setBackgroundResource(R.drawable.griditem_bg);
				int w=(int) mContext.getResources().getDimension(R.dimen.grid_item_w);
				v.setPadding(w,w,w,w);
				// initView, setIshchoose and setBitmap run after size and padding are set, and the
				// same isallchoose flag and delete bitmap reach every picture tile.
				v.initView(mContext);
				v.setIshchoose(isallchoose);
				v.setBitmap(delImage);
				v.setId(++fileID);
				mImages[index++] = v;
			}
		}

	}

	/**
	 * 获得视频的缩略图
	 * 先通过ThumbnailUtils来创建一个视频的缩略图，然后再利用ThumbnailUtils来生成指定大小的缩略图。
	 * @param videoPath 视频的路径
	 * @param width 指定输出视频缩略图的宽度
	 * @param height 指定输出视频缩略图的高度
	 * @param kind 缩略图类型
	 * @return 指定大小的视频缩略图
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		// OPTIONS_RECYCLE_INPUT frees the full-size frame, so only the scaled bitmap returned here
		// is usable.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each position always gets the view built for it in
		// createImgView.
		return mImages[position];
	}
}
