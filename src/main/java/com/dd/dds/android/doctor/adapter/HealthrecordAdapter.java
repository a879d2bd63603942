/*
 * Lists health records as timeline rows, each showing a date, diagnosis, disease description and
 * photo grid, and turns the row's buttons into events or screens. Edit and delete post the shared
 * backFlag on ParkAppBus.main, tagged with the record's hrid and a type code, so a listener
 * decides what to do. Delete only posts after the user confirms a dialog. Tapping a row opens
 * AddHealthRecordActiy with the hrid, and tapping a photo opens ImagePagerActivity at that index.
 */
package com.dd.dds.android.doctor.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.chat.CallBackFlag;
import com.dd.dds.android.doctor.activity.chat.ParkAppBus;
import com.dd.dds.android.doctor.activity.service.AddHealthRecordActiy;
import com.dd.dds.android.doctor.dialog.CustomDialog;
import com.dd.dds.android.doctor.dto.VoHRPhoto;
import com.dd.dds.android.doctor.dto.VoHealthrecord;
import com.dd.dds.android.doctor.photoview.ImagePagerActivity;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.view.NoScrollGridAdapter;
import com.dd.dds.android.doctor.view.NoScrollGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HealthrecordAdapter extends BaseAdapter {
	/**
	 * One instance is reused for every row and click, so each post carries whatever the last click
	 * wrote into it: delete sets id and type but leaves callBack as an earlier edit set it.
	 */
	CallBackFlag backFlag=new CallBackFlag();
	private Context context;
	private List<VoHealthrecord> list;
	
	public HealthrecordAdapter(Context context, List<VoHealthrecord> list) {
		this.context = context;
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled, and the ViewHolder stored as the tag saves the findViewById lookups
		// on reuse. Every field below must therefore be reset for each position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.health_file_item, parent, false);
			holder.date = (TextView) convertView.findViewById(R.id.txt_date_time);
			holder.gridview = (NoScrollGridView) convertView.findViewById(R.id.gridview);
			holder.line = (View) convertView.findViewById(R.id.v_line);
			holder.title=(TextView) convertView.findViewById(R.id.txt_title);
			holder.tv_line2=(TextView) convertView.findViewById(R.id.tv_line2);
			holder.tv_disease=(TextView) convertView.findViewById(R.id.tv_content);
			holder.btn_edit=(RelativeLayout) convertView.findViewById(R.id.btn_edit);
			holder.btn_delete=(RelativeLayout) convertView.findViewById(R.id.btn_delete);
			holder.rl_base=(RelativeLayout) convertView.findViewById(R.id.rl_base);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// These params belong to the recycled line view, so rules from earlier positions persist.
		// addRule replaces a rule with the same verb, which is why both ALIGN_TOP and ALIGN_BOTTOM
		// are set on every call.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
		// A null or empty photo list yields no paths, which hides the grid and the second divider.
		final List<VoHRPhoto> imageUrl = list.get(position).getHrphotos();
		List<String> imageUrls = new ArrayList<String>();
		if(imageUrl!=null&&imageUrl.size()>0){
			for (VoHRPhoto hrPhoto : imageUrl) {
				imageUrls.add(hrPhoto.getPath());
			}
		}
		final VoHealthrecord dateText = list.get(position);
		//如果诊断描述为空，显示暂无诊断描述
		holder.title.setText(dateText.getDiagnosis()==null?"暂无诊断描述！":dateText.getDiagnosis());
		// getMedicaldate must be non-null for every record.
		holder.date.setText(DateUtil.formatTimeOfDossier(dateText.getMedicaldate().getTime()));
		//基本病情描述为空时显示暂无基本病情描述
		holder.tv_disease.setText(dateText.getDiseasedescription()==null?"暂无基本病情描述！":dateText.getDiseasedescription());
		
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_title);
		if(imageUrls.size()<1){
			holder.gridview.setVisibility(View.GONE);
			holder.tv_line2.setVisibility(View.GONE);
		}else{
			holder.gridview.setVisibility(View.VISIBLE);
			holder.tv_line2.setVisibility(View.VISIBLE);
		}
		// The last row hides rl_base and ends the line at rl_edit; other rows stretch it to
		// rl_base so it reaches toward the next row.
		if ((position+1)==list.size()) {//当医疗记录最后一条的时候
			holder.rl_base.setVisibility(View.GONE);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_edit);
		}else{
			holder.rl_base.setVisibility(View.VISIBLE);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_base);
		}
		holder.line.setLayoutParams(params);
		
		
		// Repeats the grid visibility choice and attaches a fresh adapter only when there are
		// photos; tv_line2 is set only by the block above.
		if(imageUrls != null && imageUrls.size() != 0 ){
			holder.gridview.setVisibility(View.VISIBLE);
			holder.gridview.setAdapter(new NoScrollGridAdapter(context, imageUrls));
		}else{
			holder.gridview.setVisibility(View.GONE);
		}
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The inner position is the photo index, not the row, and the full VoHRPhoto list
				// is passed rather than the path strings.
				imageBrower(position, imageUrl,"2");
			}
		});
		
		holder.btn_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backFlag.setId(dateText.getHrid());
				backFlag.setCallBack(true);
				// Type 2 marks an edit request and type 1 a delete for whoever handles backFlag on
				// the bus.
				backFlag.setType(2);
				ParkAppBus.main.post(backFlag);
				
			}
		});
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setMessage("确定删除该健康档案？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						backFlag.setId(dateText.getHrid());
						backFlag.setType(1);
						// Posted only after confirmation; cancelling just closes the dialog.
						ParkAppBus.main.post(backFlag);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, AddHealthRecordActiy.class);
				intent.putExtra("hrid", dateText.getHrid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * 打开图片查看器
	 */
	protected void imageBrower(int position, List<VoHRPhoto> urls2,String flag) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		// The list is cast to Serializable, so getHrphotos must return a serializable
		// implementation such as ArrayList, or the cast throws.
		intent.putExtra("heal_image_urls", (Serializable) urls2);
		intent.putExtra("image_index", position);
		intent.putExtra("flag", flag);
		context.startActivity(intent);
	}
	/**
	 * Holds the row's child views so that recycled rows skip findViewById.
	 */
	public class ViewHolder{
		TextView date;
		NoScrollGridView gridview;
		View line;
		TextView title;
		TextView tv_disease;
		TextView tv_line2;
		RelativeLayout btn_edit,btn_delete,rl_base;
	}
}
