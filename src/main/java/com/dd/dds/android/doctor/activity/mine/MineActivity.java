/*
 * Shows the signed-in user's profile hub. The cached name from the "user_info" preferences appears
 * at once. A background thread then fetches the detail record and posts it to the main-thread
 * handler, which refreshes the name, account name and avatar and writes them back to the same
 * preferences. Row clicks open other screens, and three of those rows share DateShowWebView,
 * differing only by a type string. The preferences object and the name field are shared by
 * onCreate, the handler and onClick, so preferences must be set before any fetch runs.
 */
package com.dd.dds.android.doctor.activity.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.DateShowWebView;
import com.dd.dds.android.doctor.activity.alipay.MyAccountActiy;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.service.ApplyFragActiy;
import com.dd.dds.android.doctor.dto.VoClientDetail;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MineActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_avatar;
	private TextView tv_name;
	private TextView tv_acountname;
	private RelativeLayout rl_mine, rl_addnotes, rl_reference_record,
			rl_collection, rl_opinion, rl_setting, rl_about, rl_account,
			rl_medicalrecords,rl_healthassessment,rl_pgbg;
    /**
     * Display name. It starts as the cached value and is replaced by the server's value when that
     * is non-empty; it is also what onClick passes under the "accountname" extra.
     */
    private String name;
    private String accountname;
	/**
	 * Stored user id, or -1 when none has been saved.
	 */
	private Long userid;
	SharedPreferences preferences ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine);
        getPageName("MineActivity");
        initDialog();
		AppManager.getAppManager().addActivity(this);
		AppContext.initParasm(this);
		// Must be assigned before getClientMsg, because the handler writes fetched values through
		// this object.
		preferences = getSharedPreferences("user_info",
				MODE_PRIVATE);
        name = preferences.getString("name", "");
        userid = preferences.getLong("userid", -1);
        // Views are bound before the cached name is shown and before any reply can reach the
        // handler.
        initViews();
        tv_name.setText(name);
        getClientMsg();
    }

    /**
     * Shows the progress dialog, then runs ac.getIntro() off the main thread. Success posts what 0
     * with the detail, failure goes through sendErrorMsg, and the handler closes the dialog in
     * both cases.
     */
    private void getClientMsg(){
    	showDialog();
    	new Thread(){
           @Override
        public void run() {
        	 AppContext ac = getAppContext();
        	  try {
					VoClientDetail doctorDetail = ac.getIntro();
					Message msg = handler.obtainMessage(0);
		             msg.obj = doctorDetail;
		             msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
        }
    	}.start();
    }

	/**
	 * Created during field initialisation on the main thread, so messages from the worker threads
	 * are handled there, where views may be touched.
	 */
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
       	 switch (msg.what) {
		case 0:
			VoClientDetail _Detail = (VoClientDetail)msg.obj;
			// A null detail skips every update but still sets result 5.
			if(_Detail != null){
				// Each field is copied only when non-empty, so a blank server value never replaces
				// the cached one or the text already shown.
				if(_Detail.getName() != null && !_Detail.getName().isEmpty()){
					name = _Detail.getName();
		       	    preferences.edit().putString("name", name).commit();
					tv_name.setText(name);
				}
				if(_Detail.getAccountname() != null && !_Detail.getAccountname().isEmpty()){
					accountname = _Detail.getAccountname();
		       	    preferences.edit().putString("accountname", accountname).commit();
					tv_acountname.setText("用户名:"+accountname);
				}
				if(_Detail.getPortrait() != null){
					preferences.edit().putString("useravatar", _Detail.getPortrait()).commit();
					// The avatar URL is the upload-file prefix from AppContext followed by the
					// portrait path.
					ImageLoader.getInstance().displayImage(AppContext.getInstance().getUploadfilepic()+_Detail.getPortrait(),iv_avatar,ImageLoadOptions.getOptions());
		       	    }
			}
			// Result code 5 is set only when a detail reply arrives as what 0, for whichever
			// screen started this one.
			setResult(5);
			break ;	
		}
		 // Runs for every message, so the dialog closes and errors are reported whether the fetch
		 // succeeded or failed.
		 dismissDialog();
		 handleErrorMsg(msg);
        }
    };
	/**
	 * Every row is found through ViewFinder and routed to onClick. The consult-history row is
	 * looked up by the rl_consult_history id, which is the id onClick matches.
	 */
	private void initViews(){
		ViewFinder finder = new ViewFinder(this);
		iv_avatar = (ImageView) finder.find(R.id.iv_avatar);
		tv_name = (TextView) finder.find(R.id.tv_name);
		tv_acountname = (TextView) finder.find(R.id.tv_acountname);
		rl_mine = (RelativeLayout) finder.find(R.id.rl_mine);
		rl_mine.setOnClickListener(this);
		rl_addnotes = (RelativeLayout) finder.find(R.id.rl_addnotes);
		rl_addnotes.setOnClickListener(this);
		rl_reference_record = (RelativeLayout) finder.find(R.id.rl_consult_history);
		rl_reference_record.setOnClickListener(this);
		rl_collection = (RelativeLayout) finder.find(R.id.rl_collection);
		rl_collection.setOnClickListener(this);
		rl_opinion = (RelativeLayout) finder.find(R.id.rl_opinion);
		rl_opinion.setOnClickListener(this);
		rl_setting = (RelativeLayout) finder.find(R.id.rl_setting);
		rl_setting.setOnClickListener(this);
		rl_about = (RelativeLayout) finder.find(R.id.rl_about);
		rl_about.setOnClickListener(this);
		rl_account = (RelativeLayout) finder.find(R.id.rl_account);
		rl_account.setOnClickListener(this);
		rl_medicalrecords = (RelativeLayout) finder.find(R.id.rl_medicalrecords);
		rl_medicalrecords.setOnClickListener(this);
		rl_healthassessment = (RelativeLayout) finder.find(R.id.rl_healthassessment);
		rl_healthassessment.setOnClickListener(this);
		rl_pgbg = (RelativeLayout) finder.find(R.id.rl_pgbg);
		rl_pgbg.setOnClickListener(this);
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any screen started for a result that finishes with code 12 triggers a fresh fetch, so
		// edited profile data shows without reopening this screen.
		if (resultCode == 12) {
			getClientMsg();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_mine:
			Intent intent = new Intent(MineActivity.this,
					BasicMsgActivity.class);
			// Opened with type 0 and request code 11, so its result comes back through
			// onActivityResult.
			intent.putExtra("type", 0);
			startActivityForResult(intent, 11);
			break;
		case R.id.rl_account:
			Intent itAccount = new Intent(this, MyAccountActiy.class);
			startActivity(itAccount);
			break;
		case R.id.rl_addnotes://接诊设置
			 Intent addnotes = new Intent(MineActivity.this,ApplyFragActiy.class);
			 startActivity(addnotes);
			 break;
		case R.id.rl_consult_history://咨询记录
			Intent consult = new Intent(MineActivity.this,ConsultHistoryActivity.class).putExtra("type", 1);
			startActivity(consult);
			break;
		case R.id.rl_medicalrecords://病历资料
			 Intent medicalrecords = new Intent(MineActivity.this,DateShowWebView.class);
			 // These three rows open DateShowWebView with the same name and user id; only the type
			 // string (2, 4 or 3) differs.
			 medicalrecords.putExtra("accountname", name);
			 medicalrecords.putExtra("userid", userid);
			 medicalrecords.putExtra("type", "2");
			 startActivity(medicalrecords);
			 break;
		case R.id.rl_healthassessment://健康评估
			 Intent healthassessment = new Intent(MineActivity.this,DateShowWebView.class);
			 healthassessment.putExtra("accountname", name);
			 healthassessment.putExtra("userid", userid);
			 healthassessment.putExtra("type", "4");
			 startActivity(healthassessment);
			 break;
		case R.id.rl_pgbg://评估报告
			 Intent pgwj = new Intent(MineActivity.this,DateShowWebView.class);
			 pgwj.putExtra("accountname", name);
			 pgwj.putExtra("userid", userid);
			 pgwj.putExtra("type", "3");
			 startActivity(pgwj);
			 break;
		case R.id.rl_setting:
			 Intent setting = new Intent(MineActivity.this,SettingActivity.class);
			 startActivity(setting);
			 break;
		case R.id.rl_collection:
			 Intent collection = new Intent(MineActivity.this,MycollectionActivity.class);
			 startActivity(collection);
			 break;
		case R.id.rl_opinion:
			Intent feedback = new Intent(MineActivity.this,FeedBackActivity.class);
			startActivity(feedback);
			break;
		case R.id.rl_about:
			Intent about = new Intent(MineActivity.this,AboutActivity.class);
			startActivity(about);
			break;
		default:
			break;
		}
	}
}
