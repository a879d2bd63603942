/*
 * Renders health records as a timeline in which records with the same medical timestamp are
 * grouped under one header. Each row reads its record and builds a path list from its photos. It
 * then either shows a header with the date plus a visit-type label, diagnosis, doctor, department
 * and hospital, or hides the header when the previous record has the same timestamp. The vertical
 * line's top and bottom are anchored to fit what is shown, and tapping a photo opens
 * ImagePagerActivity at that index. format is a separate static helper for yyyyMMdd strings.
 */
package com.dd.dds.android.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.dialog.Effectstype;
import com.dd.dds.android.doctor.dto.VoHRPhoto;
import com.dd.dds.android.doctor.dto.VoHealthrecord;
import com.dd.dds.android.doctor.photoview.ImagePagerActivity;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.view.NoScrollGridAdapter;
import com.dd.dds.android.doctor.view.NoScrollGridView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainDateAdapter extends BaseAdapter {
	private Effectstype effect;
	private Context context;
	private List<VoHealthrecord> list;
	int type;
	public MainDateAdapter(Context context, List<VoHealthrecord> list,int type) {
		this.context = context;
		this.list = list;
		this.type=type;
	}
	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On reuse the holder comes from the tag, so every view state below must be set for each
		// position, or a recycled row shows old values.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.main_time_line, parent, false);
			holder.date = (TextView) convertView.findViewById(R.id.txt_date_time);
			holder.gridview = (NoScrollGridView) convertView.findViewById(R.id.gridview);
			holder.line = (View) convertView.findViewById(R.id.v_line);
			holder.title=(RelativeLayout) convertView.findViewById(R.id.rl_title);
			holder.tv_disease=(TextView) convertView.findViewById(R.id.tv_disease);
			holder.tv_doctor=(TextView) convertView.findViewById(R.id.tv_doctor);
			holder.tv_keshi=(TextView) convertView.findViewById(R.id.tv_keshi);
			holder.tv_hospital=(TextView) convertView.findViewById(R.id.tv_hospital);
			holder.ll_describle=(LinearLayout) convertView.findViewById(R.id.ll_describle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rules added earlier on a recycled row stay on these params. A later addRule with the
		// same verb replaces the earlier one, so only the last ALIGN_TOP and ALIGN_BOTTOM set in
		// each path take effect.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
		final List<String> imageUrls = new ArrayList<String>();
		VoHealthrecord dateText = list.get(position);
		// Iterated without a null check, so getHrphotos must return a list, possibly empty, for
		// every record.
		final List<VoHRPhoto> hrPhotos=dateText.getHrphotos();
		for (VoHRPhoto hrPhoto : hrPhotos) {
			imageUrls.add(hrPhoto.getPath());
		}
		// The first row has no predecessor and always shows its header.
		if (position==0) {
			holder.title.setVisibility(View.VISIBLE);
			// Medical type 1 gets one visit label after the date, and any other value gets the
			// other.
			if (dateText.getMedicaltype()==1) {
				holder.date.setText(DateUtil.formatTimeOfDossier(dateText.getMedicaldate().getTime())+"   "+"复诊");
			}else {
				holder.date.setText(DateUtil.formatTimeOfDossier(dateText.getMedicaldate().getTime())+"   "+"初诊");
			}
			holder.tv_disease.setText(dateText.getDiagnosis()==null? "":dateText.getDiagnosis());
			holder.tv_doctor.setText(dateText.getDoctorname());
			holder.tv_keshi.setText(dateText.getDepartment());
			holder.tv_hospital.setText(dateText.getHospital());
			
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_title);
			if (hrPhotos.size()<1) {
				holder.gridview.setVisibility(View.GONE);
				params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ll_describle);
			}else {
				holder.gridview.setVisibility(View.VISIBLE);
				params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.gridview);
			}
		}else{
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_title);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.gridview);
			// 与上一条同一天的记录不再显示标题
			if (list.get(position).getMedicaldate().getTime()==(list.get(position-1).getMedicaldate().getTime())) {
				// Reached only when this record's millisecond timestamp equals the previous one's
				// exactly: two records on the same day but an hour apart both keep a header.
				holder.title.setVisibility(View.GONE);
				// With the header hidden, the line spans only the photo grid, replacing the two
				// rules added just above.
				params.addRule(RelativeLayout.ALIGN_TOP, R.id.gridview);
				params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.gridview);
			}else{
				holder.title.setVisibility(View.VISIBLE);
				if (dateText.getMedicaltype()==1) {
					holder.date.setText(DateUtil.formatTimeOfDossier(dateText.getMedicaldate().getTime())+"   "+"复诊");
				}else {
					holder.date.setText(DateUtil.formatTimeOfDossier(dateText.getMedicaldate().getTime())+"   "+"初诊");
				}
				holder.tv_disease.setText(dateText.getDiagnosis());
				holder.tv_doctor.setText(dateText.getDoctorname());
				holder.tv_keshi.setText(dateText.getDepartment());
				holder.tv_hospital.setText(dateText.getHospital());
				
				params.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_title);
				if (hrPhotos.size()<1) {
					holder.gridview.setVisibility(View.GONE);
					params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ll_describle);
				}else {
					// The grid is made visible further down when there are photos.
					params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.gridview);
				}
			}
		}
		holder.line.setLayoutParams(params);
		
		// Has the final say on grid visibility, and a new NoScrollGridAdapter is attached on each
		// bind that has photos.
		if(hrPhotos != null && hrPhotos.size() != 0 ){
			holder.gridview.setVisibility(View.VISIBLE);
			holder.gridview.setAdapter(new NoScrollGridAdapter(context, imageUrls));
		}else{
			holder.gridview.setVisibility(View.GONE);
		}
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position here is the tapped photo, and the whole VoHRPhoto list goes to the
				// viewer.
				imageBrower(position, hrPhotos,"2");
			}
		});
		return convertView;
	}
	
	/**
	 * Parses time as yyyyMMdd and prints it again with the given pattern, so an eight-digit date
	 * string can be shown, say, as year-month-day with dashes. Unparseable input prints the stack
	 * trace and returns an empty string.
	 */
	public static String format(String format, String time) {
		String result = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		try {
			Date date = df.parse(time);
			df = new SimpleDateFormat(format);
			result = df.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 打开图片查看器
	 */
	protected void imageBrower(int position, List<VoHRPhoto> urls2,String flag) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		// The list must be serializable at runtime, since it is cast to Serializable for the
		// intent.
		intent.putExtra("heal_image_urls", (Serializable) urls2);
		intent.putExtra("image_index", position);
		intent.putExtra("flag", flag);
		context.startActivity(intent);
	}
	/**
	 * Caches the row's child views; it travels with each row as its tag.
	 */
	public static class ViewHolder{
		TextView date;
		TextView tView;
		TextView content;
		Button btn_add;
		TextView tv_disease,tv_doctor,tv_keshi,tv_hospital;
		NoScrollGridView gridview;
		RelativeLayout title;
		LinearLayout ll_describle;
		View line;
	}
}
