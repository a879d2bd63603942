/*
 * Lets the user view or edit a VoBasicInfo record passed in the intent under "basicinfo", and
 * returns it with result code 10 once it passes validation. onCreate fills the views from the
 * record. The visit type comes from a dictionary list fetched on a worker thread and cached, while
 * hospital, department and doctor come from picker activities through onActivityResult or from
 * typed names posted on ParkAppBus to callBack. Both paths write into the shared record, and a new
 * hospital clears department and doctor. An id of -1 marks a typed or unset level and decides
 * whether the next level opens a list or a free-text editor.
 */
package com.dd.dds.android.doctor.activity.service;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.chat.ParkAppBus;
import com.dd.dds.android.doctor.activity.find.DepartmentActivity;
import com.dd.dds.android.doctor.activity.find.DoctorList;
import com.dd.dds.android.doctor.activity.find.EditNameToBasicInfo;
import com.dd.dds.android.doctor.activity.find.SelectHospitalActivity;
import com.dd.dds.android.doctor.activity.mine.EditNameActivity;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.VoBasicInfo;
import com.dd.dds.android.doctor.dto.VoDictionary;
import com.dd.dds.android.doctor.utils.DialogUtils;
import com.dd.dds.android.doctor.utils.Verification;
import com.dd.dds.android.doctor.view.MySpinner1;
import com.dd.dds.android.doctor.view.ViewFinder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 基本信息页面
 */
