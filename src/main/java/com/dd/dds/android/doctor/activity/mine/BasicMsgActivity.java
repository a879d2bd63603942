/*
 * Shows and edits a user's basic profile (account name, name, sex, birthday, ID number, email,
 * phone, invite code and avatar) and saves it through AppContext. A worker thread loads the
 * current detail, and the handler's case 1 fills the views and builds the birthday picker on the
 * main thread. Row clicks open editor screens for a result, and onActivityResult copies each
 * returned value into both a view and the matching field. The avatar goes from camera or gallery
 * to a 256×256 crop, which sets flag. The save button calls onRefresh, which validates, uploads
 * the avatar if flag is set and posts the fields from another worker thread.
 */
package com.dd.dds.android.doctor.activity.mine;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.FindPsActivity;
import com.dd.dds.android.doctor.activity.MainActivity;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.find.SelectPicPopupWindow1;
import com.dd.dds.android.doctor.commons.ImageUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dialog.CustomDialog;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.DtoUser;
import com.dd.dds.android.doctor.dto.VoClientDetail;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.utils.PhotoUtil;
import com.dd.dds.android.doctor.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.sql.Timestamp;
import java.util.Calendar;

public class BasicMsgActivity extends BaseActivity
		implements View.OnClickListener {
	/**
	 * Read from preferences in onCreate, -1 when absent; used only to build the temporary and
	 * final image file names.
	 */
	private long userId;
	private DtoUser user;
	private RelativeLayout rl_back;
	private RelativeLayout rl_accountname, rl_name, rl_sex, rl_birth,rl_idcard,rl_phone,rl_email,rl_yqm;
	private TextView tv_accountname, tv_sexs, tv_birth,tv_name,tv_idcard,tv_phone,tv_email,tv_yqm;
	private ImageView iv_avatar;
	/**
	 * These start as empty strings, so postBasicMsg sends "" for any value that was never loaded
	 * or edited; yqm is set only by an edit result, not by the load.
	 */
	private String name,idcard="",email="",phone="",yqm="";
	private Timestamp birth;
	/**
	 * sexType holds "1" or "2" in the shown code; it is sent to the server and passed to the sex
	 * chooser.
	 */
	private String accountname,time,sexType = "1";
	private int type;
	private Dialog timePickerdialog;
	/**
	 * Set only after a successful crop; onRefresh reads it to decide whether to upload the avatar.
	 */
	private boolean flag = false;
	/**
	 * Today's date, captured once in initViewData; it is the upper bound for a chosen birthday and
	 * the picker's fallback date.
	 */
	private int mYear;  
    private int mMonth;  
    private int mDay; 

    /**
     * The last date picked in the dialog, with a zero-based month; updateDateDisplay formats
     * these.
     */
    private int mYearChoice;  
    private int mMonthChoice;  
    private int mDayChoice; 
    SharedPreferences preferences;
	/**
	 * Must run before the picker can be built with mYear/mMonth/mDay; onCreate calls it before
	 * getClientMsg.
	 */
	public void initViewData() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);//获取当前年份
		mMonth = c.get(Calendar.MONTH);//获取当前月份
		mDay = c.get(Calendar.DAY_OF_MONTH);//获取当日期 
	}

	/**
	 * Accepts the picked date only if it is not after today, comparing year, then month, then day;
	 * the same day as today is allowed, and any later date shows a toast and leaves tv_birth
	 * unchanged.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new  
	DatePickerDialog.OnDateSetListener() {  
		public void onDateSet(DatePicker view, int year, int monthOfYear,  
				int dayOfMonth) {  
			mYearChoice = year;  
			mMonthChoice = monthOfYear;  
			mDayChoice = dayOfMonth;  
			if(mYear > mYearChoice){
				updateDateDisplay();
			}else if(mYear == mYearChoice){
				if((mMonth+1) > (mMonthChoice+1)){
					updateDateDisplay();
				}else if((mMonth+1) == (mMonthChoice+1)){
					if(mDay > mDayChoice || mDay == mDayChoice){
						updateDateDisplay();
					}else{
						Toast.makeText(BasicMsgActivity.this, "选择时间不能大于当前时间", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(BasicMsgActivity.this, "选择时间不能大于当前时间", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(BasicMsgActivity.this, "选择时间不能大于当前时间", Toast.LENGTH_SHORT).show();
			}

		}  
	};   

	/**
	 * Zero-pads month and day, so monthOfYear 2 and dayOfMonth 5 become "-03-05" after the year;
	 * DateUtil.stringToTimestamp later parses this text in onRefresh.
	 */
	private void updateDateDisplay() {
		tv_birth.setText(new StringBuilder().append(mYearChoice).append("-").  
				append((mMonthChoice + 1)<10?("0"+(mMonthChoice + 1)):(mMonthChoice + 1)).append("-").  
				append((mDayChoice < 10) ? "0" + mDayChoice : mDayChoice)); 
	}  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_msg);
		getPageName("BasicMsgActivity");
		setHeaderTitle("基本信息");
		setRightBtnText("保存");
		// -1 when the extra is missing; type 1 hides back and goes to MainActivity after saving,
		// type 0 returns result 12 and locks the invite code.
		type = getIntent().getIntExtra("type",-1);
		AppManager.getAppManager().addActivity(this);
		
		preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		userId = preferences.getLong("userid", -1);
		
		ViewFinder finder = new ViewFinder(this);
		iv_avatar = finder.find(R.id.iv_avatar);
		rl_accountname = finder.find(R.id.rl_accountname);
		rl_name = finder.find(R.id.rl_name);
		rl_sex = finder.find(R.id.rl_sex);
		rl_birth = finder.find(R.id.rl_birth);
		rl_idcard = finder.find(R.id.rl_idcard);
		rl_phone = finder.find(R.id.rl_phone);
		rl_email = finder.find(R.id.rl_email);
		rl_yqm = finder.find(R.id.rl_yqm);
		rl_back = finder.find(R.id.rl_back);
		if(type == 1){
			rl_back.setVisibility(View.INVISIBLE);
		}
		tv_accountname = finder.find(R.id.tv_accountname);
		tv_name=finder.find(R.id.tv_name);
		tv_sexs = finder
				.find(R.id.tv_sexs);
		tv_birth = finder.find(R.id.tv_birth);
		tv_idcard=finder.find(R.id.tv_idcard);
		tv_phone=finder.find(R.id.tv_phone);
		tv_email=finder.find(R.id.tv_email);
		tv_yqm=finder.find(R.id.tv_yqm);
		
		rl_accountname.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		rl_birth.setOnClickListener(this);
		rl_idcard.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		rl_email.setOnClickListener(this);
		rl_yqm.setOnClickListener(this);

		iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menuWindow = new SelectPicPopupWindow1(BasicMsgActivity.this, itemsOnClick);
				menuWindow.showAtLocation((View) findViewById(R.id.iv_avatar), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});

		initViewData();
		getClientMsg();
	}

	private SelectPicPopupWindow1 menuWindow; // 自定义的头像编辑弹出框

	/**
	 * Request codes for the avatar flow; they differ from the 5 and 11 used by the other screens,
	 * so the switch at the end of onActivityResult only sees avatar steps.
	 */
	class IMAGE {
		public static final int GALLERY = 1001; // 相册选图标记
		public static final int CAMERA = 1002; // 手机拍照标记
		public static final int CROP = 1003; // 图片裁切标记
	}

	/**
	 * Created on the main thread, so the worker threads post their results here to touch views;
	 * every message, including errors sent by sendErrorMsg, ends in dismissDialog and
	 * handleErrorMsg.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DtoResult _rs = (DtoResult) msg.obj;
				// Only this code counts as a successful save; any other code shows the
				// save-failure toast and keeps the screen open.
				if(_rs.getCode().equals("010001")){
					if(type == 1){
						UIHelper.ToastMessage(BasicMsgActivity.this, _rs.getResult().toString());
						Intent intent = new Intent(BasicMsgActivity.this,MainActivity.class);
						startActivity(intent);
						finish();
					}else if(type == 0){
						UIHelper.ToastMessage(BasicMsgActivity.this, _rs.getResult().toString());
						Intent intent = new Intent();
						setResult(12, intent);
						finish();						
					}else{
						finish();
					}
				}else{
					UIHelper.ToastMessage(BasicMsgActivity.this, "信息保存失败");
				}
				
				break;
			case 1:
				// Reply from getIntro; the birthday picker is rebuilt here, so it opens on the
				// stored birthday when there is one.
				VoClientDetail _Detail = (VoClientDetail) msg.obj;
				if (_Detail != null) {
					if (_Detail.getAccountname() != "" || _Detail.getAccountname()!= null) {
						tv_accountname.setText(_Detail.getAccountname());
					}
					if (_Detail.getBirthday() != null) {
						time = DateUtil.formatTimeOfDossier(_Detail.getBirthday().getTime());
						tv_birth.setText(time);
						// Relies on the formatted birthday having year at 0–4, month at 5–7 and
						// day at 8–10; the month is reduced by one because DatePickerDialog months
						// are zero-based.
						timePickerdialog = new DatePickerDialog(BasicMsgActivity.this, mDateSetListener,  
								Integer.valueOf(time.substring(0, 4)), Integer.valueOf(time.substring(5, 7))-1, Integer.valueOf(time.substring(8, 10)));
					} else{
						timePickerdialog = new DatePickerDialog(BasicMsgActivity.this, mDateSetListener,  
								mYear, mMonth, mDay);
					}
					if (_Detail.getName() != "" || _Detail.getName()!= null) {
						tv_name.setText(_Detail.getName());
					}else{
						tv_name.setText("");
					}
					// Gender 1 and 0 both keep sexType "1", and any other value maps to "2".
					if(_Detail.getGender() == 1){
						tv_sexs.setText("男");
						sexType = "1";
					}else if(_Detail.getGender() == 0){
						tv_sexs.setText("未知");
						sexType = "1";
					}else{
						tv_sexs.setText("女");
						sexType = "2";
					}
					if (_Detail.getOid() != null && !_Detail.getOid().equals("")) {
						tv_idcard.setText(_Detail.getOid());
						idcard = _Detail.getOid();
					}
					if (_Detail.getEmail() != null && !_Detail.getEmail().equals("")) {
						tv_email.setText(_Detail.getEmail());
						email = _Detail.getEmail();
					}
					// The stored portrait is a path relative to the upload base URL from
					// AppContext.
					if (_Detail.getPortrait() != null) {
						ImageLoader.getInstance().displayImage(AppContext.getInstance().getUploadfilepic()+_Detail.getPortrait(), 
								iv_avatar, ImageLoadOptions.getOptions()); 
					}
					tv_phone.setText(_Detail.getMobile());
					
					if(_Detail.getDpcode()!= null && !_Detail.getDpcode().equals("")){
						tv_yqm.setText(_Detail.getDpcode());
					}else{
						tv_yqm.setText("");
					}
				}
				break;
			// Reply from the avatar upload; the view already shows the cropped bitmap set in
			// onActivityResult.
			case 2:
				DtoResult rs = (DtoResult) msg.obj;
				Integer.valueOf(rs.getCode().toString());
				break;
			}
			dismissDialog();
			handleErrorMsg(msg);
		}
	};

	public String IMAGE_TMP_NAME = "";
	public String IMAGE_NAME = ""; 
	/**
	 * Both file names are regenerated on each popup choice, so the camera output and the crop
	 * output always belong to the latest selection.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			IMAGE_TMP_NAME = "tmpdoctor_" + userId + "_"+ PhotoUtil.file_name()+ ".jpg";
			IMAGE_NAME = "userdoctor_" + userId + "_"+ PhotoUtil.file_name()+ ".jpg";
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_photo: // 打开照相机
				// The camera writes the full photo to the temporary file, and the IMAGE.CAMERA
				// result then crops that file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory()
						+ "/ddsDoctor/image/",
						IMAGE_TMP_NAME)));
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, IMAGE.CAMERA);
				break;
			case R.id.btn_album: // 打开本地相册
				final Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				BasicMsgActivity.this.startActivityForResult(i,
						IMAGE.GALLERY);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Asks for a square crop scaled to 256×256 and written to the IMAGE_NAME file; the result
	 * comes back as IMAGE.CROP.
	 */
	private void cropImage(Uri uri) {
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/ddsDoctor/image/",
				IMAGE_NAME);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(intent, IMAGE.CROP);
	}

	/**
	 * Same path that cropImage writes to; the upload reads the avatar from here.
	 */
	private String getAvatarFilePath() {
		return Environment.getExternalStorageDirectory() + "/ddsDoctor/image/"
				+ IMAGE_NAME;
	}

	/**
	 * Runs getIntro off the main thread; success arrives as what 1, and failure goes through
	 * sendErrorMsg to the same handler.
	 */
	private void getClientMsg() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					VoClientDetail clientDetail = ac.getIntro();
					Message msg = handler.obtainMessage(1);
					msg.obj = clientDetail;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			};
		}.start();
	}
	
	/**
	 * Called for the "保存" header button; the avatar upload, when pending, starts on its own thread
	 * before the checks, and its reply arrives separately as what 2.
	 */
	@Override
	public void onRefresh(View view){
		if(flag){ // 改变头像
			postPatientPortrait();
		}
		accountname = tv_accountname.getText().toString();
		name = tv_name.getText().toString();
		// The name is written to preferences before the checks below, so it is stored even when
		// the save is refused for an empty field.
		preferences.edit().putString("name", name).commit();
		time = tv_birth.getText().toString(); // 最后统一再保存
		// The birthday text is what the load or the picker last put in tv_birth.
		birth = DateUtil.stringToTimestamp(time);
		
		if(accountname.equals("")){
			UIHelper.ToastMessage(BasicMsgActivity.this, "用户名不能为空");
		}else if(name.equals("")){
			UIHelper.ToastMessage(BasicMsgActivity.this, "姓名不能为空");
		}else{
			postBasicMsg();
		}
	}
	
	/**
	 * The worker thread reads fields that onRefresh and onActivityResult set before it starts; the
	 * reply arrives as what 0.
	 */
	private void postBasicMsg(){ // 保存基本信息
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult rs = ac.postBasicMsg(idcard, email,  accountname,  name,  sexType,  birth,  yqm);
					Message msg = handler.obtainMessage(0);
					msg.obj = rs;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			};
		}.start();
	}

	/**
	 * Uploads the cropped file at getAvatarFilePath.
	 */
	private void postPatientPortrait() { // 修改头像
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult rs = ac.postPatientPortrait(new File(
							getAvatarFilePath()));
					Message msg = handler.obtainMessage(2);
					msg.obj = rs;
					msg.sendToTarget();

				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			};
		}.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_accountname: // 用户名
			// The editors share request code 11 and are told apart by the "type" extra; their
			// replies are recognised by result code in onActivityResult.
			Intent intentNick = new Intent(this,EditNameActivity.class);
			intentNick.putExtra("type", 4);
			intentNick.putExtra("namevalue", tv_accountname.getText().toString());
			startActivityForResult(intentNick, 11);
			break;
		case R.id.rl_name: // 姓名
			Intent intent1 = new Intent(this,EditNameActivity.class);
			intent1.putExtra("type", 0);
			intent1.putExtra("namevalue", tv_name.getText().toString());
			startActivityForResult(intent1, 11);
			break;
		case R.id.rl_sex: // 性别
			Intent intentsex = new Intent(this, ChoiseSexActiy.class);
			intentsex.putExtra("sexType",sexType);
			startActivityForResult(intentsex, 11);
			break;
		case R.id.rl_birth: // 生日
			// timePickerdialog is normally created when handler case 1 gets a non-null detail;
			// until then it defaults to the date captured in initViewData.
			if (timePickerdialog == null) {
				timePickerdialog = new DatePickerDialog(BasicMsgActivity.this, mDateSetListener,
						mYear, mMonth, mDay);
			}
			timePickerdialog.show();
			break;
		case R.id.rl_idcard: // 身份证
			Intent intentidcard = new Intent(this,EditNameActivity.class);
			intentidcard.putExtra("type", 6);
			intentidcard.putExtra("namevalue", tv_idcard.getText().toString());
			startActivityForResult(intentidcard, 11);
			break;
		case R.id.rl_phone: // 编辑手机
			// Asks for confirmation first; only the positive button opens FindPsActivity with
			// request code 5.
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setMessage("确定要更改您的手机号吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();										
								Intent intent = new Intent(BasicMsgActivity.this,FindPsActivity.class).putExtra("bindphone", 1);
								startActivityForResult(intent, 5);
							}
						});

				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			break;
		case R.id.rl_email: // 编辑邮箱
			Intent intentemail = new Intent(this, EditNameActivity.class);
			intentemail.putExtra("type", 7);
			intentemail.putExtra("namevalue", tv_email.getText().toString());
			startActivityForResult(intentemail, 11);
			break;
		case R.id.rl_yqm: // 邀请码
			// When type is 0 the invite code cannot be opened for editing.
			if(type != 0){
				Intent intentyqm = new Intent(this, EditNameActivity.class);
				intentyqm.putExtra("type", 8);
				intentyqm.putExtra("namevalue", tv_yqm.getText().toString());
				startActivityForResult(intentyqm, 11);
			}else{
				UIHelper.ToastMessage(this, "不可编辑邀请码！");
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After request 5 the phone is re-read from preferences whatever the result code, falling
		// back to "".
		if(requestCode == 5){
			phone = preferences.getString("userphone", "");
			tv_phone.setText(phone);
		}
		// These result codes are matched regardless of request code; a missing extra is shown as
		// "" in the view, while the field receives the extra as returned.
		if(resultCode == 15){ // 用户名
			tv_accountname.setText(data.getStringExtra("accountname") == null ?"":data.getStringExtra("accountname"));
			accountname = data.getStringExtra("accountname");
		}else if(resultCode == 16){ // 姓名
			tv_name.setText(data.getStringExtra("name") == null ?"":data.getStringExtra("name"));
			name = data.getStringExtra("name");
		}else if(resultCode == 18){
			sexType = data.getStringExtra("sexType");
			// Any sexType other than "1" is shown as female.
			if(sexType.equals("1")){
				tv_sexs.setText("男");
			}else{
				tv_sexs.setText("女");
			}
		}else if(resultCode == 19){
			tv_idcard.setText(data.getStringExtra("idcard") == null ?"":data.getStringExtra("idcard"));
			idcard = data.getStringExtra("idcard");
		}else if(resultCode == 20){ // 邮箱
			tv_email.setText(data.getStringExtra("email") == null ?"":data.getStringExtra("email"));
			email = data.getStringExtra("email");
		}else if(resultCode == 21){ // 邀请码
			tv_yqm.setText(data.getStringExtra("yqm") == null ?"":data.getStringExtra("yqm"));
			yqm = data.getStringExtra("yqm");
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMAGE.GALLERY:
				// The gallery reply carries the picked image's Uri, which is cropped directly.
				final Uri uri = data.getData();
				cropImage(uri);
				break;
			case IMAGE.CAMERA:
				cropImage(Uri.fromFile(new File(Environment
						.getExternalStorageDirectory() + "/ddsDoctor/image/",
						IMAGE_TMP_NAME)));
				break;
			case IMAGE.CROP:
				// Decodes the cropped file and sets flag, so the next save also uploads this
				// avatar.
				Bitmap bitmap = ImageUtils
						.getBitmapByPath(Environment.getExternalStorageDirectory()
								+ "/ddsDoctor/image/"
								+ IMAGE_NAME);
				iv_avatar.setImageBitmap(bitmap);
				flag = true;
				break;
			default:
				// do nothing
			}
		}
	}

}
