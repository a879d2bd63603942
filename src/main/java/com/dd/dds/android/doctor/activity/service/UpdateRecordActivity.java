/*
 * Runs the screen for editing an existing health record. onCreate loads the photo-type dictionary
 * on a worker thread. Handler case 2 creates one empty photo group per type and then requests the
 * record. Case 3 fills the text rows, basicInfo and the photo groups from that record.
 * onActivityResult merges what the sub-screens return: photos (request 1), basic info (2),
 * diagnosis (3) and description (4). Saving sends hrid, jztime, diagnose, diseasedescription,
 * basicInfo and feedBackUrl, and case 0 reports the outcome. feedBackUrl,
 * dossierphotosListTotalShow and gridViewPhoto must stay in step, because grid positions are
 * looked up in dossierphotosListTotalShow.
 */
package com.dd.dds.android.doctor.activity.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.mine.EditNameActivity;
import com.dd.dds.android.doctor.adapter.GridAddPicAdapter;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoBasicInfo;
import com.dd.dds.android.doctor.dto.VoDictionary;
import com.dd.dds.android.doctor.dto.VoHRPhoto;
import com.dd.dds.android.doctor.dto.VoHealthrecordDetail;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.view.MyGridView;
import com.dd.dds.android.doctor.view.MySpinner1;
import com.dd.dds.android.doctor.view.ViewFinder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 * 修改健康档案
 */
