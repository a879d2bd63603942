/*
 * Shows a grid of health-record photo tiles, each captioned with its name and, when positive, its
 * count. The list may end with an entry named "添加类型", which is drawn as an add button. addAllItem
 * and setListDate (with isedit true) append that entry, and addItem inserts new photos just before
 * it. setRemove records a position and remove deletes the entry there. The list is shared with the
 * caller rather than copied, and every change calls notifyDataSetChanged.
 */
package com.dd.dds.android.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.dto.VoHRPhoto;
import com.dd.dds.android.doctor.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GridAddPicAdapter extends BaseAdapter {
	private static final String TAG = "DragAdapter";
	private boolean isListChanged = false;
	boolean isVisible = true;
	/**
	 * Held by reference: the constructor and setListDate keep the caller's list, so changes made
	 * on either side show up in both.
	 */
	public ArrayList<VoHRPhoto> dossierphotos = new ArrayList<VoHRPhoto>();
	/** 要删除的position **/
	public int remove_position = -1;
	private Context context;
	private ImageLoader universalimageloader;

	public GridAddPicAdapter(Context context, ArrayList<VoHRPhoto> dossierphotos) {
		this.context = context;
		this.dossierphotos = dossierphotos;
		universalimageloader=ToolImage.initImageLoader(context);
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
		// A new view is inflated for every position and convertView is ignored, so nothing carries
		// over between tiles.
		View view = LayoutInflater.from(context).inflate(R.layout.grid_item,
				null);
		TextView item_text = (TextView) view.findViewById(R.id.tv_typename);
		ImageView iv = (ImageView) view.findViewById(R.id.itemImage);
		final VoHRPhoto vp = dossierphotos.get(position);
		// The add entry is recognised by its name alone, so every entry reaching here needs a
		// non-null name.
		if (vp.getName().equals("添加类型")) {
			item_text.setVisibility(View.GONE);
			iv.setImageResource(R.drawable.compose_pic_add_highlighted);
		} else {
			item_text.setVisibility(View.VISIBLE);
			
			// A positive count is shown in brackets; for example, name "X" with count 3 shows
			// "X(3)".
			if(vp.getCount()!=null&&vp.getCount()>0){
				item_text.setText(vp.getName()+"("+vp.getCount()+")");
			}else{
				item_text.setText(vp.getName());
			}
			String imgPath="";
			// Image source preference is a non-empty min path first, then a non-empty max path,
			// then the plain path as it is.
			if(vp.getMinpath()!=null&&!"".equals(vp.getMinpath())){
				imgPath=vp.getMinpath();
			}else if(vp.getMaxpath()!=null&&!"".equals(vp.getMaxpath())){
				imgPath=vp.getMaxpath();
			}else{
				imgPath=vp.getPath();
			}
            universalimageloader.displayImage(imgPath, iv,ToolImage.getFadeOptions(R.drawable.tp_bg));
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

		// Appends each new photo and then a fresh add entry; every call adds its own add entry at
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
		// Removes by int index, not by object; the index comes from setRemove.
		dossierphotos.remove(remove_position);
		remove_position = -1;
		isListChanged = true;
		notifyDataSetChanged();
	}

	/** 设置列表 **/
	public void setListDate(ArrayList<VoHRPhoto> list,boolean isedit) {
		// When editing, the add entry is appended to the caller's own list, since that list is
		// kept rather than copied.
		dossierphotos = list;
		if(isedit){
			VoHRPhoto dossierphoto = new VoHRPhoto();
			dossierphoto.setName("添加类型");
			dossierphotos.add(dossierphoto);
		}
		notifyDataSetChanged();
	}
}
