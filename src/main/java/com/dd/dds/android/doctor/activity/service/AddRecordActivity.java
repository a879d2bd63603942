/*
 * Runs a form that adds a new record or edits an existing one, depending on the integer "type"
 * extra: 1 means edit, anything else means add. The form collects a diagnosis, a date, a jztype
 * choice, a hospital, keshi and doctor, and a set of pictures. Each picture is scaled and saved
 * locally, then uploaded on a worker thread. The server path that comes back is stored in
 * feedBackUrl with its picture type. Save, upload and type-list results all return to the main
 * thread through one Handler, which switches on the message's what value.
 */
package com.dd.dds.android.doctor.activity.service;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.chat.CallBackFlag;
import com.dd.dds.android.doctor.activity.chat.ParkAppBus;
import com.dd.dds.android.doctor.activity.find.DepartmentActivity;
import com.dd.dds.android.doctor.activity.find.DoctorList;
import com.dd.dds.android.doctor.activity.find.FindHosptailActivity;
import com.dd.dds.android.doctor.activity.mine.EditNameActivity;
import com.dd.dds.android.doctor.adapter.HealthFilePicAdapter;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoPhotoPath;
import com.dd.dds.android.doctor.dto.VoDictionary;
import com.dd.dds.android.doctor.dto.VoDossier;
import com.dd.dds.android.doctor.dto.VoDossierphoto;
import com.dd.dds.android.doctor.dto.VoHealthrecord;
import com.dd.dds.android.doctor.entity.PathAndTypeEntity;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.PhotoUtil;
import com.dd.dds.android.doctor.utils.tupianchuli;
import com.dd.dds.android.doctor.view.MySpinner1;
import com.dd.dds.android.doctor.view.ViewFinder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * A single onClick serves every clickable view, and onActivityResult takes back the results of the
 * camera, the gallery and the hospital/keshi/doctor pickers.
 */
public class AddRecordActivity extends BaseActivity implements View.OnClickListener {
	private ImageView btn_index;
	/**
	 * Gets type 4 and is posted on ParkAppBus after a successful save.
	 */
	CallBackFlag backFlag = new CallBackFlag();
	private TextView ll_title;

	/**
	 * Stays null until a doctor is picked from a list; changing the hospital or keshi resets it to
	 * -1.
	 */
	private Long doctorId;
	
	private Long healthrecordId;
	
	/**
	 * The text fields start empty, and the save button refuses to submit while any of hosname,
	 * keshiname, doctorname, diagnose or time is still empty.
	 */
	private String diagnose = "";
	private String time = "";
	private String hosname = "";
	private String keshiname = "";
	private String doctorname = "";
	private TextView btn_refresh;
	
	/**
	 * Local file paths shown in the grid; the same list instance is handed to the adapter in
	 * intViews and again in setAllChoose.
	 */
	private ArrayList<String> piclist = new ArrayList<String>();
	/**
	 * Turned on and off by a long press; while it is on, tapping a picture deletes it.
	 */
	private boolean isallchoose = false; // 是否是选择状态
	private HealthFilePicAdapter filePicAdapter;
	private GridView gridView;
	/**
	 * Set from AppContext.IMAGE_PATH in onCreate; only pictures whose path starts with it are
	 * deleted from disk when removed from the grid.
	 */
	private String File_Cur;
	/**
	 * Stays -1 unless edit mode reads it from the healthrecord extra; it is sent only by
	 * updateHealthRecord.
	 */
	private Long hrid = -1L;
	/**
	 * -1 means no hospital was picked from a list, which makes the keshi click open manual entry
	 * instead of the keshi list.
	 */
	private Long hospitalId = -1L;
	private Long keshiId = -1L;
	private EditText et_diagnose;
	private TextView tv_jztime;
	private TextView tv_jztype;
	private Timestamp jzsj;
	/**
	 * Defaults to 0; only 0 and 1 pass validation, and both the edit-mode load and the jztype
	 * dialog set one of these two values.
	 */
	private short jztype;
	private TextView tv_jzhospital;
	private TextView tv_jzkeshi;
	private TextView tv_jzdoctor;
	/**
	 * Path the camera is asked to write to; it is set before the camera starts and read back in
	 * onActivityResult case 1.
	 */
	private String picfile = "";
	/**
	 * Uploaded server paths paired with their picture type, filled by handler case 1. Entries are
	 * removed when their picture is deleted from the grid, and the list is sent with the record.
	 */
	private List<PathAndTypeEntity> feedBackUrl = new ArrayList<PathAndTypeEntity>();
	MySpinner1<VoDictionary> mySpinner;
	/**
	 * The spinner's selected position is looked up in this list, so it must hold the same items
	 * that were passed to mySpinner.setData.
	 */
	List<VoDictionary> dictionaries = new ArrayList<VoDictionary>();
	/**
	 * Passed as the second argument of every ac.postPic call.
	 */
	private short types = 2;
	/**
	 * Type chosen most recently in the picture-type spinner.
	 */
	public static long picTypeId;
	/**
	 * Read from the "patientionId" extra; when that is missing (-1), it falls back to the static
	 * patientId.
	 */
	private long patientionId;