public class UpdateRecordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * rl_patMsg, rl_zd, rl_basicBq and rl_nopic open sub-screens when tapped; rl_zdcontent and
	 * rl_basiccontent are shown only while their text is non-empty.
	 */
	private RelativeLayout rl_patMsg, rl_zd, rl_basicBq, rl_zdcontent,
			rl_basiccontent, rl_nopic;
	private MyGridView gridView;
	private GridAddPicAdapter filePicAdapter;
	
	/**
	 * Diagnosis text. It is filled from the record, passed to EditNameActivity, replaced by that
	 * screen's result and sent with the update.
	 */
	private String diagnose = "";
	
	private String diseasedescription = "";//病情描述
	
	/**
	 * Taken from the "hrid" extra and -1 when the extra is absent; it is passed to the record
	 * fetch, the update and the photo detail screen.
	 */
	private long hrid;// 就诊记录ID
	private TextView tv_hospitalname, tv_department, tv_doctor, tv_times,
			tv_zdcontent, tv_basiccontent;
	private RelativeLayout rl_allinfo;

	private LinearLayout ll_allinfo;
	/**
	 * Filled field by field in handler case 3, then replaced as a whole by BasicInfoActivity's
	 * result. onRefresh refuses to save while its visit time is empty.
	 */
	private VoBasicInfo basicInfo = new VoBasicInfo();// 基本信息对象

	/**
	 * Visit time converted by DateUtil.stringToString; it is recomputed whenever basicInfo's time
	 * changes and is sent with the update.
	 */
	private String jztime;

	/**
	 * Entries the grid adapter shows, one cover per photo group. initViews seeds it with a "添加类型"
	 * entry, which setAllChoose removes.
	 */
	private ArrayList<VoHRPhoto> gridViewPhoto = new ArrayList<VoHRPhoto>();// 所有图片类型
	private List<VoHRPhoto> hrphotos = new ArrayList<VoHRPhoto>();// 所有图片

	/**
	 * One inner list per photo type, created in handler case 2. In a non-empty list, element 0
	 * stands for the group: its name is the type and its getAllPic list holds the group's photos.
	 * The whole structure is sent with the update.
	 */
	private List<List<VoHRPhoto>> feedBackUrl = new ArrayList<List<VoHRPhoto>>();// 保存图片集合
	
	/**
	 * Maps grid positions to groups. At first it holds the same inner list objects as feedBackUrl.
	 * After a photo result it is rebuilt as the non-empty groups, in order, followed by empty
	 * lists up to typeSize.
	 */
	List<List<VoHRPhoto>> dossierphotosListTotalShow = new ArrayList<List<VoHRPhoto>>();
	
	/**
	 * Number of dictionary types; used to pad the group lists back to one slot per type.
	 */
	private int typeSize;
	
	/**
	 * Spinner data; a spinner position indexes this list.
	 */
	List<VoDictionary> dictionaries = new ArrayList<VoDictionary>();// 图片类型
	
	/**
	 * Name of the type last opened in the detail screen; the photo result is matched to the group
	 * whose element has this name.
	 */
	private String selectType = "";
	MySpinner1<VoDictionary> mySpinner;
	/**
	 * Dictionary id of the type chosen in the spinner; it is given to groups created from a photo
	 * result.
	 */
	public long picid;// 图片类型id
	
	private ArrayList<String> picTypeTotal = new ArrayList<String>(); // 图片地址集合

	/**
	 * Type name returned by the detail screen; it is written onto the matched group and onto every
	 * photo copied into it.
	 */
	private String picType = "";

	/**
	 * Upload prefix, prepended to any image path that does not contain "http:".
	 */
	private String ipath = "";

	/**
	 * Set to 1 only when every returned photo has tag 1; the matched group is then emptied.
	 */
	private int tag = 0; // 判断该图片是否还保存在数据中

	/**
	 * "0" when the returned list is empty or all its tags are 1, "1" otherwise. For example, tags
	 * [1, null] give "1" and [1, 1] give "0". Only with "0" is feedBackUrl compacted and padded.
	 */
	private String flag = "0";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DtoResult _dr = (DtoResult) msg.obj;
				// Codes below 20000 count as success, e.g. "10000" closes the screen with result
				// code 12, while "20001" only shows the failure toast.
				if (Integer.valueOf(_dr.getCode()) < 20000) {
					UIHelper.ToastMessage(UpdateRecordActivity.this, "修改成功");
					Intent intent = new Intent();
					setResult(12, intent);
					finish();
				} else {
					UIHelper.ToastMessage(UpdateRecordActivity.this, "修改失败");
				}
				break;
			case 3:
				VoHealthrecordDetail healthrecordDetail = (VoHealthrecordDetail) msg.obj;
				if (healthrecordDetail != null) {
					tv_hospitalname
							.setText(healthrecordDetail.getHospital() != null ? healthrecordDetail
									.getHospital() : "");
					tv_department
							.setText(healthrecordDetail.getDepartment() != null ? healthrecordDetail
									.getDepartment() : "");
					tv_doctor
							.setText(healthrecordDetail.getDoctorname() != null ? healthrecordDetail
									.getDoctorname() : "");
					tv_times.setText(DateUtil
							.formatTimeOfDossier(healthrecordDetail
									.getMedicaldate().getTime()));
					if (healthrecordDetail.getDiagnosis() != null
							&& !healthrecordDetail.getDiagnosis().equals("")) {
						diagnose = healthrecordDetail.getDiagnosis();
						rl_zdcontent.setVisibility(View.VISIBLE);
						tv_zdcontent.setText(healthrecordDetail.getDiagnosis());
					} else {
						rl_zdcontent.setVisibility(View.GONE);
					}

					if (healthrecordDetail.getDiseasedescription() != null
							&& !healthrecordDetail.getDiseasedescription()
									.equals("")) {
						diseasedescription = healthrecordDetail
								.getDiseasedescription();
						rl_basiccontent.setVisibility(View.VISIBLE);
						tv_basiccontent.setText(healthrecordDetail
								.getDiseasedescription());
					} else {
						rl_basiccontent.setVisibility(View.GONE);
					}

					// The server list is kept in hrphotos, and each entry is copied with the
					// upload prefix added to its path, minpath and maxpath.
					hrphotos = healthrecordDetail.getHrphotos();

					if (hrphotos != null && hrphotos.size() > 0) {

						for (int i = 0; i < hrphotos.size(); i++) {

							VoHRPhoto dossierphoto = new VoHRPhoto();
							dossierphoto.setCount(hrphotos.get(i).getCount());
							dossierphoto.setHrphotoid(hrphotos.get(i).getHrphotoid());
							dossierphoto.setDictionaryid(hrphotos.get(i).getDictionaryid());

							dossierphoto.setPath(AppContext.getInstance().getUploadfilepic()+ hrphotos.get(i).getPath());
							if (hrphotos.get(i).getMinpath() != null) {
								dossierphoto.setMinpath(AppContext.getInstance().getUploadfilepic()+ hrphotos.get(i).getMinpath());
							}
							if (hrphotos.get(i).getMaxpath() != null) {
								dossierphoto.setMaxpath(AppContext.getInstance().getUploadfilepic()+ hrphotos.get(i).getMaxpath());
							}
							
							dossierphoto.setName(hrphotos.get(i).getName());
							dossierphoto.setHrphotoid(hrphotos.get(i).getHrphotoid());
							dossierphoto.setDictionaryid(hrphotos.get(i).getDictionaryid());

							// Both outer lists hold the same inner list at index i. Clearing it
							// through dossierphotosListTotalShow therefore also empties
							// feedBackUrl's list, so slot i ends with only this photo.
							if (feedBackUrl != null
									&& feedBackUrl.get(i) != null) {

								feedBackUrl.get(i).add(dossierphoto);
								dossierphotosListTotalShow.get(i).clear();
								dossierphotosListTotalShow.get(i).add(dossierphoto);

							}

							// 图片群
							picTypeTotal.add(AppContext.getInstance()
							.getUploadfilepic()+hrphotos.get(i).getPath());
							gridViewPhoto.add(dossierphoto);
						}
					}
					// filePicAdapter is created here, so setAllChoose, which calls the adapter,
					// must not run before this first record reply.
					filePicAdapter = new GridAddPicAdapter(UpdateRecordActivity.this,gridViewPhoto);
					gridView.setAdapter(filePicAdapter);
					
					// Drops the "添加类型" seed entry and picks the grid or the no-picture row.
					setAllChoose(gridViewPhoto);


					basicInfo.setJztime(DateUtil
							.formatTimeOfDossier(healthrecordDetail
									.getMedicaldate().getTime()));
					jztime = DateUtil.stringToString(DateUtil.formatTimeOfDossier(healthrecordDetail
							.getMedicaldate().getTime()));
					basicInfo.setCityid(healthrecordDetail.getAreaid());
					basicInfo
							.setJztype(healthrecordDetail.getMedicalname() != null ? healthrecordDetail
									.getMedicalname() : "");
					// Missing ids become -1 and missing texts become "", so basicInfo never holds
					// null for these fields.
					basicInfo
							.setJztypeid(healthrecordDetail.getDictionaryid() != null ? healthrecordDetail
									.getDictionaryid() : -1);
					basicInfo
							.setHospital(healthrecordDetail.getHospital() != null ? healthrecordDetail
									.getHospital() : "");
					basicInfo
							.setDepartment(healthrecordDetail.getDepartment() != null ? healthrecordDetail
									.getDepartment() : "");
					basicInfo
							.setDoctorname(healthrecordDetail.getDoctorname() != null ? healthrecordDetail
									.getDoctorname() : "");
					basicInfo
							.setHospitalid(healthrecordDetail.getHospitalid() != null ? healthrecordDetail
									.getHospitalid() : -1);
					basicInfo
							.setDepartmentid(healthrecordDetail
									.getDepartmentid() != null ? healthrecordDetail
									.getDepartmentid() : -1);
					basicInfo
							.setDoctorid(healthrecordDetail.getDoctorid() != null ? healthrecordDetail
									.getDoctorid() : -1);
					basicInfo
							.setContacter(healthrecordDetail.getContacter() != null ? healthrecordDetail
									.getContacter() : "");
					basicInfo
							.setContactway(healthrecordDetail.getContactway() != null ? healthrecordDetail
									.getContactway() : "");
					basicInfo
							.setCurrjob(healthrecordDetail.getCurrjob() != null ? healthrecordDetail
									.getCurrjob() : "");
					basicInfo
							.setIntroducer(healthrecordDetail.getIntroducer() != null ? healthrecordDetail
									.getIntroducer() : "");
					basicInfo
							.setCurraddress(healthrecordDetail.getCurraddress() != null ? healthrecordDetail
									.getCurraddress() : "");
				}
				break;
			case 2:
				// getHealthRecords is started before the per-type lists exist. Its reply is queued
				// to this same handler, so case 3 runs only after this case has created them. An
				// empty dictionary means the record is never fetched.
				@SuppressWarnings("unchecked")
				List<VoDictionary> _List = (List<VoDictionary>) msg.obj;
				if (_List.size() > 0) {
					getHealthRecords();
					typeSize = _List.size();
					dictionaries.clear();
					dictionaries.addAll(_List);
					if (dictionaries != null && dictionaries.size() > 0) {
						for (int i = 0; i < dictionaries.size(); i++) {
							// The same list object goes into both outer lists, which keeps them
							// shared until a photo result rebuilds them.
							List<VoHRPhoto> dossierphotosList = new ArrayList<VoHRPhoto>();
							feedBackUrl.add(dossierphotosList);
							dossierphotosListTotalShow.add(dossierphotosList);
						}
						mySpinner.setTitle("图片类型");
					}
					mySpinner.setData(dictionaries);
				}
				break;
			}
			
			// Every message, whatever its case, is also passed to handleErrorMsg.
			handleErrorMsg(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.build_new_record);
		getPageName("UpdateRecordActivity");
		setHeaderTitle("修改健康档案");
		setRightBtnText("保存");
		ipath = AppContext.getInstance().getUploadfilepic();
		// With the extra missing, -1 is used as the record id.
		hrid = getIntent().getLongExtra("hrid", -1);
		mySpinner = new MySpinner1<VoDictionary>(this);
		initViews();
		// Starts the chain: dictionary, then record (from handler case 2).
		getDossierPicType();// 获取图片类型

	}

	private void initViews() {

		ViewFinder finder = new ViewFinder(this);
		rl_patMsg = (RelativeLayout) finder.find(R.id.rl_patMsg);
		rl_patMsg.setOnClickListener(this);
		rl_zd = (RelativeLayout) finder.find(R.id.rl_zd);
		rl_zd.setOnClickListener(this);
		rl_basicBq = (RelativeLayout) finder.find(R.id.rl_basicBq);
		rl_basicBq.setOnClickListener(this);

		rl_zdcontent = (RelativeLayout) finder.find(R.id.rl_zdcontent);
		rl_basiccontent = (RelativeLayout) finder.find(R.id.rl_basiccontent);

		tv_hospitalname = (TextView) finder.find(R.id.tv_hospitalname);
		tv_department = (TextView) finder.find(R.id.tv_department);
		tv_doctor = (TextView) finder.find(R.id.tv_doctor);
		tv_times = (TextView) finder.find(R.id.tv_times);
		tv_zdcontent = (TextView) finder.find(R.id.tv_zdcontent);
		tv_basiccontent = (TextView) finder.find(R.id.tv_basiccontent);

		rl_allinfo = (RelativeLayout) finder.find(R.id.rl_allinfo);
		ll_allinfo = (LinearLayout) finder.find(R.id.ll_allinfo);
		ll_allinfo.setOnClickListener(this);
		rl_nopic = (RelativeLayout) finder.find(R.id.rl_nopic); 
		rl_nopic.setOnClickListener(this);
		
		rl_allinfo.setVisibility(View.VISIBLE);
		
		// Placeholder entry so the grid list is not empty before the record arrives; setAllChoose
		// removes it by name.
		VoHRPhoto hrphoto = new VoHRPhoto();
		hrphoto.setName("添加类型");
		gridViewPhoto.add(hrphoto);
		gridView = (MyGridView) finder.find(R.id.gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View views,
					int position, long id) {
				// The last adapter position opens the type spinner. Any other position indexes
				// dossierphotosListTotalShow, which lists the non-empty groups in the same order
				// as their covers in gridViewPhoto.
				if (position == filePicAdapter.getCount() - 1) { 
						mySpinner.show();	
					
				} else {
					selectType = dossierphotosListTotalShow.get(position).get(0).getName();
					long dictionaryid = dossierphotosListTotalShow.get(position).get(0).getDictionaryid(); 
					
					Intent intent = new Intent(UpdateRecordActivity.this,
							RecordrDetailPicActiy.class);
					intent.putExtra("dossierType", selectType);
					intent.putExtra("hrid", hrid);
					intent.putExtra("tv_times", basicInfo.getJztime());
					// The detail screen receives the group's full photo list, type name, visit
					// time and dictionary id, and replies under request code 1.
					intent.putExtra("picpathlist", (Serializable)dossierphotosListTotalShow.get(position).get(0).getAllPic());
					intent.putExtra("dictionaryid", dictionaryid);  
					startActivityForResult(intent, 1);
				}

			}
		});
		mySpinner
				.setOnItemSelected(new MySpinner1.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						Intent intent = new Intent(UpdateRecordActivity.this,
								RecordrDetailPicActiy.class);
						// The spinner position indexes the field dictionaries; the local list
						// declared below shadows that field inside this method.
						selectType = dictionaries.get(position).getName();
						picid = dictionaries.get(position).getDictionaryid();
						
						List<VoHRPhoto> dictionaries;
						// Looks for an existing group with the chosen name. If one exists, its
						// photos, its id and hrid are sent; otherwise only the type name is, and
						// the detail screen starts empty.
						for (int i = 0; i < feedBackUrl.size(); i++) {
							dictionaries = feedBackUrl.get(i); 
							if (null!=dictionaries&&dictionaries.size()>0) {
								for (int j = 0; j < dictionaries.size(); j++) {
									if (dictionaries.get(j).getName()
											.equals(selectType)) {
										intent.putExtra("dictionaryid", picid);
										intent.putExtra("hrid", hrid);
										intent.putExtra("picpathlist",(Serializable)dictionaries.get(j).getAllPic());
									}
								} 
							}
						}
						
						intent.putExtra("dossierType", selectType);
						startActivityForResult(intent, 1);
					}
				});
	} 
 

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// With no pictures, the no-picture row opens the type spinner directly.
		case R.id.rl_nopic:{
			mySpinner.show();
		}
			break;
		case R.id.rl_patMsg:
		case R.id.ll_allinfo:{
			// Basic info goes out as a Serializable and comes back under request 2 with result
			// code 10.
			intent = new Intent(this, BasicInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("basicinfo", basicInfo);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
		}
			
			break;
		case R.id.rl_zd: {
			// Type 5 is passed to EditNameActivity with the current diagnosis; the edited text
			// returns under request 3.
			int type = 5;
			intent = new Intent(this, EditNameActivity.class)
					.putExtra("type", type);
			intent.putExtra("diagnose", diagnose);
			startActivityForResult(intent, 3);
		}
			break;
		case R.id.rl_basicBq: {
			Intent intent1 = new Intent(this, DiseaseDescriptActivity.class);
			intent1.putExtra("diseasedescription", diseasedescription);
			startActivityForResult(intent1, 4);
		}
			break;
		default:
			break;
		}

	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Result code 18 from the photo detail screen carries the type name, the edited photos
			// and a path list.
			if (resultCode == 18) {// 新增图片
				picType = data.getStringExtra("picType"); 
				@SuppressWarnings("unchecked")
				List<VoHRPhoto> dossierphotosList = (List<VoHRPhoto>) data.getSerializableExtra("dossierphotosList");
				ArrayList<String> serializableExtra = (ArrayList<String>) data.getSerializableExtra("picList");

				// 查看本地是否为0标记
				if (dossierphotosList.size() < 1) {
					flag = "0";
				}
				// 查看本地是否为1标记
				for (VoHRPhoto vd : dossierphotosList) {
					if (vd.getTag() == null || vd.getTag().shortValue() != 1) {
						flag = "1";
						break;
					} else {
						flag = "0";
					}
				}
				
				picTypeTotal.clear();

				// Walks the groups in order. The first non-empty group containing an element named
				// selectType is updated, or removed if the returned list is empty. Reaching an
				// empty slot first creates a new group there instead. Either way, the walk stops.
				for (int i = 0; i < feedBackUrl.size(); i++) {
					List<VoHRPhoto> dictionaries = feedBackUrl.get(i);
					boolean z = false;
					if (null != dictionaries && dictionaries.size() >= 1) {
						for (int j = 0; j < dictionaries.size(); j++) {
							if (dictionaries.get(j).getName().equals(selectType)) {
								
								z = true; 
								
								if (dossierphotosList != null && dossierphotosList.size() > 0) {
									
									// Stops at the first photo whose tag is null or not 1. For
									// example, tags [1, 1] leave tag 1, and [1, null] give 0.
									for (int p = 0; p < dossierphotosList.size(); p++) {
										if (dossierphotosList.get(p).getTag() == null) {
											tag = 0;
											break;
										} else {
											if (dossierphotosList.get(p).getTag().shortValue() != 1) {
												tag = 0;
												break;
											} else {
												tag = 1;
											}
										} 
									}
									
									// The group's photo list is reset and refilled with copies of
									// the returned photos, all renamed to picType.
									if (null == dictionaries.get(j).getAllPic()) {
										dictionaries.get(j).setAllPic(new ArrayList<VoHRPhoto>());
									}else {
										dictionaries.get(j).getAllPic().clear();
									}
									
									for (int k = 0; k < dossierphotosList.size(); k++) {
										VoHRPhoto dossierphoto = new VoHRPhoto();
										dossierphoto.setPath(dossierphotosList.get(k).getPath());
										dossierphoto.setMaxpath(dossierphotosList.get(k).getMaxpath());
										dossierphoto.setMinpath(dossierphotosList.get(k).getMinpath());
										dossierphoto.setTag(dossierphotosList.get(k).getTag());
										dossierphoto.setLatestdate(dossierphotosList.get(k).getLatestdate());
										dossierphoto.setName(picType);
										dossierphoto.setHrphotoid(dossierphotosList.get(k).getHrphotoid()); 
										dossierphoto.setDictionaryid(dossierphotosList.get(k).getDictionaryid()); 
										dictionaries.get(j).getAllPic().add(dossierphoto);
									}
									dictionaries.get(j).setName(picType);
									if (dictionaries.get(j).getDictionaryid() == null) {
										dictionaries.get(j).setDictionaryid(picid);
									}
									// The count becomes the number of returned photos, tagged ones
									// included. If all of them were tagged 1, the group is then
									// emptied.
									dictionaries.get(j).setCount((long)dossierphotosList.size());
									if (tag == 1) {
										dictionaries.clear();
									}
									break;
								}else {//没有重新选择 移除 
									// An empty return removes this group and appends an empty
									// list, so the number of slots stays the same.
									feedBackUrl.remove(dictionaries);
									feedBackUrl.add(new ArrayList<VoHRPhoto>());
									break;
								} 
							}
						}
						 
						if (z == true) {
							break;
						}
					} else {
						// Fills the empty slot as a new group. The first copy becomes element 0
						// with id picid, and every copy, the first included, is added to element
						// 0's photo list. For example, 3 photos give one element with 3 entries in
						// getAllPic.
						for (int k = 0; k < dossierphotosList.size(); k++) {
							VoHRPhoto dossierphoto = new VoHRPhoto();
							dossierphoto.setPath(dossierphotosList.get(k).getPath());
							dossierphoto.setMaxpath(dossierphotosList.get(k).getMaxpath());
							dossierphoto.setMinpath(dossierphotosList.get(k).getMinpath());
							dossierphoto.setTag(dossierphotosList.get(k).getTag());
							dossierphoto.setLatestdate(dossierphotosList.get(k).getLatestdate()); 
							dossierphoto.setHrphotoid(dossierphotosList.get(k).getHrphotoid()); 
							dossierphoto.setDictionaryid(picid); 
							dossierphoto.setName(picType);   

							if (k == 0) {
								dictionaries.add(dossierphoto);
								dictionaries.get(0).setDictionaryid(picid);
							}

							if (null == dictionaries.get(0).getAllPic()) {
								List<VoHRPhoto> li =new ArrayList<>();
								li.add(dossierphoto);
								dictionaries.get(0).setAllPic(li);
							}else {
								dictionaries.get(0).getAllPic().add(dossierphoto);
							}
						}
						break;
					}
				}

				// 展示出来的图片
				picTypeTotal.clear();
				gridViewPhoto.clear();
				
				for (int i = 0; i < feedBackUrl.size(); i++) {
					List<VoHRPhoto> dictionaries = feedBackUrl.get(i);
					List<VoHRPhoto> list;
					VoHRPhoto hrphoto = new VoHRPhoto();
					if (null != dictionaries && dictionaries.size() > 0) {

						// 此时直接添加 没有经过编辑详情 tag会是空的
						// 直接录入 没有编辑详情的
						if (dictionaries.get(0).getAllPic() == null
								&& (dictionaries.get(0).getTag() == null || dictionaries.get(0).getTag()
								.shortValue() != 1)
								&& dictionaries.get(0).getPath() != null) {

							if (null != dictionaries.get(0).getMinpath()) {
								picTypeTotal
										.add(dictionaries.get(0).getMinpath().contains("http:")?dictionaries.get(0).getMinpath():ipath
												+ dictionaries.get(0).getMinpath());
								hrphoto.setMinpath(dictionaries.get(0).getMinpath().contains("http:")?dictionaries.get(0).getMinpath():ipath
														+ dictionaries.get(0).getMinpath());

							} else if (null != dictionaries.get(0).getPath()) {
								picTypeTotal
									.add(dictionaries.get(0).getPath().contains("http:")?dictionaries.get(0).getPath():ipath
																+ dictionaries.get(0).getPath());
								hrphoto.setPath(dictionaries.get(0).getPath().contains("http:")?dictionaries.get(0).getPath():ipath
												+ dictionaries.get(0).getPath());

							} else if (null != dictionaries.get(0).getMaxpath()) {
								picTypeTotal
										.add(dictionaries.get(0).getMaxpath().contains("http:")?dictionaries.get(0).getMaxpath():ipath
												+ dictionaries.get(0).getMaxpath());
								hrphoto.setMaxpath(dictionaries.get(0).getMaxpath().contains("http:")?dictionaries.get(0).getMaxpath():ipath
												+ dictionaries.get(0).getMaxpath());

							}

							hrphoto.setCount(dictionaries.get(0).getCount());
							hrphoto.setName(dictionaries.get(0).getName());

							gridViewPhoto.add(hrphoto);

						} else {// 经过了编辑详情页
								// 需要计算一下总数
								// 循环一遍 当只有
								// tag是默认为空的时候才累加 否则就不加
							list = dictionaries.get(0).getAllPic();
							if (list != null && list.size() > 0) {

								ArrayList<VoHRPhoto> dossierphotos = new ArrayList<VoHRPhoto>();

								for (VoHRPhoto dp : list) {
									if (dp.getTag() == null
											|| dp.getTag().shortValue() != 1) {
										dossierphotos.add(dp);
									}
								}

								for (VoHRPhoto dp : list) {
									VoHRPhoto dossierphoto = new VoHRPhoto();
									dossierphoto.setCount((long) dossierphotos
											.size());
									hrphoto.setCount((long) list.size());

									if (dp.getTag() != null
											&& 1 == dp.getTag().shortValue()) {
									} else {
										if (dp.getMinpath() != null) {
											dossierphoto.setMinpath(dp.getMinpath().contains("http:")?dp.getMinpath():ipath
															+ dp.getMinpath());
											picTypeTotal
													.add(dossierphoto
															.getMinpath());

											dossierphoto.setName(dp.getName());
											gridViewPhoto.add(dossierphoto);
											break;// 每个类型只取一张图片
										} else if (dp.getMaxpath() != null) {
											dossierphoto.setMaxpath(dp.getMaxpath().contains("http:")?dp.getMaxpath():ipath
															+ dp.getMaxpath());
											picTypeTotal
													.add(dossierphoto
															.getMaxpath());
											dossierphoto.setName(dp.getName());
											gridViewPhoto.add(dossierphoto);
											break;
										} else if (dp.getPath() != null) {
											dossierphoto.setPath(dp.getPath().contains("http:")?dp.getPath():ipath
															+ dp.getPath());
											picTypeTotal.add(dossierphoto.getPath());

											dossierphoto.setName(dp.getName());
											gridViewPhoto.add(dossierphoto);
											break;
										}

									}

								}

							}
						}
					}
				}

				// dossierphotosListTotalShow becomes the non-empty groups in feedBackUrl order,
				// which matches the order of the covers just built.
				dossierphotosListTotalShow.clear();
				dossierphotosListTotalShow.addAll(feedBackUrl);
				
				List<List<VoHRPhoto>> list1 =new ArrayList<List<VoHRPhoto>>();
				
				for (List<VoHRPhoto> ul:dossierphotosListTotalShow) {
					if (ul.size() > 0) {
						list1.add(ul);
					}
				}
			 
				dossierphotosListTotalShow.clear();
				dossierphotosListTotalShow.addAll(list1);
				
				// With flag "0", feedBackUrl is compacted to the same non-empty groups, and the
				// two lists again share their inner lists.
				if (flag.equals("0")) {
					feedBackUrl.clear();
					feedBackUrl.addAll(list1);
				}
				 
				// Pads with empty slots back to one per type. For example, typeSize 5 with 2
				// non-empty groups adds 3 empty lists, which go into feedBackUrl only when flag is
				// "0".
				int size = typeSize - dossierphotosListTotalShow.size();
				for (int i = 0; i < size; i++) {
					List<VoHRPhoto> dp = new ArrayList<VoHRPhoto>();

					dossierphotosListTotalShow.add(dp);
					if (flag.equals("0")) {
						feedBackUrl.add(dp); 
					}
				}
				
				setAllChoose(gridViewPhoto);
				
			}
			break;
		case 2:
			// Result code 10 replaces basicInfo as a whole; the header rows and jztime are
			// refreshed from it.
			if (resultCode == 10) {
				basicInfo = (VoBasicInfo) data
						.getSerializableExtra("basicinfo");
				tv_hospitalname.setText(basicInfo.getHospital());
				tv_department.setText(basicInfo.getDepartment());
				tv_doctor.setText(basicInfo.getDoctorname());
				tv_times.setText(basicInfo.getJztime());
				jztime = DateUtil.stringToString(basicInfo.getJztime());
			}
			break;
		case 3:
			if (resultCode == 10) {
				diagnose = data.getStringExtra("diagnose");
				// An empty diagnosis hides its row; any other text is shown. The same rule applies
				// to the description under request 4.
				if (diagnose.equals("") || diagnose == "") {
					rl_zdcontent.setVisibility(View.GONE);
				} else {
					rl_zdcontent.setVisibility(View.VISIBLE);
					tv_zdcontent.setText(diagnose);
				}

			}
			break;
		case 4:
			if (resultCode == 10) {
				diseasedescription = data
						.getStringExtra("diseasedescription");
				if (diseasedescription.equals("")
						|| diseasedescription == "") {
					rl_basiccontent.setVisibility(View.GONE);
				} else {
					rl_basiccontent.setVisibility(View.VISIBLE);
					tv_basiccontent.setText(diseasedescription);
				}

			}
			break;
		}
	}
	
	@Override
	public void onRefresh(View view) {
		// Triggered by the "保存" button; it saves only when basicInfo has a non-empty visit time.
		if (basicInfo.getJztime().equals("")) {
			UIHelper.ToastMessage(this, "请完善基本信息！");
		} else {
			updateHealthRecord();
		}
	}

	/**
	 * 图片类型
	 * */
	private void getDossierPicType() {
		// The dialog is shown before the thread starts. The dictionary list returns as message 2,
		// and failures go through sendErrorMsg.
		this.showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					List<VoDictionary> list = ac.getDossierPicType();
					Message message = handler.obtainMessage(2);
					message.obj = list;
					message.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * 查看健康档案信息
	 * **/
	private void getHealthRecords() {
		this.showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					// The record returns as message 3, which fills the screen and the photo
					// groups.
					VoHealthrecordDetail healthrecordDetail = ac
							.getHealthRecords(hrid);
					Message msg = handler.obtainMessage(3);
					msg.obj = healthrecordDetail;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}
 
	/**
	 * 修改健康档案
	 * */
	private void updateHealthRecord() {
		this.showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					
					// Sends the record id with the current fields and feedBackUrl; the DtoResult
					// returns as message 0.
					DtoResult dtoResult = ac.addHealFile(hrid,
							jztime, diagnose, diseasedescription, basicInfo,
							feedBackUrl);
					
					Message message = handler.obtainMessage(0);
					message.obj = dtoResult;
					message.sendToTarget();
					
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * 设置选中
	 * 
	 **/
	private void setAllChoose(ArrayList<VoHRPhoto> picList) {
		// Removes only the first "添加类型" entry, then breaks at once so the for-each loop does not
		// continue over the modified list.
		for(VoHRPhoto dp : picList){
			if (dp.getName().equals("添加类型")) {
				picList.remove(dp);
				break;
			}
		}
		// An empty list shows the no-picture row and hides the grid; otherwise the grid is shown.
		// Either way, the adapter gets the list.
		if (picList.size()==0) {
			rl_nopic.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}else {
			rl_nopic.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
		filePicAdapter.setListDate(picList, true);
	}

}
