/*
 * Shows a grid of health-record photo tiles, each captioned with its latest date, and hides the
 * caption when there is no date. The list may end with an entry named "添加类型", which is drawn as an
 * add button. addAllItem and setListDate (with isedit true) append that entry, and addItem inserts
 * new photos just before it. setRemove stores a position that remove then deletes. Image paths are
 * relative and are joined to AppContext's upload base before loading through Universal Image
 * Loader. The list is shared with the caller by reference, and every change calls
 * notifyDataSetChanged.
 */
package com.dd.dds.android.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.dto.VoHRPhoto;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GridTypeAddPicAdapter extends BaseAdapter {
	private static final String TAG = "DragAdapter";
	private boolean isListChanged = false;
	boolean isVisible = true;
	/**
	 * Held by reference: the constructor and setListDate keep the caller's list, so changes show
	 * up on both sides.
	 */
	public List<VoHRPhoto> dossierphotos = new ArrayList<>();
	/** 要删除的position **/
	public int remove_position = -1;
	private Context context;
	private ImageLoader universalimageloader;

	public GridTypeAddPicAdapter(Context context, List<VoHRPhoto> dossierphotos) {
		this.context = context;
		this.dossierphotos = dossierphotos;
		universalimageloader = ToolImage.initImageLoader(context);
	}

	public int getCount() {
		return (dossierphotos == null) ? 0 : dossierphotos.size();
	}

	public VoHRPhoto getItem(int position) {
		return (dossierphotos == null || dossierphotos.size() == 0) ? null
				: dossierphotos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh view for every position and ignores convertView.
		View view = LayoutInflater.from(context).inflate(
				R.layout.health_pic_detail, null);
		TextView item_text = (TextView) view.findViewById(R.id.ItemText);
		ImageView iv = (ImageView) view.findViewById(R.id.ItemImage);
		final VoHRPhoto vp = dossierphotos.get(position);
		// Entries with a null name are drawn as ordinary photo tiles, not as the add button.
		if (vp.getName() != null && vp.getName().equals("添加类型")) {
			item_text.setVisibility(View.GONE);
			iv.setImageResource(R.drawable.compose_pic_add_highlighted);
		} else {
			// The caption is the latest date formatted by DateUtil; with no date, the caption is
			// hidden.
			if (vp.getLatestdate() != null) {
				item_text.setVisibility(View.VISIBLE);
				item_text.setText(DateUtil.formatTimeOfDossier(vp.getLatestdate().getTime()));
			}else{
				item_text.setVisibility(View.GONE);
			}
			String imgPath = "";
			// Prefers a non-empty min path, then a non-empty max path, then the plain path.
			if (vp.getMinpath() != null && !"".equals(vp.getMinpath())) {
				imgPath = vp.getMinpath();
			} else if (vp.getMaxpath() != null && !"".equals(vp.getMaxpath())) {
				imgPath = vp.getMaxpath();
			} else {
				imgPath = vp.getPath();
			}
			// The stored path is relative, so it is prefixed with the upload base that AppContext
			// provides.
			universalimageloader.displayImage(AppContext.getInstance().getUploadfilepic()+imgPath,
					iv, ToolImage.getFadeOptions(R.drawable.tp_bg));
		}

		return view;
	}

	/** 在末尾的“添加类型”项之前插入一项 **/
	public void addItem(VoHRPhoto channel) {
		// Inserting at size-1 keeps the add entry last; on an empty list the index is -1 and add
		// throws.
		dossierphotos.add(dossierphotos.size() - 1, channel);
		isListChanged = true;
		notifyDataSetChanged();
	}

	public void addAllItem(ArrayList<VoHRPhoto> dp) {

		// Appends the photos and then a fresh add entry, so repeated calls each add one more at
		// the end.
		for (VoHRPhoto dossierphoto : dp) {
			dossierphotos.add(dossierphoto);
		}
		VoHRPhoto dossierphoto = new VoHRPhoto();
		dossierphoto.setName("添加类型");
		dossierphotos.add(dossierphoto);
		notifyDataSetChanged();
	}

	/**
	 * 获取列表
	 * 
	 * @return
	 */
	public List<VoHRPhoto> getChannnelLst() {
		return dossierphotos;
	}

	/** 设置删除的position **/
	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	public void remove() {
		// Removes by int index; the index comes from setRemove.
		dossierphotos.remove(remove_position);
		remove_position = -1;
		isListChanged = true;
		notifyDataSetChanged();
	}

	/** 设置列表 **/
	public void setListDate(List<VoHRPhoto> list, boolean isedit) {
		// When editing, the add entry is appended to the caller's own list, since that list is not
		// copied.
		dossierphotos = list;
		if (isedit) {
			VoHRPhoto dossierphoto = new VoHRPhoto();
			dossierphoto.setName("添加类型");
			dossierphotos.add(dossierphoto);
		}
		notifyDataSetChanged();
	}
}
