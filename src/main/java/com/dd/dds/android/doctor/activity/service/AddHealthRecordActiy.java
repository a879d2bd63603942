/*
 * Android screen that either builds a new health record or shows a stored one read-only, depending
 * on the "hrid" intent extra. A positive id loads the record and displays it. With -1, every row
 * gets a click handler so the user can fill in the visit date, visit type, institution,
 * department, staff, contact details, diagnosis, description and photos grouped by type. Form
 * values collect in basicInfo and the TextViews, and photo groups collect in feedBackUrl, one list
 * per photo type. Remote calls run on background threads and post their results to handler, which
 * updates the views on the main thread. Child screens answer through onActivityResult, free-text
 * names also arrive through the Otto bus in callBack, and onRefresh validates the visible rows
 * before addHealthRecord sends everything.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 添加健康档案页
 */
public class AddHealthRecordActiy extends BaseActivity implements View.OnClickListener {

	/**
	 * Each String field below caches the last value returned by an editor screen. Saving reads
	 * basicInfo and some of the TextViews, not these Strings.
	 */
	private String intro;
	private TextView tv_intro;
	private String address;
	private TextView tv_address;
	private String contact;
	private TextView tv_contact;
	private String job;
	private TextView tv_job;
	private String contactway;
	private TextView tv_contactway;
	private TextView tv_time;
	private TextView tv_jztype;
	private TextView tv_hospital;
	private TextView tv_department;
	private TextView tv_doctor;
	/**
	 * Container of the photo section; it is hidden when a loaded record has no photos.
	 */
	private LinearLayout ll_zzdj;
	private RelativeLayout rl_time;
	/**
	 * Shows one tile per photo type group, backed by gridViewPhoto through filePicAdapter.
	 */
	private MyGridView gridView;
	private String time;

	/**
	 * Collects the basic fields sent by addHealthRecord. Every picker result, initNull and the
	 * loaded record write into it alongside the matching TextView.
	 */
	private VoBasicInfo basicInfo = new VoBasicInfo();
	// 就诊机构名称
	private String hospital;
	// 科室名称
	private String department;
	// 就诊医生
	private String jzdoctor;
	// 就诊类型名称
	private String jztype;
	// 就诊类型id
	private Long jztypeId = -1L;
	// 就诊机构id
	private Long hospitalId = -1L;
	// 科室id
	private Long keshiId = -1L;
	// 医生id
	private Long doctorId = -1L;
	/**
	 * City id taken from the hospital picker's "cityid" extra or from the bus event's id, then
	 * copied into basicInfo.
	 */
	private long cityid;
	/**
	 * Set from the resultCode 12 reply; save sends the text of tv_bingqing instead.
	 */
	private String bingqing;
	private String zhenduan;
	// 当前选择的图片类型id
	public long picid;
	/**
	 * Holds one list per photo type, created empty when the types arrive. In a filled list, the
	 * first entry is the group head and its allPic holds every photo of that type. Grid positions
	 * are read back as indexes into this list, and the whole structure is passed to
	 * addHealthRecord.
	 */
	private List<List<VoHRPhoto>> feedBackUrl = new ArrayList<List<VoHRPhoto>>();
	// 就诊类型集合、图片分类集合
	private List<VoDictionary> jzTypes = new ArrayList<VoDictionary>();
	/**
	 * Photo types from the server, shown by mySpinner. A spinner position indexes this list.
	 */
	private List<VoDictionary> dictionaries = new ArrayList<VoDictionary>();
	/**
	 * Type name returned with resultCode 18 and stamped on every copied photo.
	 */
	private String picType = "";
	/**
	 * Base prefix added to any photo path that does not contain "http:".
	 */
	private String ipath = "";
	/**
	 * Ends as 1 only when every photo returned with resultCode 18 has tag 1.
	 */
	private int tag = 0;
	/**
	 * Full URLs of the photos currently shown. It is rebuilt after each resultCode 18 and filled
	 * while a record loads.
	 */
	private ArrayList<String> picTypeTotal = new ArrayList<String>();
	/**
	 * List handed to filePicAdapter. In add mode it starts with the "添加类型" placeholder, which
	 * setAllChoose removes.
	 */
	private ArrayList<VoHRPhoto> gridViewPhoto = new ArrayList<VoHRPhoto>();
	/**
	 * Name of the photo type last opened for editing. The resultCode 18 branch uses it to find the
	 * matching group.
	 */
	private String selectType = "";
	/**
	 * Record id from the intent, or -1 when absent. It selects between edit and read-only mode and
	 * is the id getHealthRecords fetches.
	 */
	private Long hrid;
	private TextView tv_bingqing;
	/**
	 * These three are row captions, not values. onClick compares their text to choose which picker
	 * opens, so relabelling them changes what a click does.
	 */
	private TextView tv_hosp;
	private TextView tv_depart;
	private TextView tv_doctors;
	private RelativeLayout rl_leixing;
	private RelativeLayout rl_hospital;
	private RelativeLayout rl_department;
	private RelativeLayout rl_jzdoctor;
	private RelativeLayout rl_contact;
	private RelativeLayout rl_contactway;
	private RelativeLayout rl_job;
	private RelativeLayout rl_intro;
	private RelativeLayout rl_address;
	private RelativeLayout rl_zhenduan;
	private RelativeLayout rl_bingqing;
	/**
	 * Placeholder shown instead of the grid when there are no tiles. In add mode, clicking it
	 * opens the photo type spinner.
	 */
	private RelativeLayout rl_nopic;
	/**
	 * mySpinner lists photo types and mySpinner1 lists visit types.
	 */
	private MySpinner1<VoDictionary> mySpinner;
	private MySpinner1<VoDictionary> mySpinner1;
	private GridAddPicAdapter filePicAdapter;
	private List<VoHRPhoto> hrphotos = new ArrayList<VoHRPhoto>();
	/**
	 * Row arrows, all made invisible in read-only mode.
	 */
	private ImageView iv_arrow_time;
	private ImageView iv_arrow_type;
	private ImageView iv_arrow_hosp;
	private ImageView iv_arrow_depart;
	private ImageView iv_arrow_doctor;
	private ImageView iv_arrow_contact;
	private ImageView iv_arrow_contactway;
	private ImageView iv_arrow_job;
	private ImageView iv_arrow_intro;
	private ImageView iv_arrow_add;
	private ImageView iv_arrow6;
	private ImageView iv_arrow_bq;

