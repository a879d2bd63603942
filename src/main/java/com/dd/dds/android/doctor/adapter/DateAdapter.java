/*
 * Shows a timeline of health records, one row per VoHealthrecord. Each row has the visit date with
 * a first or return visit label, the diagnosis, doctor, department and hospital, and a
 * non-scrolling grid of the record's photos. Tapping a photo opens ImagePagerActivity with that
 * record's photo list. A long press opens a chooser: delete goes through dialogShow and, once
 * confirmed, posts a CallBackFlag of type 1 on ParkAppBus.main; the other choice posts type 4 with
 * callBack set. Rows are recycled through ViewHolder, so getView sets every text, visibility and
 * layout rule again on each bind. The static format helper stands on its own.
 */
package com.dd.dds.android.doctor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.chat.CallBackFlag;
import com.dd.dds.android.doctor.activity.chat.ParkAppBus;
import com.dd.dds.android.doctor.dialog.CustomDialog;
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

public class DateAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Backing records; when null, the adapter reports zero rows and getItem returns null.
	 */
	private List<VoHealthrecord> list;
	private Effectstype effect;

	public DateAdapter(Context context, List<VoHealthrecord> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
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
		ViewHolder holder = null;
		// Child views are looked up once, when a row is first inflated, and kept as the row's tag;
		// recycled rows read them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_time_line, parent, false);
			holder.date = (TextView) convertView.findViewById(R.id.txt_date_time);
			holder.gridview = (NoScrollGridView) convertView.findViewById(R.id.gridview);
			holder.line=convertView.findViewById(R.id.v_line);
			holder.title=(RelativeLayout)convertView.findViewById(R.id.rl_title);
			holder.tv_disease=(TextView)convertView.findViewById(R.id.tv_disease);
			holder.tv_doctor=(TextView)convertView.findViewById(R.id.tv_doctor);
			holder.tv_keshi=(TextView)convertView.findViewById(R.id.tv_keshi);
			holder.tv_hospital=(TextView)convertView.findViewById(R.id.tv_hospital);
			holder.ll_describle=(LinearLayout)convertView.findViewById(R.id.ll_describle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The vertical line's params are changed in place and applied again below. addRule
		// overwrites the anchor for a given verb, so every bind ends with ALIGN_TOP on the title
		// and ALIGN_BOTTOM on either the grid or the hospital text.
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)holder.line.getLayoutParams();
		final List<String> imageUrls = new ArrayList<>();
		final VoHealthrecord healthrecord=list.get(position);
		// The list is iterated without a null check, so every record must carry a photo list, even
		// an empty one; its paths feed the grid adapter.
		final List<VoHRPhoto> hrPhotos = healthrecord.getHrphotos();
		for (VoHRPhoto hrPhoto : hrPhotos) {
			imageUrls.add(hrPhoto.getPath());
		}
		// Both branches give the same visibility and line rules. The only difference is that the
		// first row shows an empty string for a null diagnosis, while other rows pass the
		// diagnosis through as it is.
		if(position==0){
			holder.title.setVisibility(View.VISIBLE);
			// Medical type 1 appends 复诊 (return visit) after three spaces; any other value, for
			// example 0, appends 初诊 (first visit).
			if(healthrecord.getMedicaltype()==1){
				holder.date
				.setText(DateUtil.formatTimeOfDossier(healthrecord
						.getMedicaldate().getTime())+"   "+"复诊");
			}else{
				holder.date
				.setText(DateUtil.formatTimeOfDossier(healthrecord
						.getMedicaldate().getTime())+"   "+"初诊");
			}

			holder.tv_disease.setText(healthrecord.getDiagnosis() == null ? "" : healthrecord.getDiagnosis());
			holder.tv_doctor.setText(healthrecord.getDoctorname() );
			holder.tv_keshi.setText(healthrecord.getDepartment() );
			holder.tv_hospital.setText(healthrecord.getHospital());
			
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_title);
			// With no photos, the line stops at the hospital text; otherwise it runs to the bottom
			// of the grid, so it always covers the row's visible content.
			if (hrPhotos.size() < 1) {
				holder.gridview.setVisibility(View.GONE);
				params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_hospital);
			}else{
				holder.gridview.setVisibility(View.VISIBLE);
				params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.gridview);
			}

		}else{
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_title);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.gridview);
			holder.title.setVisibility(View.VISIBLE);
			if(healthrecord.getMedicaltype()==1){
				holder.date
				.setText(DateUtil.formatTimeOfDossier(healthrecord
						.getMedicaldate().getTime())+"   "+"复诊");
			}else{
				holder.date
				.setText(DateUtil.formatTimeOfDossier(healthrecord
						.getMedicaldate().getTime())+"   "+"初诊");
			}
				holder.tv_disease.setText(healthrecord.getDiagnosis());
				holder.tv_doctor.setText(healthrecord.getDoctorname() );
				holder.tv_keshi.setText(healthrecord.getDepartment() );
				holder.tv_hospital.setText(healthrecord.getHospital());
				params.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_title);
				if (hrPhotos.size() < 1) {
					holder.gridview.setVisibility(View.GONE);
					params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_hospital);
				}else{
					holder.gridview.setVisibility(View.VISIBLE);
					params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.gridview);
				}
			
		}
		holder.line.setLayoutParams(params);
		// A new grid adapter is built on every bind, so a recycled row never shows another
		// record's photos.
		if(hrPhotos==null||hrPhotos.size()==0){
			holder.gridview.setVisibility(View.GONE);
		}else{
			holder.gridview.setVisibility(View.VISIBLE);
			NoScrollGridAdapter adapter = new NoScrollGridAdapter(context, imageUrls);
			holder.gridview.setAdapter(adapter);
		}
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
					// Passes the whole photo list and the tapped index, with flag "2", to the
					// pager.
					imageBrower(position, (List<VoHRPhoto>)hrPhotos,"2");
				}
			});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
	        @Override
	        public boolean onLongClick(final View v) {
	          final Dialog dialog = new Dialog(context,
						R.style.CustomDialogTheme);
	          Rect displayRectangle = new Rect();  
	          Window window = ((Activity)context).getWindow();  
	          window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);  
	          LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	          View layout = inflater.inflate(R.layout.healthrecord_select_dialog, null);  
	          // The dialog content is held to at least 90% of the visible window width; for
	          // example, a 720 px frame gives 648 px.
	          layout.setMinimumWidth((int)(displayRectangle.width() * 0.9f));  
	          dialog.setContentView(layout);  
	          RadioGroup rgRegTypeSelect = (RadioGroup)layout.findViewById(R.id.rg_regtype_select);
				rgRegTypeSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Delete waits for confirmation, while the other choice posts its type 4
						// flag at once.
						if(checkedId==R.id.rb_delete_dossier){
							dialogShow(v, healthrecord.getHrid());
						}else{
							CallBackFlag flag =new CallBackFlag();
							flag.setId(healthrecord.getHrid());
							flag.setCallBack(true);
							flag.setType(4);
							ParkAppBus.main.post(flag);
						}
						// Runs after either choice, so the chooser closes whichever branch was
						// taken.
						dialog.dismiss();
					}
				});
				dialog.show();
	          // Returning true consumes the long press.
	          return true;
	        }
	    });;
		return convertView;}

	/**
	 * 日期格式转化
	 * 
	 * @param format
	 * @param time
	 * @return
	 */
	public static String format(String format, String time) {
		// Parses time as yyyyMMdd and reformats it with the given pattern. If parsing fails, the
		// stack trace is printed and the empty initial value is returned.
		String date = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		Date data;
		try {
			data = df.parse(time);
			SimpleDateFormat df1 = new SimpleDateFormat(format);
			date = df1.format(data);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	protected void imageBrower(int position, List<VoHRPhoto> urls2,String flag) {
		Intent intent = new Intent(context,ImagePagerActivity.class);
		// The cast requires the list passed in to be Serializable, as ArrayList is. The extras are
		// keyed heal_image_urls, image_index and flag.
		intent.putExtra("heal_image_urls", (Serializable) urls2);
		intent.putExtra("image_index", position);
		intent.putExtra("flag", flag);
		context.startActivity(intent);
	}

	/**
	 * 删除健康档案的确认对话框
	 * 
	 * @param v
	 * @param dossierId
	 */
	public void dialogShow(View v,final long dossierId) {
		// Only the confirm button posts a flag, of type 1 with the record id; cancel just closes
		// the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(
				context);
		builder.setMessage("确定删除该健康档案？");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CallBackFlag flag =new CallBackFlag();
						flag.setId(dossierId);
						flag.setType(1);
						ParkAppBus.main.post(flag);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Holds the row's child views, found once when the row is inflated and stored as its tag.
	 */
	public static class ViewHolder {
		TextView date,content;
		NoScrollGridView gridview;
		Button btn_add;
		View line;
		RelativeLayout title;
		TextView tv_disease;
		TextView tv_doctor;
		TextView tv_keshi;
		TextView tv_hospital;
		LinearLayout ll_describle;
	}
}
