package com.dd.dds.android.doctor.view;

import android.util.SparseArray;
import android.view.View;

/**
 * Row view cache for adapters: the children found in a row are kept in the row's tag, so
 * findViewById runs once per id and recycled row.
 */
public class ViewHolder {

	private ViewHolder() {
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
