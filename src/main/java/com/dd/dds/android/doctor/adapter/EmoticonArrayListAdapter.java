/*
 * Shows a grid of emoticon images. Each item is a tag string, and getView looks that tag up in the
 * app-wide mEmoticonsMap to find its drawable resource. Rows are recycled through convertView, so
 * each call must set or clear the image.
 */
package com.dd.dds.android.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;

import java.util.List;

/**
 * The emoticon grid: one image per emoticon tag (such as [微笑]), the image being the drawable that
 * AppContext's mEmoticonsMap gives for the tag.
 */
public class EmoticonArrayListAdapter extends BaseAdapter {

	private Context context;
	private List<String> datas;

	public EmoticonArrayListAdapter(Context context, List<String> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows nothing instead of failing.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_emote, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.emote_item_iv_image);
		Integer resId = AppContext.getInstance().mEmoticonsMap.get(datas.get(position));
		// A tag with no entry in the map gets no image. The clear in the else branch matters
		// because a recycled view would otherwise keep the previous tag's picture.
		if (resId != null) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageDrawable(null);
		}
		return convertView;
	}
}
