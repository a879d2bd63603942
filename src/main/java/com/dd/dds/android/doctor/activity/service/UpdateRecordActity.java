/*
 * Edits an existing health record. The screen is filled from the VoHealthrecordDetail passed in
 * the intent. The user can change the diagnosis, visit date, visit type, hospital, department and
 * doctor, and can add or remove photos. Photos are shown from local files, and any that are
 * missing locally are downloaded first. A new photo goes through a type picker, then the camera or
 * the gallery, then scaling and compression, then an upload on a worker thread. Every worker
 * thread reports to the handlers Handler with what-codes 0 to 3. Saving sends all fields plus the
 * photo list to the server. On success the screen posts a bus event, sets result code 12 and
 * finishes.
 */
package com.dd.dds.android.doctor.activity.service;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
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
import com.dd.dds.android.doctor.dto.VoHRPhoto;
import com.dd.dds.android.doctor.dto.VoHealthrecord;
import com.dd.dds.android.doctor.dto.VoHealthrecordDetail;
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
 * Holds two photo lists that must stay in step: piclist has local paths in grid order, and
 * feedBackUrl has the server paths sent on save. The code matches entries between them by the file
 * name after the last "/".
 */
public class UpdateRecordActity extends BaseActivity implements
        View.OnClickListener {


    /**
     * Posted to ParkAppBus with type 4 after a successful save.
     */
    CallBackFlag backFlag = new CallBackFlag();
    private String diagnose = "";// 诊断
    private String time = "";
    /**
     * 0 is a first visit and 1 is a return visit. Any other value blocks saving in onClick.
     */
    private short jztype;// 就诊类型
    private String hosname = "";// 医院
    private String keshiname = "";// 科室
    private String doctorname = "";// 医生
    /**
     * The grid's data. A grid position is used directly as an index into this list, both when
     * deleting and when rebinding the adapter.
     */
    private ArrayList<String> piclist = new ArrayList<String>();// 图像列表
    /**
     * True while the grid is in delete mode. In that mode, tapping a picture removes it.
     */
    private boolean isallchoose = false;// 是否全部选中
    /**
     * Stays -1 when no record detail was passed in. initView replaces it with the record id.
     */
    private Long hrid = -1L;// 档案id
    /**
     * A value of -1 means no hospital was chosen from a list. The department field then falls back
     * to free-text entry.
     */
    private Long hospitalId = -1L;
    /**
     * A value of -1 means no department was chosen from a list. The doctor field then falls back
     * to free-text entry.
     */
    private Long keshiId = -1L;
    private Long doctorId;
    private Long healthrecordId;
    /**
     * File_Cur is the local image folder, set in onCreate. picfile is the full path the camera is
     * told to write to; it is set before the camera starts and read back under request code 1.
     */
    private String File_Cur, picfile = "";
    /**
     * Each entry holds a picture type id, a server path and a photo id. Photos loaded from the
     * record keep their hrphotoid, and new uploads get -1L.
     */
    private List<PathAndTypeEntity> feedBackUrl = new ArrayList<PathAndTypeEntity>();// 档案图片
    MySpinner1<VoDictionary> mySpinner;
    /**
     * The list the type spinner shows. The position the spinner returns indexes into this list.
     */
    List<VoDictionary> dictionaries = new ArrayList<VoDictionary>();
    /**
     * Passed unchanged to every upload in postPic.
     */
    private short type = 2;// 图片类型
    private Timestamp jzsj;// 就诊时间
    private VoHealthrecordDetail dossier;

    private ImageView btn_index;// 返回
    private TextView btn_refresh;// 提交
    private TextView ll_title;
    private EditText et_diagnose;
    private TextView tv_jztime;
    private TextView tv_jztype;
    private TextView tv_jzhospital;
    private TextView tv_jzkeshi;
    private TextView tv_jzdoctor;
    private GridView gridView;
    private HealthFilePicAdapter filePicAdapter;
    /**
     * Today's date, captured once in initViewData. The month is 0-based, as Calendar returns it.
     */
    private int mYear, mMonth, mDay;
    /**
     * The last date accepted from the date dialog, with a 0-based month.
     */
    private int mYearChoice, mMonthChoice, mDayChoice;
    /**
     * Used in onCreate as the fallback when the intent carries no patientionId.
     */
    public static long patientId;// 就诊人id
    private long patientionId;
    /**
     * Set when the user picks a picture type. It is read later, when an upload finishes, so a
     * photo gets the type that is selected at the moment the server answers.
     */
    public static long picTypeId;
    private VoHealthrecord healthrecord;

    public void initViewData() {

        Calendar c = Calendar.getInstance();

        mYear = c.get(Calendar.YEAR); // 获取当前年份

        mMonth = c.get(Calendar.MONTH);// 获取当前月份

        mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码


    }
    /**
     * Accepts the picked date only if it is not after today. It compares the year first, then the
     * month, then the day, and shows a toast otherwise. Example: today is day 10 of month index 4,
     * and the pick is day 11 of the same month and year. The years and months are equal, the day
     * test fails, and the toast appears. The +1 added to both months does not change the
     * comparison.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =

            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,

                                      int monthOfYear, int dayOfMonth) {

                    mYearChoice = year;

                    mMonthChoice = monthOfYear;

                    mDayChoice = dayOfMonth;

                    if (mYear > mYearChoice) {
                        updateDateDisplay();
                    } else if (mYear == mYearChoice) {
                        if ((mMonth + 1) > (mMonthChoice + 1)) {
                            updateDateDisplay();
                        } else if ((mMonth + 1) == (mMonthChoice + 1)) {
                            if (mDay > mDayChoice || mDay == mDayChoice) {
                                updateDateDisplay();
                            } else {
                                Toast.makeText(UpdateRecordActity.this, "选择时间不能大于当前时间",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(UpdateRecordActity.this, "选择时间不能大于当前时间",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(UpdateRecordActity.this, "选择时间不能大于当前时间",
                                Toast.LENGTH_SHORT).show();
                    }
                }

            };
    /**
     * Writes the picked date as year-MM-dd with zero padding. Example: month index 2 and day 5
     * give "-03-05" after the year.
     */
    private void updateDateDisplay() {
        tv_jztime.setText(new StringBuilder().append(mYearChoice)

                .append("-")

                .append((mMonthChoice + 1) < 10 ? "0" + (mMonthChoice + 1)
                        : (mMonthChoice + 1)).append("-")

                .append((mDayChoice < 10) ? "0" + mDayChoice

                        : mDayChoice));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // intViews must run before initView, because initView writes into the views it finds.
        // File_Cur must be set before the photo loop below builds paths from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_record);
        getPageName("UpdateRecordActity");
        AppManager.getAppManager().addActivity(this);
        intViews();
        initViewData();
        File_Cur = AppContext.IMAGE_PATH;
        mySpinner = new MySpinner1<VoDictionary>(UpdateRecordActity.this);
        // -1 is the default when the extra is missing. In that case the static patientId is used.
        patientionId = getIntent().getLongExtra("patientionId", -1);
        if (patientionId == -1) {
            patientionId = patientId;
        }
        dossier = (VoHealthrecordDetail) getIntent().getSerializableExtra("healthrecordDetail");
        // Without a record detail, all fields keep their defaults and the grid starts empty.
        if (dossier != null) {
            initView();
            List<VoHRPhoto> imgUrl = dossier.getHrphotos();//加入到图像列表展示
            if (imgUrl.size() > 0) {
                for (VoHRPhoto url : imgUrl) {
                    PathAndTypeEntity andTypeEntity = new PathAndTypeEntity(url.getDictionaryid(),
                            url.getPath(), url.getHrphotoid());
                    feedBackUrl.add(andTypeEntity);
                    // lastIndexOf keeps the leading "/", so appending to File_Cur gives a path
                    // inside the image folder. Example: a server path "a/b/c.jpg" gives "/c.jpg".
                    String path = url.getPath().substring(url.getPath().lastIndexOf("/"), url.getPath().length());
                    File file = new File(File_Cur + path);
                    // A file already on disk goes straight into piclist. A missing one is
                    // downloaded, and downLoadPic adds it to piclist when the download finishes.
                    // Because of this, grid order can differ from feedBackUrl order.
                    if (!file.exists()) {
                        System.out.println(1111);
                        downLoadPic(AppContext.getInstance().getUploadfilepic() + url.getPath(), path);
                    } else {
                        piclist.add(file.toString());
                    }
                }
            }

        }
        filePicAdapter = new HealthFilePicAdapter(UpdateRecordActity.this);
        filePicAdapter.setmImageIds(piclist);
        // false builds the grid in normal mode, not delete mode.
        filePicAdapter.createImgView(false);
        gridView.setAdapter(filePicAdapter);
    }
    /**
     * Copies the record into the fields and views. A medical type of 1 maps to a return visit, and
     * any other value maps to a first visit (0).
     */
    private void initView() {
        ll_title.setText("修改档案");
        hrid = dossier.getHrid();
        diagnose = dossier.getDiagnosis();//诊断
        et_diagnose.setText(diagnose);
        et_diagnose.setFocusable(true);
        et_diagnose.setFocusableInTouchMode(true);
        // The time string formatted here is later parsed by character position when the date
        // dialog opens.
        time = DateUtil.formatTimeOfDossier(dossier.getMedicaldate().getTime());

        tv_jztime.setText(time);
        if (dossier.getMedicaltype().shortValue() == 1) {
            jztype = 1;
            tv_jztype.setText("复诊");
        } else {
            jztype = 0;
            tv_jztype.setText("初诊");

        }
        hosname = dossier.getHospital();
        tv_jzhospital.setText(hosname);

        keshiname = dossier.getDepartment();
        tv_jzkeshi.setText(keshiname);

        doctorname = dossier.getDoctorname();
        tv_jzdoctor.setText(doctorname);
        hospitalId = dossier.getHospitalid();
        keshiId = dossier.getDepartmentid();
        doctorId = dossier.getDoctorid();
    }

    private void intViews() {

        // Registers this activity as the click listener for back, save and the five visit fields,
        // and wires both grid listeners.
        ViewFinder finder = new ViewFinder(UpdateRecordActity.this);
        btn_index = (ImageView) finder.find(R.id.btn_index);
        btn_index.setOnClickListener(UpdateRecordActity.this);
        btn_refresh = (TextView) finder.find(R.id.btn_refresh);
        btn_refresh.setOnClickListener(UpdateRecordActity.this);
        ll_title = (TextView) finder.find(R.id.ll_title);
        et_diagnose = (EditText) finder.find(R.id.et_diagnose);
        tv_jztime = (TextView) finder.find(R.id.tv_jztime);
        tv_jztime.setOnClickListener(UpdateRecordActity.this);
        tv_jztype = (TextView) finder.find(R.id.tv_jztype);
        tv_jztype.setOnClickListener(UpdateRecordActity.this);
        tv_jzhospital = (TextView) finder.find(R.id.tv_jzhospital);
        tv_jzhospital.setOnClickListener(UpdateRecordActity.this);
        tv_jzkeshi = (TextView) finder.find(R.id.tv_jzkeshi);
        tv_jzkeshi.setOnClickListener(UpdateRecordActity.this);
        tv_jzdoctor = (TextView) finder.find(R.id.tv_jzdoctor);
        tv_jzdoctor.setOnClickListener(UpdateRecordActity.this);
        gridView = (GridView) finder.find(R.id.gridviews);
        // 绑定事件
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // An item with view id 65656 returns false, so a long press on it is not consumed.
                // A long press on any other item toggles delete mode and rebuilds the grid.
                if (view.getId() == 65656) {
                    return false;
                } else {
                    if (isallchoose) {
                        setAllChoose(false);
                        isallchoose = false;
                    } else {
                        setAllChoose(true);
                        isallchoose = true;
                    }
                }

                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View views,
                                    int position, long id) {
                // Tapping the item with view id 65656 opens the picture-type picker. If AppContext
                // already caches a non-empty dictionary list, the picker shows it now. Otherwise
                // the list is fetched, and handler case 2 shows the picker when it arrives.
                if (views.getId() == 65656) {//点击图像时弹出dialog

                    if (AppContext.getInstance().getDictionList().size() > 0) {
                        dictionaries = AppContext.getInstance().getDictionList();
                        mySpinner.setData(dictionaries);
                        mySpinner.setTitle("图片类型");
                        mySpinner.show();
                    }else {
                        getDossierPicType();
                    }


                    // A new listener is set on every tap and replaces the previous one. It records
                    // the chosen type, then offers item 0 (camera) or item 1 (gallery).
                    mySpinner.setOnItemSelected(new MySpinner1.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            long ids = dictionaries.get(position).getDictionaryid();
                            picTypeId = ids;
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    UpdateRecordActity.this);
                            builder.setItems(R.array.user_info_img_selector,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int item) {
                                            if (item == 0) {
                                                try {
                                                    // The camera saves into File_Cur under a name from
                                                    // PhotoUtil. picfile keeps the full path so request
                                                    // code 1 can find the shot afterwards.
                                                    String filename = PhotoUtil.file_name()
                                                            + ".jpg";
                                                    picfile = File_Cur
                                                            + File.separator + filename;

                                                    Intent intents = new Intent(
                                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                                    File f = new File(File_Cur, filename);
                                                    Uri u = Uri.fromFile(f);
                                                    intents.putExtra(
                                                            "orientation", 0);
                                                    intents.putExtra(MediaStore.EXTRA_OUTPUT,
                                                            u);

                                                    startActivityForResult(intents, 1);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(UpdateRecordActity.this,
                                                            "请检查SD卡", Toast.LENGTH_LONG).show();
                                                }
                                            } else if (item == 1) {
                                                // The gallery result is handled under request code 0
                                                // in onActivityResult.
                                                PhotoUtil.selectPhoto(UpdateRecordActity.this);

                                            }

                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.setCanceledOnTouchOutside(true);
                            alert.show();
                        }
                    });
                } else {
                    // Outside delete mode, tapping a picture does nothing. In delete mode the
                    // picture is removed from both lists. Removing the last one also leaves delete
                    // mode.
                    if (isallchoose) {

                        if (piclist.size() == 1) {
                            isallchoose = false;
                        }

                        String delfile = piclist.get(position);

                        // 删除列表里的图片
                        for (int i = 0; i < feedBackUrl.size(); i++) {
                            // Both sides are reduced to the name after the last "/". Example: the
                            // local "/x/y/abc.jpg" and the server "up/abc.jpg" both give "abc.jpg"
                            // and match.
                            String pathName = delfile.substring(delfile.lastIndexOf("/") + 1, delfile.length());
                            String path = feedBackUrl.get(i).getPath().substring(feedBackUrl.get(i).getPath().lastIndexOf("/") + 1, feedBackUrl.get(i).getPath().length());
                            if (pathName.equals(path)) {
                                feedBackUrl.remove(i);
                            }
                        }
                        piclist.remove(position);

                        // Files under File_Cur are deleted on disk. Other files, such as small
                        // gallery pictures used in place, are only removed from the grid.
                        if (delfile.startsWith(File_Cur)) {
                            deleteFiles(delfile);
                        }
                        // Rebinds the grid with the possibly changed mode, so the removed cell
                        // disappears.
                        setAllChoose(isallchoose);
                    }
                }

            }
        });

    }
    // 选照片回传
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is a gallery pick and 1 is a camera shot. Requests 2 to 5 come from the
        // hospital, department and doctor screens, and their result code (10, 11 or 12) says which
        // field came back.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