	/**
	 * Order matters here. hrid must be read and both spinners built before initView, because
	 * initView branches on hrid and attaches a listener to mySpinner1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_health);
		getPageName("AddHealthRecordActiy");

		// Registered here and unregistered in onDestroy, so callBack receives EditNameToBasicInfo
		// events only while this screen exists.
		ParkAppBus.main.register(this);
		ipath = AppContext.getInstance().getUploadfilepic();
		hrid = getIntent().getLongExtra("hrid", -1);
		mySpinner = new MySpinner1<VoDictionary>(this);
		mySpinner1 = new MySpinner1<VoDictionary>(this);
		initView();
		// Must follow initView because it writes the default date into tv_time.
		initViewData();
		// Both modes fetch photo types. In read-only mode the DOSSIERPICTYPE case also starts
		// getHealthRecords, so the record's photos can go into groups created from those types.
		if (hrid > 0) {
			setHeaderTitle("查看健康档案");
			getDossierPicType();
			hideRightBtn();
		} else {
			setHeaderTitle("添加健康档案");
			getDossierPicType();
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In add mode the last cell acts as the add-type cell and opens the type spinner.
				// Any other cell opens that group's photos for editing with request 1.
				if (hrid < 0) {
					if (position == filePicAdapter.getCount() - 1) {
						mySpinner.show();
					} else {
						// The grid position is used directly as an index into feedBackUrl, so
						// tiles must stay in the same order as the filled groups. Index 0 of a
						// group is its head entry.
						selectType = feedBackUrl.get(position).get(0).getName();
						long dictionaryid = feedBackUrl.get(position).get(0).getDictionaryid();
						Intent intent = new Intent(AddHealthRecordActiy.this, RecordrDetailPicActiy.class);
						intent.putExtra("dossierType", selectType);
						// -1 tells the photo screen these photos belong to a record not yet saved.
						intent.putExtra("hrid", -1);
						intent.putExtra("picpathlist", (Serializable) feedBackUrl.get(position).get(0).getAllPic());
						intent.putExtra("dictionaryid", dictionaryid);
						startActivityForResult(intent, 1);
					}
				} else {
					// Read-only mode opens the same screen with plain startActivity. It passes the
					// record id, visit time and isedit false, so no result comes back.
					selectType = feedBackUrl.get(position).get(0).getName();
					long dictionaryid = feedBackUrl.get(position).get(0).getDictionaryid();
					Intent intent = new Intent(AddHealthRecordActiy.this, RecordrDetailPicActiy.class);
					intent.putExtra("dossierType", selectType);
					intent.putExtra("hrid", hrid);
					intent.putExtra("tv_times", basicInfo.getJztime());
					intent.putExtra("picpathlist", (Serializable) feedBackUrl.get(position).get(0).getAllPic());
					intent.putExtra("dictionaryid", dictionaryid);
					intent.putExtra("fromLookRecordActiy", "fromLookRecordActiy");
					intent.putExtra("isedit", false);
					startActivity(intent);
				}
			}
		});

		// Records the chosen type's name and id, then searches every group for entries of that
		// type. On a match, that group's photos and id go with the intent. Otherwise only the type
		// name is sent, and the resultCode 18 branch later fills the first empty group.
		mySpinner.setOnItemSelected(new MySpinner1.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AddHealthRecordActiy.this, RecordrDetailPicActiy.class);
				selectType = dictionaries.get(position).getName();
				picid = dictionaries.get(position).getDictionaryid();
				for (int i = 0; i < feedBackUrl.size(); i++) {
					// This local list shadows the dictionaries field inside the loop.
					List<VoHRPhoto> dictionaries = feedBackUrl.get(i);
					if (dictionaries != null && dictionaries.size() > 0) {
						for (int j = 0; j < dictionaries.size(); j++) {
							if (dictionaries.get(j).getName().equals(selectType)) {
								intent.putExtra("dictionaryid", picid);
								intent.putExtra("hrid", -1);
								intent.putExtra("picpathlist", (Serializable) dictionaries.get(j).getAllPic());
							}
						}
					}
				}
				intent.putExtra("dossierType", selectType);
				startActivityForResult(intent, 1);
			}
		});

		// Visit types are fetched in both modes. The MEDICALTYPE case defaults the type to the
		// first entry.
		getMedicalType();
	}

	/**
	 * Looks up every view. In add mode it wires the rows and the visit type listener. In read-only
	 * mode no row listener is set and the arrows are hidden, so the rows do nothing when tapped.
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

		ll_zzdj = (LinearLayout) finder.find(R.id.ll_zzdj);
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

		iv_arrow_time = (ImageView) finder.find(R.id.iv_arrow_time);
		iv_arrow_type = (ImageView) finder.find(R.id.iv_arrow_type);
		iv_arrow_hosp = (ImageView) finder.find(R.id.iv_arrow_hosp);
		iv_arrow_depart = (ImageView) finder.find(R.id.iv_arrow_depart);
		iv_arrow_doctor = (ImageView) finder.find(R.id.iv_arrow_doctor);
		iv_arrow_contact = (ImageView) finder.find(R.id.iv_arrow_contact);
		iv_arrow_contactway = (ImageView) finder.find(R.id.iv_arrow_contactway);
		iv_arrow_job = (ImageView) finder.find(R.id.iv_arrow_job);
		iv_arrow_intro = (ImageView) finder.find(R.id.iv_arrow_intro);
		iv_arrow_add = (ImageView) finder.find(R.id.iv_arrow_add);
		iv_arrow6 = (ImageView) finder.find(R.id.iv_arrow6);
		iv_arrow_bq = (ImageView) finder.find(R.id.iv_arrow_bq);
		// Compared with -1 exactly; onCreate sets hrid before calling this method.
		if (hrid == -1) {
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
			// Placeholder tile named "添加类型"; setAllChoose removes an item carrying that name.
			VoHRPhoto hrphoto = new VoHRPhoto();
			hrphoto.setName("添加类型");
			gridViewPhoto.add(hrphoto);
			mySpinner1.setOnItemSelected(new MySpinner1.OnItemSelectedListener() {
				@Override public void onItemSelected(AdapterView<?> parent,
				View view, int position, long id) {
					// The position indexes jzTypes, the same list given to mySpinner1.setData.
					jztypeId = jzTypes.get(position).getDictionaryid();
					jztype = jzTypes.get(position).getName();
					basicInfo.setJztype(jztype);
					basicInfo.setJztypeid(jztypeId);
					tv_jztype.setText(jztype);
					// Picks one of three caption sets. Ids 5071 and 5072 give "医院", "科室" and "医生",
					// which make onClick open list screens. Ids 5073 and 5074 give "检查机构" and "主检"
					// and hide the doctor row. Any other id gives "服务机构", "部门" and "服务人员", which
					// open free-text editors. Every branch calls initNull, so switching from 5071
					// to 5073 drops the chosen hospital, department and doctor with their ids.
					if (jztypeId != 5071 && jztypeId != 5072) {
						if (jztypeId != 5073 && jztypeId != 5074) {
							rl_jzdoctor.setVisibility(View.VISIBLE);
							tv_hosp.setText("服务机构");
							tv_depart.setText("部门");
							tv_doctors.setText("服务人员");
							initNull();
						} else {
							tv_hosp.setText("检查机构");
							tv_depart.setText("主检");
							rl_jzdoctor.setVisibility(View.GONE);
							initNull();
						}
					} else {
						rl_jzdoctor.setVisibility(View.VISIBLE);
						tv_hosp.setText("医院");
						tv_depart.setText("科室");
						tv_doctors.setText("医生");
						initNull();
					}
				}
			});
		} else {
			iv_arrow_time.setVisibility(View.INVISIBLE);
			iv_arrow_type.setVisibility(View.INVISIBLE);
			iv_arrow_hosp.setVisibility(View.INVISIBLE);
			iv_arrow_depart.setVisibility(View.INVISIBLE);
			iv_arrow_doctor.setVisibility(View.INVISIBLE);
			iv_arrow_contact.setVisibility(View.INVISIBLE);
			iv_arrow_contactway.setVisibility(View.INVISIBLE);
			iv_arrow_job.setVisibility(View.INVISIBLE);
			iv_arrow_intro.setVisibility(View.INVISIBLE);
			iv_arrow_add.setVisibility(View.INVISIBLE);
			iv_arrow6.setVisibility(View.INVISIBLE);
			iv_arrow_bq.setVisibility(View.INVISIBLE);
		}
		// The adapter receives the gridViewPhoto object itself. Later edits to that list reach the
		// grid through setListDate.
		filePicAdapter = new GridAddPicAdapter(this, gridViewPhoto);
		gridView.setAdapter(filePicAdapter);
	}

	/**
	 * Saves the form. The required fields depend on the doctor row: when it is visible, type,
	 * institution, department and staff must be filled; when it is GONE, only the first three. For
	 * example, with the row hidden and an empty department, only the toast appears and nothing is
	 * sent. Contact details, diagnosis and photos are optional.
	 */
	@Override
	public void onRefresh(View view) {
		if (rl_jzdoctor.getVisibility() == View.VISIBLE) {
			if (StringUtils.isEmpty(tv_jztype.getText().toString())
					|| StringUtils.isEmpty(tv_hospital.getText().toString())
					|| StringUtils.isEmpty(tv_department.getText().toString())
					|| StringUtils.isEmpty(tv_doctor.getText().toString())) {
				// 就诊机构 科室 就诊医生
				// 其中有一个为空的话，Toast 显示就诊信息没填写完整-----请完善基本信息
				UIHelper.ToastMessage(AddHealthRecordActiy.this, "请完善基本信息！");
				return;
			}
		} else if (rl_jzdoctor.getVisibility() == View.GONE) {
			if (StringUtils.isEmpty(tv_jztype.getText().toString())
					|| StringUtils.isEmpty(tv_hospital.getText().toString())
					|| StringUtils.isEmpty(tv_department.getText().toString())) {
				UIHelper.ToastMessage(AddHealthRecordActiy.this, "请完善基本信息！");
				return;
			}
		}
		addHealthRecord();
	}

