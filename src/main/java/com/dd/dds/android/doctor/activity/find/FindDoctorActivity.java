/*
 * Searches doctors by name, one page at a time, and shows them in a pull-to-refresh list. The
 * screen also has shortcuts to a QR scanner and a hospital picker. A search, a pull-down or a
 * load-more sets doctorname and pageNow. findDoctor then fetches one page on a worker thread and
 * posts it to handler, which merges it into the doctors list that DoctorAdapter also draws. A
 * request counter lets handler drop replies from earlier requests. Rows open a doctor's page or an
 * apply screen, and a bus event switches the screen to its empty-result view.
 */
package com.dd.dds.android.doctor.activity.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.chat.CallBackFlag;
import com.dd.dds.android.doctor.activity.chat.ParkAppBus;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.VoDoctor;
import com.dd.dds.android.doctor.utils.DialogUtils;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.view.ClearEditText;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.ViewFinder;
import com.dd.dds.android.doctor.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class FindDoctorActivity extends BaseActivity implements View.OnClickListener {

    private String doctorname = "";    //医生名称
    /**
     * Zero-based page index. When it is 0, the next applied reply replaces the list; above 0, the
     * reply is appended.
     */
    private int pageNow = 0;
    private int pageSize = 10;
    /**
     * Each findDoctor call increments this, and handler applies a reply only if it carries the
     * latest value.
     */
    private int requestCount = 0;
    private MyPullRefreshListView listView;
    /**
     * This same list object is handed to DoctorAdapter, so rows change by filling this list and
     * calling notifyDataSetChanged.
     */
    private List<VoDoctor> doctors = new ArrayList<VoDoctor>();
    private DoctorAdapter doctorAdapter;
    ChOnDoctorRefreshListener chondoctorrefreshlistener;
    //查找
    private Button bt_find;
    //输入框
    private ClearEditText et_find;
    //搜索结果为空
    private RelativeLayout rl_total;
    //二维码
    private RelativeLayout rl_scan;
    //按医院
    private RelativeLayout rl_find_hospital;
    //按附近
    private RelativeLayout rl_find_near;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finddoctor);
        getPageName("FindDoctorActivity");
        hideRightBtn();
        setHeaderTitle("找医生");
        AppManager.getAppManager().addActivity(this);
        AppContext.initParasm(this);
        // Registers for Otto events so callBack can receive posts; onDestroy unregisters.
        ParkAppBus.main.register(this);
        initViews();
        doctorAdapter = new DoctorAdapter(doctors, getLayoutInflater(), this);
        listView.setAdapter(doctorAdapter);
        chondoctorrefreshlistener = new ChOnDoctorRefreshListener();
        listView.setOnRefreshListener(chondoctorrefreshlistener);
        // This must come after initViews, which looks up listView. The footer stays hidden until a
        // full page arrives.
        listView.hideFootView();
    }

    private void initViews() {
        ViewFinder finder = new ViewFinder(this);
        et_find = finder.find(R.id.et_find);
        bt_find = finder.find(R.id.bt_find);
        rl_total = finder.find(R.id.rl_total);
        listView = finder.find(R.id.list_doctor);
        bt_find.setOnClickListener(this);

        rl_scan = finder.find(R.id.rl_scan);
        rl_scan.setOnClickListener(this);
        rl_find_hospital = finder.find(R.id.rl_find_hospital);
        rl_find_hospital.setOnClickListener(this);
        rl_find_near = finder.find(R.id.rl_find_near);
        rl_find_near.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_find:
            // The typed text is kept in doctorname, so later pull-downs and load-mores repeat this
            // search. The list is emptied and the search restarts at page 0.
            doctorname = et_find.getText().toString();
            doctors.clear();
            pageNow = 0;
            findDoctor();
            break;
        case R.id.rl_scan:
            Intent intent = new Intent(FindDoctorActivity.this,
                    CaptureActivity.class);
            startActivity(intent);
            break;
        case R.id.rl_find_hospital:
            Intent find_hosptail = new Intent(FindDoctorActivity.this,
                    SelectHospitalActivity.class);
            find_hosptail.putExtra("type", 0);
            startActivity(find_hosptail);
            break;
        case R.id.rl_find_near:
            UIHelper.ToastMessage(this, "查附近功能暂未开通");
            break;
        }

    }

    /**
     * Shows the progress dialog and fetches one page on a background thread. doctorname and
     * pageNow are read when the thread is started. The result arrives as message
     * 0, and failures go through sendErrorMsg.
     */
    private void findDoctor() {
        showDialog();
        // The counter, name and page are copied into finals, so taps made while the thread runs
        // cannot change this request. The counter copy comes back in arg1.
        final int request = ++requestCount;
        final String name = doctorname;
        final int page = pageNow;
        new Thread() {
            public void run() {
                AppContext ac = getAppContext();
                try {
                    List<VoDoctor> dResult = ac.getDoctor(name, page,
                            pageSize);
                    // 发送消息，通知handler在主线程中更新UI
                    Message msg = handler.obtainMessage(0);
                    msg.obj = dResult;
                    msg.arg1 = request;
                    msg.sendToTarget();
                } catch (AppException e) {
                    // On failure no message 0 is sent, so the list and pageNow are left as they
                    // were.
                    sendErrorMsg(handler, e);
                }
            }
        }.start();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Drops stale replies. For example, a search (request 1) is followed by a
                // pull-down (request 2) and the first one answers last: arg1 1 differs from
                // requestCount 2, so nothing changes. This break also skips dismissDialog, which
                // leaves the dialog open for the newer reply.
                if (msg.arg1 != requestCount) {
                    break;
                }
                List<VoDoctor> _doctors = (List<VoDoctor>) msg.obj;
                if (_doctors.size() > 0) {
                    // A page-0 reply replaces the old rows, so a pull-down refresh does not
                    // duplicate them; later pages append.
                    if (pageNow == 0) {
                        doctors.clear();// 先清除原有数据
                    }
                    listView.setVisibility(View.VISIBLE);
                    rl_total.setVisibility(View.GONE);
                    doctors.addAll(_doctors);
                    // The check is on the total held, not on this page. A first page of 7 rows
                    // hides the footer, while 10 rows show it so the user can load more.
                    if (doctors.size() < 10) {
                        listView.hideFootView();
                    } else {
                        listView.showFootView();
                    }
                } else {
                    // An empty first page clears the list, hides the footer and shows a toast, then
                    // continues to notifyDataSetChanged and the refresh-complete calls.
                    if (pageNow == 0) {
                        UIHelper.ToastMessage(FindDoctorActivity.this, "抱歉,没有该条件下医生");
                        doctors.clear();
                        listView.hideFootView();
                    } else {
                        UIHelper.ToastMessage(FindDoctorActivity.this, "没有更多的医生了");
                        listView.hideFootView();
                    }
                }
                // Runs after both branches, so the adapter redraws and both refresh indicators
                // stop.
                doctorAdapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                listView.onMoreRefreshComplete();
            // Case 0 has no break and falls through to here, so an applied reply also dismisses
            // the dialog. Any other message does only this.
            default:
                dismissDialog();
            }
        };
    };

    /**
     * Otto calls this when a CallBackFlag is posted on the main bus. A true flag replaces the list
     * with the rl_total view.
     */
    @Subscribe
    public void callBack(CallBackFlag backFlag) {
        if (backFlag.isCallBack()) {
            rl_total.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from calling into a destroyed activity.
        ParkAppBus.main.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 10 from any activity started for a result reloads page 0 with the
        // current doctorname.
        if (resultCode == 10) {
            pageNow = 0;
            findDoctor();
        }
    }

    /**
     * Draws one row per VoDoctor and keeps the list reference it was given, so it shows the
     * activity's doctors field.
     */
    class DoctorAdapter extends BaseAdapter {
        private List<VoDoctor> contents;
        private LayoutInflater inflater;
        Context context;

        public DoctorAdapter(List<VoDoctor> doctors, LayoutInflater inflater,
                Context context) {
            this.contents = doctors;
            this.inflater = inflater;
            this.context = context;
        }

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public Object getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when rows are added or cleared.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. Every field below is set again for the current doctor, because a
            // reused row still holds the previous doctor's data.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.doctorlist_item,
                        parent, false);
            }
            final VoDoctor doctor = (VoDoctor) getItem(position);
            ImageView iv_avater = ViewHolder.get(convertView,
                    R.id.tv_userhead);
            TextView name = ViewHolder.get(convertView,
                    R.id.tv_name);
            TextView zc = ViewHolder.get(convertView,
                    R.id.tv_zhicheng);
            TextView zg = ViewHolder.get(convertView, R.id.tv_zige);
            TextView jianjie = ViewHolder.get(convertView,
                    R.id.tv_jianjie);
            final Button btn_aaply_doctor = ViewHolder.get(
                    convertView, R.id.btn_aaply_doctor);
            name.setText(doctor.getName());
            zc.setText(doctor.getTitle()); // 主治医生
            zg.setText(doctor.getQualification()); // 主治资格
            jianjie.setText(doctor.getHospitalname() + " "
                    + doctor.getDepartmentname()); // 医院 + 科室
            // The portrait is a path appended to the upload base address from AppContext.
            ImageLoader.getInstance().displayImage(AppContext.getInstance()
                    .getUploadfilepic() + doctor.getPortrait(), iv_avater,
                    ImageLoadOptions.getOptions());
            // Status 1 gets the added background; any other status gets the apply background.
            if (doctor.getAttentionstatus() == (short) 1) {
                btn_aaply_doctor
                        .setBackground(getResources().getDrawable(
                                R.drawable.doc_button_added));
                btn_aaply_doctor.setClickable(false);
            } else {
                btn_aaply_doctor.setBackground(getResources().getDrawable(
                        R.drawable.doc_button_applyfor));
                btn_aaply_doctor.setClickable(true);
            }
            // 申请加入家庭医生
            btn_aaply_doctor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap acts only on status -1 and 0. Status -1 opens AddDoctorActivity for a
                    // result, status 0 shows the pending hint, and any other status does nothing.
                    if (doctor.getAttentionstatus() == (short) -1) { // 未申请

                        Intent intent = new Intent(FindDoctorActivity.this,
                                AddDoctorActivity.class).putExtra("userid",
                                doctor.getUserid());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("doctor", doctor);
                        intent.putExtras(bundle);
                        // Started with request code 0. onActivityResult handles what comes back,
                        // and only result code 10 triggers a reload.
                        startActivityForResult(intent, 0);

                    } else if (doctor.getAttentionstatus() == (short) 0) {// 申请中
                        DialogUtils.showHintDialog(FindDoctorActivity.this,
                                "申请已发送，正在等待医生通过审核");
                    }
                }
            });
            // A tap elsewhere on the row opens the doctor's station page, tagged with jumpType 3.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FindDoctorActivity.this,
                            DoctorStationActivity.class);
                    intent.putExtra("jumpType", 3);
                    intent.putExtra("doctorId", doctor.getUserid());
                    intent.putExtra("doctorName", doctor.getName());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    class ChOnDoctorRefreshListener implements MyPullRefreshListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            // A pull-down restarts at page 0 with the same doctorname, so handler replaces the
            // list.
            pageNow = 0;
            findDoctor();
        }

        @Override
        public void onMore() {
            // Load-more advances the page before fetching, and the reply is appended because
            // pageNow is now above 0.
            pageNow++;
            findDoctor();
        }
    }

}
