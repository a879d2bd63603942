/*
 * Shows one health record in read-only form. It reads the record id from the launching intent and
 * starts two background requests, one for the list of photo types and one for the record details.
 * Both replies come back to a single main-thread handler, which fills the text rows, builds the
 * per-slot photo lists and the flat grid list, and copies the record fields into basicInfo.
 * Tapping a grid cell opens the picture viewer for that slot, and tapping a patient row opens the
 * basic-info screen with basicInfo; both open with editing turned off.
 */
package com.dd.dds.android.doctor.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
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

/**
 * @ClassName: LookRecordActiy
 * @Description: 查看健康档案
 */
public class LookRecordActiy extends BaseActivity implements View.OnClickListener {
	/**
	 * Stays -1 when the launching intent has no such extra, and is passed as is to the detail
	 * request and to the picture viewer.
	 */
	private long hrid;//接口用的id
	private RelativeLayout rl_patMsg, rl_nopic;
	private LinearLayout ll_allinfo;
	private RelativeLayout rl_allinfo;
	private ImageView image2, image3;
	private RelativeLayout rl_zdcontent, rl_basiccontent;
	private TextView tv_hospitalname, tv_department, tv_doctor, tv_times, tv_zdcontent, tv_basiccontent;
	private MyGridView gridView;
	private String diagnose = "";
	private String diseasedescription = "";;
	private VoBasicInfo basicInfo = new VoBasicInfo();
	/**
	 * Flat list of the record photos in server order; the grid adapter shows this list, and
	 * setAllChoose may remove one entry from it.
	 */
	private ArrayList<VoHRPhoto> gridViewPhoto = new ArrayList<VoHRPhoto>();
	private List<VoHRPhoto> hrphotos = new ArrayList<VoHRPhoto>();
	private GridAddPicAdapter filePicAdapter;
	/**
	 * One photo list per slot: case 2 appends an empty slot per photo type, and case 3 adds photo
	 * i to slot i; a grid tap reads the first photo of the slot at the tapped position.
	 */
	private List<List<VoHRPhoto>> feedBackUrl = new ArrayList<List<VoHRPhoto>>();
	List<VoDictionary> dictionaries = new ArrayList<VoDictionary>();
	private String selectType = "";//图片类型
	/**
	 * Full address of each record photo, made of the upload base followed by the server path.
	 */
	private ArrayList<String> picTypeTotal = new ArrayList<String>();
	private String picType = "";
	MySpinner1<VoDictionary> mySpinner;
	private String jztime;//就诊时间
	private String data;
	public long picid;
	private String ipath = "";
	private int tag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.build_new_record);
		getPageName("UpdateRecordActivity");
		setHeaderTitle("查看健康档案");
		hideRightBtn();
		ipath = AppContext.getInstance().getUploadfilepic();
		hrid = getIntent().getLongExtra("hrid", -1);
		mySpinner = new MySpinner1<VoDictionary>(this);
		initViews();
		// The two requests run on separate threads and their replies can arrive in either order.
		// Case 3 creates any photo slot it needs that case 2 has not created yet.
		getDossierPicType();
		getHealthRecords();
	}

	private void initViews() {
		ViewFinder finder = new ViewFinder(this);
		rl_patMsg = (RelativeLayout) finder.find(R.id.rl_patMsg);
		rl_patMsg.setOnClickListener(this);
		rl_nopic = (RelativeLayout) finder.find(R.id.rl_nopic);
		rl_allinfo = (RelativeLayout) finder.find(R.id.rl_allinfo);
		ll_allinfo = (LinearLayout) finder.find(R.id.ll_allinfo);
		ll_allinfo.setOnClickListener(this);
		rl_allinfo.setVisibility(View.VISIBLE);
		rl_nopic.setVisibility(View.INVISIBLE);
		image2 = (ImageView) finder.find(R.id.image2);
		image3 = (ImageView) finder.find(R.id.image3);
		image2.setVisibility(View.GONE);
		image3.setVisibility(View.GONE);
		rl_zdcontent = (RelativeLayout) finder.find(R.id.rl_zdcontent);
		rl_basiccontent = (RelativeLayout) finder.find(R.id.rl_basiccontent);
		tv_hospitalname = (TextView) finder.find(R.id.tv_hospitalname);
		tv_department = (TextView) finder.find(R.id.tv_department);
		tv_doctor = (TextView) finder.find(R.id.tv_doctor);
		tv_times = (TextView) finder.find(R.id.tv_times);
		tv_zdcontent = (TextView) finder.find(R.id.tv_zdcontent);
		tv_basiccontent = (TextView) finder.find(R.id.tv_basiccontent);
		gridView = (MyGridView) finder.find(R.id.gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped grid position indexes feedBackUrl directly, so the slot at that
				// position must hold at least one photo; its first photo supplies the type name,
				// the dictionary id and the full picture list sent to the viewer.
				selectType = feedBackUrl.get(position).get(0).getName();//图片类型
				long dictionaryid = feedBackUrl.get(position).get(0).getDictionaryid();
				Intent intent = new Intent(LookRecordActiy.this, RecordrDetailPicActiy.class);
				intent.putExtra("dossierType", selectType);
				intent.putExtra("hrid", hrid);
				intent.putExtra("tv_times", basicInfo.getJztime());//就诊时间
				intent.putExtra("picpathlist", (Serializable) feedBackUrl.get(position).get(0).getAllPic());
				intent.putExtra("dictionaryid", dictionaryid);
				intent.putExtra("fromLookRecordActiy", "fromLookRecordActiy");
				// Opens the viewer with editing off; the extra marks this screen as the caller.
				intent.putExtra("isedit", false);
				startActivity(intent);
			}
		});
	}

	/**
	 * @Description: 获取档案图片类型
	 */
	private void getDossierPicType() {
		// Each of the two requests shows the dialog, and each reply the handler receives dismisses
		// it once.
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					// Runs off the main thread; the result or the error goes back through the
					// handler, so views are only changed inside handleMessage.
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
	 * @Description: 获取健康档案详情
	 */
	private void getHealthRecords() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					VoHealthrecordDetail healthrecordDetail = ac.getHealthRecords(hrid);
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
	 * Runs on the main thread because it is created there. A what of 2 carries the photo type list
	 * and 3 carries the record details; any other value skips the switch and goes straight to the
	 * closing calls.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DtoResult result = (DtoResult) msg.obj;
				// A numeric code below 20000 counts as success: code 10000 shows a success toast,
				// returns result code 12 to the caller and closes the screen, while 20000 or above
				// shows a failure toast. A non-numeric code makes Integer.valueOf throw.
				if (Integer.valueOf(result.getCode()) < 20000) {
					UIHelper.ToastMessage(LookRecordActiy.this, "修改成功");
					Intent intent = new Intent();
					setResult(12, intent);
					finish();
				} else {
					UIHelper.ToastMessage(LookRecordActiy.this, "修改失败");
				}
				break;
			case 2:
				// 获取档案图片类型
				List<VoDictionary> dictionaryList = (List<VoDictionary>) msg.obj;
				// An empty type list leaves the dictionaries, the slots and the spinner unchanged.
				if (dictionaryList.size() > 0) {
					dictionaries.clear();
					dictionaries.addAll(dictionaryList);
					if (dictionaries != null && dictionaries.size() > 0) {
						for (int i = 0; i < dictionaries.size(); i++) {
							List<VoHRPhoto> dossierphotosList = new ArrayList<VoHRPhoto>();
							// Slots are appended, not reset, so feedBackUrl grows by the size of
							// the list each time this case runs.
							feedBackUrl.add(dossierphotosList);
						}
						mySpinner.setTitle("图片类型");
					}
					mySpinner.setData(dictionaries);
				}
				break;
			case 3:
				// 获取健康档案详情
				VoHealthrecordDetail healthrecordDetail = (VoHealthrecordDetail) msg.obj;
				if (healthrecordDetail != null) {
					tv_hospitalname.setText(healthrecordDetail.getHospital() != null ? healthrecordDetail.getHospital() : "");//医院
					tv_department.setText(healthrecordDetail.getDepartment() != null ? healthrecordDetail.getDepartment() : "");//科室
					tv_doctor.setText(healthrecordDetail.getDoctorname() != null ? healthrecordDetail.getDoctorname() : "");//医生
					// The medical date must be non-null here; it is formatted for the time row and
					// formatted again below for basicInfo.
					tv_times.setText(DateUtil.formatTimeOfDossier(healthrecordDetail.getMedicaldate().getTime()));
					// 诊断
					if (healthrecordDetail.getDiagnosis() != null && !healthrecordDetail.getDiagnosis().equals("")) {
						diagnose = healthrecordDetail.getDiagnosis();
						rl_zdcontent.setVisibility(View.VISIBLE);
						tv_zdcontent.setText(healthrecordDetail.getDiagnosis());
					} else {
						rl_zdcontent.setVisibility(View.GONE);
					}

					// 病历简介
					if (healthrecordDetail.getDiseasedescription() != null && !healthrecordDetail.getDiseasedescription().equals("")) {
						diseasedescription = healthrecordDetail.getDiseasedescription();
						rl_basiccontent.setVisibility(View.VISIBLE);
						tv_basiccontent.setText(healthrecordDetail.getDiseasedescription());
					} else {
						rl_basiccontent.setVisibility(View.GONE);
					}
					// 图片路径
					hrphotos = healthrecordDetail.getHrphotos();
					if (hrphotos != null && hrphotos.size() > 0) {
						for (int i = 0; i < hrphotos.size(); i++) {
							VoHRPhoto dossierphoto = new VoHRPhoto();
							dossierphoto.setCount(hrphotos.get(i).getCount());
							dossierphoto.setHrphotoid(hrphotos.get(i).getHrphotoid());
							dossierphoto.setDictionaryid(hrphotos.get(i).getDictionaryid());
							// Each stored path is the upload base followed by the server path:
							// base U and path a.jpg give Ua.jpg. The min and max paths get the
							// same prefix, but only when they are present.
							dossierphoto.setPath(AppContext.getInstance().getUploadfilepic() + hrphotos.get(i).getPath());
							if (hrphotos.get(i).getMinpath() != null) {
								dossierphoto.setMinpath(AppContext.getInstance().getUploadfilepic() + hrphotos.get(i).getMinpath());
							}
							if (hrphotos.get(i).getMaxpath() != null) {
								dossierphoto.setMaxpath(AppContext.getInstance().getUploadfilepic() + hrphotos.get(i).getMaxpath());
							}
							dossierphoto.setName(hrphotos.get(i).getName());
							dossierphoto.setHrphotoid(hrphotos.get(i).getHrphotoid());
							dossierphoto.setDictionaryid(hrphotos.get(i).getDictionaryid());
							// Photo i goes into slot i by list position, not into the slot of its
							// dictionary id. A missing slot is created first.
							while (feedBackUrl.size() <= i) {
								feedBackUrl.add(new ArrayList<VoHRPhoto>());
							}
							feedBackUrl.get(i).add(dossierphoto);
							picTypeTotal.add(AppContext.getInstance().getUploadfilepic() + hrphotos.get(i).getPath());
							gridViewPhoto.add(dossierphoto);
						}
					}
					// A new adapter is built for each record reply, and setAllChoose needs it to
					// exist before it is called.
					filePicAdapter = new GridAddPicAdapter(LookRecordActiy.this, gridViewPhoto);
					gridView.setAdapter(filePicAdapter);
					setAllChoose(gridViewPhoto);
					//病例详情赋值——basicInfo
					basicInfo.setJztime(DateUtil.formatTimeOfDossier(healthrecordDetail.getMedicaldate().getTime()));
					jztime = DateUtil.stringToString(DateUtil.formatTimeOfDossier(healthrecordDetail.getMedicaldate().getTime()));
					basicInfo.setCityid(healthrecordDetail.getAreaid());
					basicInfo.setJztype(healthrecordDetail.getMedicalname() != null ? healthrecordDetail.getMedicalname() : "");
					basicInfo.setJztypeid(healthrecordDetail.getDictionaryid() != null ? healthrecordDetail.getDictionaryid() : -1);

					basicInfo.setHospital(healthrecordDetail.getHospital() != null ? healthrecordDetail.getHospital() : "");
					basicInfo.setDepartment(healthrecordDetail.getDepartment() != null ? healthrecordDetail.getDepartment() : "");
					basicInfo.setDoctorname(healthrecordDetail.getDoctorname() != null ? healthrecordDetail.getDoctorname() : "");
					basicInfo.setHospitalid(healthrecordDetail.getHospitalid() != null ? healthrecordDetail.getHospitalid() : -1);
					basicInfo.setDepartmentid(healthrecordDetail.getDepartmentid() != null ? healthrecordDetail.getDepartmentid() : -1);
					basicInfo.setDoctorid(healthrecordDetail.getDoctorid() != null ? healthrecordDetail.getDoctorid() : -1);

					basicInfo.setContacter(healthrecordDetail.getContacter() != null ? healthrecordDetail.getContacter() : "");
					basicInfo.setContactway(healthrecordDetail.getContactway() != null ? healthrecordDetail.getContactway() : "");
					basicInfo.setCurrjob(healthrecordDetail.getCurrjob() != null ? healthrecordDetail.getCurrjob() : "");
					basicInfo.setIntroducer(healthrecordDetail.getIntroducer() != null ? healthrecordDetail.getIntroducer() : "");
					basicInfo.setCurraddress(healthrecordDetail.getCurraddress() != null ? healthrecordDetail.getCurraddress() : "");
				}
				break;
			}
			// Runs for every message, error messages from the worker threads included, so each
			// request closes the dialog once.
			dismissDialog();
			handleErrorMsg(msg);
		}
	};

	/**
	 * @Description: 移除“添加类型”项并刷新图片列表
	 * @param picList
	 */
	private void setAllChoose(ArrayList<VoHRPhoto> picList) {
		// Only the first photo named 添加类型 is removed. Breaking right after remove stops the
		// for-each loop from going on over a changed list, which would throw
		// ConcurrentModificationException.
		for (VoHRPhoto dp : picList) {
			if (dp.getName().equals("添加类型")) {
				picList.remove(dp);
				break;
			}
		}
		// With no photos the grid is hidden and the empty-picture view stays invisible but keeps
		// its space; with photos the empty view is taken out of the layout and the grid is shown.
		if (picList.size() == 0) {
			rl_nopic.setVisibility(View.INVISIBLE);
			gridView.setVisibility(View.GONE);
		} else {
			rl_nopic.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
		// picList is the list the adapter was built with, so the adapter is refreshed with the
		// trimmed list.
		filePicAdapter.setListDate(picList, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both patient rows open the same screen with basicInfo and editing off; until the record
		// reply arrives, basicInfo is still the empty default object.
		case R.id.rl_patMsg:
		case R.id.ll_allinfo:
			Intent intent = new Intent(this, BasicInfoActivity.class);
			intent.putExtra("isedit", false);
			Bundle bundleMsg = new Bundle();
			bundleMsg.putSerializable("basicinfo", basicInfo);
			intent.putExtras(bundleMsg);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
}
