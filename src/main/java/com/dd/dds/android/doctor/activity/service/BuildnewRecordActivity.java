/*
 * Collects the parts of a new health record and sends them to the server in one save. Basic info,
 * diagnosis and disease history are edited in other activities opened for a result under request
 * codes 2, 3 and 4. Each returned value is kept in a field and shown on screen. Picture types come
 * from a background fetch started in onCreate, and each type gets one slot in feedBackUrl.
 * Pictures picked for a type return under request code 1, are merged into that type's slot, and
 * the grid is then rebuilt from all slots. Worker threads post their results to the handler, which
 * updates the views and finishes the screen after a successful save.
 */
package com.dd.dds.android.doctor.activity.service;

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
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.view.MyGridView;
import com.dd.dds.android.doctor.view.MySpinner1;
import com.dd.dds.android.doctor.view.ViewFinder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: BuildnewRecordActivity 
 * @Description: 新建档案
 */
public class BuildnewRecordActivity extends BaseActivity implements View.OnClickListener {
    
    private GridAddPicAdapter filePicAdapter;
	private TextView tv_hospitalname ,tv_department ,tv_doctor ,tv_zdcontent ,tv_times ,tv_basiccontent;
	private RelativeLayout rl_patMsg ,rl_zd ,rl_basicBq ,rl_basiccontent ,rl_zdcontent ,rl_allinfo ,rl_nopic;
	private MyGridView gridView; 
	private String jztime;
	private LinearLayout ll_allinfo;
	
