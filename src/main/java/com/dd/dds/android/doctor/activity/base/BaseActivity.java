/*
 * Provides a base Activity with a shared loading dialog, title-bar helpers, error reporting
 * through a Handler, an optional broadcast receiver, soft-keyboard control and analytics page
 * tracking. onCreate builds the dialog and registers the activity with AppManager, and onDestroy
 * undoes both. Subclasses post failures with sendErrorMsg and pass every message their Handler
 * gets to handleErrorMsg, which shows the error and closes the dialog. The page name used for
 * analytics is read in onResume and onPause, so it must be set before the first resume.
 */
package com.dd.dds.android.doctor.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.utils.DialogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("WrongViewCast")
public class BaseActivity extends Activity {
	
	 LayoutInflater inflater;
	public static final int MSG_ERROR = -1;
	private BaseActivityReceiver mReceiver;
	protected ProgressDialog progressDialog;
	protected Dialog progressDialog1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected String pageNames = "";
	//初始化dailog
	public void initDialog(){
		// Runs from onCreate, so the dialog exists before any subclass code after super.onCreate
		// can call showDialog.
		progressDialog1 =  DialogUtils.createLoadingDialog (this, R.string.prompt_logining_message);
	}
	public void showDialog(){
		progressDialog1.show();
	}
	public void dismissDialog(){
		// Null check lets handleErrorMsg close the dialog even when it was never built.
		if(progressDialog1 != null){
			progressDialog1.dismiss();
		}
	}
	
	public void goBack(View v){
		finish();
	}
	public void onRefresh(View v){
	}
	
	public void setHeaderTitle(String title) {
		// Each header helper looks its view up in the current content view, so the layout must
		// hold these ids and setContentView must have run first.
		TextView mHeaderContent = (TextView) findViewById(R.id.ll_title);
		mHeaderContent.setText(title);
	}
	
	public void setLeftBtn(int id){
		RelativeLayout ray = (RelativeLayout) findViewById(R.id.rl_index);
		// The left container stops taking clicks, so only the button, whose background changes
		// here, can react.
		ray.setClickable(false);
		Button mHeaderContent = (Button) findViewById(R.id.btn_index);
		mHeaderContent.setBackgroundResource(id);
	}
	
	public void setRightBtn(int id) {
		Button mHeaderContent = (Button) findViewById(R.id.btn_refresh);
		mHeaderContent.setBackgroundResource(id);
	}
	
	public void setRightBtnText(String text){
		Button mHeaderContent = (Button) findViewById(R.id.btn_refresh);
		mHeaderContent.setText(text);
	}
	
	public void setRightImgBtn(int id) {
		// The same id cast to Button elsewhere is cast to ImageView here, so this helper works
		// only with layouts where that view is an ImageView.
		ImageView mHeaderContent = (ImageView) findViewById(R.id.btn_refresh);
		mHeaderContent.setImageResource(id);
	}
	
	public void hideRightBtn() {
		RelativeLayout rl_refresh=(RelativeLayout)findViewById(R.id.rl_refresh);
		rl_refresh.setClickable(false);
		rl_refresh.setVisibility(View.INVISIBLE);
	}
	
	public void hideLeftBtn() {
		RelativeLayout ray = (RelativeLayout) findViewById(R.id.rl_index);
		ray.setClickable(false);
		Button mHeaderContent = (Button) findViewById(R.id.btn_index);
		mHeaderContent.setVisibility(View.INVISIBLE);
	}
	
	
	
	
	//异常处理
	public void sendErrorMsg(Handler handler,AppException e) {
		// The exception rides in msg.obj under what == MSG_ERROR (-1), which is how handleErrorMsg
		// tells it apart.
		Message msg = handler.obtainMessage(MSG_ERROR,e);
		handler.sendMessage(msg);
	}

	public void handleErrorMsg(Message msg) {
		// Messages with any other what still close the dialog below; only MSG_ERROR shows a toast.
		if(msg.what == MSG_ERROR) {
			AppException ap = (AppException)msg.obj;
			ap.makeToast(getApplicationContext());
		}
		dismissDialog();
	}
	
	

	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 initDialog();
		 AppManager.getAppManager().addActivity(this);
	}
	
	protected AppContext getAppContext() {
		AppContext ac = (AppContext) getApplication();
		return ac;
	}

	@Override
	protected void onDestroy() {
		// Unregistering from AppManager before super.onDestroy keeps its activity list in step
		// with the live activities.
		AppManager.getAppManager().finishActivity(this);
		if (mReceiver != null) {
			// unregisterReceiver drops every filter the single receiver was registered under, so
			// one call covers all registerBroadcastReceiver calls.
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	/**
	 * 注册action的广播接收器
	 * @param action
	 */
	protected void registerBroadcastReceiver(String action) {
		// One receiver is shared; each call adds another registration with a filter for the given
		// action.
		if (mReceiver == null) {
			mReceiver = new BaseActivityReceiver();
		}
		registerReceiver(mReceiver, new IntentFilter(action));
	}
	/**
	 * 广播接收器
	 *
	 */
	private class BaseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Routes every broadcast to the overridable hook, whichever action matched.
			onBroadcastReceive(context, intent);
		}
	}
	/**
	 * 接收到广播的处理函数
	 * @param context
	 * @param intent
	 */
	protected void onBroadcastReceive(Context context, Intent intent) {
		// Default hook only logs, so subclasses that register an action must override it to react.
		Log.d(getClass().getName(), "onBroadcastReceive no implementatio!");
	}
	
	// 显示软键盘
    protected void showKeyboard () {
            //键盘自动弹出
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    // 隐藏软键盘
    protected void hideKeyboard () {
            // The soft input mode is changed first so the keyboard also stays hidden when the
            // window regains focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) ;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                    View v = getWindow ().getCurrentFocus ();
                    // With no focused view there is no window token, so only the soft input mode
                    // is changed.
                    if (v != null ) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
            }
    }
	
    /**
     * 输入页面名称
     * @param pageName 页面名称
     */
    protected void getPageName(String pageName){
    	// Stores the name that onResume and onPause report; left empty when never called.
    	pageNames = pageName;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Page start is reported before the session resume, and onPause ends the page before the
    	// session pause, so each page span sits inside its session.
    	MobclickAgent.onPageStart(pageNames);
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd(pageNames);
    	MobclickAgent.onPause(this);
    }
    
}
