/*
 * Lets the user edit an existing health record, whose id arrives as the "hrid" intent extra, and
 * save it back to the server. onCreate loads the photo categories on a worker thread. The handler
 * reply for those categories sets up one photo list per category and only then fetches the record,
 * whose reply fills the text rows, basicInfo and the photo grid. Row taps open picker or editor
 * screens, and onActivityResult and the event-bus callBack write each returned value into both the
 * visible TextView and basicInfo. The header refresh action checks the required rows, then posts
 * the text fields, basicInfo and feedBackUrl through addHealFile; a result code below 20000
 * finishes the screen with result 12.
 */
package com.dd.dds.android.doctor.activity.service;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.chat.ParkAppBus;
import com.dd.dds.android.doctor.activity.find.DepartmentActivity;
import com.dd.dds.android.doctor.activity.find.DoctorList;
import com.dd.dds.android.doctor.activity.find.EditNameToBasicInfo;
import com.dd.dds.android.doctor.activity.find.SelectHospitalActivity;
import com.dd.dds.android.doctor.activity.mine.EditNameActivity;
import com.dd.dds.android.doctor.adapter.GridAddPicAdapter;
import com.dd.dds.android.doctor.commons.StringUtils;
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
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 编辑健康档案
 */
public class UpdateNewRecordActiy extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Holds the basic fields posted by addHealFile. It is filled from the loaded record and then
	 * changed by every editor result, so any new row must update both its TextView and this
	 * object.
	 */
	private VoBasicInfo basicInfo = new VoBasicInfo();
	private TextView tv_time; // 就诊时间
	private TextView tv_jztype; // 就诊类型
	private TextView tv_hospital; // 就诊医院
	private TextView tv_department; // 就诊科室
	private TextView tv_doctor;// 就诊医生名字
	private TextView tv_contact;// 联系人
	private TextView tv_contactway;// 联系方式
	private TextView tv_job;// 职位
	private TextView tv_address;// 地址
	private TextView tv_intro;// 介绍人
	private TextView tv_zhenduan;// 诊断
	private TextView tv_bingqing;// 病情描述

	/**
	 * The text of these three labels is the only mode flag: onClick compares it to fixed strings
	 * to choose which screen a row opens, so the strings set elsewhere and the strings compared
	 * there must match exactly.
	 */
	private TextView tv_hosp;// 医院或检查机构或陪护检查机构
	private TextView tv_depart;// 科室或主检信息或陪护主检信息
	private TextView tv_doctors; // 医生或服务人员或陪护人员

	private RelativeLayout rl_time; // 就诊时间
	private RelativeLayout rl_leixing; // 就诊类型
	private RelativeLayout rl_hospital; // 就诊医院
	private RelativeLayout rl_department; // 就诊科室
	private RelativeLayout rl_jzdoctor; // 就诊医生名字
	private RelativeLayout rl_contact;// 联系人
	private RelativeLayout rl_contactway;// 联系方式
	private RelativeLayout rl_job;// 职位
	private RelativeLayout rl_address;// 地址
	private RelativeLayout rl_intro;// 介绍人
	private RelativeLayout rl_zhenduan;// 诊断
	private RelativeLayout rl_bingqing;// 病情描述
	private RelativeLayout rl_nopic;// 没有图片
	/**
	 * Cached visit types. While it is empty, tapping rl_leixing fetches the types; after that the
	 * spinner opens without another fetch.
	 */
	private List<VoDictionary> jzTypes = new ArrayList<VoDictionary>();// 就诊类型
	private String jztype; // 就诊类型
	private String hospital, department, jzdoctor;
	/**
	 * A value of -1 means no id is known, for example when a name was typed instead of picked from
	 * a list. onClick then offers a free-text editor instead of a list screen.
	 */
	private Long jztypeId = -1L, hospitalId = -1L, keshiId = -1L,
			doctorId = -1L;
	private String contact, contactway, address, intro, zhenduan, job, time,
			bingqing;

	/**
	 * One inner list per photo category, created in handler case 2. This is the photo structure
	 * sent on save. Entries are matched by position and by photo name, not by dictionary id.
	 */
	private List<List<VoHRPhoto>> feedBackUrl = new ArrayList<List<VoHRPhoto>>();// 选中得到的数据集(控件需要)
	private MyGridView gridView;

	/**
	 * Number of photo categories. After each photo result the display lists are padded back to
	 * this length.
	 */
	private int typeSize;
	private MySpinner1<VoDictionary> mySpinner;// 类型
	/**
	 * Photo categories from the server, in spinner order; a spinner position indexes straight into
	 * this list.
	 */
	private List<VoDictionary> dictionaries = new ArrayList<VoDictionary>();// 后台返回相片类型

	private MySpinner1<VoDictionary> mySpinner1;

	/**
	 * Category name that comes back with result code 18; copied onto every merged photo.
	 */
	private String picType = ""; // 点击相机传回来的图片类型
	private long cityid;
	/**
	 * Base prefix for relative photo paths. Any path that does not contain "http:" gets this
	 * prefix before display.
	 */
	private String ipath="";
	/**
	 * Set while merging a result-18 list: 1 only when every returned photo has tag 1. In that case
	 * the matched category entry is emptied.
	 */
	private int tag=0;
	private GridAddPicAdapter filePicAdapter;// 会诊资料数据适配器
	/**
	 * Full image URLs rebuilt on each photo update; this class only writes to it.
	 */
	private ArrayList<String> picTypeTotal = new ArrayList<String>();// 所有的图片地址
	/**
	 * Data source of the grid. It starts with one placeholder named "添加类型", and setAllChoose
	 * removes that placeholder the first time real data is shown.
	 */
	private ArrayList<VoHRPhoto> gridViewPhoto = new ArrayList<VoHRPhoto>(); // gridView的数据源
	/**
	 * Dictionary id of the category last chosen in mySpinner. A category that had no photos before
	 * takes this id.
	 */
	public long picid; // 相片类型的id
	/**
	 * Name of the category being edited. When result 18 arrives, this name finds the matching
	 * entry in feedBackUrl.
	 */
	private String selectType = "";
	private Long hrid;// 健康档案Id
	private List<VoHRPhoto> hrphotos = new ArrayList<VoHRPhoto>();
	/**
	 * What the grid shows, by position: grid cell i opens entry i. Non-empty entries are kept at
	 * the front and empty ones at the end.
	 */
	List<List<VoHRPhoto>> dossierphotosListTotalShow = new ArrayList<List<VoHRPhoto>>();// 加载界面时的详细数据
	/**
	 * "0" when the returned photos are empty or all have tag 1. In that case feedBackUrl is
	 * replaced by the compacted display list after a photo result; "1" leaves feedBackUrl as it
	 * was.
	 */
	private String flag="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_health);
		setHeaderTitle("编辑健康档案");
		getPageName("UpdateNewRecordActiy");
		// Lets callBack receive EditNameToBasicInfo events from the name editors; onDestroy
		// unregisters it.
		ParkAppBus.main.register(this);
		ipath=AppContext.getInstance().getUploadfilepic();
		// Stays -1 when the extra is missing; that value is still passed to getHealthRecords and
		// addHealFile.
		hrid = getIntent().getLongExtra("hrid", -1);
		initView();
		// Must run before any date pick, so the dialog opens on today and the future-date check
		// has today's values.
		initViewData();
		
		// Starts the load chain: categories first, then the record from handler case 2.
		getDossierPicType();
	}

	@Override
	public void onRefresh(View view) {
		 // Visit type, hospital and department are always required. The doctor row is required
		 // only while it is visible, which depends on the chosen visit type.
		 if (rl_jzdoctor.getVisibility() == View.VISIBLE){
			if (StringUtils.isEmpty(tv_jztype.getText().toString())
					|| StringUtils.isEmpty(tv_hospital.getText().toString())
					|| StringUtils.isEmpty(tv_department.getText().toString())
					|| StringUtils.isEmpty(tv_doctor.getText().toString())) {
				UIHelper.ToastMessage(UpdateNewRecordActiy.this,"请完善基本信息！");
				return;
			}
		 }else if (rl_jzdoctor.getVisibility() == View.GONE){
			 if (StringUtils.isEmpty(tv_jztype.getText().toString())
					 || StringUtils.isEmpty(tv_hospital.getText().toString())
					 || StringUtils.isEmpty(tv_department.getText().toString())){
				 UIHelper.ToastMessage(UpdateNewRecordActiy.this,"请完善基本信息！");
				 return;
			 }
		 }
		
		 // Reached only when validation passes; the save runs on a worker thread and reports back
		 // through handler case 1.
		 addHealthRecord();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ViewFinder finder = new ViewFinder(this);
		tv_time = (TextView) finder.find(R.id.tv_time);
		tv_jztype = (TextView) finder.find(R.id.tv_jztype);
		tv_hospital = (TextView) finder.find(R.id.tv_hospital);
		tv_department = (TextView) finder.find(R.id.tv_department);
		tv_doctor = (TextView) finder.find(R.id.tv_doctor);
		tv_contact = (TextView) finder.find(R.id.tv_contact);
		tv_contactway = (TextView) finder.find(R.id.tv_contactway);
		tv_job = (TextView) finder.find(R.id.tv_job);
		tv_intro = (TextView) finder.find(R.id.tv_intro);
		tv_address = (TextView) finder.find(R.id.tv_address);
		tv_zhenduan = (TextView) finder.find(R.id.tv_zhenduan);
		tv_bingqing = (TextView) finder.find(R.id.tv_bingqing);
		tv_hosp = (TextView) finder.find(R.id.tv_hosp);
		tv_depart = (TextView) finder.find(R.id.tv_depart);
		tv_doctors = (TextView) finder.find(R.id.tv_doctors);
		
		gridView = (MyGridView) finder.find(R.id.my_gridview);
		rl_time = (RelativeLayout) finder.find(R.id.rl_time);
		rl_leixing = (RelativeLayout) finder.find(R.id.rl_leixing);
		rl_hospital = (RelativeLayout) finder.find(R.id.rl_hospital);
		rl_department = (RelativeLayout) finder.find(R.id.rl_department);
		rl_jzdoctor = (RelativeLayout) finder.find(R.id.rl_jzdoctor);
		rl_contact = (RelativeLayout) finder.find(R.id.rl_contact);
		rl_contactway = (RelativeLayout) finder.find(R.id.rl_contactway);
		rl_job = (RelativeLayout) finder.find(R.id.rl_job);
		rl_intro = (RelativeLayout) finder.find(R.id.rl_intro);
		rl_address = (RelativeLayout) finder.find(R.id.rl_address);
		rl_zhenduan = (RelativeLayout) finder.find(R.id.rl_zhenduan);
		rl_bingqing = (RelativeLayout) finder.find(R.id.rl_bingqing);
		rl_nopic = (RelativeLayout) finder.find(R.id.rl_nopic);

		rl_time.setOnClickListener(this);
		rl_leixing.setOnClickListener(this);
		rl_hospital.setOnClickListener(this);
		rl_department.setOnClickListener(this);
		rl_jzdoctor.setOnClickListener(this);
		rl_contact.setOnClickListener(this);
		rl_contactway.setOnClickListener(this);
		rl_job.setOnClickListener(this);
		rl_intro.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		rl_zhenduan.setOnClickListener(this);
		rl_bingqing.setOnClickListener(this);
		rl_nopic.setOnClickListener(this);
		// Photo-category picker; handler case 2 gives it its data and title.
		mySpinner = new MySpinner1<VoDictionary>(UpdateNewRecordActiy.this);
		// A placeholder item so the grid has something to show before data arrives.
		VoHRPhoto hrphoto = new VoHRPhoto();
		hrphoto.setName("添加类型");
		gridViewPhoto.add(hrphoto);
		
		filePicAdapter = new GridAddPicAdapter(UpdateNewRecordActiy.this, gridViewPhoto);
		gridView.setAdapter(filePicAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View views,
					int position, long id) {
				// The last cell opens the category picker. Any other cell opens the detail screen
				// for that category, using the first photo of entry i in
				// dossierphotosListTotalShow for the name, id and photo list. This is why
				// non-empty entries must stay at the front of that list.
				if (position == filePicAdapter.getCount() - 1) {
					mySpinner.show();
				} else {
					selectType = dossierphotosListTotalShow.get(position).get(0)
							.getName();
				
					long dictionaryid = dossierphotosListTotalShow.get(position).get(0).getDictionaryid();
					Intent intent = new Intent(UpdateNewRecordActiy.this,
							RecordrDetailPicActiy.class);
					intent.putExtra("dossierType", selectType);
					intent.putExtra("hrid", hrid);
					intent.putExtra("tv_times", tv_time.getText().toString());
					// The cast is needed for the Serializable overload of putExtra; the list may
					// be null if no photos were merged for that entry.
					intent.putExtra("picpathlist", (Serializable)dossierphotosListTotalShow.get(position).get(0).getAllPic());	
					intent.putExtra("dictionaryid", dictionaryid);
					startActivityForResult(intent, 1);
				}
			}
		});

		// Picking a category searches feedBackUrl for photos with the same name, so the detail
		// screen opens with the photos that category already has. The three extras set after the
		// loop are always sent; the picture list is sent only on a match.
		mySpinner.setOnItemSelected(new MySpinner1.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UpdateNewRecordActiy.this,
						RecordrDetailPicActiy.class);
				selectType = dictionaries.get(position).getName();
				picid = dictionaries.get(position).getDictionaryid();
				for (int i = 0; i < feedBackUrl.size(); i++) {

					// This local list shadows the category field of the same name; here it is one
					// entry of feedBackUrl.
					List<VoHRPhoto> dictionaries = feedBackUrl.get(i);

					if (dictionaries != null && dictionaries.size() > 0) {
						for (int j = 0; j < dictionaries.size(); j++) {
							if (dictionaries.get(j).getName()
									.equals(selectType)) {
								intent.putExtra("dictionaryid", picid);
								intent.putExtra("hrid", hrid);
								intent.putExtra("picpathlist",
										(Serializable) dictionaries.get(j)
												.getAllPic());
							}
						}
					}
				}
				intent.putExtra("hrid", hrid);
				intent.putExtra("dictionaryid", picid);
				intent.putExtra("dossierType", selectType);
				UpdateNewRecordActiy.this.startActivityForResult(intent, 1);
			}
		});

		mySpinner1 = new MySpinner1<VoDictionary>(UpdateNewRecordActiy.this);
		// Picking a visit type stores its name and id in basicInfo. It then relabels the three
		// shared rows, and initNull clears the values entered under the previous meaning of those
		// rows.
		mySpinner1.setOnItemSelected(new MySpinner1.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				jztypeId = jzTypes.get(position).getDictionaryid();
				jztype = jzTypes.get(position).getName();
				basicInfo.setJztype(jztype);
				basicInfo.setJztypeid(jztypeId);
				tv_jztype.setText(jztype);
				// Ids 5071 and 5072 show the doctor row with hospital, department and doctor
				// labels. Ids 5073 and 5074 relabel the first two rows and hide the doctor row.
				// Any other id shows the service-organization labels.
				if(jztypeId == 5071 || jztypeId == 5072){
					rl_jzdoctor.setVisibility(View.VISIBLE);
					tv_hosp.setText("医院");
					tv_depart.setText("科室");
					tv_doctors.setText("医生");
					initNull();
				}else if (jztypeId == 5073 || jztypeId == 5074){
					tv_hosp.setText("检查机构");
					tv_depart.setText("主检");
					rl_jzdoctor.setVisibility(View.GONE);
					initNull();
				}else{
					rl_jzdoctor.setVisibility(View.VISIBLE);
					tv_hosp.setText("服务机构");
					tv_depart.setText("部门");
					tv_doctors.setText("服务人员");
					initNull();
				}
				
			}
		});
	}

	/**
	 * Clears both field sets in basicInfo, hospital/department/doctor and
	 * organization/orgdept/staff, and resets the ids to -1. Whichever set the new visit type uses
	 * then starts empty, and the text rows are blanked to match.
	 */
	private void initNull() {
		hospital = "";
		department = "";
		jzdoctor = "";
		hospitalId = -1L;
		keshiId = -1L;
		doctorId = -1L;
		jzdoctor = "";
		tv_department.setText("");
		tv_doctor.setText("");
		tv_hospital.setText("");
		
		basicInfo.setStaff("");
		basicInfo.setOrgdept("");
		basicInfo.setOrganization("");
		
		basicInfo.setHospital("");
		basicInfo.setHospitalid(-1l);
		basicInfo.setDepartment("");
		basicInfo.setDepartmentid(-1L);
		basicInfo.setDoctorname("");
		basicInfo.setDoctorid(-1l);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_time:
			// Opens on jzmYear, jzmMonth and jzmDay: today at first, afterwards the last picked
			// date, even one that was rejected.
			Dialog dialog1 = new DatePickerDialog(UpdateNewRecordActiy.this,
					jzmDateSetListener, jzmYear, jzmMonth, jzmDay);
			dialog1.show();
			break;
		case R.id.rl_leixing:// 就诊类型
			// Types are fetched only once; after a fetch, handler case 0 fills and opens the
			// spinner.
			if (jzTypes.size() > 0) {
				mySpinner1.setData(jzTypes);
				mySpinner1.show();
			} else
				getMedicalType();
			break;
		case R.id.rl_hospital:// 就诊医院
			 // The label text picks the destination. "医院" opens the hospital search, answered
			 // under request 3. The other two labels open the text editor with type 5 or 6, whose
			 // results are handled under result codes 5 and 6.
			 if(tv_hosp.getText().toString().equals("医院")){
				Intent intenthos = new Intent(UpdateNewRecordActiy.this, 
						SelectHospitalActivity.class).putExtra("type", 1).putExtra("fromBasicInfoActiy", 1);
				startActivityForResult(intenthos, 3);
			}else if(tv_hosp.getText().toString().equals("检查机构")){
				Intent intent = new Intent(UpdateNewRecordActiy.this, 
						EditHealthRecordMsgActiy.class);
				intent.putExtra("type", 5);
				intent.putExtra("tv_content",tv_hospital.getText().toString() );
				startActivityForResult(intent, 11);
			}else{
				Intent intent = new Intent(UpdateNewRecordActiy.this, 
						EditHealthRecordMsgActiy.class);
				intent.putExtra("type", 6);
				intent.putExtra("tv_content",tv_hospital.getText().toString() );
				startActivityForResult(intent, 11);
			}
			
			break;
		case R.id.rl_department:// 就诊科室 
			if(tv_depart.getText().toString().equals("科室")){
				// Without a hospital id, for example a typed hospital name, the department can
				// only be typed. With an id, DepartmentActivity lists that hospital's departments.
				if (hospitalId == -1) {
					Intent intentks = new Intent(UpdateNewRecordActiy.this, 
							EditNameActivity.class).putExtra("type", 1);
					intentks.putExtra("namevalue", tv_department.getText().toString());
					startActivityForResult(intentks, 3);
				} else {
					Intent intentks = new Intent(UpdateNewRecordActiy.this,
							DepartmentActivity.class).putExtra("hospitalid", hospitalId)
							.putExtra("type", 1).putExtra("fromBasicInfoActiy", 1);
					startActivityForResult(intentks, 3);
					
				}
			}else if(tv_depart.getText().toString().equals("主检")){
				Intent intent = new Intent(UpdateNewRecordActiy.this, 
						EditHealthRecordMsgActiy.class);
				intent.putExtra("type", 7);
				intent.putExtra("tv_content",tv_department.getText().toString());
				startActivityForResult(intent, 11);
			}else{
				Intent intent = new Intent(UpdateNewRecordActiy.this, 
						EditHealthRecordMsgActiy.class);
				intent.putExtra("type", 8);
				intent.putExtra("tv_content",tv_department.getText().toString());
				startActivityForResult(intent, 11);
			}
			
			break;
		case R.id.rl_jzdoctor:// 就诊医生
			// Only the "医生" and "服务人员" labels are handled; with any other label this tap does
			// nothing. A doctor list is offered only when a department id is known.
			if(tv_doctors.getText().toString().equals("医生")){
				if (keshiId == -1) {
					Intent intentdoc = new Intent(UpdateNewRecordActiy.this, 
							EditNameActivity.class).putExtra("type", 2);
					intentdoc.putExtra("namevalue", tv_doctor.getText().toString());
					startActivityForResult(intentdoc, 3);
				} else{
					Intent intentdoc = new Intent(UpdateNewRecordActiy.this,
							DoctorList.class).putExtra("departid", keshiId)
							.putExtra("type", 1).putExtra("fromBasicInfoActiy", 1);
					startActivityForResult(intentdoc, 3);
			
				}
			}else if(tv_doctors.getText().toString().equals("服务人员")){
				Intent intent = new Intent(UpdateNewRecordActiy.this, 
						EditHealthRecordMsgActiy.class);
				intent.putExtra("type", 9);
				intent.putExtra("tv_content",tv_doctor.getText().toString() );
				startActivityForResult(intent, 11);
			}
			break;
		case R.id.rl_zhenduan: // 诊断
			// The diagnosis picker's answer is read under result code 20 ("zdcontent"); result
			// code 2 reads "tv_content" instead.
			Intent intentZd = new Intent(UpdateNewRecordActiy.this, 
					JibingListActiy.class);
			startActivityForResult(intentZd, 11);
			break;
		case R.id.rl_bingqing: // 病情描述
			Intent bingqing = new Intent(UpdateNewRecordActiy.this, 
					DiseaseDescriptActivity.class);
			bingqing.putExtra("diseasedescription", tv_bingqing.getText().toString());
			startActivityForResult(bingqing, 4);
			break;
		case R.id.rl_nopic:
			// The empty-photo placeholder opens the category picker, the same as the grid's last
			// cell.
			mySpinner.show();
			break;
		case R.id.rl_contact:
			// Each text editor gets a type number and the current text. onActivityResult handles
			// result codes 10, 1, 11, 3 and 4 for contact, contact way, job, introducer and
			// address.
			Intent intent=new Intent(UpdateNewRecordActiy.this, 
					EditHealthRecordMsgActiy.class);
			intent.putExtra("type", 10);
			intent.putExtra("tv_content",tv_contact.getText().toString() );
			startActivityForResult(intent, 11);
			break;
		case R.id.rl_contactway:
			Intent intent1=new Intent(UpdateNewRecordActiy.this, 
					EditHealthRecordMsgActiy.class);
			intent1.putExtra("type", 1);
			intent1.putExtra("tv_content",tv_contactway.getText().toString() );
			startActivityForResult(intent1, 11);
			break;
		case R.id.rl_job:
			Intent intent11=new Intent(UpdateNewRecordActiy.this, 
					EditHealthRecordMsgActiy.class);
			intent11.putExtra("type", 11);
			intent11.putExtra("tv_content",tv_job.getText().toString() );
			startActivityForResult(intent11, 11);
			break;
		case R.id.rl_intro:	
			Intent intent3=new Intent(UpdateNewRecordActiy.this, EditHealthRecordMsgActiy.class);
			intent3.putExtra("type", 3);
			intent3.putExtra("tv_content",tv_intro.getText().toString());
			startActivityForResult(intent3, 11);
			break;
		case R.id.rl_address:
			Intent intent4=new Intent(UpdateNewRecordActiy.this, EditHealthRecordMsgActiy.class);
			intent4.putExtra("type", 4);
			intent4.putExtra("tv_content",tv_address.getText().toString());
			startActivityForResult(intent4, 11);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This chain reads the editors' results. Request 3 reuses 10, 11 and 12 for department,
		// doctor and hospital, handled in the switch below.
		if (requestCode == 3) {
		}else if(resultCode == 10){						//联系人
			contact=data.getStringExtra("tv_content");
			basicInfo.setContacter(contact);
			tv_contact.setText(contact);
		}else if(resultCode == 1){			//联系方式
			contactway=data.getStringExtra("tv_content");
			basicInfo.setContactway(contactway);
			tv_contactway.setText(contactway);
		}else if(resultCode == 2){			//诊断
			zhenduan=data.getStringExtra("tv_content");
			tv_zhenduan.setText(zhenduan);
		}else if(resultCode == 3){			//介绍人
			intro=data.getStringExtra("tv_content");
			basicInfo.setIntroducer(intro);
			tv_intro.setText(intro);
		}else if(resultCode == 4){			//地址
			address=data.getStringExtra("tv_content");
			basicInfo.setCurraddress(address);
			tv_address.setText(address);
		}else if(resultCode == 5){			//机构
			basicInfo.setOrganization(data.getStringExtra("tv_content"));
			basicInfo.setHospitalid(-1l);
			tv_hospital.setText(data.getStringExtra("tv_content"));
		}else if(resultCode == 6){			//机构
			basicInfo.setOrganization(data.getStringExtra("tv_content"));
			basicInfo.setHospitalid(-1l);
			tv_hospital.setText(data.getStringExtra("tv_content"));
		}else if(resultCode == 7){			//主检
			basicInfo.setStaff(data.getStringExtra("tv_content"));
			basicInfo.setDoctorid(-1L);
			tv_department.setText(data.getStringExtra("tv_content"));
		}else if(resultCode == 8){			//部门
			basicInfo.setOrgdept(data.getStringExtra("tv_content"));
			basicInfo.setDepartmentid(-1l);
			tv_department.setText(data.getStringExtra("tv_content"));
		}else if(resultCode == 9){			//服务人员
			basicInfo.setStaff(data.getStringExtra("tv_content"));
			basicInfo.setDoctorid(-1l);
			tv_doctor.setText(data.getStringExtra("tv_content"));
		}else if(resultCode == 11){			//职位
			job=data.getStringExtra("tv_content");
			basicInfo.setCurrjob(job);
			tv_job.setText(data.getStringExtra("tv_content"));
		}else if(resultCode == 12){			//病情
			bingqing=data.getStringExtra("tv_content");
			tv_bingqing.setText(data.getStringExtra("diseasedescription"));
		}else if(resultCode == 20){			//诊断（固定的）
			zhenduan = data.getStringExtra("zdcontent");
			tv_zhenduan.setText(zhenduan);
		}
		
		// Request 3 comes from the hospital, department and doctor list screens. It is handled
		// only here, because the chain above skips it.
		switch (requestCode) {
		case 3:
			// A new department clears the chosen doctor, because a doctor list depends on the
			// department id.
			if (resultCode == 10) {
				// 返回科室信息
				keshiId = data.getLongExtra("ksId", -1);
				department = data.getStringExtra("keshiname");
				tv_department.setText(department);
				basicInfo.setDepartment(department);
				basicInfo.setDepartmentid(keshiId);
				tv_doctor.setText("");
				doctorId = -1L;
				
			} else if (resultCode == 11) {
				// 返回医生信息
				doctorId = data.getLongExtra("doctorId", -1);
				jzdoctor = data.getStringExtra("doctorname");
				tv_doctor.setText(jzdoctor);
				basicInfo.setDoctorname(jzdoctor);
				basicInfo.setDoctorid(doctorId);
			} else if (resultCode == 12) {
				// 返回医院信息
				hospitalId = data.getLongExtra("hospId", -1);
				hospital = data.getStringExtra("hospitalname");
				cityid = data.getLongExtra("cityid", -1);
				tv_hospital.setText(hospital);
				// 传回的城市id
				basicInfo.setCityid(cityid);
				// 判断医院改变后科室和医生数据跟随，改变为-1或some
				basicInfo.setHospital(hospital);
				basicInfo.setHospitalid(hospitalId);
				
				tv_doctor.setText("");
				doctorId = -1L;
				tv_department.setText("");
				keshiId = -1L;
			}
			break;

		default:
			break;
		}

		// Result 18 returns the photos of category selectType from the detail screen. The block
		// sets flag, merges the photos into feedBackUrl, rebuilds gridViewPhoto with one cell per
		// category, then compacts and pads the display list.
		if (resultCode == 18) {
			// 点击照相机返回的图片类型，返回到dossierphotosList中最下角
			picType = data.getStringExtra("picType");

			// 选中得到的详细数据
			List<VoHRPhoto> dossierphotosList = (List<VoHRPhoto>) data
					.getSerializableExtra("dossierphotosList");
	
			ArrayList<VoHRPhoto> picList = (ArrayList<VoHRPhoto>) data.getSerializableExtra("picList");
			// flag example: tags [1,1] give "0"; [1,null] give "1" at the null; an empty list
			// gives "0" and the loop below does not run.
			if(dossierphotosList.size()<1){
				flag="0";
			}
			for(VoHRPhoto vd:dossierphotosList){
				if(vd.getTag()!=null){
					if(vd.getTag().shortValue()==1){
						flag="0";
						
					}else{
						flag="1";
						break;
					}
				}else{
					flag="1";
					break;
				}
				
			}
			picTypeTotal.clear();
			int z ;
			// Walks the entries in order. An entry holding a photo named selectType receives the
			// new photos. The first empty entry reached ends the walk and receives them instead.
			for (int i = 0; i < feedBackUrl.size(); i++) {
				z = 0;			
				// 取出已经上传过的图片
				List<VoHRPhoto> dictionaries = feedBackUrl.get(i);
				if (dictionaries != null && dictionaries.size() >= 1) {
					for (int j = 0; j < dictionaries.size(); j++) {
						if (dictionaries.get(j).getName().equals(selectType)) {
							z = 1;
							// A non-empty return replaces the entry's allPic with copies renamed
							// to picType. An empty return removes the entry and appends an empty
							// list, so the entry count stays the same.
							if (dossierphotosList != null
									&& dossierphotosList.size() > 0) {
								
								//判断是不是原有图片
								for(int p=0;p<dossierphotosList.size();p++){
									if(dossierphotosList.get(p).getTag()==null){
										tag=0;
										break;
									}else if(dossierphotosList.get(p).getTag().shortValue()!=1){
										tag=0;
										break;
									}else{
										tag=1;
									}
								
								}
								
								// allPic is cleared in place, so the header photo keeps its
								// identity while its contents change.
								if (dictionaries.get(j).getAllPic() == null) {
									dictionaries.get(j).setAllPic(new ArrayList<VoHRPhoto>());
								} else {
									dictionaries.get(j).getAllPic().clear();
								}
								for (int k = 0; k < dossierphotosList.size(); k++) {
									VoHRPhoto dossierphoto = new VoHRPhoto();
									dossierphoto.setPath(dossierphotosList.get(k).getPath());
									dossierphoto.setMaxpath(dossierphotosList.get(k).getMaxpath());
									dossierphoto.setMinpath(dossierphotosList.get(k).getMinpath());
									dossierphoto.setLatestdate(dossierphotosList.get(k).getLatestdate());
									dossierphoto.setTag(dossierphotosList.get(k).getTag());
									dossierphoto.setName(picType);													
									dossierphoto.setHrphotoid(dossierphotosList.get(k).getHrphotoid());
									dossierphoto.setDictionaryid(dossierphotosList.get(k).getDictionaryid());

									dictionaries.get(j).getAllPic().add(dossierphoto);

								}
								dictionaries.get(j).setName(picType);
								// A category keeps any id it already has; only a header without an
								// id takes picid.
								if (dictionaries.get(j).getDictionaryid() == null) {
									dictionaries.get(j).setDictionaryid(picid);
								}
								dictionaries.get(j).setCount(
										(long) dossierphotosList.size());
								
								//当上传的图片是原有图片时，显示正确的覆盖方式
								if(tag==1){
								
									dictionaries.clear();
								
								}
								break;
							} else {
								feedBackUrl.remove(dictionaries);
								feedBackUrl.add(new ArrayList<VoHRPhoto>());
								break;
							}

						}
					}
					if (z == 1) {
						break;

					}
				} else {
					// In an empty entry, the first returned photo becomes the header at index 0,
					// and its allPic holds copies of all of them. Example: three photos give the
					// entry [p0] with p0.allPic = [p0, p1, p2].
					for (int k = 0; k < dossierphotosList.size(); k++) {
						VoHRPhoto dossierphoto = new VoHRPhoto();
						dossierphoto.setPath(dossierphotosList.get(k)
								.getPath());
						dossierphoto.setMaxpath(dossierphotosList.get(k)
								.getMaxpath());
						dossierphoto.setMinpath(dossierphotosList.get(k)
								.getMinpath());
						dossierphoto.setLatestdate(dossierphotosList
								.get(k).getLatestdate());
						dossierphoto.setTag(dossierphotosList.get(k)
								.getTag());
						dossierphoto.setHrphotoid(dossierphotosList.get(k)
								.getHrphotoid());
						dossierphoto.setDictionaryid(picid);
						dossierphoto.setName(picType);
						if (k == 0) {
							dictionaries.add(dossierphoto);
							dictionaries.get(0).setDictionaryid(picid);
						}
						
						if (dictionaries.get(0).getAllPic() == null) {
							List<VoHRPhoto> list = new ArrayList<VoHRPhoto>();
							list.add(dossierphoto);
							dictionaries.get(0).setAllPic(list);
						} else {
							dictionaries.get(0).getAllPic()
									.add(dossierphoto);
						}
					}
					break;
				}
			}

			// Rebuilds the grid from scratch: at most one thumbnail per non-empty category.
			picTypeTotal.clear();
			gridViewPhoto.clear();
			for (int i = 0; i < feedBackUrl.size(); i++) {
				List<VoHRPhoto> dictionaries = feedBackUrl.get(i);

				if (dictionaries != null && dictionaries.size() > 0) {
					// Headers with allPic, with tag 1, or without a path use the first photo in
					// allPic whose tag is not 1, trying minpath, then maxpath, then path. If every
					// photo there has tag 1, that category adds no cell.
					if (dictionaries.get(0).getAllPic() != null
							|| (dictionaries.get(0).getTag() != null && dictionaries
									.get(0).getTag().shortValue() == 1)
							|| dictionaries.get(0).getPath() == null) {
						List<VoHRPhoto> list = dictionaries.get(0).getAllPic();
						if (list != null && list.size() > 0) {
							for (VoHRPhoto dp : list) {
								VoHRPhoto hrphoto = new VoHRPhoto();
								hrphoto.setCount((long) list.size());
								if (dp.getTag() == null
										|| 1 != dp.getTag().shortValue()) {
									if (dp.getMinpath() != null) {
										if(!dp.getMinpath().contains("http:")) {
											hrphoto.setMinpath(ipath+dp.getMinpath());
											picTypeTotal.add(ipath+dp.getMinpath());
										}else{
											hrphoto.setMinpath(dp.getMinpath());
											picTypeTotal.add(dp.getMinpath());
										}
										hrphoto.setName(dp.getName());
										gridViewPhoto.add(hrphoto);
										break;
									} else if (dp.getMaxpath() != null) {
										
										if(!dp.getMaxpath().contains("http:")) {
											hrphoto.setMaxpath(ipath+dp.getMaxpath());
											picTypeTotal.add(ipath+dp.getMaxpath());
										
										}else{
											hrphoto.setMaxpath(dp.getMaxpath());
											picTypeTotal.add(dp.getMaxpath());
										}
										hrphoto.setName(dp.getName());
										gridViewPhoto.add(hrphoto);
										break;
									} else if (dp.getPath() != null) {
										
										if(!dp.getPath().contains("http:")) {
											hrphoto.setPath(ipath+dp.getPath());
											picTypeTotal.add(ipath+dp.getPath());
										
										}else{
											hrphoto.setPath(dp.getPath());
											picTypeTotal.add(dp.getPath());
										}
										hrphoto.setName(dp.getName());
										gridViewPhoto.add(hrphoto);
										break;
									}
								}

							}
						}
					} else {
						// Otherwise the header photo itself supplies the thumbnail: minpath first,
						// then path, then maxpath.
						VoHRPhoto dossierphoto = new VoHRPhoto();
						if (dictionaries.get(0).getMinpath() != null) {
							
							if(!dictionaries.get(0).getMinpath().contains("http:")) {
								picTypeTotal.add(ipath+dictionaries.get(0).getMinpath());
								
							}else{
								picTypeTotal.add(dictionaries.get(0).getMinpath());
								
							}
							
							if(!dictionaries.get(0).getMinpath().contains("http:")) {
								dossierphoto.setMinpath(ipath+dictionaries.get(0).getMinpath());
								
							}else{
								dossierphoto.setMinpath(dictionaries.get(0).getMinpath());
								
							}
							
						} else if (dictionaries.get(0).getPath() != null) {
							if(!dictionaries.get(0).getPath().contains("http:")) {
								picTypeTotal.add(ipath+dictionaries.get(0).getPath());
								
							}else{
								picTypeTotal.add(dictionaries.get(0).getPath());
								
							}
							if(!dictionaries.get(0).getPath().contains("http:")) {
								
								dossierphoto.setPath(ipath+dictionaries.get(0).getPath());
							}else{
								dossierphoto.setPath(dictionaries.get(0).getPath());
								
							}
							
						} else if (dictionaries.get(0).getMaxpath() != null) {
							if(!dictionaries.get(0).getMaxpath().contains("http:")) {
								picTypeTotal.add(ipath+dictionaries.get(0).getMaxpath());
								
							}else{
								picTypeTotal.add(dictionaries.get(0).getMaxpath());
								
							}
							if(!dictionaries.get(0).getMaxpath().contains("http:")) {
								
								dossierphoto.setMinpath(ipath+dictionaries.get(0).getMaxpath());
							}else{
								dossierphoto.setMinpath(dictionaries.get(0).getMaxpath());
								
							}
						}
						dossierphoto.setCount(dictionaries.get(0).getCount());
						dossierphoto.setName(dictionaries.get(0).getName());
						gridViewPhoto.add(dossierphoto);

					}
				}
			}
			dossierphotosListTotalShow.clear();

			// Copies then drops empty lists while keeping order, so grid positions line up with
			// the remaining entries.
			dossierphotosListTotalShow.addAll(feedBackUrl);
			List<List<VoHRPhoto>> l=new ArrayList<List<VoHRPhoto>>();
			//刷出空项
			for(List<VoHRPhoto> ul:dossierphotosListTotalShow){
				if(ul.size()>0){
					l.add(ul);
				}
				

			}
			dossierphotosListTotalShow.clear();
			dossierphotosListTotalShow.addAll(l);
			// Only when flag is "0" does feedBackUrl take the compacted order. Otherwise it keeps
			// its own layout, including empty lists in the middle.
			if(flag.equals("0")){
				//防止点击图片并修改多次不同的值出现紊乱
				feedBackUrl.clear();
				feedBackUrl.addAll(l);
			}
			
			// Pads back to typeSize. Example: 5 categories with 2 non-empty leaves 3 empty lists
			// appended; when flag is "0", the same list objects are also appended to feedBackUrl.
			int size = typeSize - dossierphotosListTotalShow.size();
			// 补齐为空
			for (int i = 0; i < size; i++) {
				List<VoHRPhoto> dp = new ArrayList<VoHRPhoto>();
				dossierphotosListTotalShow.add(dp);
				if(flag.equals("0")){
					//防止点击图片并修改多次不同的值出现紊乱
					feedBackUrl.add(dp);
				}
				
			}   
			setAllChoose(gridViewPhoto);
		}
	}

	// 接收主线程
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 就诊类型
				List<VoDictionary> _Lists = (List<VoDictionary>) msg.obj;
				// An empty type list leaves the spinner closed and jzTypes unchanged, so the next
				// tap fetches again.
				if (_Lists.size() > 0) {
					jzTypes.clear();
					jzTypes.addAll(_Lists);
					mySpinner1.setData(jzTypes);
					mySpinner1.show();
				}
				break;
			case 1:
				// 保存健康档案
				DtoResult _dr = (DtoResult) msg.obj;
				// The code is parsed from a string; anything below 20000 counts as success, and
				// the caller receives result 12.
				if(Integer.valueOf(_dr.getCode())<20000){
					UIHelper.ToastMessage(UpdateNewRecordActiy.this, "保存成功");
					UpdateNewRecordActiy.this.setResult(12);
					finish();
				}else{
					UIHelper.ToastMessage(UpdateNewRecordActiy.this, "保存失败");
				}
				break;
			case 2:
				// 获取相册类型
				List<VoDictionary> _List = (List<VoDictionary>) msg.obj;
				// With an empty category list, nothing is set up and the record is never fetched.
				if (_List.size() > 0) {
					typeSize = _List.size();
					dictionaries.clear();
					dictionaries.addAll(_List);
					AppContext.getInstance().setDictionList(_List);

					if (dictionaries != null && dictionaries.size() > 0) {
						for (int i = 0; i < dictionaries.size(); i++) {
							// The same list object goes into both structures, so photos added
							// through one are visible through the other until the two are rebuilt
							// separately.
							List<VoHRPhoto> dossierphotosList = new ArrayList<VoHRPhoto>();
							feedBackUrl.add(dossierphotosList);
							dossierphotosListTotalShow.add(dossierphotosList);
						}
						mySpinner.setTitle("图片类型");
					}
					// 给spinner设置数据（数据源）
					mySpinner.setData(dictionaries);
					// The record is fetched only now, because case 3 puts photo i into feedBackUrl
					// entry i, and those entries must already exist.
					getHealthRecords();
				}
				break;
			case 3:
				// 获得档案详细数据
				VoHealthrecordDetail _detail = (VoHealthrecordDetail) msg.obj;

				if (_detail != null) {
					tv_time.setText(DateUtil.formatTimeOfDossier(_detail.getMedicaldate().getTime()));
					tv_jztype.setText(_detail.getMedicalname()==null?"": _detail.getMedicalname());
					tv_address.setText(_detail.getCurraddress()==null?"":_detail.getCurraddress());
					tv_bingqing.setText(_detail.getDiseasedescription()==null?"":_detail.getDiseasedescription());
					tv_contact.setText(_detail.getContacter()==null?"":_detail.getContacter());
					tv_contactway.setText(_detail.getContactway()==null?"":_detail.getContactway());
					tv_job.setText(_detail.getCurrjob()==null?"":_detail.getCurrjob());
					// Ids 5075 and 5076 show the service labels; 5073 and 5074 show the
					// examination labels and hide the doctor row. Any other id fills the
					// hospital/department/doctor fields and their ids.
					if (_detail.getDictionaryid() != null) {
						if (_detail.getDictionaryid() == 5075 || _detail.getDictionaryid() == 5076) {
							tv_hosp.setText("服务机构");
							tv_depart.setText("部门");
							tv_doctors.setText("服务人员");
							tv_hospital.setText(_detail.getOrganization()==null?"":_detail.getOrganization());
							tv_department.setText(_detail.getOrgdept()==null?"":_detail.getOrgdept());
							tv_doctor.setText(_detail.getStaff()==null?"":_detail.getStaff());
							
							basicInfo.setOrganization(_detail.getOrganization() == null ? ""
									: _detail.getOrganization());
							basicInfo.setOrgdept(_detail.getOrgdept()==null?"": _detail.getOrgdept());
							basicInfo.setStaff(_detail.getStaff()==null?"": _detail.getStaff());
							
						}else if(_detail.getDictionaryid() == 5073 || _detail.getDictionaryid() == 5074){
							tv_hosp.setText("检查机构");
							tv_depart.setText("主检");
							tv_hospital.setText(_detail.getOrganization()==null?"":_detail.getOrganization());
							tv_department.setText(_detail.getStaff() == null ? "" : _detail.getStaff());
							rl_jzdoctor.setVisibility(View.GONE);
							basicInfo.setOrganization(_detail.getOrganization()==null?"" : _detail.getOrganization());
							basicInfo.setStaff(_detail.getStaff() == null ? "" : _detail.getStaff());
							
						}else{
							tv_department.setText(_detail.getDepartment()==null?"": _detail.getDepartment());
							tv_doctor.setText(_detail.getDoctorname()==null?"": _detail.getDoctorname());
							tv_hospital.setText(_detail.getHospital()==null?"": _detail.getHospital());
							// Keeping these ids lets the department and doctor rows offer list
							// screens instead of free text.
							hospitalId = _detail.getHospitalid() == null ? -1L : _detail.getHospitalid();
							keshiId = _detail.getDepartmentid() == null ? -1L : _detail.getDepartmentid();
							basicInfo.setDoctorid(_detail.getDoctorid()==null?
									-1 : _detail.getDoctorid());
							basicInfo.setHospital(_detail.getHospital() == null ? ""
									: _detail.getHospital());
							basicInfo.setDepartment(_detail.getDepartment() == null ? ""
									: _detail.getDepartment());
							basicInfo.setDoctorname(_detail.getDoctorname() == null ? ""
									: _detail.getDoctorname());
							basicInfo.setHospitalid(_detail.getHospitalid() == null ? -1
									: _detail.getHospitalid());
							basicInfo.setDepartmentid(_detail.getDepartmentid()==null?
									-1 : _detail.getDepartmentid());
						}
					}
					tv_intro.setText(_detail.getIntroducer()==null?"":_detail.getIntroducer());
					tv_zhenduan.setText(_detail.getDiagnosis()==null?"":_detail.getDiagnosis());
					// Negative area ids are stored as -1.
					basicInfo.setCityid(_detail.getAreaid() < 0L ? -1 : _detail
							.getAreaid());
					basicInfo.setJztype(_detail.getMedicalname()==null?"":_detail.getMedicalname());
					basicInfo.setJztypeid(_detail.getDictionaryid()==null? -1 : _detail.getDictionaryid());
					basicInfo.setContacter(_detail.getContacter()==null?"":_detail.getContacter());
					basicInfo.setContactway(_detail.getContactway()==null?"":_detail.getContactway());
					basicInfo.setCurrjob(_detail.getCurrjob()==null?"":_detail.getCurrjob());
					basicInfo.setIntroducer(_detail.getIntroducer()==null?"":_detail.getIntroducer());
					basicInfo.setCurraddress(_detail.getCurraddress()==null?"":_detail.getCurraddress());
					// 个人健康档案图片
					hrphotos = _detail.getHrphotos();

					// Photos are placed by position: photo i goes into category entry i. Because
					// entry i of both lists is the same object, the clear and add leave that list
					// holding just this photo.
					if (hrphotos != null && hrphotos.size() > 0) {
						for (int i = 0; i < hrphotos.size(); i++) {
							VoHRPhoto dossierphoto = new VoHRPhoto();
							
							dossierphoto.setCount(hrphotos.get(i).getCount());
							dossierphoto.setHrphotoid(hrphotos.get(i).getHrphotoid());
							dossierphoto.setDictionaryid(hrphotos.get(i).getDictionaryid());

							// The base prefix is added even when the path is null or already
							// absolute.
							dossierphoto.setPath(AppContext.getInstance().getUploadfilepic() +hrphotos.get(i).getPath());
							
							if(hrphotos.get(i).getMinpath()!=null){
								dossierphoto.setMinpath(AppContext.getInstance().getUploadfilepic()
										+ hrphotos.get(i).getMinpath());
							}
							if(hrphotos.get(i).getMaxpath()!=null){
								dossierphoto.setMaxpath(AppContext.getInstance().getUploadfilepic()
										+ hrphotos.get(i).getMaxpath());
							}
							
							dossierphoto.setName(hrphotos.get(i).getName());
							dossierphoto.setHrphotoid(hrphotos.get(i).getHrphotoid());
							dossierphoto.setDictionaryid(hrphotos.get(i)
									.getDictionaryid());

							if (feedBackUrl != null && feedBackUrl.get(i) != null) {
								feedBackUrl.get(i).add(dossierphoto);
								
								dossierphotosListTotalShow.get(i).clear();
								dossierphotosListTotalShow.get(i)
										.add(dossierphoto);

							}
							picTypeTotal.add(AppContext.getInstance().getUploadfilepic()
									+ hrphotos.get(i).getPath());
							
							gridViewPhoto.add(dossierphoto);

						}
					}
					
					// 刷新
					setAllChoose(gridViewPhoto);
				}
				break;
			default:
				break;
			}
			handleErrorMsg(msg);
		}
	};

	/** 就诊时间选择 */
	private int mYear, mMonth, mDay; // 当前日期
	/**
	 * Date the picker opens on; updated by every pick, accepted or not.
	 */
	private int jzmYear, jzmMonth, jzmDay;
	private int mYearChoice, mMonthChoice, mDayChoice;
	private int jzmYearChoice, jzmMonthChoice, jzmDayChoice;
	/**
	 * Stores the pick, then compares it with today year by year, month by month and day by day.
	 * Only dates on or before today are written to tv_time. Example: today is day 10 of a month;
	 * picking day 11 of the same month and year shows the toast and leaves the text as it was.
	 */
	private DatePickerDialog.OnDateSetListener jzmDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			jzmYearChoice = year;
			jzmMonthChoice = monthOfYear;
			jzmDayChoice = dayOfMonth;
			jzmYear = year;
			jzmMonth = monthOfYear;
			jzmDay = dayOfMonth;
			if (mYear > jzmYearChoice) {

				updateDateDisplay();
			} else if (mYear + 1 == jzmYearChoice + 1) {
				if (mMonth + 1 > jzmMonthChoice + 1) {
					updateDateDisplay();
				} else if (mMonth + 1 == jzmMonthChoice + 1) {
					if (mDay > jzmDayChoice || mDay == jzmDayChoice) {
						updateDateDisplay();
					} else {
						Toast.makeText(UpdateNewRecordActiy.this, "选择时间不能大于当前时间",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(UpdateNewRecordActiy.this, "选择时间不能大于当前时间",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(UpdateNewRecordActiy.this, "选择时间不能大于当前时间",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** 获取就诊类别 */
	private void getMedicalType() {
		// The network call runs on a worker thread; the types come back in handler case 0, and
		// failures go through sendErrorMsg.
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					List<VoDictionary> list = ac.getMedicalType();
					Message msg = handler.obtainMessage(0);
					msg.obj = list;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/** 获取相片类型 */
	private void getDossierPicType() {
		// The categories come back in handler case 2, which then starts the record fetch.
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					List<VoDictionary> list = ac.getDossierPicType();
					Message msg = handler.obtainMessage(2);
					msg.obj = list;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/** 保存健康档案 */
	private void addHealthRecord() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					// Date, diagnosis and description are read straight from the TextViews. The
					// other fields come from basicInfo, and the photos from feedBackUrl as it is
					// at this moment.
					DtoResult dtoResult = ac.addHealFile(hrid,
							tv_time.getText().toString(),
							tv_zhenduan.getText().toString(),
							tv_bingqing.getText().toString(),
							basicInfo,
							feedBackUrl);
					Message msg = handler.obtainMessage(1);
					msg.obj = dtoResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/** 获得档案详细数据 */
	private void getHealthRecords() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					// The detail comes back in handler case 3; hrid may be -1 if the intent lacked
					// it.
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
	 * Receives names typed in the name editors. Each type stores the value with id -1 and clears
	 * the rows that depend on it. The parameter shadows the basicInfo field, so the field is
	 * written through this.
	 */
	@Subscribe
	public void callBack(EditNameToBasicInfo basicInfo){
		// Type 1 is a typed hospital: getId carries the city id, and department and doctor are
		// cleared.
		if(basicInfo.getType() == 1){
			hospitalId = -1L;
			hospital = basicInfo.getValue();
			cityid = basicInfo.getId();
			tv_hospital.setText(hospital);
			this.basicInfo.setCityid(cityid);
			// 判断医院改变后科室和医生数据跟随，改变为-1或some
			this.basicInfo.setHospital(hospital);
			this.basicInfo.setHospitalid(hospitalId);
			
			tv_doctor.setText("");
			doctorId = -1L;
			tv_department.setText("");
			keshiId = -1L;
		}else if (basicInfo.getType() == 2){
			keshiId = -1L;
			department = basicInfo.getValue();
			tv_department.setText(department);
			this.basicInfo.setDepartment(department);
			this.basicInfo.setDepartmentid(keshiId);
			tv_doctor.setText("");
			doctorId = -1L;
		}else if (basicInfo.getType() == 3){
			doctorId = -1L;
			jzdoctor = basicInfo.getValue();
			tv_doctor.setText(jzdoctor);
			this.basicInfo.setDoctorname(jzdoctor);
			this.basicInfo.setDoctorid(doctorId);
		}
	}

	/**
	 * Removes the first placeholder item, breaking right after the removal so the for-each loop
	 * does not continue over a changed list. It then chooses between the empty-photo row and the
	 * grid, and hands the list to the adapter.
	 */
	private void setAllChoose(ArrayList<VoHRPhoto> picList) {
		// 移除“添加类型”占位项

		for (VoHRPhoto dp : picList) {
			if (dp.getName().equals("添加类型")) {
				picList.remove(dp);
				break;
			}

		}
		if(picList.size()==0){
			rl_nopic.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}else{
			rl_nopic.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
		
		filePicAdapter.setListDate(picList, true);
	}

	/**
	 * 将选定的要转换的时间设置到TextView中
	 */
	private void updateDateDisplay() {
		// Pads month and day to two digits; jzmMonth is zero-based. Example: jzmMonth 2 and jzmDay
		// 5 give "-03-05".
		tv_time.setText(new StringBuilder()
		// Month is 0 based so add 1
				.append(jzmYear).append("-")
				.append((jzmMonth + 1) < 10 ? "0" + (jzmMonth + 1)
						: (jzmMonth + 1))
				.append("-")
				.append((jzmDay < 10) ? ("0" + jzmDay) : jzmDay));
	}

	/**
	 * 初始化数据
	 */
	public void initViewData() {
		// 获取当前时间
		Calendar c = Calendar.getInstance();
		// Today is both the future-date bound and the picker's first date.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		jzmYear = c.get(Calendar.YEAR);
		jzmMonth = c.get(Calendar.MONTH);
		jzmDay = c.get(Calendar.DAY_OF_MONTH);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so a finished screen no longer receives bus
		// events.
		ParkAppBus.main.unregister(this);
	}
}