@SuppressLint("HandlerLeak")
public class BasicInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_jzsj, rl_leixing, rl_hospital, rl_department, rl_jzdoctor;
    private EditText et_contacts, et_phone, et_job, et_introducer, et_address;

    private TextView tv_jztime, tv_jztype, tv_hospital, tv_department, tv_jzdoctor;

    /**
     * jztime stays empty until onRefresh copies the shown date into it; after that the date row
     * reopens the picker at that yyyy-MM-dd value instead of today.
     */
    private String contact,job,introducer,address,phone,jztime="";
    private String hosname="",keshiname="",doctorname="",jztype;
    /**
     * Filled either by the hospital picker or by the typed-hospital event, whose id is stored
     * here, and copied into basicInfo.
     */
    private long cityid;
    /**
     * Record received in onCreate; the spinner listener, onActivityResult, callBack and onRefresh
     * all write into it directly, so they rely on the intent having supplied it.
     */
    private VoBasicInfo basicInfo;

    /**
     * -1 means nothing was picked from a list, either unset or typed by hand; onClick tests
     * hospitalId and keshiId against it to choose a list picker or the free-text editor for the
     * next level.
     */
    private Long jztypeId = -1L;
    private Long hospitalId = -1L;
    private Long keshiId = -1L;
    private Long doctorId = -1L;
    /**
     * Visit-type spinner; it shows jzTypes and reports the chosen position.
     */
    MySpinner1<VoDictionary> mySpinner;
    /**
     * Cache of visit types from the server; while it is empty, tapping the type row fetches
     * instead of showing.
     */
    List<VoDictionary> jzTypes = new ArrayList<VoDictionary>();
    /**
     * Today's date, taken once in initViewData, with a zero-based month as in Calendar; it is both
     * the picker's default and its upper limit.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Last date returned by the picker, kept even when it is rejected for being after today.
     */
    private int mYearChoice;
    private int mMonthChoice;
    private int mDayChoice;
    /**
     * Overwritten from the "isedit" extra in onCreate before initViews reads it.
     */
    private boolean isedit = true;//是否为可编辑页面

    /**
     * Captures today's date and shows it as the default visit date; it needs tv_jztime, so it runs
     * after initViews.
     */
    public void initViewData() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR); //获取当前年份
        mMonth = c.get(Calendar.MONTH);//获取当前月份
        mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
        updateDateDisplayInit();
    }
    /**
     * Formats the picked date as yyyy-MM-dd, adding one to the zero-based month and padding month
     * and day to two digits; month index 2 and day 5 print as "-03-05" after the year.
     */
    private void updateDateDisplay() {
        tv_jztime.setText(new StringBuilder().append(mYearChoice).append("-")
                .append((mMonthChoice + 1) < 10 ? "0" + (mMonthChoice + 1) : (mMonthChoice + 1)).append("-")
                .append((mDayChoice < 10) ? "0" + mDayChoice : mDayChoice));
    }
    /**
     * Same format as updateDateDisplay, but built from today's fields.
     */
    private void updateDateDisplayInit() {

        tv_jztime.setText(new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                .append((mDay < 10) ? "0" + mDay : mDay));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_info);
        getPageName("BasicInfoActivity");
        AppManager.getAppManager().addActivity(this);
        setHeaderTitle("基本信息");
        ParkAppBus.main.register(this);
        // Read before initViews, which decides from it whether the rows are clickable.
        isedit = getIntent().getBooleanExtra("isedit", true);
        initViews();

        initViewData();
        //传递过来的病例信息
        basicInfo = (VoBasicInfo)getIntent().getSerializableExtra("basicinfo");
        // Without a record the views keep their layout defaults and today's date.
        if(basicInfo != null){

            // An empty stored date is replaced with today's date in the same padded format;
            // otherwise the stored string is shown unchanged.
            if(basicInfo.getJztime().equals("")){
                String month, day;
                if (mMonth + 1 < 10) {
                    month = "0" + (mMonth + 1);
                } else {
                    month = (mMonth + 1) + "";
                }
                if (mDay < 10) {
                    day = "0" + (mDay);
                } else {
                    day = mDay + "";
                }

                tv_jztime.setText(mYear + "-" + month + "-" + day);
            }else{
                tv_jztime.setText(basicInfo.getJztime());
            }
            tv_jztype.setText(basicInfo.getJztype());
            tv_hospital.setText(basicInfo.getHospital());
            hosname  =basicInfo.getHospital();
            tv_department.setText(basicInfo.getDepartment());
            keshiname  =basicInfo.getDepartment();
            tv_jzdoctor.setText(basicInfo.getDoctorname());
            doctorname  =basicInfo.getDoctorname();
            et_contacts.setText(basicInfo.getContacter());

            et_job.setText(basicInfo.getCurrjob());

            et_introducer.setText(basicInfo.getIntroducer());

            et_address.setText(basicInfo.getCurraddress());

            et_phone.setText(basicInfo.getContactway());

            // The ids go into fields so onClick can choose between list and free-text editing for
            // department and doctor.
            hospitalId = basicInfo.getHospitalid();
            keshiId = basicInfo.getDepartmentid();
            doctorId = basicInfo.getDoctorid();
            jztypeId = basicInfo.getJztypeid();

        }
    }
    private void initViews() {
        ViewFinder finder = new ViewFinder(this);
        et_contacts = (EditText) finder.find(R.id.et_contacts);
        et_phone = (EditText) finder.find(R.id.et_phone);
        et_job = (EditText) finder.find(R.id.et_job);
        et_introducer = (EditText) finder.find(R.id.et_introducer);
        et_address = (EditText) finder.find(R.id.et_address);
        // textview
        tv_jztime = (TextView) finder.find(R.id.tv_jztime);
        tv_jztype = (TextView) finder.find(R.id.tv_jztype);
        tv_hospital = (TextView) finder.find(R.id.tv_hospital);
        tv_department = (TextView) finder.find(R.id.tv_department);
        tv_jzdoctor = (TextView) finder.find(R.id.tv_jzdoctor);
        // 布局
        rl_jzsj = (RelativeLayout) finder.find(R.id.rl_jzsj);
        rl_leixing = (RelativeLayout) finder.find(R.id.rl_leixing);
        rl_hospital = (RelativeLayout) finder.find(R.id.rl_hospital);
        rl_department = (RelativeLayout) finder.find(R.id.rl_department);
        rl_jzdoctor = (RelativeLayout) finder.find(R.id.rl_jzdoctor);

        // Read-only mode gives the rows no listeners, so no picker can open, and disables the text
        // fields.
        if(isedit){
            rl_jzsj.setOnClickListener(this);
            rl_leixing.setOnClickListener(this);
            rl_hospital.setOnClickListener(this);
            rl_department.setOnClickListener(this);
            rl_jzdoctor.setOnClickListener(this);

        }else{
            et_contacts.setEnabled(false);
            et_phone.setEnabled(false);
            et_job.setEnabled(false);
            et_introducer.setEnabled(false);
            et_address.setEnabled(false);
            //不可编辑完成按钮隐藏
            hideRightBtn();
        }



        mySpinner = new MySpinner1<VoDictionary>(this);
        mySpinner.setOnItemSelected(new MySpinner1.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes jzTypes, the same list passed to setData before show, so the
                // entry read here is the one the user saw.
                jztypeId = jzTypes.get(position).getDictionaryid();
                jztype = jzTypes.get(position).getName();
                //设置就诊类型
                basicInfo.setJztype(jztype);
                basicInfo.setJztypeid(jztypeId);
                tv_jztype.setText(jztype);

            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_leixing:
                // Shows cached types at once; otherwise it fetches them, and the handler opens the
                // spinner when the list arrives.
                if (jzTypes.size() > 0) {
                    mySpinner.setData(jzTypes);
                    mySpinner.show();
                } else {
                    //得到就诊类型
                    getMedicalType();
                }
                break;
            case R.id.rl_hospital:

                // Every picker uses request code 3; onActivityResult tells them apart by result
                // code.
                Intent intenthos = new Intent(this, SelectHospitalActivity.class).putExtra("type", 1).putExtra("fromBasicInfoActiy",1);
                startActivityForResult(intenthos, 3);

                break;

            case R.id.rl_department:
                // A hospitalId of -1 means no hospital came from the list (callBack sets it for a
                // typed hospital), so there is no department list and the current text is opened
                // for free editing.
                if(hospitalId == -1){
                    //没选医院，医院为自己输入

                    Intent intentks = new Intent(this, EditNameActivity.class).putExtra("type", 1);
                    intentks.putExtra("namevalue",tv_department.getText().toString());

                    startActivityForResult(intentks, 3);

                }else {
                    Intent intentks = new Intent(this, DepartmentActivity.class).putExtra("hospitalid", hospitalId).putExtra("type", 1).putExtra("fromBasicInfoActiy",1);
                    startActivityForResult(intentks, 3);
                }
                break;

            case R.id.rl_jzdoctor:
                // Same rule one level down: without a listed department, the doctor name is typed.
                if(keshiId == -1){
                    //没选科室，医生为自己输入
                    Intent intentdoc = new Intent(this, EditNameActivity.class).putExtra("type", 2);
                    intentdoc.putExtra("namevalue", tv_jzdoctor.getText().toString());
                    startActivityForResult(intentdoc, 3);

                }else {
                    Intent intentdoc = new Intent(this, DoctorList.class).putExtra("departid", keshiId).putExtra("type", 1).putExtra("fromBasicInfoActiy",1);
                    startActivityForResult(intentdoc, 3);
                }
                break;

            case R.id.rl_jzsj:
                // A stored date is sliced at fixed offsets: 0-4 year, 5-7 month minus one for the
                // zero-based picker, 8-10 day.
                if (!jztime.equals("")) {
                    Dialog dialog1 = new DatePickerDialog(this, mDateSetListener,
                            Integer.valueOf(jztime.substring(0, 4)), Integer.valueOf(jztime.substring(5, 7)) - 1,
                            Integer.valueOf(jztime.substring(8, 10)));
                    dialog1.show();
                } else {
                    Dialog dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                    dialog.show();
                }
                break;
        }

    }

    //得到就诊类型
    private void getMedicalType() {
        // The progress dialog opens here and the handler dismisses it for every message it
        // handles.
        showDialog();
        // The network call runs off the main thread; the list comes back to handler as message 0,
        // or an AppException goes through sendErrorMsg.
        new Thread() {
            public void run() {
                AppContext ac = getAppContext();
                try {
                    List<VoDictionary> list = ac.getMedicalType();
                    Message message = handler.obtainMessage(0);
                    message.obj = list;
                    message.sendToTarget();
                } catch (AppException e) {
                    sendErrorMsg(handler, e);
                }
            };
        }.start();
    }
    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<VoDictionary> _List = (List<VoDictionary>) msg.obj;
                    // An empty list leaves the cache empty, so the next tap on the type row
                    // fetches again.
                    if (_List.size() > 0) {

                        jzTypes.clear();
                        jzTypes.addAll(_List);

                        mySpinner.setData(jzTypes);
                        mySpinner.show();
                    }
                    break;

            }
            // Runs for every message, so the progress dialog closes on success and on error alike.
            dismissDialog();
            handleErrorMsg(msg);
        }
    };
    /**
     * Accepts a date only if it is not after today as captured in initViewData, comparing year,
     * then month, then day; a later date shows a toast saying the time can't be after now and
     * leaves the displayed date unchanged.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            mYearChoice = year;
            mMonthChoice = monthOfYear;
            mDayChoice = dayOfMonth;
           if (mYear > mYearChoice){
                updateDateDisplay();
            }else if (mYear == mYearChoice){
                // Adding one to both sides changes nothing: this just tests for an earlier month,
                // and an equal month falls through to the day check, which accepts the same day.
                if(mMonth + 1 > mMonthChoice +1){
                    updateDateDisplay();
                }else if (mMonth +1 == mMonthChoice +1) {
                    if (mDay > mDayChoice || mDay == mDayChoice){
                        updateDateDisplay();
                    }else {
                        Toast.makeText(BasicInfoActivity.this,"选择时间不能大于当前时间",Toast.LENGTH_SHORT).show();
                    }
                }else {

                    Toast.makeText(BasicInfoActivity.this,"选择时间不能大于当前时间",Toast.LENGTH_SHORT).show();

                }



            }else {

               Toast.makeText(BasicInfoActivity.this,"选择时间不能大于当前时间",Toast.LENGTH_SHORT).show();

            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                // Result code 10 carries a department, 11 a doctor and 12 a hospital; any other
                // code, such as RESULT_CANCELED, leaves everything as it was.
                if (resultCode == 10) {
                    keshiId = data.getLongExtra("ksId", -1);
                    keshiname = data.getStringExtra("keshiname");
                    tv_department.setText(keshiname);
                    //设置科室
                    basicInfo.setDepartment(keshiname);
                    basicInfo.setDepartmentid(keshiId);

                    //选择新科室后，之前选择过的医生为原来科室
                    tv_jzdoctor.setText("");
                    //重置医生
                    doctorId = -1L;
                } else if (resultCode == 11) {
                    doctorId = data.getLongExtra("doctorId", -1);
                    doctorname = data.getStringExtra("doctorname");
                    tv_jzdoctor.setText(doctorname);
                    basicInfo.setDoctorname(doctorname);
                    basicInfo.setDoctorid(doctorId);
                } else if (resultCode == 12) {
                    hospitalId = data.getLongExtra("hospId", -1);
                    hosname = data.getStringExtra("hospitalname");
                    cityid = data.getLongExtra("cityid", -1);
                    tv_hospital.setText(hosname);
                    basicInfo.setCityid(cityid);
                    basicInfo.setHospital(hosname);
                    basicInfo.setHospitalid(hospitalId);


                    //选择新医院后，之前选择的科室，医生，为原来医院的
                    tv_jzdoctor.setText("");
                    //重置医生
                    doctorId = -1L;
                    tv_department.setText("");
                    //重置科室
                    keshiId = -1L;

                }
                break;

        }
    }
    /**
     * 接收自定义填写的医院、科室、医生名称
     */
    @Subscribe
    public void callBack(EditNameToBasicInfo toBasicInfo) {
        // Handles typed names posted on ParkAppBus: type 1 hospital, 2 department, 3 doctor; each
        // sets its id to -1 so the next level falls back to free text, and clears the levels below
        // as onActivityResult does.
        if(toBasicInfo.getType() == 1){
            //医院
            hospitalId = -1L;
            hosname = toBasicInfo.getValue();
            // For a typed hospital, the event's id is kept as the city id.
            cityid = toBasicInfo.getId();
            tv_hospital.setText(hosname);
            basicInfo.setCityid(cityid);
            basicInfo.setHospital(hosname);
            basicInfo.setHospitalid(hospitalId);


            //选择新医院后，之前选择的科室，医生，为原来医院的
            tv_jzdoctor.setText("");
            //重置医生
            doctorId = -1L;
            tv_department.setText("");
            //重置科室
            keshiId = -1L;
        }else if(toBasicInfo.getType() == 2){
            keshiId = -1L;
            keshiname = toBasicInfo.getValue();
            tv_department.setText(keshiname);
            //设置科室
            basicInfo.setDepartment(keshiname);
            basicInfo.setDepartmentid(keshiId);

            //选择新科室后，之前选择过的医生为原来科室
            tv_jzdoctor.setText("");
            //重置医生
            doctorId = -1L;

        }else if(toBasicInfo.getType() == 3){
            doctorId = -1L;
            doctorname = toBasicInfo.getValue();
            tv_jzdoctor.setText(doctorname);
            basicInfo.setDoctorname(doctorname);
            basicInfo.setDoctorid(doctorId);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so the bus stops delivering events to the finished
        // activity.
        ParkAppBus.main.unregister(this);
    }

    @Override
    public void onRefresh(View view) {
        contact = et_contacts.getText().toString();
        job = et_job.getText().toString();
        introducer = et_introducer.getText().toString();
        address = et_address.getText().toString();
        phone = et_phone.getText().toString();
        // Stored so that, if validation keeps the page open, a later tap on the date row reopens
        // the picker at this date.
        jztime = tv_jztime.getText().toString();


        //赋值
        basicInfo.setContacter(contact);
        basicInfo.setCurrjob(job);
        basicInfo.setIntroducer(introducer);
        basicInfo.setCurraddress(address);
        basicInfo.setContactway(phone);

        basicInfo.setJztime(jztime);

        // An empty phone is allowed; any other value must pass Verification.checkMobile, or a hint
        // dialog asks for a valid mobile number.
        if (Verification.checkMobile(phone) || phone.equals("")) {
            // Required fields are checked in the order visit type, hospital, department, doctor,
            // and only the first missing one is reported; the type is compared untrimmed, the
            // others trimmed.
            if (tv_jztype.getText().toString().equals("")){
                UIHelper.ToastMessage(BasicInfoActivity.this,"就诊类型为必填项！");
            }

            else if (!tv_hospital.getText().toString().trim().equals("")) {
                if (!tv_department.getText().toString().trim().equals("")) {
                    if (!tv_jzdoctor.getText().toString().trim().equals("")) {
                        // All checks passed: hand back the record under "basicinfo" with result
                        // code 10 and close.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("basicinfo", basicInfo);
                        intent.putExtras(bundle);
                        BasicInfoActivity.this.setResult(10, intent);
                        BasicInfoActivity.this.finish();
                    } else {
                        UIHelper.ToastMessage(BasicInfoActivity.this, "医生为必填项！");
                    }
                } else {
                    UIHelper.ToastMessage(BasicInfoActivity.this, "科室为必填项！");
                }
            } else {
                UIHelper.ToastMessage(BasicInfoActivity.this, "医院为必填项！");
            }



        } else {
            DialogUtils.showHintDialog(BasicInfoActivity.this, "请输入正确的手机号码");
        }
    }
}
