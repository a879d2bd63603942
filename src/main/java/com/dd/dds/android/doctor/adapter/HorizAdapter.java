/*
 * Feeds a sideways list of pictures. Each item is a URL string, and getView hands it to the
 * Universal Image Loader singleton, which loads the image into the recycled item view.
 */
package com.dd.dds.android.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dd.dds.android.doctor.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The pictures of a health record in the chat screen's sideways list, one image per full URL.
 */
public class HorizAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> picUrls;

	public HorizAdapter(Context context, ArrayList<String> picUrls) {
		this.context = context;
		this.picUrls = picUrls;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return picUrls == null ? 0 : picUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return picUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.horiz_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_image);
		// Runs on every bind, recycled views included, so the view is pointed at this position's
		// URL each time.
		ImageLoader.getInstance().displayImage(picUrls.get(position), imageView);
		return convertView;
	}
}
