/*
 * Builds a grid of image tiles from a list of image paths and adds an "add" placeholder tile at
 * the end when fewer than 15 paths are given. Callers must first call setmImageIds, which sizes
 * the mImages array, and then createImgView, which fills it. Only then can the adapter be shown,
 * since getCount, getItem and getView all read that array. getView hands back the view already
 * stored for each position instead of recycling convertView. Paths containing "upload" are loaded
 * through Universal Image Loader, and all other paths are decoded from local files.
 */
package com.dd.dds.android.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.utils.ToolImage;
import com.dd.dds.android.doctor.view.ImageviewWithIcon;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BuildRecordAdapter extends BaseAdapter
{
    /**
     * View id given to the placeholder tile in createImgView; picture tiles take their ids from
     * fileID instead.
     */
    public static final int defaultImgID = 65656;
    // 记录生成的imageviewid
    private static int fileID = 11110;
    private Context mContext;
    private ImageLoader universalimageloader;
    /**
     * One view per entry of mImageIds, in the same order; setmImageIds allocates it empty and
     * createImgView fills it.
     */
    private View[] mImages;
    /**
     * Copy of the caller's paths, plus a trailing "default.jpg" placeholder when there were fewer
     * than 15.
     */
    private ArrayList<String> mImageIds;
    private LayoutInflater listContainer;
    /**
     * Display width in pixels, read once in the constructor.
     */
    private int screenWidth = 0;

    /**
     * The context must be an Activity, because it is cast to one to reach the window manager for
     * the display metrics.
     */
    public BuildRecordAdapter(Context c)
    {
        mContext = c;
        listContainer = LayoutInflater.from(mContext);
        
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        
        universalimageloader=ToolImage.initImageLoader(mContext);
    }

    @Override
    public int getCount()
    {
        // The count includes the placeholder tile; for example, 3 paths give 4.
        return mImages.length;
    }

    @Override
    public Object getItem(int position)
    {
        return  mImages[position];
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    public ArrayList<String> getmImageIds()
    {
        return mImageIds;
    }

    public void setmImageIds(ArrayList<String> mImageIds)
    {
        // The list is cloned, so later changes to the caller's list do not change the tiles. For
        // example, 3 paths become 4 entries, while 15 or more are kept exactly as given.
        this.mImageIds = new ArrayList<String>();
        this.mImageIds = (ArrayList<String>) mImageIds.clone();
        // 不足15张时在末尾追加“添加”占位图
        if(mImageIds.size()<15){
        	this.mImageIds.add("default.jpg");
        }
        // This allocates a new array of nulls, so createImgView must run again before the grid is
        // shown.
        mImages=new ImageView[this.mImageIds.size()];
    }
    
    /**
     * Fills mImages in the order of mImageIds. isallchoose goes only to the picture tiles'
     * setIshchoose; the placeholder ignores it.
     */
    public void createImgView(boolean isallchoose){
    	int i=(int) mContext.getResources().getDimension(R.dimen.img_width);
    	int i1=(int) mContext.getResources().getDimension(R.dimen.img_heigh);
    	int imgwidth = (int) mContext.getResources().getDimension(R.dimen.img_width);
		int imgheigh = (int) mContext.getResources().getDimension(R.dimen.img_heigh);
    	int index=0;
    	for (String string : mImageIds) {
    		// The placeholder is a plain ImageView showing the add drawable, with no delete icon.
    		if(string.equals("default.jpg")){
    			   ImageView imageView = new ImageView(mContext);
    			    imageView.setLayoutParams(new AbsListView.LayoutParams(imgwidth,imgheigh));
    		    	imageView.setAdjustViewBounds(false);
    		    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    		        Bitmap originalImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.compose_pic_add_highlighted);
    		        imageView.setImageBitmap(originalImage);
    		        imageView.setBackgroundResource(R.drawable.griditem_bg);
                    int w = (int) mContext.getResources().getDimension(R.dimen.grid_item_w);
    		        imageView.setPadding(w, w, w,w);
    		        imageView.setId(defaultImgID);
    		        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
    		 		TextView text=new TextView(mContext);
    		 		text.setText("444");
    		 		text.setTextColor(0xFF000000);
    		 		text.setLayoutParams(params);
    		 		params.leftMargin = 5;
    		 		params.rightMargin = 5;
    		 		params.topMargin =5;
    		 		params.bottomMargin =5;
    		 		mImages[index++]=imageView;
    		        // Skips the picture-tile setup below, so the placeholder keeps defaultImgID.
    		        continue;
    		}
    		Bitmap  delImage=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.editgroup_item_delete);
		    ImageviewWithIcon imageView=new ImageviewWithIcon(mContext);
    		imageView.setLayoutParams(new AbsListView.LayoutParams(imgwidth,imgheigh));
	    	imageView.setAdjustViewBounds(false);
	    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	    	// Remote paths load asynchronously with a fade, showing tp_bg until they arrive; local
	    	// paths are decoded synchronously on the calling thread.
	    	if (string.contains("upload")) {
				universalimageloader.displayImage(string,imageView,ToolImage.getFadeOptions(R.drawable.tp_bg));
			} else {
				// BitmapFactory.decodeFile returns null for a path it cannot decode, which leaves
				// the tile with no picture.
				Bitmap originalImage=BitmapFactory.decodeFile(string);
		        imageView.setImageBitmap(originalImage);
			}

	        imageView.setBackgroundResource(R.drawable.griditem_bg);
	        int w = (int) mContext.getResources().getDimension(R.dimen.grid_item_w);
	        imageView.setPadding(w, w, w,w);
	        imageView.initView(mContext);
	        imageView.setIshchoose(isallchoose);
			imageView.setBitmap(delImage);
			// Pre-increment gives each picture tile a new id, so no two tiles built in the process
			// share one.
			imageView.setId(++fileID);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
	 		TextView text=new TextView(mContext);
	 		text.setText("444");
	 		text.setTextColor(0xFF000000);
	 		text.setLayoutParams(params);
	 		params.leftMargin = 5;
	 		params.rightMargin = 5;
	 		params.topMargin =5;
	 		params.bottomMargin =5;
			mImages[index++]=imageView;
		}
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Log.e("position"+position,"!!!!!!!!!");
        // Returns the stored view for this position and never uses convertView, so each tile keeps
        // its own view instance.
        return mImages[position];
    }
}