	private String diagnose = ""; //诊断
	private String diseasedescription = ""; // 病史
	private VoBasicInfo basicInfo = new VoBasicInfo();
	/**
	 * Items the grid adapter shows. The list starts with one placeholder named 添加类型 and is rebuilt
	 * from feedBackUrl after each picture result, with at most one thumbnail entry per slot.
	 */
	private ArrayList<VoHRPhoto> gridViewPhoto = new ArrayList<VoHRPhoto>();
	/**
	 * Holds one slot per picture type, each created empty when the type list arrives. In a filled
	 * slot, element 0 is the head entry: it carries the type name, dictionaryid and count, and its
	 * allPic holds the pictures. The whole list, empty slots included, is sent on save.
	 */
	private List<List<VoHRPhoto>> feedBackUrl = new ArrayList<List<VoHRPhoto>>();
	List<VoDictionary> dictionaries = new ArrayList<VoDictionary>();
	/**
	 * Name of the type last chosen from the spinner or the grid. A picture result is merged into
	 * the slot whose entry has this name.
	 */
	private String selectType = "";
	private ArrayList<String> picTypeTotal = new ArrayList<String>();
	private String picType = "";
	MySpinner1<VoDictionary> mySpinner;
	/**
	 * Dictionary id of the type last chosen in the spinner. It is given to a slot whose head entry
	 * has no dictionaryid when that slot's pictures come back.
	 */
	public long picid;
	/**
	 * Put in front of any stored picture path that does not contain "http:" when the grid is
	 * rebuilt; for example, path "a.jpg" becomes ipath + "a.jpg".
	 */
	private String ipath = ""; //图片访问路径
	/**
	 * Set while scanning a returned picture list. Because it is a field, it keeps its last value
	 * between results.
	 */
	private int tag = 0;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.build_new_record);
		getPageName("BuildnewRecordActivity");
		setHeaderTitle("添加健康档案");
		setRightBtnText("保存");
		//上传文件图片访问路径
		ipath = AppContext.getInstance().getUploadfilepic();
		mySpinner = new MySpinner1<VoDictionary>(this);
		initViews();
		// Starts the async fetch of picture types. Until its message is handled, feedBackUrl has
		// no slots and the spinner has no data.
		getDossierPicType();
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
        
        // Gives the grid one item before any picture exists. setAllChoose finds and removes this
        // entry by its name.
        VoHRPhoto hrphoto = new VoHRPhoto();
        hrphoto.setName("添加类型");
        gridViewPhoto.add(hrphoto);
        gridView = (MyGridView) finder.find(R.id.gridview);
		rl_allinfo = (RelativeLayout) finder.find(R.id.rl_allinfo);
        ll_allinfo = (LinearLayout) finder.find(R.id.ll_allinfo);
        ll_allinfo.setOnClickListener(this);
        rl_nopic = (RelativeLayout) finder.find(R.id.rl_nopic);
        rl_nopic.setOnClickListener(this);
        filePicAdapter = new GridAddPicAdapter(this, gridViewPhoto);
        gridView.setAdapter(filePicAdapter);
        //点击其中一张图进入查看大图
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View views,
					int position, long id) {
				// The last grid position opens the type spinner. Any other position reads the slot
				// at the same index in feedBackUrl and passes its head entry's type name,
				// dictionaryid and allPic under request code 1.
				if(position == filePicAdapter.getCount() - 1){	
					mySpinner.show();
				}else{
					selectType = feedBackUrl.get(position).get(0).getName();
					long dictionaryid = feedBackUrl.get(position).get(0).getDictionaryid();
					Intent intent = new Intent(BuildnewRecordActivity.this, RecordrDetailPicActiy.class);
					intent.putExtra("dossierType", selectType);
					intent.putExtra("hrid", -1);
					intent.putExtra("picpathlist", (Serializable)feedBackUrl.get(position).get(0).getAllPic());
					intent.putExtra("dictionaryid", dictionaryid);
					startActivityForResult(intent, 1);
				}
				
			}
        });
        
        //选择图纸类别
        mySpinner.setOnItemSelected(new MySpinner1.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BuildnewRecordActivity.this, RecordrDetailPicActiy.class);
				selectType = dictionaries.get(position).getName();
				picid = dictionaries.get(position).getDictionaryid();
				// Searches every filled slot for an entry with the chosen name. When one is found,
				// its pictures, picid and hrid go along; otherwise only dossierType is put.
				for(int i=0;i<feedBackUrl.size();i++){
					List<VoHRPhoto> dictionaries = feedBackUrl.get(i);					
					if(dictionaries != null && dictionaries.size() > 0){				
						for(int j=0;j<dictionaries.size();j++){	
							if(dictionaries.get(j).getName().equals(selectType)){
								intent.putExtra("dictionaryid", picid);
								intent.putExtra("hrid", -1);
								intent.putExtra("picpathlist", (Serializable)dictionaries.get(j).getAllPic());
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
		case R.id.rl_nopic:
		    mySpinner.show();
			break;
		// Both the header row and the filled summary open the basic info editor with the current
		// basicInfo, under request code 2.
		case R.id.rl_patMsg:
		case R.id.ll_allinfo:
			intent = new Intent(this,BasicInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("basicinfo", basicInfo);
		    intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;
		case R.id.rl_zd: //诊断
			// Passes type 5 and the current diagnose; the edited text comes back under request
			// code 3.
			intent = new Intent(this,EditNameActivity.class).putExtra("type", 5);
			intent.putExtra("diagnose", diagnose);
			startActivityForResult(intent, 3);
			break;
		case R.id.rl_basicBq:
			intent = new Intent(this,DiseaseDescriptActivity.class);
			//传入病情描述
			intent.putExtra("diseasedescription", diseasedescription);
			startActivityForResult(intent, 4);
			break;
		}
	}
	
	/**
	 * 接收返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1: //健康档案详细图片页
			// Result code 18 carries the type name as picType and that type's photos as
			// dossierphotosList.
			if(resultCode == 18) {
				picType = data.getStringExtra("picType");
				List<VoHRPhoto> dossierphotosList = (List<VoHRPhoto>)data.getSerializableExtra("dossierphotosList");
				ArrayList<String> serializableExtra = (ArrayList<String>)data.getSerializableExtra("picList");
				
				picTypeTotal.clear();
				
				// Merges the returned photos into feedBackUrl. Emptied slots are always moved to
				// the end, so filled slots stay at the front. An empty slot is therefore reached
				// only after every filled slot has failed to match selectType, and a new type
				// takes the first free slot.
				for(int i=0;i<feedBackUrl.size();i++){
					boolean z = false;
					List<VoHRPhoto> dictionaries = feedBackUrl.get(i);					
					if(dictionaries != null && dictionaries.size() >= 1){
						for(int j=0;j<dictionaries.size();j++){							
							//存在选中类型  删除之前list在把对应剩余图标放入List
							if(dictionaries.get(j).getName().equals(selectType)){
								z=true;
								// A non-empty result replaces the slot's pictures. An empty result
								// clears the type by moving its slot to the end as a fresh empty
								// list.
								if(dossierphotosList != null && dossierphotosList.size() > 0){
									// tag ends as 1 only when every returned photo has tag 1. The
									// first photo with a null or other tag sets 0 and stops the
									// scan. With tag 1 the slot is moved to the end as an empty
									// list below, so the type drops out of the grid.
									for(int p=0;p<dossierphotosList.size();p++){
										if(dossierphotosList.get(p).getTag() == null) {
											tag = 0;
											break;
										}else {
											if (dossierphotosList.get(p).getTag().shortValue() != 1) {
												tag = 0;
												break;
											}else{
												tag = 1;
											}
										}
									}
									
									// Stores new copies of the returned photos, each renamed to
									// picType. count becomes the number returned; for example, 3
									// photos give count 3.
									if(dictionaries.get(j).getAllPic() == null){
										dictionaries.get(j).setAllPic(new ArrayList<VoHRPhoto>());
									}else{
										dictionaries.get(j).getAllPic().clear();
									}
									for(int k=0;k<dossierphotosList.size();k++){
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
									if(dictionaries.get(j).getDictionaryid() == null){
										dictionaries.get(j).setDictionaryid(picid);
									}
									dictionaries.get(j).setCount((long)(dossierphotosList.size()));
									if(tag == 1){
										// Removing slot i and appending an empty list keeps the
										// number of slots equal to the number of types.
										feedBackUrl.remove(i);
										feedBackUrl.add(new ArrayList<VoHRPhoto>());
									}
									// Ends the scan of this slot. Since z is true, the outer loop
									// then breaks too, so at most one slot changes per result.
									break;
								}else{
									feedBackUrl.remove(dictionaries);
									feedBackUrl.add(new ArrayList<VoHRPhoto>());
								}
								break;
							}
						}
						// No entry in this slot matched, so the loop goes on to the next slot.
						if(z != true){
							//不存在选中类型  新添加list加入List
							continue;
						}
						break;

					}else{
						// In the first free slot, the first copied photo becomes the head entry
						// and is also the first item of its own allPic. Every copy gets picid and
						// picType. For example, 2 photos give a slot holding one head whose allPic
						// holds both photos.
						for(int k=0;k<dossierphotosList.size();k++){
							VoHRPhoto dossierphoto = new VoHRPhoto();
						
							dossierphoto.setPath(dossierphotosList.get(k).getPath());
							dossierphoto.setMaxpath(dossierphotosList.get(k).getMaxpath());
							dossierphoto.setMinpath(dossierphotosList.get(k).getMinpath());
							dossierphoto.setLatestdate(dossierphotosList.get(k).getLatestdate());
							dossierphoto.setTag(dossierphotosList.get(k).getTag());
							dossierphoto.setHrphotoid(dossierphotosList.get(k).getHrphotoid());
							dossierphoto.setDictionaryid(picid);
							dossierphoto.setName(picType);
							if(k == 0){
								dictionaries.add(dossierphoto);
								dictionaries.get(0).setDictionaryid(picid);
							}
							if(dictionaries.get(0).getAllPic() == null){
								List<VoHRPhoto> list = new ArrayList<VoHRPhoto>();
								list.add(dossierphoto);
								dictionaries.get(0).setAllPic(list);
							}else{
								dictionaries.get(0).getAllPic().add(dossierphoto);
							}
						}
						break;
					}
				}
				
				
				// Rebuilds the grid items by walking the slots in order. Clearing gridViewPhoto
				// also drops the placeholder.
				picTypeTotal.clear();
				gridViewPhoto.clear();
				
				for(int i=0;i<feedBackUrl.size();i++){
					List<VoHRPhoto> dictionaries = feedBackUrl.get(i);
					if(dictionaries != null && dictionaries.size() > 0){
						// A head that has no allPic, whose tag is not 1 and whose path is set only
						// adds a URL to picTypeTotal. It prefers minpath, then path, then maxpath,
						// and adds no grid item.
						if(dictionaries.get(0).getAllPic() == null && (dictionaries.get(0).getTag() == null || dictionaries.get(0).getTag().shortValue() != 1) && dictionaries.get(0).getPath() != null){
							if(dictionaries.get(0).getMinpath()!=null){							
								picTypeTotal.add(dictionaries.get(0).getMinpath().contains("http:")?dictionaries.get(0).getMinpath():ipath+dictionaries.get(0).getMinpath());
							}else if(dictionaries.get(0).getPath()!=null){
								picTypeTotal.add(dictionaries.get(0).getPath().contains("http:")?dictionaries.get(0).getPath():ipath+dictionaries.get(0).getPath());
							}else if(dictionaries.get(0).getMaxpath()!=null){
								picTypeTotal.add(dictionaries.get(0).getMaxpath().contains("http:")?dictionaries.get(0).getMaxpath():ipath+dictionaries.get(0).getMaxpath());
							}
						}else{
							// Otherwise, the first allPic picture whose tag is not 1 and that has
							// a minpath, maxpath or path (checked in that order) becomes the
							// type's one grid item. Its count is the full allPic size, tag-1
							// pictures included. A path containing "http:" is used as is; any
							// other gets ipath in front.
							List<VoHRPhoto> list = dictionaries.get(0).getAllPic();
							if(list != null && list.size() > 0){
								for(VoHRPhoto dp : list){
									VoHRPhoto hrphoto = new VoHRPhoto();
									hrphoto.setCount((long)(list.size()));
									if(dp.getTag() != null){
										if(1==dp.getTag().shortValue()){
											continue;
										}
									}
									if(dp.getMinpath()!=null){
										if(!dp.getMinpath().contains("http:")){
											hrphoto.setMinpath(ipath+dp.getMinpath());
											picTypeTotal.add(ipath+dp.getMinpath());
										}else{
											hrphoto.setMinpath(dp.getMinpath());
											picTypeTotal.add(dp.getMinpath());
										}
										hrphoto.setName(dp.getName());
										gridViewPhoto.add(hrphoto);
										break;
									}else if(dp.getMaxpath()!=null){
										if(!dp.getMaxpath().contains("http:")){
											hrphoto.setMaxpath(ipath+dp.getMaxpath());
											picTypeTotal.add(ipath+dp.getMaxpath());
										}else{
											hrphoto.setMaxpath(dp.getMaxpath());
											picTypeTotal.add(dp.getMaxpath());
										}
										hrphoto.setName(dp.getName());
										gridViewPhoto.add(hrphoto);
										break;
									}else if(dp.getPath()!=null){
										if(!dp.getPath().contains("http:")){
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
					}
				}
				
				// Shows either the empty view or the grid and hands the rebuilt items to the
				// adapter.
				setAllChoose(gridViewPhoto);			
			}	
			break;
		case 2: //基本信息
			// Result code 10 replaces basicInfo with the edited copy. jztime keeps the visit time
			// reformatted by DateUtil for the save request.
			if(resultCode == 10) {
				//获取基本信息返回值
				basicInfo =(VoBasicInfo)data.getSerializableExtra("basicinfo");				
				tv_hospitalname.setText(basicInfo.getHospital());
				tv_department.setText(basicInfo.getDepartment());
				tv_doctor.setText(basicInfo.getDoctorname());
				tv_times.setText(basicInfo.getJztime());
				jztime = DateUtil.stringToString(basicInfo.getJztime());
				rl_allinfo.setVisibility(View.VISIBLE);
			}		
			break;
		case 3: //健康档案诊断
			if(resultCode == 10) {
				diagnose = data.getStringExtra("diagnose");
				// An empty diagnosis hides its row; any other value is shown in it.
				if(diagnose.equals("")||diagnose==""){
					rl_zdcontent.setVisibility(View.GONE);
					
				}else{
					rl_zdcontent.setVisibility(View.VISIBLE);
					tv_zdcontent.setText(diagnose);
				}
			}
			break;
			
		case 4: //健康档案病史
			if(resultCode == 10) {
				diseasedescription = data.getStringExtra("diseasedescription");
				// An empty history hides its row; any other value is shown in it.
				if(diseasedescription.equals("")||diseasedescription==""){
					rl_basiccontent.setVisibility(View.GONE);
					
				}else{
					rl_basiccontent.setVisibility(View.VISIBLE);
					tv_basiccontent.setText(diseasedescription);
				}
			}
			break;
		}
	}
	
	@Override
	public void onRefresh(View view) {
		// Saving needs a visit time in basicInfo. If it is empty, a toast asks for the basic info
		// and nothing is sent.
		if(basicInfo.getJztime().equals("")){
			UIHelper.ToastMessage(BuildnewRecordActivity.this, "请完善基本信息！");
		}else{
			addHealthRecord();
		}
		
	}
	/**
	 * 拉取档案类别列表
	 */
	private void getDossierPicType() {
		// The dialog stays open until the handler processes a message, because dismissDialog runs
		// after every case, including errors.
		showDialog();
		new Thread() {
			@Override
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
	 * Created on the main thread together with the activity, so messages from the worker threads
	 * are handled where views may be changed. After every message, whatever its what value, the
	 * dialog is dismissed and handleErrorMsg receives the message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 0://添加新建档案
				DtoResult _dr = (DtoResult) msg.obj;
				// A code below 20000 counts as success: result 12 goes to the caller and the
				// screen closes. For example, "10000" succeeds, while "20001" shows the failure
				// toast.
				if (Integer.valueOf(_dr.getCode())<20000) {
					UIHelper.ToastMessage(BuildnewRecordActivity.this, "保存成功");
					setResult(12);
					//保存档案成功
					BuildnewRecordActivity.this.finish();
				} else {
					UIHelper.ToastMessage(BuildnewRecordActivity.this, "保存失败");
				}
				break;
			case 2://获得档案类别列表
				List<VoDictionary> _List = (List<VoDictionary>) msg.obj;
				// A non-empty type list replaces dictionaries, is stored in AppContext, and adds
				// one empty slot per type to feedBackUrl. An empty list leaves the spinner and the
				// slots unchanged.
				if (_List.size() > 0) {
					//获得档案类别列表
					dictionaries.clear();
					dictionaries.addAll(_List);
					AppContext.getInstance().setDictionList(_List);
					if(dictionaries != null && dictionaries.size() > 0){
						for(int i = 0; i < dictionaries.size(); i++){
							List<VoHRPhoto> dossierphotosList = new ArrayList<VoHRPhoto>();
							feedBackUrl.add(dossierphotosList);
						}
						mySpinner.setTitle("图片类型");
					}
					mySpinner.setData(dictionaries);
				}
				break;
			default:
				break;
			}
			dismissDialog();
			handleErrorMsg(msg);
		}
	};
	
	/**
	 * 保存档案
	 */
	private void addHealthRecord() {
		showDialog();
		new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					// Sends the current fields and the whole feedBackUrl; the result comes back to
					// the handler as message 0.
					DtoResult dtoResult = ac.addHealFile(-1L, jztime, diagnose,
							diseasedescription, basicInfo, feedBackUrl);
					Message message = handler.obtainMessage(0);
					message.obj = dtoResult;
					message.sendToTarget();

				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}
	
	private void setAllChoose(ArrayList<VoHRPhoto> picList) {
		// The break follows the removal at once, so the for-each iterator is never advanced after
		// the list changes and no ConcurrentModificationException is thrown.
		for (VoHRPhoto dp : picList) {
			if (dp.getName().equals("添加类型")) {
				picList.remove(dp);
				break;
			}
		}
		// With no items left, the no-picture view is shown, and clicking it opens the type
		// spinner; otherwise the grid is shown.
		if (picList.size() == 0) {
			rl_nopic.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);

		} else {
			rl_nopic.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
		filePicAdapter.setListDate(picList, true);
	}
}
