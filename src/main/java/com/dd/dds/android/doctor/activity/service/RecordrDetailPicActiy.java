/*
 * Shows a grid of photos for one record type, lets the user add photos from the camera or gallery,
 * uploads each one, and lets them view or delete photos before returning the list to the caller.
 * Photos come either from the "picpathlist" extra or from a background fetch by hrid and
 * dictionaryid. Background results and upload results reach the main thread through the handler.
 * picPathList feeds the adapter, while piclist and bigPiclist hold the matching thumbnail and
 * full-size URLs by index. The save action returns the list with result code 18.
 */
package com.dd.dds.android.doctor.activity.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.adapter.GridTypeAddPicAdapter;
import com.dd.dds.android.doctor.commons.ImageUtils;
import com.dd.dds.android.doctor.dto.VoHRPhoto;
import com.dd.dds.android.doctor.dto.VoPhotoPath;
import com.dd.dds.android.doctor.photoview.ZgzsImagePagerActivity;
import com.dd.dds.android.doctor.utils.DialogUtils;
import com.dd.dds.android.doctor.utils.PhotoUtil;
import com.dd.dds.android.doctor.utils.ProviderPathUtils;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class RecordrDetailPicActiy extends BaseActivity {

	/**
	 * Record type taken from the intent; used in the title, the returned result and the image
	 * browser extras.
	 */
	private String dossierType = "";

	/**
	 * Path of the camera output file; set before the camera starts and read back when request code
	 * 1 returns.
	 */
	private String picfile = "";

	private String File_Cur = "";

	private GridView gridView;

	private ArrayList<String> picList;

	/**
	 * 
	 * 当前选择的图片
	 */
	private int selectPosition;
	/**
	 * 
	 * 记录信息主键
	 */
	private long hrid;
	/**
	 * 
	 * 字典id
	 */
	private long dictionaryid;

	private String ir = "ir";

	/**
	 * Thumbnail URLs prefixed with ipath, using minpath if present, else maxpath, else path;
	 * returned to the caller as "picList".
	 */
	private ArrayList<String> piclist;

	/**
	 * Full-size URLs from getPath, passed to the image browser; index i matches index i of
	 * piclist.
	 */
	private ArrayList<String> bigPiclist = new ArrayList<String>();

	private ArrayList<String> orgPiclist = new ArrayList<String>();

	private ArrayList<String> smallPiclist = new ArrayList<String>();

	private GridTypeAddPicAdapter buildrecordadapter;

	/**
	 * 
	 * web图片集合
	 */
	List<VoHRPhoto> dossierphotosList = new ArrayList<VoHRPhoto>();

	/**
	 * Server-backed photos (hrphotoid > 0) marked with tag 1; kept out of the grid but appended
	 * again on save so the caller still receives them.
	 */
	List<VoHRPhoto> dossierphotosListSys = new ArrayList<VoHRPhoto>();

	/**
	 * 
	 * 当前浏览url
	 */
	private String mImageUrl = "";

	private String flag = "";

	private String type = "";

	/**
	 * 
	 * 图片
	 */
	private String ipath = "";

	/**
	 * 
	 * 是否允许编辑
	 */
	private boolean isedit;

	/**
	 * Adapter data; may end with a placeholder entry named "添加类型" that stands for the add cell.
	 */
	private ArrayList<VoHRPhoto> picPathList = new ArrayList<VoHRPhoto>();

	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_detail_pic);
		dossierType = getIntent().getStringExtra("dossierType");
		// Both ids fall back to -1 when the extras are missing.
		dictionaryid = getIntent().getLongExtra("dictionaryid", -1);
		// Editing defaults to true; when false the save button is hidden and every grid tap opens
		// the browser.
		isedit = getIntent().getBooleanExtra("isedit",true);
		if(!isedit){
		hideRightBtn();
		}else{
		setRightBtnText("保存");	
		}
		hrid = getIntent().getLongExtra("hrid", -1);
		picPathList = (ArrayList<VoHRPhoto>) getIntent().getSerializableExtra(
				"picpathlist");
		setHeaderTitle("添加" + dossierType);
		getPageName("RecordrDetailPicActiy");
		AppManager.getAppManager().addActivity(this);
		ipath = AppContext.getInstance().getUploadfilepic();
		File_Cur = AppContext.IMAGE_PATH;
		gridView = (GridView) findViewById(R.id.gridview);
		// piclist has no initialiser, so this branch runs on each onCreate.
		if (piclist == null) {
			piclist = new ArrayList<String>();

			if (picPathList != null && picPathList.size() > 0) {
				List<VoHRPhoto> hrPhotos = new ArrayList<VoHRPhoto>();
				for (VoHRPhoto dossierphoto : picPathList) {
					// Tag-1 photos with a positive hrphotoid are set aside in
					// dossierphotosListSys, and all tag-1 entries are skipped below. This keeps
					// piclist and bigPiclist aligned with the photos left in the grid.
					if(dossierphoto.getHrphotoid()!=null&&dossierphoto.getHrphotoid()>0){
						if (dossierphoto.getTag()!=null&&dossierphoto.getTag()== 1) {
							this.dossierphotosListSys.add(dossierphoto);
							hrPhotos.add(dossierphoto);
						}
					}
					
					if (dossierphoto.getTag()!=null&&dossierphoto.getTag() == 1) {
						continue;
					}
					if (dossierphoto.getMinpath() != null) {
						piclist.add(ipath + dossierphoto.getMinpath());
					} else if (dossierphoto.getMaxpath() != null) {
						piclist.add(ipath + dossierphoto.getMaxpath());
					} else {
						piclist.add(ipath + dossierphoto.getPath());
					}
					bigPiclist.add(ipath + dossierphoto.getPath());
				}
				// Removal happens after the loop because removing inside a for-each over the same
				// list would throw ConcurrentModificationException.
				if(hrPhotos.size()>0){
					picPathList.removeAll(hrPhotos);
				}
				// Placeholder goes last, because the click handler treats the adapter's last
				// position as the add cell.
				VoHRPhoto vohrphoto=new VoHRPhoto();
				vohrphoto.setName("添加类型");
				picPathList.add(vohrphoto);
			}
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(isedit){
				// With three photos plus the placeholder, the count is 4, so position 3 opens the
				// camera/gallery chooser and positions 0–2 open the browser.
				if (position == buildrecordadapter.getCount() - 1) {
					alertDialog = DialogUtils.alertChoiceDialog(
							RecordrDetailPicActiy.this, getResources()
									.getStringArray(
											R.array.user_info_img_selector),
							clickListener);
					alertDialog.show();
				} else {
					selectPosition = position;
					imageBrower(position, bigPiclist, "9");
				}
				}else{
					selectPosition = position;
					imageBrower(position, bigPiclist, "9");	
				}
			}
		});
		// With no photos passed in, only the placeholder is shown and photos are fetched from the
		// server; they arrive in handler case 1.
		if (picPathList == null || picPathList.size() < 1) {
			picPathList = new ArrayList<VoHRPhoto>();
			VoHRPhoto vohrphoto=new VoHRPhoto();
			vohrphoto.setName("添加类型");
			picPathList.add(vohrphoto);
			retrieveRecordPhotoListByhrid();
		}
		buildrecordadapter = new GridTypeAddPicAdapter(this, picPathList);
		gridView.setAdapter(buildrecordadapter);
	}
	@Override
	public void onRefresh(View view) {
		// Save action: restores the hidden tag-1 photos, drops the placeholder, and returns
		// picList, picType and dossierphotosList with result code 18.
		picPathList.addAll(dossierphotosListSys);
		List<VoHRPhoto> vohrphotos=new ArrayList<VoHRPhoto>();
		for(VoHRPhoto vp:picPathList){
			if(vp.getName()!=null&&vp.getName().equals("添加类型")){
				
			}else{
				vohrphotos.add(vp);
			}
		}
		Intent intent = new Intent();
		intent.putExtra("picList", piclist);
		intent.putExtra("picType", dossierType);
		intent.putExtra("dossierphotosList",(Serializable)vohrphotos);
		setResult(18, intent);
		finish();
	}
	/**
	 * 
	 * 根据信息主键获取图片信息
	 */
	private void retrieveRecordPhotoListByhrid() {
		// Runs the fetch off the main thread and posts the list as message 1; an AppException is
		// routed through sendErrorMsg instead.
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplication();
				try {
					List<VoHRPhoto> list = ac.retrieveRecordPhotoListByhrid(
							hrid, dictionaryid);
					Message msg = handler.obtainMessage(1);
					msg.obj = list;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * 
	 * 异步消息机制
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread. Message 0 is an upload result and message 1 is a fetched photo
		// list; each valid result appends to picPathList, piclist and bigPiclist together.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 上传图片结果
				VoPhotoPath result = (VoPhotoPath) msg.obj;
				if (result != null) {
					bigPiclist.add(ipath + result.getPath());
					piclist.add(ipath + result.getMinpath());
					VoHRPhoto dossierphoto = new VoHRPhoto();
					dossierphoto.setMaxpath(result.getMaxpath());
					dossierphoto.setMinpath(result.getMinpath());
					dossierphoto.setLatestdate(new Timestamp(System
							.currentTimeMillis()));
					dossierphoto.setPath(result.getPath());
					// New uploads get tag 0, and a dictionaryid only when it is positive.
					dossierphoto.setTag((short) 0);
					if (dictionaryid > 0) {
						dossierphoto.setDictionaryid(dictionaryid);
					}
					picPathList.add(dossierphoto);
				}
				setAllChoose(picPathList, isedit);
				break;
			case 1:
				List<VoHRPhoto> photos = (List<VoHRPhoto>) msg.obj;
				if (photos != null && photos.size() > 0) {
					dossierphotosList.clear();
					dossierphotosList.addAll(photos);
					for (VoHRPhoto dossierphoto : dossierphotosList) {
						if (dossierphoto.getMinpath() != null
								&& dossierphoto.getMinpath() != null) {
							piclist.add(ipath + dossierphoto.getMinpath());
						} else if (dossierphoto.getMaxpath() != null) {
							piclist.add(ipath + dossierphoto.getMaxpath());
						} else {
							piclist.add(ipath + dossierphoto.getPath());
						}
						picPathList.add(dossierphoto);
						bigPiclist.add(ipath + dossierphoto.getPath());
					}
					setAllChoose(picPathList, isedit);
				}
				break;
			default:
				break;
			}
			// Runs after every message, including error messages that fall through to default.
			handleErrorMsg(msg);
			dismissDialog();
		}
	};

	/**
	 * 
	 * 弹出对话框
	 */
	private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Option 0 starts the camera writing to a new file under File_Cur (request code 1),
			// option 1 opens the gallery picker, and anything else cancels; the dismiss after the
			// branches runs in every case.
			if (which == 0) {// 拍照
				try {
					String filename = PhotoUtil.file_name() + ".jpg";
					picfile = File_Cur + File.separator + filename;
					Intent intents = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File file = new File(File_Cur, filename);
					Uri uri = Uri.fromFile(file);
					intents.putExtra("orientation", 0);
					intents.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intents, 1);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(RecordrDetailPicActiy.this, "请检查SD卡", Toast.LENGTH_LONG)
							.show();
				}
			} else if (1 == which) {// 相片
				PhotoUtil.selectPhoto(RecordrDetailPicActiy.this);
			} else {

				// 取消操作
				alertDialog.dismiss();
			}
			alertDialog.dismiss();
		}
	};
	
	/**
	 * 
	 * 上传图片
	 */
	private void postPic(final File file){
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplicationContext();
				try {
					// Uploads the file with type code 2; the result is posted as message 0.
					VoPhotoPath result = ac.postPic(file, (short) 2);
					Message msg = handler.obtainMessage(0);
					msg.obj = result;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}
	

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
		case 3:
			// Request codes 0 and 3 are both handled as a picked image; for 3 the read/write grant
			// flags from the result are made persistable.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri selectedImage;
				if (requestCode == 0) {
					selectedImage = data.getData();
				} else {
					selectedImage = data.getData();
					int takeFlags = data.getFlags()
							& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					getContentResolver().takePersistableUriPermission(
							selectedImage, takeFlags);
				}
				if (selectedImage != null) {
					String imgPath = ProviderPathUtils
							.getPath(RecordrDetailPicActiy.this, selectedImage);
					File file = new File(imgPath);
					if (!file.exists()) {
						Toast.makeText(RecordrDetailPicActiy.this, "请选择图片", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					// Size is in KB and compared with 1024*300 = 307200 KB. For example, a
					// 2,048,000-byte file is 2000 KB and is uploaded as is. Larger files are
					// decoded and recompressed at quality 100 into a new file under IMAGE_PATH.
					long size = file.length() / 1024;
					String ssppic = "";
					if (size <= 1024 * 300) {
						ssppic = imgPath;
					} else {
						try {
							ssppic = AppContext.IMAGE_PATH + File.separator
									+ PhotoUtil.file_name() + ".jpg";
							Bitmap bitmap = ImageUtils.getBitmapByPath(imgPath);
							File picFiles = new File(AppContext.IMAGE_PATH);
							if (!picFiles.exists()) {
								picFiles.mkdirs();
							}
							net.bither.util.NativeUtil.compressBitmap(bitmap,
									100, new File(ssppic).getAbsolutePath(),
									true);
						} catch (Exception e) {
							e.printStackTrace();
							// A compression failure returns early, so the file is not uploaded and
							// the deletion check below is skipped.
							return;
						}
					}
					postPic(new File(ssppic));
				} else {
					Toast.makeText(RecordrDetailPicActiy.this, "请选择图片", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		// A captured photo is recompressed in place at quality 90 and then uploaded.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				try {
					Bitmap bitmap = ImageUtils.getBitmapByPath(picfile);
					File picFiles = new File(AppContext.IMAGE_PATH);
					if (!picFiles.exists()) {
						picFiles.mkdirs();
					}
					net.bither.util.NativeUtil.compressBitmap(bitmap, 90,
							new File(picfile).getAbsolutePath(), true);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				postPic(new File(picfile));
			}
			break;
		default:
			break;
		}
		// 浏览页删除了当前图片
		if (resultCode == 11) {
			picPathList.get(selectPosition).setTag((short) 1);
			if(picPathList.get(selectPosition).getHrphotoid()!=null&&picPathList.get(selectPosition).getHrphotoid()>0){
				this.dossierphotosListSys.add(picPathList
						.get(selectPosition));
				picPathList.remove(selectPosition);
			}else{
				picPathList.remove(selectPosition);	
			}
			piclist.remove(selectPosition);
			bigPiclist.remove(selectPosition);
			mImageUrl = data.getStringExtra("mImageUrl");
			flag = data.getStringExtra("flag");
			for (int i = 0; i < bigPiclist.size(); i++) {
				String b = bigPiclist
						.get(i)
						.substring(
								bigPiclist.get(i).lastIndexOf("/"),
								bigPiclist.get(i).length());
				String c = mImageUrl.substring(
						mImageUrl.lastIndexOf("/"), mImageUrl.length());
			}
			setAllChoose(picPathList, isedit);
			return;
		}

	}

	/**
	 * Removes the first placeholder, then pushes the list and edit flag to the adapter and
	 * refreshes the grid. The break is required because continuing the for-each after a removal
	 * would throw.
	 */
	private void setAllChoose(List<VoHRPhoto> picPaths, boolean isCheckbox) {
		for(VoHRPhoto dp:picPaths) {
			if(dp.getName()!=null&&dp.getName().equals("添加类型")){
				picPaths.remove(dp);	
				break;
			}
		}
		buildrecordadapter.setListDate(picPaths, isCheckbox);
		buildrecordadapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * 图片处理
	 */
	protected void imageBrower(int position, ArrayList<String> urls,
			String flag) {
		// Opens the pager at the tapped index with request code 3, so a deletion returns here as
		// result code 11.
		Intent intent = new Intent(RecordrDetailPicActiy.this,
				ZgzsImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("flag", flag);
		intent.putExtra("type", dossierType);
		intent.putExtra("isedit", isedit);
		intent.putExtra("int", ir);
		startActivityForResult(intent, 3);
	}

}