	public static long patientId;
	private VoDossier dossier;
	private VoHealthrecord healthrecord;
	private String localpicurl;
	
	/**
	 * Read with a default of -1, so a missing extra means add mode.
	 */
	private int type;//修改病历还是添加
	
	// 初始化年月日
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * Date the user last picked; it is shown only when it is not later than today.
	 */
	private int mYearChoice;
	private int mMonthChoice;
	private int mDayChoice;
	
	/**
	 * Writes to tv_jztime, so it must run after intViews has found that view.
	 */
	public void initViewData() {
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplayInit();
	}
	
	 /**
	  * Compares year, then month, then day against today. An earlier year is accepted whatever its
	  * month, while a later year or month is rejected. Within the current month, if today is day
	  * 10, picking day 10 or earlier is shown and day 11 brings up the toast.
	  */
	 private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		 public void onDateSet(DatePicker view, int year,
		   int monthOfYear, int dayOfMonth) {
		  mYearChoice = year;
		  mMonthChoice = monthOfYear;
		  mDayChoice = dayOfMonth;
		  if (mYear > mYearChoice) {
			  updateDateDisplay();
		  }else if(mYear == mYearChoice){
		   // Adding 1 to both sides gives the same result as comparing the 0-based months
		   // directly.
		   if (mMonth + 1 > mMonthChoice + 1) {
		    updateDateDisplay();
		   } else if (mMonth + 1 == mMonthChoice + 1) {
		    if (mDay > mDayChoice) {
		    	updateDateDisplay();
		    } else if (mDay == mDayChoice) {
		     updateDateDisplay();
		    } else {
		     Toast.makeText(AddRecordActivity.this, "选择时间不能大于当前时间", Toast.LENGTH_SHORT).show();
		    }  
		   } else {
		    	Toast.makeText(AddRecordActivity.this, "选择时间不能大于当前时间", Toast.LENGTH_SHORT).show();
		   }
		  } else {
			   Toast.makeText(AddRecordActivity.this, "选择时间不能大于当前时间", Toast.LENGTH_SHORT).show();
		  } 
		 };
		}; 

	/**
	 * Formats the chosen date as year-month-day with zero padding; month index 2 and day 5 give
	 * "-03-05".
	 */
	private void updateDateDisplay() {
		tv_jztime.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(mYearChoice).append("-")
				.append((mMonthChoice + 1) < 10 ? "0" + (mMonthChoice + 1) : (mMonthChoice + 1))
				.append("-").append((mDayChoice < 10) ? "0" + mDayChoice : mDayChoice));
	}
	/**
	 * Same format as updateDateDisplay, but built from today's date.
	 */
	private void updateDateDisplayInit() {
		tv_jztime.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}
	
	/**
	 * Order matters here. piclist is filled before intViews so the adapter starts with those
	 * paths. initViewData runs after the views exist, and initView runs last so edit mode replaces
	 * the default date.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_record);
		this.getPageName("AddRecordActivity");
		AppManager.getAppManager().addActivity(this);
		type = getIntent().getIntExtra("type", -1);
		File_Cur = AppContext.IMAGE_PATH;
		mySpinner = new MySpinner1<VoDictionary>(AddRecordActivity.this);

		patientionId = getIntent().getLongExtra("patientionId", -1);
		if (patientionId == -1) {
			patientionId = AddRecordActivity.patientId;
		}
		
		dossier = (VoDossier) getIntent().getSerializableExtra("dossier");
		if (dossier !=null) {
			List<VoDossierphoto> imgUrl = dossier.getImg();
			if (imgUrl.size() >0) {
				for (VoDossierphoto url : imgUrl) {
					// Keeps the leading slash: a path ending "/dir/a.jpg" yields "/a.jpg", which
					// is then appended to File_Cur.
					String path=url.getPath().substring(url.getPath().lastIndexOf("/"), url.getPath().length());
					File file= new File(File_Cur + path);
					if (!file.exists()) {
						System.out.println(1111);
						// Pictures that already exist are listed right away, while missing ones
						// are downloaded and added later in downLoadPic's success callback, so the
						// grid order can differ from the dossier order.
						downLoadPic(AppContext.getInstance().getUploadfilepic() + url.getPath(), path);
					}else {
						piclist.add(file.toString());
					}
				}
			}
		}
		localpicurl = getIntent().getStringExtra("localpicurl");
		if (localpicurl !=null && localpicurl.startsWith("file://")) {
			localpicurl = localpicurl.substring(7, localpicurl.length());
			piclist.add(localpicurl);
		}else {
			if (localpicurl !=null) {
				piclist.add(localpicurl);
			}
		}
		
		
		intViews();
		initViewData();//初始化就诊时间
		if (type==1) {
			initView();
		}
	}

	/**
	 * Fills the form from the healthrecord extra. hospitalId and keshiId stay -1 and doctorId
	 * stays null, so later keshi and doctor taps open manual entry.
	 */
	private void initView() {
		ll_title.setText("修改档案");
		healthrecord = (VoHealthrecord) getIntent().getSerializableExtra("healthrecord");
		hrid = healthrecord.getHrid();
	    if (healthrecord!=null) {
	    	diagnose = healthrecord.getDiagnosis();
			et_diagnose.setText(diagnose);
			et_diagnose.setFocusable(true);
			et_diagnose.setFocusableInTouchMode(true);
			
			// Replaces the default today date that initViewData wrote moments earlier.
			time =DateUtil.formatTimeOfDossier(healthrecord.getMedicaldate().getTime());
			tv_jztime.setText(time);
			// A medicaltype of 1 sets jztype to 1; any other value leaves jztype at its default of
			// 0.
			if (healthrecord.getMedicaltype().shortValue()==1) {
				jztype = 1;
				tv_jztype.setText("复诊");
			}else {
				tv_jztype.setText("初诊");
			}
			hosname = healthrecord.getHospital();
			tv_jzhospital.setText(hosname);
			
			keshiname =healthrecord.getDepartment();
			tv_jzkeshi.setText(keshiname);
			
			doctorname = healthrecord.getDoctorname();
			tv_jzdoctor.setText(doctorname);
			
			healthrecord.getImageurls();
		}
		
	}

	/**
	 * Finds the views, wires every click target to this activity, and binds piclist to the grid
	 * adapter in non-selection mode.
	 */
	private void intViews() {
		ViewFinder finder = new ViewFinder(this);
		btn_index = finder.find(R.id.btn_index);
		btn_index.setOnClickListener(this);
		btn_refresh = finder.find(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		ll_title = finder.find(R.id.ll_title);
		
		et_diagnose = finder.find(R.id.et_diagnose);
		tv_jztime = finder.find(R.id.tv_jztime);
		tv_jztime.setOnClickListener(this);
		tv_jztype = finder.find(R.id.tv_jztype);
		tv_jztype.setOnClickListener(this);
		tv_jzhospital = finder.find(R.id.tv_jzhospital);
		tv_jzhospital.setOnClickListener(this);
		tv_jzkeshi = finder.find(R.id.tv_jzkeshi);
		tv_jzkeshi.setOnClickListener(this);
		tv_jzdoctor = finder.find(R.id.tv_jzdoctor);
		tv_jzdoctor.setOnClickListener(this);
		
		gridView = finder.find(R.id.gridviews);
		filePicAdapter = new HealthFilePicAdapter(this);
		filePicAdapter.setmImageIds(piclist);
		filePicAdapter.createImgView(false);
		gridView.setAdapter(filePicAdapter);
		
		// A long press on any item except the one whose view id is 65656 switches selection mode;
		// for that item, returning false leaves the press unconsumed.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
 					int position, long id) {
				boolean b = true;
				if (view.getId() != 65656) {
					if (isallchoose) {
						setAllChoose(false);
						isallchoose = false;
					} else {
						setAllChoose(true);
						isallchoose = true;
					}
				} else {
					b = false;
				}
				return b;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View views,final int position,
					long id) {
				// The item with view id 65656 starts adding a picture, and every other item does
				// something only in selection mode. A cached type list is shown at once; otherwise
				// getDossierPicType fetches it and handler case 2 shows the spinner.
				if (views.getId() == 65656) {
					if (AppContext.getInstance().getDictionList().size() > 0) {
						dictionaries = AppContext.getInstance().getDictionList();
						mySpinner.setData(dictionaries);
						mySpinner.setTitle("图片类型");
						mySpinner.show();
					} else {
						getDossierPicType();
					}
					// The listener is attached right away, even when the spinner will only be
					// shown later by handler case 2.
					mySpinner
							.setOnItemSelected(new MySpinner1.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									VoDictionary item = dictionaries
											.get(position);
									long ids = item.getDictionaryid();
									// The chosen type is kept in a static field and read when the
									// upload starts. Each uploaded URL is tagged with the type
									// that was current when its upload started.
									picTypeId = ids;
									AlertDialog.Builder builder = new AlertDialog.Builder(
											AddRecordActivity.this);
									builder.setItems(
											R.array.user_info_img_selector,
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int item) {
													// Item 0 starts the camera with request code 1,
													// writing to picfile under File_Cur; item 1 hands
													// off to PhotoUtil.selectPhoto.
													if (item == 0) {
														// 直接打开摄像头对照片进行压缩
														try {
															String filename = PhotoUtil
																	.file_name()
																	+ ".jpg";
															picfile = File_Cur
																	+ File.separator
																	+ filename;

															Intent intents = new Intent(
																	"android.media.action.IMAGE_CAPTURE");
															File f = new File(
																	File_Cur,
																	filename);
															Uri u = Uri
																	.fromFile(f);
															intents.putExtra(
																	"orientation",
																	0);// 手动设置拍照的方向
															intents.putExtra(
																	MediaStore.EXTRA_OUTPUT,
																	u);
															startActivityForResult(
																	intents, 1);
														} catch (Exception e) {
															e.printStackTrace();
															Toast.makeText(
																	AddRecordActivity.this,
																	"请检查SD卡", 1)
																	.show();
														}
													} else if (item == 1) {
														PhotoUtil
																.selectPhoto(AddRecordActivity.this);
													}
												}
											});
									AlertDialog alert = builder.create();
									alert.setCanceledOnTouchOutside(true);
									alert.show();
								}
							});
				}else {
					// In selection mode a tap deletes that picture. Removing the last one also
					// ends selection mode before the grid is redrawn.
					if (isallchoose) {
						if (piclist.size() == 1) {
							isallchoose = false;
						}
						String delfile = piclist.get(position);
						// Upload entries are matched by file name only, the text after the last
						// slash: local ".../123.jpg" matches server ".../123.jpg".
						for (int i = 0; i < feedBackUrl.size(); i++) {
							String pathName = delfile.substring(
									delfile.lastIndexOf("/") + 1,
									delfile.length());
							String path = feedBackUrl.get(i).getPath()
									.substring(
											feedBackUrl.get(i).getPath()
													.lastIndexOf("/") + 1,
											feedBackUrl.get(i).getPath()
													.length());
							if (pathName.equals(path)) {
								feedBackUrl.remove(i);
							}
						}
						piclist.remove(position);
						// Gallery originals live outside File_Cur and are kept on disk; only
						// copies this screen created under File_Cur are deleted.
						if (delfile.startsWith(File_Cur)) {
							deleteFiles(delfile);
						}
						setAllChoose(isallchoose);
					}
				}
			}
		});
	}

	/**
	 * Request code 0 handles a gallery pick, 1 the camera, and 3 the hospital/keshi/doctor
	 * pickers, where the resultCode tells which one answered.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					// The query result is read without a null check on the cursor.
					Cursor cursor = getContentResolver().query(uri, null, null,
							null, null);
					// The file path and the size in bytes are read from the named data and size
					// columns of the content provider.
					cursor.moveToFirst();
					@SuppressWarnings("unused")
					String document_id = cursor.getString(0);
					String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); // 获取图片路径
					String imgSize = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
					@SuppressWarnings("unused")
					String id = cursor.getString(3);

					String ssppic = "";
					cursor.close();
					try {
						// The limit is 200 * 1024 = 204800 bytes. A 300000-byte picture is scaled,
						// rotated and written as a new JPEG at quality 80 under IMAGE_PATH. A
						// 150000-byte picture is uploaded from its original path. A missing or
						// non-numeric size throws inside the try and ends in the failure toast.
						if (Integer.valueOf(imgSize) > 200 * 1024) {
							ssppic = AppContext.IMAGE_PATH + File.separator
									+ PhotoUtil.file_name() + ".jpg";
							Bitmap bitmap = tupianchuli.scalePicture2(imgPath,
									960, 720);
							bitmap = tupianchuli.rotateBitmapByDegree(bitmap,
									tupianchuli.readPictureDegree(imgPath));

							bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);

							File picFile = new File(AppContext.IMAGE_PATH);
							if (!picFile.exists()) {
								picFile.mkdirs();
							}
							File myCaptureFile = new File(ssppic);
							BufferedOutputStream bos = new BufferedOutputStream(
									new FileOutputStream(myCaptureFile));
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
									bos);
							bos.flush();
							bos.close();
							if (bitmap != null) {
								bitmap.recycle();
							}

						} else {
							ssppic = imgPath;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
						break;
					}
					// The picture is listed and uploaded only if reading and scaling succeeded above.
					piclist.add(ssppic);
					setAllChoose(false);
					postPic(ssppic);
				} else {
					Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// The camera's own file at picfile is overwritten in place with the scaled, rotated JPEG
		// at quality 80.
		case 1:
			if (resultCode == RESULT_OK) {
				try {
					Bitmap bitmap = tupianchuli.scalePicture2(picfile, 960, 720);
					bitmap = tupianchuli.rotateBitmapByDegree(bitmap,
							tupianchuli.readPictureDegree(picfile));
					File myCaptureFile = new File(picfile);
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
					if (bitmap != null) {
						bitmap.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
					break;
				}
				piclist.add(picfile);
				setAllChoose(false);
				postPic(picfile);
			}
			break;
		case 2:
			// 选择医院，科室，医生
			if (resultCode == 10) {
				hospitalId = data.getLongExtra("hospitalid", -1);
				hosname = data.getStringExtra("hospitalname");
				tv_jzhospital.setText(hosname);
				tv_jzdoctor.setText("");
				doctorId = -1L;
				doctorname = "";
				tv_jzkeshi.setText("");
				keshiId = -1L;
				keshiname = "";
			}
			break;
		// Every picker is started with request code 3, and the resultCode tells them apart: 10
		// means keshi, 11 means doctor, 12 means hospital. A hospital result clears keshi and
		// doctor, and a keshi result clears the doctor id and label.
		case 3:
			if (resultCode == 10) {
				keshiId = data.getLongExtra("ksId", -1);
				keshiname = data.getStringExtra("keshiname");
				tv_jzkeshi.setText(keshiname);
				tv_jzdoctor.setText("");
				doctorId = -1L;
			}else if (resultCode == 11) {
				doctorId = data.getLongExtra("doctorId", -1);
				doctorname = data.getStringExtra("doctorname");
				tv_jzdoctor.setText(doctorname);
			}else if(resultCode == 12){
				hospitalId = data.getLongExtra("hospId", -1);
				hosname = data.getStringExtra("hospitalname");
				tv_jzhospital.setText(hosname);
				tv_jzdoctor.setText("");
				doctorId = -1L;
				doctorname = "";
				tv_jzkeshi.setText("");
				keshiId = -1L;
				keshiname = "";
			}
			break;
		case 4:
			// 选择科室
			if (resultCode == 10) {
				keshiId = data.getLongExtra("keshiId", -1);
				keshiname = data.getStringExtra("keshiName");
				tv_jzkeshi.setText(keshiname);
				tv_jzdoctor.setText("");
				doctorId = -1L;
			}
			break;
		case 5:
			// 选择医生
			if (resultCode == 10) {
				doctorId = data.getLongExtra("doctorId", -1);
				doctorname = data.getStringExtra("doctorname");
				tv_jzdoctor.setText(doctorname);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Uploads on a new thread. On success it sends message 1 carrying the server path and the
	 * picture type captured before the thread started; an AppException goes through sendErrorMsg
	 * instead.
	 */
	private void postPic(final String filePath) {
		final long typeId = picTypeId;
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				DtoResult dtoResult;
				try {
					VoPhotoPath photo = ac.postPic(new File(filePath), types);
					dtoResult = new DtoResult();
					// The code is set locally, so handler case 1 accepts every upload that did not
					// throw.
					dtoResult.setCode("000000");
					dtoResult.setResult(photo.getPath());
					Message msg = handler.obtainMessage(1);
					msg.obj = dtoResult;
					msg.getData().putLong("picTypeId", typeId);
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * 得到档案图片的所有类型
	 */
	private void getDossierPicType() {
		// Shows the progress dialog, which the handler dismisses. The list arrives as message 2,
		// where it is cached in AppContext so later taps skip this fetch.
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
	/**
	 * Downloads to File_Cur plus the given path, then appends the file to piclist and refreshes
	 * the grid; no failure callback is overridden here.
	 */
	private void downLoadPic(String url,String path) {
		FinalHttp fh = new FinalHttp();
		fh.download(url, File_Cur + File.separator+path, new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(File file) {
				System.out.println(222);
				piclist.add(file.toString());
				filePicAdapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Directories and missing files are left alone; only an existing regular path is deleted.
	 */
	private void deleteFiles(String filepath) {
		File flFile = new File(filepath);
		if (flFile.isDirectory()) {

		} else {
			if (flFile.exists()) {
				flFile.delete();
			}
		}
	}
	
	/**
	 * The parameter shadows the field. It re-sends piclist to the adapter and redraws it in the
	 * requested mode without changing the field.
	 */
	private void setAllChoose(boolean isallchoose) {
		filePicAdapter.setmImageIds(piclist);
		filePicAdapter.createImgView(isallchoose);
		filePicAdapter.notifyDataSetChanged();
	}
	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_index:
			this.finish();
			break;
		case R.id.btn_refresh:
			// time is rebuilt from the displayed date through DateUtil.stringToString, so both
			// manual picks and edit-mode values go through that conversion before being checked.
			time = DateUtil.stringToString(tv_jztime.getText().toString());
			diagnose= et_diagnose.getText().toString().trim();
			if (jztype != 0 && jztype != 1) {
				Toast.makeText(this, "请选择填写完整信息", Toast.LENGTH_LONG).show();
			} else if (hosname.equals("") || keshiname.equals("")
					|| doctorname.equals("") || diagnose.equals("")
					|| time.equals("")) {
				Toast.makeText(this, "请选择填写完整信息", Toast.LENGTH_LONG).show();
			} else {
				// Only pictures whose upload message has already reached the handler are in
				// feedBackUrl when the record is sent.
				if (type==1) {
					//修改病案报告
					updateHealthRecord();
				}else {
					//添加病案报告
					addHealthRecord();
				}
			}
			break;
		case R.id.tv_jztime:
			// Opens at today's date every time, because accepted picks change only the m*Choice
			// fields.
			Dialog dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			dialog.show();
			break;
		case R.id.tv_jztype:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(R.array.jzType,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Dialog row 0 stores jztype 0 and row 1 stores jztype 1, matching the
							// values that validation accepts.
							if (which == 0) {
								jztype = 0;
								tv_jztype.setText("初诊");
							}
							if (which == 1) {
								jztype = 1;
								tv_jztype.setText("复诊");
							}
						}
					});
			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
			break;
		case R.id.tv_jzhospital:
			AlertDialog.Builder buildershos = new AlertDialog.Builder(this);
			buildershos.setItems(R.array.shoudong,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Row 0 opens manual entry (EditNameActivity, type 3) prefilled with
							// the current label; row 1 opens the hospital list. Both use request
							// code 3.
							if (which == 0) {
								// 手动编辑医院
								Intent intenthos = new Intent(
										AddRecordActivity.this,
										EditNameActivity.class).putExtra(
										"type", 3);
								intenthos.putExtra("namevalue",
										tv_jzhospital.getText().toString());
								startActivityForResult(
										intenthos,
										3);
							}
							if (which == 1) {
								// 选择医院
								Intent intenthos = new Intent(
										AddRecordActivity.this,
										FindHosptailActivity.class).putExtra(
										"type", 1);
								startActivityForResult(intenthos,
										3);
							}
						}
					});
			AlertDialog alerthos = buildershos.create();
			alerthos.setCanceledOnTouchOutside(true);
			alerthos.show();
			break;
		case R.id.tv_jzkeshi:
			// Without a hospital chosen from the list, keshi is typed by hand; otherwise the keshi
			// list is filtered by hospitalId.
			if (hospitalId == -1) {
				// 输入科室
				Intent intentks = new Intent(
						AddRecordActivity.this,
						EditNameActivity.class).putExtra("type", 1);
				intentks.putExtra("namevalue",
						tv_jzkeshi.getText().toString());
				startActivityForResult(intentks, 3);
			} else {
				// 选择科室
				Intent intentks = new Intent(
						AddRecordActivity.this,
						DepartmentActivity.class).putExtra(
						"hospitalid", hospitalId).putExtra(
						"type", 1);
				startActivityForResult(intentks, 3);
			}
			break;
		case R.id.tv_jzdoctor:
			// Same rule one level down: the doctor list needs a keshiId from the list, otherwise
			// the doctor's name is typed by hand.
			if (keshiId == -1) {
				// 输入医生
				Intent intentdoc = new Intent(
						AddRecordActivity.this,
						EditNameActivity.class).putExtra("type", 2);
				intentdoc.putExtra("namevalue",
						tv_jzdoctor.getText().toString());
				startActivityForResult(intentdoc, 3);
			} else {
				// 选择医生
				Intent intentdoc = new Intent(
						AddRecordActivity.this,
						DoctorList.class).putExtra("departid",
						keshiId).putExtra("type", 1);
				startActivityForResult(intentdoc, 3);
			}
			break;
		}
	}
	/**
	 * 修改诊疗档案报告
	 */
	private void updateHealthRecord() {
		// Sends hrid together with the form fields and feedBackUrl on a worker thread, and reports
		// back as message 0.
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dtoResult = ac.updateHealFile(hrid,diagnose, hospitalId, hosname, keshiId, keshiname, doctorId, doctorname, time, jztype, feedBackUrl);
					Message msg = handler.obtainMessage(0);
					msg.obj = dtoResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * 添加诊疗档案报告
	 */
	private void addHealthRecord() {
		// Same as updateHealthRecord but without hrid, so the server creates a new record.
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dtoResult = ac.addHealFile(diagnose, hospitalId, hosname, keshiId, keshiname, doctorId, doctorname, time, jztype, feedBackUrl);
					Message msg = handler.obtainMessage(0);
					msg.obj = dtoResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}
	/**
	 * Created on the main thread with the activity, so every case below may touch views. After any
	 * message it dismisses the dialog and passes the message to handleErrorMsg.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DtoResult dr = (DtoResult) msg.obj;
				// Only this exact code counts as a successful save. On success the screen posts
				// backFlag, returns result code 12 and closes; any other code shows the failure
				// toast and keeps the form open.
				if (dr.getCode().equals("010016")) {
					UIHelper.ToastMessage(AddRecordActivity.this, "保存成功");
					backFlag.setType(4);
					ParkAppBus.main.post(backFlag);
					setResult(12);
					finish();
				} else {
					UIHelper.ToastMessage(AddRecordActivity.this, "保存失败");
				}
				break;
			case 1:
				// 解析上传图片返回的地址
				DtoResult drt = (DtoResult) msg.obj;
				// The stored type comes from the message bundle, not from picTypeId, so a newer
				// spinner choice does not relabel an upload already in flight.
				if (drt.getCode().equals("000000")) {
					String url = drt.getResult().toString();
					PathAndTypeEntity andTypeEntity = new PathAndTypeEntity(
							msg.getData().getLong("picTypeId"), url, -1L);
					feedBackUrl.add(andTypeEntity);
				}
				break;
			case 2:
				// 解析檔案圖片類型數據
				List<VoDictionary> dictList = (List<VoDictionary>) msg.obj;
				// An empty list leaves the old types in place and never shows the spinner.
				if (dictList.size() > 0) {
					dictionaries.clear();
					dictionaries.addAll(dictList);
					AppContext.getInstance().setDictionList(dictList);
					mySpinner.setData(dictionaries);
					mySpinner.setTitle("添加档案");
					mySpinner.show();
				}
				break;
			default:
				break;
			}
			dismissDialog();
			handleErrorMsg(msg);
		}
	};

}