// 从相册选择图片返回
            case 0:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        ContentResolver cr = this.getContentResolver();
                        // The cursor columns are read by position: column 1 is taken as the file
                        // path and column 2 as the size in bytes.
                        Cursor cursor = cr.query(uri, null,
                                null, null, null);
                        cursor.moveToFirst();
                        cursor.getString(0);
                        String imgPath = cursor.getString(1);
                        String imgSize = cursor.getString(2);
                        cursor.getString(3);

                        String ssppic = "";
                        cursor.close();
                        try {

                            // Pictures over 200 * 1024 = 204800 bytes are scaled to fit 960 by
                            // 720, rotated by the degree readPictureDegree returns, and saved as a
                            // JPEG at quality 80 into a new file in IMAGE_PATH. Example: a size of
                            // "300000" takes this branch. A size of "150000" keeps the original
                            // gallery path.
                            if (Integer.valueOf(imgSize) > 200 * 1024) {
                                ssppic = AppContext.IMAGE_PATH + File.separator
                                        + PhotoUtil.file_name() + ".jpg";
                                Bitmap bitmap = tupianchuli.scalePicture2(
                                        imgPath, 960, 720);
                                bitmap = tupianchuli.rotateBitmapByDegree(
                                        bitmap,
                                        tupianchuli.readPictureDegree(imgPath));
                                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888,
                                        false);
                                File picFile = new File(AppContext.IMAGE_PATH);
                                // Creates the image folder first so that the FileOutputStream can
                                // open the new file.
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
                            Toast.makeText(UpdateRecordActity.this, "添加失败",
                                    Toast.LENGTH_SHORT).show();
                            // Leaves the switch, so a failed copy is neither added to the grid nor
                            // uploaded.
                            break;
                        }
                        // This runs only when the try succeeded.
                        piclist.add(ssppic);
                        setAllChoose(false);
                        // Starts the upload. The server path is added to feedBackUrl only when
                        // handler case 1 receives it.
                        postPic(ssppic);

                    } else {
                        Toast.makeText(UpdateRecordActity.this, "添加失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // 上传拍照
            case 1:
                if (resultCode == RESULT_OK) {

                    try {
                        // The camera file is overwritten in place with its scaled, rotated and
                        // compressed version, using the same 960 by 720 bounds and quality 80.
                        Bitmap bitmap = tupianchuli.scalePicture2(
                                picfile, 960, 720);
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
                        Toast.makeText(UpdateRecordActity.this, "添加失败",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    piclist.add(picfile);
                    setAllChoose(false);
                    postPic(picfile);

                }
                break;
            // Result code 10 sets the hospital. It clears the department and doctor, so an old
            // department cannot stay paired with a new hospital.
            case 2:
                if (resultCode == 10) {
                    hospitalId = data.getLongExtra("hospitalid", -1);
                    keshiname = "";
                    doctorname = "";
                    hosname = data.getStringExtra("hospitalname");
                    tv_jzhospital.setText(hosname);
                    tv_jzdoctor.setText("");
                    doctorId = -1L;
                    tv_jzkeshi.setText("");
                    keshiId = -1L;
                }
                break;
            // Code 10 sets the department and clears the doctor. Code 11 sets the doctor. Code 12
            // sets the hospital and clears both the department and the doctor.
            case 3:
                if (resultCode == 10) {
                    keshiId = data.getLongExtra("ksId", -1);
                    keshiname = data.getStringExtra("keshiname");
                    tv_jzkeshi.setText(keshiname);
                    tv_jzdoctor.setText("");
                    doctorId = -1L;
                } else if (resultCode == 11) {
                    doctorId = data.getLongExtra("doctorId", -1);
                    doctorname = data.getStringExtra("doctorname");
                    tv_jzdoctor.setText(doctorname);

                } else if (resultCode == 12) {
                    hospitalId = data.getLongExtra("hospId", -1);
                    keshiname = "";
                    doctorname = "";
                    hosname = data.getStringExtra("hospitalname");
                    tv_jzhospital.setText(hosname);
                    tv_jzdoctor.setText("");
                    doctorId = -1L;
                    tv_jzkeshi.setText("");
                    keshiId = -1L;
                }
                break;
            // Result code 10 sets the department, read from "keshiId" and "keshiName", and clears
            // the doctor.
            case 4:
                if (resultCode == 10) {
                    keshiId = data.getLongExtra("keshiId", -1);
                    keshiname = data.getStringExtra("keshiName");
                    tv_jzkeshi.setText(keshiname);
                    tv_jzdoctor.setText("");
                    doctorId = -1L;

                }
                break;
            // Result code 10 sets the doctor from the returned id and name.
            case 5:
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
     * Shows the progress dialog, then uploads the file on a worker thread with the fixed picture
     * type. The returned path is wrapped in a DtoResult with code "000000", which is the code
     * handler case 1 checks for. An AppException goes through sendErrorMsg with the same handler.
     */
    private void postPic(final String filePath) {
        showDialog();
        new Thread() {
            public void run() {
                AppContext ac = getAppContext();
                try {
                    VoPhotoPath photo = ac.postPic(new File(filePath),type);
                    DtoResult dtoResult = new DtoResult();
                    dtoResult.setCode("000000");
                    dtoResult.setResult(photo.getPath());
                    Message msg = handlers.obtainMessage(1);
                    msg.obj = dtoResult;
                    msg.sendToTarget();
                } catch (AppException e) {
                    sendErrorMsg(handlers, e);
                }
            }
        }.start();
    }
    /**
     * 获取图片类型
     */
    private void getDossierPicType() {
        showDialog();
        new Thread() {
            public void run() {
                AppContext ac = getAppContext();
                try {
                    List<VoDictionary> list = ac.getDossierPicType();
                    Message message = handlers.obtainMessage(2);
                    message.obj = list;
                    message.sendToTarget();
                } catch (AppException e) {
                    sendErrorMsg(handlers, e);
                }
            }
        }.start();
    }
    /**
     * Created with the no-argument constructor while the activity is built, so it handles messages
     * on the main thread. Every message, whatever its what-code, ends with dismissDialog and
     * handleErrorMsg.
     */
    private final Handler handlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    DtoResult dr = (DtoResult) msg.obj;
                    // "010001" is the success code checked for the save result. Any other code
                    // only shows a failure toast and keeps the screen open.
                    if (dr.getCode().equals("010001")) {
                        UIHelper.ToastMessage(UpdateRecordActity.this, "修改成功");
                        backFlag.setType(4);
                        ParkAppBus.main.post(backFlag);
                        Intent intent = new Intent();
                        // Result code 12 tells the calling screen the record was changed.
                        setResult(12, intent);
                        finish();
                    } else {
                        UIHelper.ToastMessage(UpdateRecordActity.this, "修改失败");
                    }
                    break;
                case 1:
                    DtoResult drt = (DtoResult) msg.obj;
                    if (drt.getCode().equals("000000")) {
                        String url = drt.getResult().toString();
                        // The photo id -1L marks this as a new photo for the save request. Its
                        // type is whatever picTypeId holds when this message is handled.
                        PathAndTypeEntity andTypeEntity = new PathAndTypeEntity(picTypeId, url, -1L);
                        feedBackUrl.add(andTypeEntity);
                    }
                    break;
                case 2:
                    @SuppressWarnings("unchecked")
                    List<VoDictionary> list = (List<VoDictionary>) msg.obj;
                    // An empty list leaves the dictionaries unchanged and does not show the
                    // picker. A non-empty one is also cached in AppContext, so later taps skip the
                    // fetch.
                    if (list.size() > 0) {
                        dictionaries.clear();
                        dictionaries.addAll(list);
                        AppContext.getInstance().setDictionList(list);
                        mySpinner.setData(dictionaries);
                        mySpinner.setTitle("添加档案");
                        mySpinner.show();
                    }
                    break;
                // Sent by downLoadPic after a file finishes downloading. Rebinds the grid so the
                // new picture appears.
                case 3://下载文件
                    String dw = (String) msg.obj;
                    if (dw.equals("success")) {
                        filePicAdapter.setmImageIds(piclist);
                        filePicAdapter.createImgView(false);
                        filePicAdapter.notifyDataSetChanged();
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
     * 下载图片并保存在本地
     *
     * @param fileUrl
     * @param fileName
     */
    private void downLoadPic(String fileUrl, final String fileName) {
        // Saves the download inside File_Cur. In onSuccess the downloaded file's path is added to
        // piclist, and the grid is then refreshed through handler case 3.
        FinalHttp fh = new FinalHttp();
        fh.download(fileUrl, File_Cur + File.separator + fileName,
                new AjaxCallBack() {

                    @Override
                    public void onLoading(long count, long current) {

                    }

                    @Override
                    public void onSuccess(File file) {
                        System.out.println(222);
                        piclist.add(file.toString());
                        Message msg = handlers.obtainMessage(3);
                        msg.obj = "success";
                        msg.sendToTarget();
                        filePicAdapter.notifyDataSetChanged();
                    }

                });
    }
    /**
     * 删除单个文件
     */
    private void deleteFiles(String filepath) {
        // Directories and missing paths are left untouched. Only an existing file is deleted.
        File flFile = new File(filepath);
        if (flFile.isDirectory()) {
            return;
        }
        if (flFile.exists()) {
            flFile.delete();
            return;
        }
    }

    /**
     * 选择删除（全部后）
     */

    private void setAllChoose(boolean isallchoose) {
        filePicAdapter.setmImageIds(piclist);
        filePicAdapter.createImgView(isallchoose);
        filePicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_index:
                finish();
                break;
            case R.id.btn_refresh:
                // The shown date is converted by DateUtil.stringToString before validation. The
                // hospital, department and doctor names, the diagnosis and the converted time must
                // all be non-empty.
                time = DateUtil.stringToString(tv_jztime.getText().toString());
                diagnose = et_diagnose.getText().toString();

                // Guards against any visit type other than 0 or 1.
                if (jztype == 0 || jztype == 1) {
                    if (!hosname.equals("")
                            && !keshiname.equals("")
                            && !doctorname.equals("") && !diagnose.equals("")
                            && !time.equals("")) {

                        updateHealthRecord();

                    } else {
                        Toast.makeText(UpdateRecordActity.this, "请选择填写完整信息",
                                Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(UpdateRecordActity.this, "请选择填写完整信息", Toast.LENGTH_LONG).show();
                }
                break;
            // time is parsed by position: year at 0-4, month at 5-7, day at 8-10. If it is shorter
            // than ten characters, today's date is used. The month is lowered by one because
            // DatePickerDialog counts months from 0.
            case R.id.tv_jztime:
                // time holds the initView format until a save is attempted, then the
                // stringToString result. Picking a date changes only the text view, so the dialog
                // reopens at the date in time.
                Dialog dialog = new DatePickerDialog(UpdateRecordActity.this, mDateSetListener,
                        time.length() < 10 ? mYear : Integer.valueOf(time.substring(0, 4)),
                        time.length() < 10 ? mMonth : Integer.valueOf(time.substring(5, 7)) - 1,
                        time.length() < 10 ? mDay : Integer.valueOf(time.substring(8, 10)));
                dialog.show();
                break;
            // Item 0 sets a first visit and item 1 a return visit. Dismissing the dialog keeps the
            // current type.
            case R.id.tv_jztype:
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        UpdateRecordActity.this);
                builder.setItems(R.array.jzType,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (which == 0) {
                                    jztype = 0;
                                    tv_jztype.setText("初诊");

                                }
                                if (which == 1) {
                                    jztype = 1;
                                    tv_jztype.setText("复诊");
                                }
                            }
                        }
                );
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
                break;
            // Item 0 opens free-text entry (type 3) and item 1 opens the hospital list. Both use
            // request code 3, so their results are handled under case 3.
            case R.id.tv_jzhospital:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                        UpdateRecordActity.this);
                builder1.setItems(R.array.shoudong,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (which == 0) {
                                    Intent intenthos = new Intent(
                                            UpdateRecordActity.this,
                                            EditNameActivity.class).putExtra("type",
                                            3);
                                    startActivityForResult(intenthos, 3);
                                }
                                if (which == 1) {
                                    Intent intenthos = new Intent(
                                            UpdateRecordActity.this,
                                            FindHosptailActivity.class).putExtra("type",
                                            1);
                                    startActivityForResult(intenthos, 3);
                                }
                            }
                        }
                );
                AlertDialog alert1 = builder1.create();
                alert1.setCanceledOnTouchOutside(true);
                alert1.show();
                break;
            // With no hospital chosen from a list, the department is typed in (type 1). Otherwise
            // the department list for hospitalId opens. Both use request code 3.
            case R.id.tv_jzkeshi:
                if (hospitalId == -1) {
                    Intent intentks = new Intent(UpdateRecordActity.this,
                            EditNameActivity.class).putExtra("type", 1);
                    startActivityForResult(intentks, 3);
                } else {
                    Intent intentks = new Intent(UpdateRecordActity.this,
                            DepartmentActivity.class).putExtra(
                            "hospitalid", hospitalId).putExtra("type", 1);
                    startActivityForResult(intentks, 3);
                }
                break;
            // With no department chosen from a list, the doctor is typed in (type 2). Otherwise
            // the doctor list for keshiId opens. Both use request code 3.
            case R.id.tv_jzdoctor:
                if (keshiId == -1) {
                    Intent intentdoc = new Intent(UpdateRecordActity.this,
                            EditNameActivity.class).putExtra("type", 2);
                    startActivityForResult(intentdoc, 3);
                } else {
                    Intent intentdoc = new Intent(UpdateRecordActity.this,
                            DoctorList.class).putExtra("departid", keshiId)
                            .putExtra("type", 1);
                    startActivityForResult(intentdoc, 3);
                }
                break;
            default:
                break;
        }

    }


    /**
     * 修改健康档案主信息
     */
    private void updateHealthRecord() {
        showDialog();
        new Thread() {
            @Override
            public void run() {
                AppContext ac = getAppContext();
                try {
                    DtoResult dtoResult = ac.updateHealFile(hrid, diagnose, hospitalId,
                            hosname, keshiId, keshiname, doctorId, doctorname,
                            time, jztype, feedBackUrl);
                    Message message = handlers.obtainMessage(0);
                    message.obj = dtoResult;
                    message.sendToTarget();
                } catch (AppException e) {
                    sendErrorMsg(handlers, e);
                }

            }
        }.start();

    }
}
