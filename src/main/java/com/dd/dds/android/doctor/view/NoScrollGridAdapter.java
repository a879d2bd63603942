/*
 * Builds one fixed-height, centre-cropped ImageView per photo path and has the shared ImageLoader
 * fill it from the upload host followed by the path. A null list counts as no cells.
 */
package com.dd.dds.android.doctor.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dd.dds.android.doctor.AppContext;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Photo thumbnails of a NoScrollGridView. The urls are the server's photo paths; each is shown
 * from the upload host (AppContext.getUploadfilepic()) followed by the path.
 */
public class NoScrollGridAdapter extends BaseAdapter {

	/** Thumbnail height in dp. */
	private static final int ITEM_HEIGHT_DP = 80;

	private Context context;
	private List<String> imageUrls;

	public NoScrollGridAdapter(Context context, List<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		// A null list yields an empty grid rather than a failure.
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells were built by this method, so the cast holds; a new cell is made only
		// when nothing is recycled.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			// 80 dp in pixels; at density 1.5 that is 120 px, while the width follows the grid's
			// column.
			int height = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Runs for recycled cells too, so a reused cell is redrawn with this position's photo.
		ImageLoader.getInstance().displayImage(
				AppContext.getInstance().getUploadfilepic() + imageUrls.get(position), imageView);
		return imageView;
	}
}