	/**
	 * Clears the institution, department and staff choices in the fields, the TextViews and
	 * basicInfo, resetting each id to -1. Afterwards, department and doctor clicks open the
	 * free-text EditNameActivity until a list screen supplies an id again.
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
		basicInfo.setHospitalid(-1L);
		basicInfo.setDepartment("");
		basicInfo.setDepartmentid(-1L);
		basicInfo.setDoctorname("");
		basicInfo.setDoctorid(-1L);

	}

	@Override
	public void onClick(View v) {

		// Every row opens its own picker. Results come back in onActivityResult, keyed mostly by
		// resultCode.
		switch (v.getId()) {
		case R.id.rl_time:
			// The dialog starts at the jzm fields: today at first, and the last picked date
			// afterwards.
			Dialog dialog1 = new DatePickerDialog(this, jzmDateSetListener, jzmYear, jzmMonth, jzmDay);
			dialog1.show();
			break;
		case R.id.rl_leixing:
			// If the types are not loaded yet (the list is still empty), it fetches again instead
			// of showing an empty spinner.
			if (jzTypes.size() > 0) {
				mySpinner1.setData(jzTypes);
				mySpinner1.show();
			} else {
				getMedicalType();
			}
			break;
		case R.id.rl_hospital:
			// Under the "医院" caption, SelectHospitalActivity opens with request 3, handled by
			// resultCode 12 in the request 3 switch and by callBack. Other captions open the text
			// editor with request 11, passing type 5 or 6 and the current text; the resultCode 5
			// or 6 branch stores the reply.
			if (tv_hosp.getText().toString().equals("医院")) {
				Intent intenthos = new Intent(this, SelectHospitalActivity.class).putExtra("type", 1).putExtra(
						"fromBasicInfoActiy", 1);
				startActivityForResult(intenthos, 3);
			} else if (tv_hosp.getText().toString().equals("检查机构")) {
				Intent intent = new Intent(this, EditHealthRecordMsgActiy.class);
				intent.putExtra("type", 5);
				intent.putExtra("tv_content", tv_hospital.getText().toString());
				startActivityForResult(intent, 11);
			} else {
				Intent intent = new Intent(this, EditHealthRecordMsgActiy.class);
				intent.putExtra("type", 6);
				intent.putExtra("tv_content", tv_hospital.getText().toString());
				startActivityForResult(intent, 11);
			}
			break;
		case R.id.rl_department:
			if (tv_depart.getText().toString().equals("科室")) {
				// hospitalId stays -1 unless resultCode 12 on request 3 supplied one. With no id
				// the department is typed in EditNameActivity; with an id, DepartmentActivity
				// lists that hospital's departments.
				if (hospitalId == -1) {
					Intent intentks = new Intent(this, EditNameActivity.class).putExtra("type", 1);
					intentks.putExtra("namevalue", tv_department.getText().toString());
					startActivityForResult(intentks, 3);
				} else {
					// 进入本地医院科室列表
					Intent intentks = new Intent(this, DepartmentActivity.class).putExtra("hospitalid", hospitalId)
							.putExtra("type", 1).putExtra("fromBasicInfoActiy", 1);
					startActivityForResult(intentks, 3);
				}
			} else if (tv_depart.getText().toString().equals("主检")) {
				Intent intent = new Intent(this, EditHealthRecordMsgActiy.class);
				intent.putExtra("type", 7);
				intent.putExtra("tv_content", tv_department.getText().toString());
				startActivityForResult(intent, 11);
			} else {
				Intent intent = new Intent(this, EditHealthRecordMsgActiy.class);
				intent.putExtra("type", 8);
				intent.putExtra("tv_content", tv_department.getText().toString());
				startActivityForResult(intent, 11);
			}
			break;
		case R.id.rl_jzdoctor:
			if (tv_doctors.getText().toString().equals("医生")) {
				// keshiId is set only by resultCode 10 on request 3. Without it the doctor name is
				// typed; with it, DoctorList shows that department's doctors.
				if (keshiId == -1) {
					Intent intentdoc = new Intent(this, EditNameActivity.class).putExtra("type", 2);
					intentdoc.putExtra("namevalue", tv_doctor.getText().toString());
					startActivityForResult(intentdoc, 3);
				} else {
					Intent intentdoc = new Intent(this, DoctorList.class).putExtra("departid", keshiId)
							.putExtra("type", 1).putExtra("fromBasicInfoActiy", 1);
					startActivityForResult(intentdoc, 3);
				}
			} else if (tv_doctors.getText().toString().equals("服务人员")) {
				Intent intent = new Intent(this, EditHealthRecordMsgActiy.class);
				intent.putExtra("type", 9);
				intent.putExtra("tv_content", tv_doctor.getText().toString());
				startActivityForResult(intent, 11);
			}
			break;
		case R.id.rl_zhenduan:
			// Diagnosis picker; its reply is read by the resultCode 20 branch from "zdcontent".
			Intent intentZd = new Intent(this, JibingListActiy.class);
			startActivityForResult(intentZd,11);
			break;
		case R.id.rl_bingqing:
			// The current description is passed along so it can be edited. The resultCode 12
			// branch in the first chain reads the reply.
			Intent bingqing = new Intent(this, DiseaseDescriptActivity.class);
			bingqing.putExtra("diseasedescription", tv_bingqing.getText().toString());
			startActivityForResult(bingqing, 4);
			break;
		case R.id.rl_nopic:
			mySpinner.show();
			break;
		case R.id.rl_contact:
			// Editor type numbers pair with resultCode branches of the same number: 10 contact, 1
			// contact way, 11 job, 3 introducer, 4 address.
			Intent intent = new Intent(this, EditHealthRecordMsgActiy.class);
			intent.putExtra("type", 10);
			intent.putExtra("tv_content", tv_contact.getText().toString());
			startActivityForResult(intent, 11);
			break;
		case R.id.rl_contactway:
			Intent intent1 = new Intent(this, EditHealthRecordMsgActiy.class);
			intent1.putExtra("type", 1);
			intent1.putExtra("tv_content", tv_contactway.getText().toString());
			startActivityForResult(intent1, 11);
			break;
		case R.id.rl_job:
			Intent intent11 = new Intent(this, EditHealthRecordMsgActiy.class);
			intent11.putExtra("type", 11);
			intent11.putExtra("tv_content", tv_job.getText().toString());
			startActivityForResult(intent11, 11);
			break;
		case R.id.rl_intro:
			Intent intent3 = new Intent(this, EditHealthRecordMsgActiy.class);
			intent3.putExtra("type", 3);
			intent3.putExtra("tv_content", tv_intro.getText().toString());
			startActivityForResult(intent3, 11);
			break;
		case R.id.rl_address:
			Intent intent4 = new Intent(this, EditHealthRecordMsgActiy.class);
			intent4.putExtra("type", 4);
			intent4.putExtra("tv_content", tv_address.getText().toString());
			startActivityForResult(intent4, 11);
			break;

		default:
			break;
		}
	}

	/**
	 * Works in three stages. A resultCode chain handles the editors, the requestCode 3 switch
	 * handles the list pickers, and the resultCode 18 block merges returned photos and rebuilds
	 * the grid.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The first chain reads the editors' results; request 3's codes 10, 11 and 12 (department,
		// doctor, hospital) are read in the switch below. Cancelling (code 0) or RESULT_OK (-1)
		// matches no branch, so a null data intent is never read there.
		if (requestCode == 3) {
		} else if (resultCode == 10) {
			contact = data.getStringExtra("tv_content");
			basicInfo.setContacter(contact);
			tv_contact.setText(contact);
		} else if (resultCode == 1) {
			contactway = data.getStringExtra("tv_content");
			basicInfo.setContactway(contactway);
			tv_contactway.setText(contactway);
		} else if (resultCode == 2) {
			zhenduan = data.getStringExtra("tv_content");
			tv_zhenduan.setText(zhenduan);
		} else if (resultCode == 3) {
			intro = data.getStringExtra("tv_content");
			basicInfo.setIntroducer(intro);
			tv_intro.setText(intro);
		} else if (resultCode == 4) {
			address = data.getStringExtra("tv_content");
			basicInfo.setCurraddress(address);
			tv_address.setText(address);
		} 
		else if(resultCode==5){
			basicInfo.setOrganization(data.getStringExtra("tv_content"));
			basicInfo.setHospitalid(-1L);
			tv_hospital.setText(data.getStringExtra("tv_content"));
		}
		else if(resultCode==6){
			basicInfo.setOrganization(data.getStringExtra("tv_content"));
			basicInfo.setHospitalid(-1L);
			tv_hospital.setText(data.getStringExtra("tv_content"));
		}else if(resultCode==7){
			basicInfo.setStaff(data.getStringExtra("tv_content"));
			basicInfo.setDoctorid(-1L);
			tv_department.setText(data.getStringExtra("tv_content"));
		}else if(resultCode==8){
			basicInfo.setOrgdept(data.getStringExtra("tv_content"));
			basicInfo.setDepartmentid(-1L);
			tv_department.setText(data.getStringExtra("tv_content"));
		}else if(resultCode==9){
			basicInfo.setStaff(data.getStringExtra("tv_content"));
			basicInfo.setDoctorid(-1L);
			tv_doctor.setText(data.getStringExtra("tv_content"));
		}
		else if (resultCode == 11) {
			job = data.getStringExtra("tv_content");
			basicInfo.setCurrjob(job);
			tv_job.setText(data.getStringExtra("tv_content"));
		} else if (resultCode == 12) {
			// The field takes the "tv_content" extra, while the TextView, which is what save
			// sends, shows "diseasedescription".
			bingqing = data.getStringExtra("tv_content");
			tv_bingqing.setText(data.getStringExtra("diseasedescription"));
		}else if(resultCode==20){
			zhenduan=data.getStringExtra("zdcontent");
			 tv_zhenduan.setText(zhenduan);
		}

		// Request 3: codes 10, 11 and 12 with the meanings used by the list screens.
		switch (requestCode) {
		case 3:
			if (resultCode == 10) {
				// A new department replaces the old doctor, which is cleared because it belonged
				// to the previous department. The stored keshiId lets the doctor row list this
				// department's doctors.
				keshiId = data.getLongExtra("ksId", -1);
				department = data.getStringExtra("keshiname");
				tv_department.setText(department);
				basicInfo.setDepartment(department);
				basicInfo.setDepartmentid(keshiId);
				tv_doctor.setText("");
				doctorId = -1L;
			} else if (resultCode == 11) {
				doctorId = data.getLongExtra("doctorId", -1);
				jzdoctor = data.getStringExtra("doctorname");
				tv_doctor.setText(jzdoctor);
				basicInfo.setDoctorname(jzdoctor);
				basicInfo.setDoctorid(doctorId);
			} else if (resultCode == 12) {
				// A new hospital clears department and doctor together with their ids, since both
				// depend on it.
				hospitalId = data.getLongExtra("hospId", -1);
				hospital = data.getStringExtra("hospitalname");
				cityid = data.getLongExtra("cityid", -1);
				tv_hospital.setText(hospital);
				basicInfo.setCityid(cityid);
				basicInfo.setHospital(hospital);
				basicInfo.setHospitalid(hospitalId);
				tv_doctor.setText("");
				doctorId = -1L;
				tv_department.setText("");
				keshiId = -1L;
			}
			break;
		}

		// Photo screen reply. The first pass puts the returned photos into feedBackUrl, and the
		// second turns each group into at most one grid tile.
		if (resultCode == 18) {
			picType = data.getStringExtra("picType");
			List<VoHRPhoto> dossierphotosList = (List<VoHRPhoto>) data.getSerializableExtra("dossierphotosList");
			ArrayList pic = (ArrayList<String>) data.getSerializableExtra("picList");
			picTypeTotal.clear();
			// Groups are scanned in order, stopping at the first group that holds selectType or at
			// the first empty group. Filled groups are created only in the first empty slot, and
			// emptied groups are moved to the end, so in add mode filled groups stay at the front.
			// Example: [[A],[],[]] with selectType "B" skips A and fills index 1.
			for (int j = 0; j < feedBackUrl.size(); j++) {
				int z = 0;
				List<VoHRPhoto> dictionaries = feedBackUrl.get(j);
				if (dictionaries != null && dictionaries.size() >= 1) {
					for (int m = 0; m < dictionaries.size(); m++) {
						if (dictionaries.get(m).getName().equals(selectType)) {
							z = 1;
							if (dossierphotosList != null && dossierphotosList.size() > 0) {
								for (int k = 0; k < dossierphotosList.size(); k++) {
									// Tags [1,1] leave tag at 1. Tags [1,null] or [1,0] set it to
									// 0 and stop the loop.
									if (dossierphotosList.get(k).getTag() == null) {
										tag = 0;
										break;
									} else {
										if (dossierphotosList.get(k).getTag() == 1) {
											tag = 1;
										} else {
											tag = 0;
											break;
										}
									}
								}
								// The old photos are replaced by fresh copies of the returned
								// ones, each renamed to picType.
								if (dictionaries.get(m).getAllPic() == null) {
									dictionaries.get(m).setAllPic(new ArrayList<VoHRPhoto>());
								} else {
									dictionaries.get(m).getAllPic().clear();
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
									dictionaries.get(m).getAllPic().add(dossierphoto);
								}
								dictionaries.get(m).setName(picType);
								// An existing dictionaryid is kept; a missing one is filled with
								// picid from the spinner.
								if (null == dictionaries.get(m).getDictionaryid()) {
									dictionaries.get(m).setDictionaryid(picid);
								}
								// Count covers every returned photo, including tagged ones.
								dictionaries.get(m).setCount((long) dossierphotosList.size());
								// When every photo is tagged 1, the group is removed and an empty
								// one is appended, so the free slot moves to the end.
								if (tag == 1) {
									feedBackUrl.remove(dictionaries);
									feedBackUrl.add(new ArrayList<VoHRPhoto>());
								}
								break;
							}
							// 没有返回图片时，清空该类型
							feedBackUrl.remove(dictionaries);
							feedBackUrl.add(new ArrayList<VoHRPhoto>());
							break;
						}
					}
					// A non-empty group of another type is skipped; a matched group ends the scan.
					if (z != 1) {
						continue;
					} else {
						break;
					}

				} else {
					// 空的分组：把返回的图片放进这一组
					for (int k = 0; k < dossierphotosList.size(); k++) {
						VoHRPhoto dossierphoto = new VoHRPhoto();
						dossierphoto.setPath(dossierphotosList.get(k).getPath());
						dossierphoto.setMaxpath(dossierphotosList.get(k).getMaxpath());
						dossierphoto.setMinpath(dossierphotosList.get(k).getMinpath());
						dossierphoto.setLatestdate(dossierphotosList.get(k).getLatestdate());
						dossierphoto.setTag(dossierphotosList.get(k).getTag());
						dossierphoto.setHrphotoid(dossierphotosList.get(k).getHrphotoid());
						dossierphoto.setDictionaryid(picid);
						dossierphoto.setName(picType);
						if (k == 0) {
							dictionaries.add(dossierphoto);
							dictionaries.get(0).setDictionaryid(picid);
						}
						if (dictionaries.get(0).getAllPic() == null) {
							List<VoHRPhoto> bb = new ArrayList<VoHRPhoto>();
							bb.add(dossierphoto);
							dictionaries.get(0).setAllPic(bb);
						} else {
							dictionaries.get(0).getAllPic().add(dossierphoto);
						}
					}
					// Only one empty group is filled per reply.
					break;
				}

			}

			// Both lists are rebuilt from scratch, so tiles reflect feedBackUrl exactly after each
			// reply.
			picTypeTotal.clear();
			gridViewPhoto.clear();
			for (int i = 0; i < feedBackUrl.size(); i++) {
				List<VoHRPhoto> dictionaries = feedBackUrl.get(i);
				if (dictionaries != null && dictionaries.size() > 0) {
					// A head without allPic, not tagged 1, with a path, only contributes a URL:
					// minpath if present, otherwise path. No tile is added for it.
					if (dictionaries.get(0).getAllPic() == null
							&& (dictionaries.get(0).getTag() == null || dictionaries.get(0).getTag() != 1)
							&& dictionaries.get(0).getPath() != null) {
						if (dictionaries.get(0).getMinpath() != null) {
							picTypeTotal
									.add(!dictionaries.get(0).getMinpath().contains("http:") ? ipath
											+ dictionaries.get(0).getMinpath() : dictionaries.get(0).getMinpath());
						} else {
							if (dictionaries.get(0).getPath() != null) {
								picTypeTotal
										.add(!dictionaries.get(0).getPath().contains("http:") ? ipath
												+ dictionaries.get(0).getPath() : dictionaries.get(0).getPath());
							} else {
								if (dictionaries.get(0).getMaxpath() != null) {
									picTypeTotal
											.add(!dictionaries.get(0).getMaxpath().contains("http:") ? ipath
													+ dictionaries.get(0).getMaxpath() : dictionaries.get(0)
													.getMaxpath());
								}
							}
						}
					} else {
						// Otherwise the first photo not tagged 1 that has minpath, maxpath or path
						// becomes the group's single tile, and the loop breaks there. Its count is
						// the full allPic size. Example: allPic [tagged 1, minpath "a.jpg"] gives
						// one tile with ipath + "a.jpg" and count 2.
						List<VoHRPhoto> a = dictionaries.get(0).getAllPic();
						if (a != null && a.size() > 0) {
							for (VoHRPhoto dp : a) {
								VoHRPhoto hrphoto = new VoHRPhoto();
								hrphoto.setCount((long) a.size());
								if (dp.getTag() != null && 1 == dp.getTag()) {
									continue;
								}
								if (dp.getMinpath() != null) {
									if (!dp.getMinpath().contains("http:")) {
										hrphoto.setMinpath(ipath + dp.getMinpath());
										picTypeTotal.add(ipath + dp.getMinpath());
									}
									else
									{
										hrphoto.setMinpath(dp.getMinpath());
										picTypeTotal.add(dp.getMinpath());
									}
									hrphoto.setName(dp.getName());
									gridViewPhoto.add(hrphoto);
									break;
								} else if (dp.getMaxpath() != null) {
									if (!dp.getMaxpath().contains("http:")) {
										hrphoto.setMaxpath(ipath + dp.getMaxpath());
										picTypeTotal.add(ipath + dp.getMaxpath());
									}
									else
									{
										hrphoto.setMaxpath(dp.getMaxpath());
										picTypeTotal.add(dp.getMaxpath());
									}
									hrphoto.setName(dp.getName());
									gridViewPhoto.add(hrphoto);
									break;
								} else if (dp.getPath() != null) {
									if (!dp.getPath().contains("http:")) {
										hrphoto.setPath(ipath + dp.getPath());
										picTypeTotal.add(ipath + dp.getPath());
									}
									else
									{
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
				}
			}
			// isEdit true marks the tiles as editable; any placeholder is dropped first.
			setAllChoose(gridViewPhoto, true);
			return;
		}
	}

	/**
	 * Message what codes, one per background request.
	 */
	private static final int MEDICALTYPE = 0;
	private static final int ADDHEALRECORD = 1;
	private static final int DOSSIERPICTYPE = 2;
	private static final int HEALTHRECORDS = 3;
	private TextView tv_zhenduan;

	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread. Each
	 * worker posts exactly one message with one of these codes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MEDICALTYPE:
				List<VoDictionary> _Lists = (List<VoDictionary>) msg.obj;
				// Stores the visit types and defaults the form to the first one. The captions stay
				// as they are, because the spinner listener is not called here.
				if (_Lists.size() > 0) {
					jzTypes.clear();
					jzTypes.addAll(_Lists);
					mySpinner1.setData(jzTypes);
					basicInfo.setJztype(jzTypes.get(0).getName());
					basicInfo.setJztypeid(jzTypes.get(0).getDictionaryid());
					tv_jztype.setText(jzTypes.get(0).getName());
				}
				break;
			case ADDHEALRECORD:
				DtoResult _dr = (DtoResult) msg.obj;
				// The result code is parsed as an integer. A value below 20000 counts as success:
				// the screen reports 12 to its caller and closes. Any other value shows a failure
				// toast and keeps the form.
				if (Integer.valueOf(_dr.getCode()) < 20000) {
					UIHelper.ToastMessage(AddHealthRecordActiy.this, "保存成功");
					setResult(12);
					finish();
				} else {
					UIHelper.ToastMessage(AddHealthRecordActiy.this, "保存失败");
				}
				break;
			case DOSSIERPICTYPE:
				List<VoDictionary> _List = (List<VoDictionary>) msg.obj;
				if (_List.size() > 0) {
					// getHealthRecords starts before the groups below exist. Its answer is a later
					// message on this same queue, so it is handled only after this case has
					// created them.
					if (hrid > 0)
						getHealthRecords();
					dictionaries.clear();
					dictionaries.addAll(_List);
					// The type list is also cached in AppContext.
					AppContext.getInstance().setDictionList(_List);// 设置缓存
					if (dictionaries != null && dictionaries.size() > 0) {
						// One empty group per type, so after the first load the number of groups
						// equals the number of types.
						for (int j = 0; j < dictionaries.size(); j++) {
							List<VoHRPhoto> dossierphotosList = new ArrayList<VoHRPhoto>();
							feedBackUrl.add(dossierphotosList);
						}

						mySpinner.setTitle("图片类型");
					}
					mySpinner.setData(dictionaries);
				}
				break;
			case HEALTHRECORDS:
				VoHealthrecordDetail _detail = (VoHealthrecordDetail) msg.obj;
				if (_detail != null) {
					// Captions and values follow the record's type id: 5075 or 5076 shows
					// organization, orgdept and staff; 5073 or 5074 shows organization and staff
					// and hides the doctor row; any other id shows hospital, department and
					// doctor.
					tv_time.setText(DateUtil.formatTimeOfDossier(_detail.getMedicaldate().getTime()));
					tv_jztype.setText(_detail.getMedicalname() == null ? "" : _detail.getMedicalname());
					tv_address.setText(_detail.getCurraddress() == null ? "" : _detail.getCurraddress());
					tv_bingqing.setText(_detail.getDiseasedescription() == null ? "" : _detail.getDiseasedescription());
					tv_contact.setText(_detail.getContacter() == null ? "" : _detail.getContacter());
					tv_contactway.setText(_detail.getContactway() == null ? "" : _detail.getContactway());
					if(_detail.getDictionaryid()!=null && (_detail.getDictionaryid()==5075||_detail.getDictionaryid()==5076))
					{
						tv_hosp.setText("服务机构");
						tv_depart.setText("部门");
						tv_doctors.setText("服务人员");
						tv_hospital.setText(_detail.getOrganization() == null ? "" : _detail.getOrganization());
						tv_department.setText(_detail.getOrgdept() == null? "" : _detail.getOrgdept());
						tv_doctor.setText(_detail.getStaff() == null ? "": _detail.getStaff());
					}
					else if(_detail.getDictionaryid()!=null && (_detail.getDictionaryid()==5073||_detail.getDictionaryid()==5074))
					{
						tv_hosp.setText("检查机构");
						tv_depart.setText("主检");
						tv_hospital.setText(_detail.getOrganization() == null ? "" : _detail.getOrganization());
						tv_department.setText(_detail.getStaff() == null? "" : _detail.getStaff());
						rl_jzdoctor.setVisibility(View.GONE);
					}else{
						tv_department.setText(_detail.getDepartment() == null? "" : _detail.getDepartment());
						tv_doctor.setText(_detail.getDoctorname() == null ? "": _detail.getDoctorname());
						tv_hospital.setText(_detail.getHospital() == null ? "" : _detail.getHospital());
					}
					tv_job.setText(_detail.getCurrjob() == null ? "" : _detail.getCurrjob());
					tv_intro.setText(_detail.getIntroducer() == null ? "" : _detail.getIntroducer());
					tv_zhenduan.setText(_detail.getDiagnosis()== null? "" : _detail.getDiagnosis());

					// Missing values in the record become -1 or "" in basicInfo.
					basicInfo.setCityid(_detail.getAreaid() < 0 ? -1L : _detail.getAreaid());
					basicInfo.setJztype(_detail.getMedicalname() != null ? _detail.getMedicalname() : "");
					basicInfo.setJztypeid(_detail.getDictionaryid() != null ? _detail.getDictionaryid().longValue()
							: -1L);
					basicInfo.setHospital(_detail.getHospital() != null ? _detail.getHospital() : "");
					basicInfo.setDepartment(_detail.getDepartment() != null ? _detail.getDepartment() : "");
					basicInfo.setDoctorname(_detail.getDoctorname() != null ? _detail.getDoctorname() : "");
					basicInfo.setHospitalid(_detail.getHospitalid() != null ? _detail.getHospitalid().longValue() : -1L);
					basicInfo.setDepartmentid(_detail.getDepartmentid() != null ? _detail.getDepartmentid()
							.longValue() : -1L);
					basicInfo.setDoctorid(_detail.getDoctorid() != null ? _detail.getDoctorid().longValue() : -1L);
					basicInfo.setContacter(_detail.getContacter() != null ? _detail.getContacter() : "");
					basicInfo.setContactway(_detail.getContactway() != null ? _detail.getContactway() : "");
					basicInfo.setCurrjob(_detail.getCurrjob() != null ? _detail.getCurrjob() : "");
					basicInfo.setIntroducer(_detail.getIntroducer() != null ? _detail.getIntroducer() : "");
					basicInfo.setCurraddress(_detail.getCurraddress() != null ? _detail.getCurraddress() : "");
					hrphotos = _detail.getHrphotos();
					if (hrphotos != null && hrphotos.size() > 0) {
						// Photo i goes into group i, one photo per group by index, with the upload
						// base prefixed to each path. Each copy is also added as a grid tile.
						for (int i = 0; i < hrphotos.size(); i++) {
							VoHRPhoto dossierphoto = new VoHRPhoto();
							dossierphoto.setCount(hrphotos.get(i).getCount());
							dossierphoto.setHrphotoid(hrphotos.get(i).getHrphotoid());
							dossierphoto.setDictionaryid(hrphotos.get(i).getDictionaryid());
							dossierphoto.setPath(AppContext.getInstance().getUploadfilepic() + hrphotos.get(i).getPath());
							if (hrphotos.get(i).getMinpath() != null) {
								dossierphoto
										.setMinpath(AppContext.getInstance().getUploadfilepic() + hrphotos.get(i).getMinpath());
							}
							if (hrphotos.get(i).getMaxpath() != null) {
								dossierphoto
										.setMaxpath(AppContext.getInstance().getUploadfilepic() + hrphotos.get(i).getMaxpath());
							}
							dossierphoto.setName(hrphotos.get(i).getName());
							dossierphoto.setHrphotoid(hrphotos.get(i).getHrphotoid());
							dossierphoto.setDictionaryid(hrphotos.get(i).getDictionaryid());
							// Groups are indexed only when some exist.
							if (feedBackUrl.size() > 0) {
								feedBackUrl.get(i).add(dossierphoto);
							}
							picTypeTotal.add(AppContext.getInstance().getUploadfilepic() + hrphotos.get(i).getPath());
							gridViewPhoto.add(dossierphoto);
						}
					} else {
						// A record without photos hides the whole photo section.
						ll_zzdj.setVisibility(View.GONE);
					}
					// isEdit false shows the tiles read-only.
					setAllChoose(gridViewPhoto, false);
				}
				break;
			}
			// Called after every message, successful ones included.
			handleErrorMsg(msg);
		}
	};
	/**
	 * 选择的年月日
	 */
	private int jzmYearChoice;
	private int jzmMonthChoice;
	private int jzmDayChoice;
	/**
	 * 就诊时间的年月日
	 */
	private int jzmYear;
	private int jzmMonth;
	private int jzmDay;
	private int mYearChoice;
	private int mMonthChoice;
	private int mDayChoice;
	/**
	 * 当前的年月日
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Writes the picked date into both the choice and the jzm fields. The jzm fields are also
	 * where the dialog opens next time.
	 */
	private DatePickerDialog.OnDateSetListener jzmDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			jzmYearChoice = year;
			jzmMonthChoice = monthOfYear;
			jzmDayChoice = dayOfMonth;
			jzmYear = year;
			jzmMonth = monthOfYear;
			jzmDay = dayOfMonth;
			if (jzmYear > jzmYearChoice) {
				updateDateDisplay();
			} else if (jzmYear + 1 == jzmYearChoice + 1) {
				if (jzmMonth + 1 > jzmMonthChoice + 1) {
					updateDateDisplay();
				} else if (jzmMonth + 1 == jzmMonthChoice + 1) {
					if (jzmDay <= jzmDayChoice && jzmDay != jzmDayChoice) {
						Toast.makeText(AddHealthRecordActiy.this, "选择时间不能大于当前时间", Toast.LENGTH_SHORT).show();
					} else {
						updateDateDisplay();
					}
				} else {
					Toast.makeText(AddHealthRecordActiy.this, "选择时间不能大于当前时间", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AddHealthRecordActiy.this, "选择时间不能大于当前时间", Toast.LENGTH_SHORT).show();
			}

		}
	};

	// 将时间显示在TextView上
	private void updateDateDisplay() {
		// Produces year-month-day text. The month is zero-based, so 1 is added before padding;
		// month index 2 and day 7 give "-03-07".
		tv_time.setText(new StringBuilder().append(jzmYear).append("-")
				.append((jzmMonth + 1) < 10 ? "0" + (jzmMonth + 1) : (jzmMonth + 1)).append("-")
				.append((jzmDay < 10) ? "0" + jzmDay : jzmDay));
	}

	// 获取就诊类型
	private void getMedicalType() {
		// Shows the progress dialog on the main thread, calls the server on a new thread, then
		// posts MEDICALTYPE or passes the AppException to sendErrorMsg. The other fetch methods
		// below follow the same pattern.
		showDialog();
		Thread thread = new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					List<VoDictionary> list = ac.getMedicalType();
					Message message = handler.obtainMessage(MEDICALTYPE);
					message.obj = list;
					message.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		};
		thread.start();
	}

	// 获取图片类型
	private void getDossierPicType() {
		showDialog();
		Thread thread = new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					List<VoDictionary> list = ac.getDossierPicType();
					Message message = handler.obtainMessage(DOSSIERPICTYPE);
					message.obj = list;
					message.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		};
		thread.start();
	}

	// 添加健康档案
	private void addHealthRecord() {
		showDialog();
		Thread thread = new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					// Id -1 makes this a new record. The date, diagnosis and description are taken
					// from the TextViews; the other fields come from basicInfo, and the photos
					// from feedBackUrl.
					DtoResult dtoResult = ac.addHealFile(-1l, tv_time.getText().toString(), tv_zhenduan.getText().toString(),tv_bingqing.getText().toString(),
							basicInfo, feedBackUrl);
					Message message = handler.obtainMessage(ADDHEALRECORD);
					message.obj = dtoResult;
					message.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		};
		thread.start();
	}

	// 获取健康档案详情
	private void getHealthRecords() {
		showDialog();
		Thread thread = new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					// hrid is unboxed here; a read-only screen calls this only when hrid > 0.
					VoHealthrecordDetail healthrecordDetail = ac.getHealthRecords(hrid.longValue());
					Message msg = handler.obtainMessage(HEALTHRECORDS);
					msg.obj = healthrecordDetail;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		};
		thread.start();
	}

	/**
	 * Receives names typed in EditNameActivity through the bus. Type 1 stores a hospital with id
	 * -1, uses the event id as city, and clears department and doctor. Type 2 stores a department
	 * with id -1 and clears the doctor. Type 3 stores a doctor with id -1.
	 */
	@Subscribe
	public void callBack(EditNameToBasicInfo toBasicInfo) {
		if (toBasicInfo.getType() == 1) {
			hospitalId = -1L;
			hospital = toBasicInfo.getValue();
			cityid = toBasicInfo.getId();
			tv_hospital.setText(hospital);
			basicInfo.setCityid(cityid);
			basicInfo.setHospital(hospital);
			basicInfo.setHospitalid(hospitalId);
			tv_doctor.setText("");
			doctorId = -1L;
			tv_department.setText("");
			keshiId = -1L;
		} else if (toBasicInfo.getType() == 2) {
			keshiId = -1L;
			department = toBasicInfo.getValue();
			tv_department.setText(department);
			basicInfo.setDepartment(department);
			basicInfo.setDepartmentid(keshiId);
			tv_doctor.setText("");
			doctorId = -1L;
		} else if (toBasicInfo.getType() == 3) {
			doctorId = -1L;
			jzdoctor = toBasicInfo.getValue();
			tv_doctor.setText(jzdoctor);
			basicInfo.setDoctorname(jzdoctor);
			basicInfo.setDoctorid(doctorId);
		}
	}

	/**
	 * Breaking right after remove ends the for-each before its iterator is used again, avoiding
	 * ConcurrentModificationException. Only the first placeholder is removed.
	 */
	private void setAllChoose(ArrayList<VoHRPhoto> group, boolean isEdit) {
		for (VoHRPhoto dp : group) {
			if (dp.getName().equals("添加类型")) {
				group.remove(dp);
				break;
			}
		}
		// When no tile is left, the placeholder row replaces the grid.
		if (group.size() == 0) {
			rl_nopic.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		} else {
			rl_nopic.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
		filePicAdapter.setListDate(group, isEdit);
	}

	// 初始化数据
	public void initViewData() {
		// Seeds the current date and the visit date from the device clock, so the visit time shows
		// today until the user picks another date.
		final Calendar c = Calendar.getInstance();

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		jzmYear = c.get(Calendar.YEAR);
		jzmMonth = c.get(Calendar.MONTH);
		jzmDay = c.get(Calendar.DAY_OF_MONTH);
		// 更新日期显示
		updateDateDisplay();
	}
 
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register in onCreate, so the bus no longer delivers to a destroyed screen.
		ParkAppBus.main.unregister(this);
	}

}
