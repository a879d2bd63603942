/*
 * Creates or edits a relation person's profile. onCreate reads the optional "patientfamily",
 * "mobile", "contact" and "tru" extras and fills the fields. Each row opens a child screen for a
 * result, and onActivityResult writes the returned value back into the matching view, choosing the
 * field by resultCode. The avatar goes through camera or gallery, then a crop step that writes a
 * file to external storage. onRefresh checks the fields and copies them into postPFamily.
 * createPatientfamily then sends the profile on a worker thread and posts the outcome to handler,
 * which closes this screen on success. isAvatar, IMAGE_NAME, contact and isAddOrUpdate carry state
 * between these steps.
 */
package com.dd.dds.android.doctor.activity.family;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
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
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.find.SelectPicPopupWindow1;
import com.dd.dds.android.doctor.activity.mine.ChoiseSexActiy;
import com.dd.dds.android.doctor.activity.mine.EditNameActivity;
import com.dd.dds.android.doctor.commons.ImageUtils;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoPatientfamily;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.utils.PhotoUtil;
import com.dd.dds.android.doctor.utils.Verification;
import com.dd.dds.android.doctor.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Calendar;

/*
完善资料-----也可能是修改资料
*/
public class ImproveMsgActiy extends BaseActivity implements View.OnClickListener {
    private TextView tv_relations;  //关系
    private TextView tv_sex;        //性别
    private TextView tv_idcard;     //身份证
    private TextView tv_email;      //邮箱
    private TextView tv_name;       //姓名
    /**
     * sexType is "1" for male. It is passed to the sex chooser and replaced by that chooser's
     * result. time holds the formatted birthday that setContent cuts apart to seed the date
     * dialog.
     */
    private String sexType="1" ,time;      //性别
    private RelativeLayout rl_phone,rl_relation,rl_name,rl_sex,rl_idcard,rl_email,rl_birth,rl_contact;
    private ImageView im_avatar;
    private String idcard="",email="";
    private String name;
    /**
     * Request codes for the avatar chain. They differ from the shared code 11 used by every
     * text-editing child screen.
     */
    class IMAGE {
        public static final int GALLERY = 1001;
        public static final int CAMERA = 1002;
        public static final int CROP = 1003;
    }
    /**
     * A new name is generated on each popup item click, before the camera or gallery is launched.
     */
    public String  IMAGE_TMP_NAME = ""; // 选择拍照临时文件
    /**
     * The crop step writes here, and the upload later reads from the same file.
     */
    public String  IMAGE_NAME     = ""; // 选择相册临时文件
    /**
     * Set to true only after a crop returns RESULT_OK. It decides whether the cropped file is
     * uploaded, and it is reset to false when result 99 loads another member.
     */
    private boolean isAvatar;   //是否上传过头像
    private TextView tv_contact, tv_phone;
    /**
     * Built in onCreate's new-member branch or in setContent, so it exists before rl_birth can be
     * clicked.
     */
    private Dialog timePickerdialog;
    private TextView tv_birth;
    /**
     * Records today's date once, when the screen is created. The date listener uses it as the
     * upper limit for the birthday.
     */
    public void initViewData() {
        final Calendar ca = Calendar.getInstance();

        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
    }
    /**
     * Today's year, month and day. The month is zero-based, as Calendar returns it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * The last date picked. It is shown only if it is not later than today.
     */
    private int mYearChoice;
    private int mMonthChoice;
    private int mDayChoice;
    /**
     * Compares the picked date with today field by field: year, then month, then day. Adding 1 to
     * both months does not change the comparison. For example, with today's month index 4 and day
     * 10, picking month 4 day 10 is accepted, but month 4 day 11 and month 5 show the "cannot be
     * later than now" toast.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view,
                                      int year, int monthOfYear, int dayOfMonth) {
                    mYearChoice = year;
                    mMonthChoice = monthOfYear;
                    mDayChoice = dayOfMonth;
                    if (mYear > mYearChoice) {
                        updateDateDisplay();
                    } else if (mYear == mYearChoice) {
                        if ((mMonth + 1) > (mMonthChoice + 1)) {
                            updateDateDisplay();
                        } else if ((mMonth + 1) == (mMonthChoice + 1)) {
                            // Equal days are accepted, so today itself is a valid birthday.
                            if (mDay > mDayChoice || mDay == mDayChoice) {
                                updateDateDisplay();
                            } else {
                                Toast.makeText(ImproveMsgActiy.this,"选择时间不能大于当前时间",Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ImproveMsgActiy.this,"选择时间不能大于当前时间",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ImproveMsgActiy.this,"选择时间不能大于当前时间",Toast.LENGTH_SHORT).show();
                    }
                }
            };

    /**
     * Builds year-MM-DD, converting the zero-based month and padding to two digits. For example,
     * month index 0 and day 5 give "-01-05". onRefresh parses this text back with
     * DateUtil.stringToTimestamp.
     */
    private void updateDateDisplay() {
        tv_birth.setText(new StringBuilder().append(mYearChoice)
                .append("-")
                .append(((mMonthChoice+1) < 10) ? "0" + (mMonthChoice+1) : (mMonthChoice+1))
                .append("-")
                .append(((mDayChoice) < 10) ? "0" + (mDayChoice) : (mDayChoice)));
    }
    /**
     * Recreated on each avatar click. itemsOnClick dismisses it before starting the camera or
     * gallery.
     */
    private SelectPicPopupWindow1 menuWindow;
    /** 创建关系人 */
    private VoPatientfamily postPFamily = new VoPatientfamily();
    /**
     * Comes from the intent and is sent as the profile mobile. In onRefresh it is replaced by the
     * phone row text whenever that text is not empty.
     */
    private String mobile="";   //用于添加关系人时用手机号来查找是否存在这个人
    private String relationname="";
    /**
     * Stays -1 unless result 99 returns a member, whose userid is then stored here and passed to
     * createPatientfamily.
     */
    private Long newbinduserid=-1l;
    /**
     * Copied from the passed member when its userid is positive. Otherwise it stays -1, and that
     * value is sent in postPFamily.
     */
    private Long userid=-1l;
    /**
     * Stays empty when no member with a positive userid was passed in.
     */
    private String isAddOrUpdate="";    //1:新成员  2：老成员
    private VoPatientfamily patientfamily;
    /**
     * The emergency contact number. It comes from the intent, then a passed member's stored
     * contact, then result 9. onRefresh refuses to submit while it is empty.
     */
    private String contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.improve_msg);
        getPageName("ImproveMsgActiy");
        // A "tru" value of "t" marks edit mode: it sets the title, shows the phone row, and sets
        // isAddOrUpdate to "2" when a member is present.
        String truFlag = getIntent().getStringExtra("tru");
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        if ("t".equals(truFlag)) {
            setHeaderTitle("修改资料");
            rl_phone.setVisibility(View.VISIBLE);
        } else {
            setHeaderTitle("完善资料");
        }
        // Registers this screen with the app-wide AppManager.
        AppManager.getAppManager().addActivity(ImproveMsgActiy.this);
        //获取当前日期
        initViewData();
        patientfamily = (VoPatientfamily) getIntent().getSerializableExtra("patientfamily");
        mobile = getIntent().getStringExtra("mobile");
        contact = getIntent().getStringExtra("contact");
        ViewFinder finder = new ViewFinder(this);
        tv_relations = (TextView) finder.find(R.id.tv_relations);  //关系
        tv_birth = (TextView) findViewById(R.id.tv_birth);  //出生日期时间控件
        tv_sex = (TextView) findViewById(R.id.tv_sexs);
        tv_idcard = (TextView) findViewById(R.id.tv_idcard);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_name = (TextView) findViewById(R.id.tv_names);
        im_avatar = (ImageView) findViewById(R.id.im_avatar);

        btn_refresh = (Button) findViewById(R.id.btn_refresh);

        // Existing-member path, taken only when the passed member has a positive userid.
        // setContent fills the fields and creates the date dialog from the stored birthday.
        if(patientfamily!=null&&(patientfamily.getUserid()!=null)&&patientfamily.getUserid()>0){
            setContent();
            isAddOrUpdate="1";
            if ("t".equals(truFlag)) {
                isAddOrUpdate = "2";
            }
            if (!StringUtils.isEmpty(patientfamily.getRelationname())) {
                tv_relations.setText(patientfamily.getRelationname());
            }
            // The member's stored contact replaces any "contact" intent extra.
            contact = patientfamily.getContact();
            tv_contact.setText(contact);
            // The copied userid goes into postPFamily on submit.
            if (patientfamily.getUserid() != null && (!patientfamily.getUserid().equals(""))) {
                userid=patientfamily.getUserid();
            }
        }else{//如果为空
            //联系人
            tv_contact.setText(contact);
            //实例化时间框
            timePickerdialog = new DatePickerDialog(ImproveMsgActiy.this, mDateSetListener, 1990, 1, 1);
        }

        //人物关系
        rl_relation = (RelativeLayout) finder.find(R.id.rl_relation);      //关系
        rl_birth = (RelativeLayout) findViewById(R.id.rl_birth);      //出生日期
        rl_idcard = (RelativeLayout) findViewById(R.id.rl_idcard);      //身份证
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);        //性别
        rl_email = (RelativeLayout) findViewById(R.id.rl_email);       //电子邮箱
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);       //姓名
        rl_contact = (RelativeLayout) findViewById(R.id.rl_contact);       //联系人


        // All rows share this activity's onClick(View). The avatar view gets its own listener
        // below.
        rl_relation.setOnClickListener(this);
        rl_birth.setOnClickListener(this);
        rl_idcard.setOnClickListener(this);
        rl_sex.setOnClickListener(this);        //性别
        rl_email.setOnClickListener(this); //电子邮箱
        rl_name.setOnClickListener(this);
        rl_contact.setOnClickListener(this);
        rl_phone.setOnClickListener(this);

        // Opens the photo-source popup anchored at the bottom center. The buttons in that popup
        // are handled by itemsOnClick.
        im_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow1(ImproveMsgActiy.this, itemsOnClick);
                //显示窗口
                menuWindow.showAtLocation((View) ImproveMsgActiy.this.findViewById(R.id.im_avatar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
            }
        });
    }

    /** 关系人赋值 */
    private void setContent() {
        //名字
        if (!StringUtils.isEmpty(patientfamily.getName())) {
            // Empty values leave the layout's existing text in place, and the same holds for the
            // other fields below.
            tv_name.setText(patientfamily.getName());
        }
        //性别
        if (patientfamily.getGender() != null) {
            // A gender of 1 shows male and any other non-null value shows female. A null gender
            // leaves the text untouched.
            if (patientfamily.getGender() == 1) {
                tv_sex.setText("男");
            } else {
                tv_sex.setText("女");
            }
        }
        //时间
        if (patientfamily.getBirthday()!=null) {
            tv_birth.setText(DateUtil.formatTimeOfDossier(patientfamily.getBirthday().getTime()));
            // Character positions 0-4, 5-7 and 8-10 are read as year, month and day. The month is
            // reduced by 1 because DatePickerDialog takes a zero-based month.
            time=DateUtil.formatTimeOfDossier(patientfamily.getBirthday().getTime());

            //将时间赋值到  时间对话框
            timePickerdialog = new DatePickerDialog(ImproveMsgActiy.this, mDateSetListener, Integer.valueOf(time.substring(0,4)), Integer.valueOf(time.substring(5,7))-1, Integer.valueOf(time.substring(8,10)));
        }else{
            // With no stored birthday, the dialog opens at 1990 with month index 1, which is the
            // second month, and day 1.
            timePickerdialog = new DatePickerDialog(ImproveMsgActiy.this, mDateSetListener, 1990, 1, 1);
        }
        //身份证
        if (!StringUtils.isEmpty(patientfamily.getOid())) {
            tv_idcard.setText(patientfamily.getOid());
        }
        //邮箱
        if (!StringUtils.isEmpty(patientfamily.getEmail())) {
            tv_email.setText(patientfamily.getEmail());
        }
        //手机
        if (!StringUtils.isEmpty(patientfamily.getMobile())) {
            tv_phone.setText(patientfamily.getMobile());
        }
        //头像
        if (!StringUtils.isEmpty(patientfamily.getPortrait())) {
            // The stored portrait is a path appended to the upload base address from AppContext.
            ImageLoader.getInstance().displayImage(AppContext.getInstance().getUploadfilepic() + patientfamily.getPortrait(), im_avatar, ImageLoadOptions.getOptions());
        }
    }


    private Button btn_refresh;
    @Override
    public void onRefresh(View view) {
        String birth = tv_birth.getText().toString();
        if(!StringUtils.isEmpty(birth)) {
            // An empty birthday leaves postPFamily's birthday as it was.
            postPFamily.setBirthday(DateUtil.stringToTimestamp(birth));
        }
       // When no new avatar was cropped, the existing portrait path is sent so the stored picture
       // is kept.
       if(!isAvatar){
            if(patientfamily!=null&&(!StringUtils.isEmpty(patientfamily.getPortrait()))){
                postPFamily.setPortrait(patientfamily.getPortrait());
            }
        }
        if(StringUtils.isEmpty(contact)){
            UIHelper.ToastMessage(ImproveMsgActiy.this, "请填写紧急联系人号码");
        }else if(StringUtils.isEmpty(tv_relations.getText().toString())){
            UIHelper.ToastMessage(ImproveMsgActiy.this, "请选择成员关系");
        }else if(StringUtils.isEmpty(tv_name.getText().toString())){
            UIHelper.ToastMessage(ImproveMsgActiy.this, "请填写姓名");
        }else{
            postPFamily.setIsAddOrUpdate(isAddOrUpdate);
            postPFamily.setMobile(mobile);
            postPFamily.setRelationname(tv_relations.getText().toString());
            postPFamily.setName(tv_name.getText().toString());
            // An empty ID card passes, and "" is stored in the request.
            if(!StringUtils.isEmpty(tv_idcard.getText().toString())&&!Verification.checkIdCard(tv_idcard.getText().toString())){
                UIHelper.ToastMessage(ImproveMsgActiy.this, "请输入正确身份证号码");
            }else{
                postPFamily.setOid(tv_idcard.getText().toString());
                if(!StringUtils.isEmpty(tv_email.getText().toString())&&!Verification.checkEmail(tv_email.getText().toString())) {
                    UIHelper.ToastMessage(ImproveMsgActiy.this, "请输入合法邮箱");
                }else {
                    postPFamily.setEmail(tv_email.getText().toString());
                    // Only the exact text 男 maps to 1. Any other text, including an empty value,
                    // maps to 2.
                    postPFamily.setGender(tv_sex.getText().toString().equals("男") ? (short) 1 : 2);
                    postPFamily.setUserid(userid);
                    if(!StringUtils.isEmpty(tv_phone.getText().toString())){
                        postPFamily.setMobile(tv_phone.getText().toString());
                    }
                    // Reached only when every check above passes.
                    createPatientfamily();
                }
            }
        }
    }

    /**
     * Receives the worker thread's result. The handler is created with the activity, so
     * handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DtoResult detail = (DtoResult) msg.obj;
                    // The numeric code must parse as an int. Codes below 20000 count as success:
                    // the list screen is closed through its static reference and started again,
                    // and this screen finishes.
                    if (detail != null && Integer.valueOf(detail.getCode().toString()) < 20000 ) {
                        FamilyMemberActiy.familyMemberActiy.finish();
                        Intent intent = new Intent(ImproveMsgActiy.this, FamilyMemberActiy.class);
                        startActivity(intent);
                        finish();
                        UIHelper.ToastMessage(ImproveMsgActiy.this, "操作完成");
                    } else if (detail != null) {
                        // On a failure code, the server's result text is shown. A null result
                        // shows nothing.
                        UIHelper.ToastMessage(ImproveMsgActiy.this, detail.getResult().toString());
                    }
                    break;
                case 2:
                    DtoResult rs = (DtoResult) msg.obj;
                    int code = Integer.valueOf(rs.getCode().toString());
                    break;


            }
            // Runs for every message, after the switch. dismissDialog closes the progress dialog
            // opened by createPatientfamily.
            handleErrorMsg(msg); // 处理错误信息
            dismissDialog();
        }

    };

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Generates fresh temp and final file names, so each attempt writes new files instead of
        // reusing the previous ones.
        public void onClick(View v) {
            Intent intent = new Intent();
            IMAGE_TMP_NAME = "tmprelationship_" + PhotoUtil.file_name() + ".jpg";
            IMAGE_NAME = "relationship_" + PhotoUtil.file_name() + ".jpg";
            menuWindow.dismiss();
            switch (v.getId()) {
                //拍照上传
                case R.id.btn_photo:
                    // The camera saves the full image to the temp file and returns no image data,
                    // so the CAMERA result rebuilds this Uri from IMAGE_TMP_NAME.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),  IMAGE_TMP_NAME)));
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, IMAGE.CAMERA);
                    break;
                //从相册获取图片
                case R.id.btn_album:
                    // The gallery returns the chosen image's content Uri in the result data.
                    Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(albumIntent, IMAGE.GALLERY);
                    break;
                default:
                    break;
            }
        }
    };

    /** 裁剪图片 */
    private void cropImage(Uri uri) {
        // The crop writes a 1:1 image of 256 by 256 to IMAGE_NAME. Its result arrives as
        // IMAGE.CROP.
        File finalFile = new File(Environment.getExternalStorageDirectory(), IMAGE_NAME);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        /** 设置裁剪框的宽高比例 */
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        /** 设置裁剪区域的宽高 */
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("output", Uri.fromFile(finalFile));
        startActivityForResult(intent, IMAGE.CROP);
    }

    private String getAvatarFilePath() {
        // Same file cropImage writes to. The upload reads it when isAvatar is true.
        return Environment.getExternalStorageDirectory() + "/" + IMAGE_NAME;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The text editors all use request code 11. Each one's result is matched by resultCode in
        // onActivityResult. The type extra (9, 0, 6, 7) selects which field EditNameActivity
        // edits.
        switch (v.getId()) {
            case R.id.rl_contact:
                Intent intent_contact = new Intent(ImproveMsgActiy.this, EditNameActivity.class);
                intent_contact.putExtra("type", 9);
                intent_contact.putExtra("namevalue", "" + (tv_contact.getText().toString()));
                startActivityForResult(intent_contact, 11);
                break;
            case R.id.rl_name:
                intent=new Intent(ImproveMsgActiy.this, EditNameActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("namevalue",""+tv_name.getText().toString());
                startActivityForResult(intent,11);
                break;
            case R.id.rl_sex:
                Intent intentsex = new Intent(ImproveMsgActiy.this, ChoiseSexActiy.class);
                intentsex.putExtra("sexType", sexType);
                startActivityForResult(intentsex, 11);
                break;
            case R.id.rl_birth:
                // Created in onCreate or setContent, so it is non-null by the time this row is
                // clicked.
                timePickerdialog.show();
                break;
            case R.id.rl_idcard:
                Intent intentidcard = new Intent(ImproveMsgActiy.this, EditNameActivity.class);
                intentidcard.putExtra("type", 6);
                intentidcard.putExtra("namevalue", tv_idcard.getText().toString());
                startActivityForResult(intentidcard, 11);
                break;
            case R.id.rl_phone: {
                Intent intent_phone = new Intent(ImproveMsgActiy.this, FindPsActivity.class);
                // Phone change screen. Its result 99 can carry the mobile number and an existing
                // member.
                intent_phone.putExtra("bindphone", 3);
                startActivityForResult(intent_phone, 11);
                break;
            }
            case R.id.rl_email:
                Intent intentemail = new Intent(ImproveMsgActiy.this, EditNameActivity.class);
                intentemail.putExtra("type", 7);
                intentemail.putExtra("namevalue", tv_email.getText().toString());
                startActivityForResult(intentemail, 11);
                break;
            case R.id.rl_relation:
                Intent intentrelation=new Intent(ImproveMsgActiy.this, AddRelationshipActiy.class);
                startActivityForResult(intentrelation,11);
                break;
        }
    }

    /**
     * Shows progress, then sends the request off the main thread. The cropped file is attached
     * only when isAvatar is true. A normal result arrives as message 1, and an AppException goes
     * through sendErrorMsg to the same handler.
     */
    private void createPatientfamily() {
        showDialog();
        new Thread(){
            public void run() {
                AppContext appContext = getAppContext();
                DtoResult result;
                try {
                    if (isAvatar) {
                        result = appContext.createPatientfamily(newbinduserid,contact,postPFamily,new File(getAvatarFilePath()));
                    } else {
                        result = appContext.createPatientfamily(newbinduserid,contact,postPFamily,null);
                    }
                    Message msg = handler.obtainMessage(1);
                    msg.obj = result;
                    msg.sendToTarget();
                } catch (AppException e) {
                    sendErrorMsg(handler,e);
                }
            };
        }.start();
    }
    /**
     * Dispatches on resultCode, since the text editors share one request code. Only one branch can
     * match a given code: 18 sex, 19 ID card, 20 email, 16 name, 12 relation, RESULT_OK for the
     * image chain, 9 contact, 99 phone/member.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 18) {
            // The custom result codes expect a non-null data intent carrying the named extra.
            sexType = data.getStringExtra("sexType");
            if (sexType.equals("1")) {
                tv_sex.setText("男");
            } else {
                tv_sex.setText("女");
            }
        } else if (resultCode == 19) {
            tv_idcard.setText((data.getStringExtra("idcard") == null ? "" : data.getStringExtra("idcard")));
            idcard = data.getStringExtra("idcard");
        } else if (resultCode == 20) {
            tv_email.setText((data.getStringExtra("email") == null ? "" : data.getStringExtra("email")));
            email = data.getStringExtra("email");
        } else if (resultCode == 16) {
            tv_name.setText((data.getStringExtra("name") == null ? ""
                    : data.getStringExtra("name")));
            name = data.getStringExtra("name");
        }
        //找不到联系人弹出成员关系页面选择的是哪个
        if(resultCode==12){
            String ship=data.getStringExtra("ship");
            if(!StringUtils.isEmpty(ship)) {
                tv_relations.setText(ship);
            }
        }
        // Gallery and camera both lead to the crop step. Only the crop result loads the bitmap and
        // marks the avatar for upload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IMAGE.GALLERY:
                    Uri uri = data.getData();
                    /** 裁剪图片 */
                    cropImage(uri);
                    break;
                case IMAGE.CAMERA:
                    /** 裁剪图片 */
                    cropImage(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_TMP_NAME)));
                    break;
                case IMAGE.CROP:
                    // Reads the cropped file from the same path that getAvatarFilePath builds.
                    Bitmap bitmap = ImageUtils.getBitmapByPath(Environment.getExternalStorageDirectory() + "/" + IMAGE_NAME);
                    im_avatar.setImageBitmap(bitmap);
                    isAvatar = true;
                    break;
            }
        }
        //联系人
        if (resultCode == 9) {
            tv_contact.setText((data.getStringExtra("contact") == null ? ""
                    : data.getStringExtra("contact")));
            // Updates contact, so the non-empty check in onRefresh sees the new value.
            contact = data.getStringExtra("contact");
        }

        if (resultCode==99){
            tv_phone.setText((data.getStringExtra("mobile") == null ? ""
                    : data.getStringExtra("mobile")));
            // When a member comes back, the screen switches to update mode "2" and drops any
            // pending new avatar. The member's userid is stored as newbinduserid, and setContent
            // refills the fields and rebuilds the date dialog.
            patientfamily = (VoPatientfamily) data.getSerializableExtra("patientfamily");
            if (patientfamily != null) {
                isAddOrUpdate = "2";
                isAvatar = false;
                newbinduserid = patientfamily.getUserid();
                setContent();
            }
        }
    }
}
