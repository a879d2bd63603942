/*
 * Runs the doctor login screen. It loads the list of service organizations (tenants) on a
 * background thread, restores the saved username, password and tenant from the "user_info"
 * preferences, and enables the login button only once the inputs pass a length check. Password
 * login and third-party login each run their network call on a worker thread and post the result
 * to one shared Handler, which branches on the message code: 0 for password login, 5 for
 * third-party login, 8 for the tenant list, and 2 to 4 for ShareSDK authorization outcomes. A
 * tenant code must be chosen before password login, password recovery or third-party login can go
 * ahead. A successful login saves the user's details to preferences and leaves for the main screen
 * or the profile screen.
 */
package com.dd.dds.android.doctor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.mine.BasicMsgActivity;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dialog.CustomDialog;
import com.dd.dds.android.doctor.dto.Client;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.DtoUser;
import com.dd.dds.android.doctor.dto.VoTenantInfo;
import com.dd.dds.android.doctor.entity.User;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.DialogUtils;
import com.dd.dds.android.doctor.utils.JsonUtils;
import com.dd.dds.android.doctor.utils.Utility;
import com.dd.dds.android.doctor.view.MySpinner1;
import com.dd.dds.android.doctor.view.ViewFinder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the text watcher for both input fields, the click listener for the three third-party
 * icons, and the ShareSDK callback target. All of these funnel their results into the handler
 * field.
 */
public class LoginActivity extends BaseActivity implements TextWatcher,OnClickListener,PlatformActionListener {
    SharedPreferences preferences;
    private EditText etUserName,etPassword;
    private Button btnLogin,btn_forgetPs,btn_call;
    private ImageView iv_sinaWb,iv_qq,iv_wechat;
    private RadioButton radioyun,radioneice,radiogc,radiocf,radiojc;
    boolean isFirst;
    /**
     * Selects which server-choice radio buttons onCreate shows. With the value 1, the whole radio
     * group is hidden and the test label is removed.
     */
    private int flag = 1;
    private String imei = "";
    /**
     * Sent unchanged as the type argument of every password login call.
     */
    private String type = "0";
    /**
     * Set to "1", "2" or "3" by onClick just before authorization, then read by thirdPartyLogin
     * and forwarded to the phone-binding screen.
     */
    private String loginType="";
    private String loginUserId="";
    private String model="";
    private String curVersionName="";
    private int fromSettingActivity;
    private ImageButton mClear1;
    protected Dialog progressDialog; 
    /**
     * Filled by message 8 and shared by reference with the tenant spinner, so a spinner position
     * indexes straight into this list. It is also passed to the registration screen.
     */
    private List<VoTenantInfo> tenantinfos=new ArrayList<VoTenantInfo>();
    private MySpinner1<VoTenantInfo> tenantlistDialog; 
    private RelativeLayout rl_tenant;
    private TextView tenantName;
    /**
     * An empty string means no tenant is chosen. The login, forgot-password and third-party paths
     * all refuse to run in that state.
     */
    private String tenantcodeString = "";

    private RadioGroup radioGroupServer;	
    private TextView inTest;
    static Client client;
    static User user;
    /**
     * The handler also handles the literal codes 5 (third-party login result) and 8 (tenant list),
     * which have no named constants.
     */
    private static final int MSG_LOGIN_FINISH = 0;
    private static final int MSG_SMSSDK_CALLBACK = 1;
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR= 3;
    private static final int MSG_AUTH_COMPLETE = 4;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		getPageName("LoginActivity");	
		initSDK(getApplicationContext());    	   
		hideLeftBtn();	
		setRightBtnText("注册");
		setHeaderTitle("登录");
		AppManager.getAppManager().addActivity(this); 
		AppContext.initParasm(this);

		fromSettingActivity = getIntent().getIntExtra("FromSettingActivity", -1);//1为注销，2为异地登陆，-1为正常登录
		preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);//获取设备号
		// The device id is sent with both login calls and saved to preferences after a successful
		// login.
		imei = tm.getDeviceId();
		model = Build.MODEL; // 手机型号
		getCurrentVersion();
		//获取租户列表
	    retrieveTenantList();
	    tenantlistDialog=new MySpinner1<VoTenantInfo>(LoginActivity.this);

		if(fromSettingActivity==2) {// 2为异地登陆,清除推送的消息记录
        	JPushInterface.clearAllNotifications(getApplicationContext());
			JPushInterface.stopPush(getApplicationContext());
            DialogUtils.showHintDialog(LoginActivity.this, "你的账号于"+ DateUtil.formatLongtoStringhm(new Date().getTime())+"在其他设备登录。 如非本人操作，则密码可能泄露，建议修改账号密码");
        }
		// The flag defaults to false when the key has never been written.
		isFirst = preferences.getBoolean("isFirst", false);
		ViewFinder finder = new ViewFinder(this);
		//微博第三方登陆
		iv_sinaWb=finder.find(R.id.iv_sinaWb);
		iv_sinaWb.setOnClickListener(this);
		//qq第三方登陆
		iv_qq=finder.find(R.id.iv_qq);
		iv_qq.setOnClickListener(this);
		//微信第三方登陆
		iv_wechat=finder.find(R.id.iv_wechat);
		iv_wechat.setOnClickListener(this);
		etUserName=finder.find(R.id.et_userName);
		btn_forgetPs=finder.find(R.id.bt_forgetpws);
		mClear1 = finder.find(R.id.clearName);
		btn_call = finder.find(R.id.btn_call);  
		
		etPassword= (EditText) findViewById(R.id.et_password);
		btnLogin=(Button)findViewById(R.id.btn_login);
		// Starts disabled. afterTextChanged is the only place in this class that re-enables it.
		btnLogin.setEnabled(false);
		inTest=finder.find(R.id.inTest); 
		// 监听
		etUserName.addTextChangedListener(this);
		etPassword.addTextChangedListener(this);
		// 依据不同定制、单子或者开发环境处理切换调试环境特性
		radioGroupServer = (RadioGroup) findViewById(R.id.radioGroupServer);
		radioyun = (RadioButton) findViewById(R.id.radioyun);
		radioneice = (RadioButton) findViewById(R.id.radioneice);
		radiogc = (RadioButton) findViewById(R.id.radiogc);
		radiojc= (RadioButton) findViewById(R.id.radiojc);
		radiocf= (RadioButton) findViewById(R.id.radiocf);
		rl_tenant= (RelativeLayout) findViewById(R.id.rl_tenant);
		tenantName=(TextView) findViewById(R.id.tenantName);		
		rl_tenant.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {			
				// Opens the picker only when the tenant fetch returned at least one entry.
				if(tenantinfos.size()>0){
					tenantlistDialog.show();
				}else{
					UIHelper.ToastMessage(LoginActivity.this, "没有可选择的租户！");
				}			
			}
		});
		//清空用户名
		mClear1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				etUserName.setText("");
			}
		});
		//版本判断
		if (1 == flag) {
			radioGroupServer.setVisibility(View.INVISIBLE);
			inTest.setVisibility(View.GONE);
		} else if (2 == flag) {
			radioyun.setVisibility(View.GONE);
			radiogc.setVisibility(View.GONE);
			radioneice.setVisibility(View.GONE);
			radiocf.setChecked(true);
			inTest.setVisibility(View.GONE);
		} else {
			radiocf.setVisibility(View.GONE);
			radiojc.setVisibility(View.GONE);
			radioyun.setVisibility(View.GONE);
			radiogc.setChecked(true);
		}
		// Rewrites the four server endpoints held by AppContext whenever the selected radio button
		// changes. If the id matches none of the branches, all four endpoints are set to empty
		// strings.
		radioGroupServer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String domain = "";
				String uploadfilepic = "";
				String domainCommon = "";
				String downapkurl="";
				if (checkedId == R.id.radiojc) {
					domain = "http://test.example:80/ddsmms/page/doctor/";
					uploadfilepic="http://oss.aliyuncs.com/testddsmms";
					domainCommon="http://test.example:80/ddsmms/page/common/";
					downapkurl="http://test.example:80/ddsmms/";
				} else if (checkedId == R.id.radioneice) {
					domain = "http://192.168.7.249:8080/ddsmms/page/doctor/";
					uploadfilepic="http://oss.aliyuncs.com/testddsmms";
					domainCommon="http://192.168.7.249:8080/ddsmms/page/common/";
					downapkurl="http://192.168.7.249:8080/ddsmms/";
				} else if (checkedId == R.id.radiogc) {
						domain = "http://test.example:80/ddsmms/page/doctor/";
					uploadfilepic="http://oss.aliyuncs.com/testddsmms";
					domainCommon="http://test.example:80/ddsmms/page/common/";
					downapkurl="http://test.example:80/ddsmms/";
				}else if (checkedId == R.id.radiocf) {
					domain = "http://192.168.1.180:8080/ddsmms/page/doctor/";
					uploadfilepic="http://192.168.1.180:8080/ddsmms/";
					domainCommon="http://192.168.1.180:8080/ddsmms/page/common/";
					downapkurl="http://192.168.1.180:8080/ddsmms/";
				}else if (checkedId == R.id.radioyun) {
					domain = "http://prod.example:80/ddsmms/page/doctor/";
					uploadfilepic="http://ddsmms.oss-cn-hangzhou.aliyuncs.com";
					domainCommon="http://prod.example:80/ddsmms/page/common/";
					downapkurl="http://prod.example:80/ddsmms/";
				}
				AppContext.getInstance().setDomain(domain);
				AppContext.getInstance().setUploadfilepic(uploadfilepic);
				AppContext.getInstance().setDomainCommon(domainCommon);
				AppContext.getInstance().setDownapkurl(downapkurl);
				}
			});
		// After a logout, the saved password and user id are removed, so the next line restores
		// only the username and the password field comes back empty.
		if (fromSettingActivity==1) {
			preferences.edit().remove("password").remove("userid").commit();
		}
		// Setting the text fires the text watchers, so restored credentials can enable the login
		// button without any typing.
		etUserName.setText(preferences.getString("username", ""));
		etPassword.setText(preferences.getString("password", ""));
		etUserName.setSelection(etUserName.getText().length());//设置光标的位置

		//查找密码
		btn_forgetPs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Password recovery is scoped to a tenant, so the chosen code is passed along to
				// the next screen.
				if(!tenantcodeString.equals("")){
					Intent intent = new Intent(LoginActivity.this, FindPsActivity.class); 
					intent.putExtra("tenantcode", tenantcodeString);
					startActivity(intent);
				}else{
					UIHelper.ToastMessage(LoginActivity.this, "请先选择服务机构！");
				}		
			}
		});

		//联系客服
		btn_call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CustomDialog.Builder builder = new CustomDialog.Builder(LoginActivity.this);
				builder.setMessage("您确定要拨打客服助手电话\n400-000-0000");            
			    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			     @Override
			     public void onClick(DialogInterface dialog, int which) {
			      dialog.dismiss();
			     }
			    });
			    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			     @Override
			     public void onClick(DialogInterface dialog, int which) {
			    	 String toastStr = "正在拨打热线 : " + "400-000-0000";
			    	 Utility.callTel(LoginActivity.this, "400-000-0000", toastStr);	    
			    	 dialog.dismiss();
			     }
			    });
			    builder.create().show();				
			}
		});
		//登录  
		btnLogin.setOnClickListener(new OnClickListener() {
			@Override

			public void onClick(View arg0) {
				if (!tenantcodeString.equals("")) {
					final String userName = etUserName.getText().toString();
					final String password = etPassword.getText().toString();
					// The progress dialog opened here is closed by the handler after any message,
					// including error messages.
					showDialog();
					new Thread() {
						public void run() {
							try {
								AppContext ac = (AppContext) getApplication();
								//登录接口
								DtoResult result=ac.login(userName, password,
										imei, type, model, curVersionName,-1L,tenantcodeString,-1L);

								// Code 0 is MSG_LOGIN_FINISH. The handler reads the DtoResult from
								// obj.
								Message message =handler.obtainMessage(0);
								message.obj= result;  
								message.sendToTarget();
							} catch (AppException e) {
								// A failed call reaches the same handler through sendErrorMsg, so
								// the progress dialog still gets dismissed.
								sendErrorMsg(handler, e);
							}

						}
					}.start();
				} else {
					UIHelper.ToastMessage(LoginActivity.this, "请先选择服务机构！");
				}
			}
		});

		//选择租户
		tenantlistDialog.setOnItemSelected(new MySpinner1.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// position refers to tenantinfos because the spinner was given that same list.
				tenantcodeString = tenantinfos.get(position).getTenantCode().toString();
				String tenantnameString=tenantinfos.get(position).getTenantName();
				tenantName.setText(tenantnameString);
				// Saving both values lets the last two lines of onCreate restore the choice on the
				// next launch.
				preferences.edit().putString("tenantcode", tenantcodeString).apply();
				preferences.edit().putString("tenantname", tenantnameString).apply();
			}
		});
		
		// Shows a "please choose an organization" placeholder when no tenant name has been saved.
		tenantName.setText(preferences.getString("tenantname", "").equals("") ? "请选择服务机构" :preferences.getString("tenantname", ""));
		tenantcodeString = preferences.getString("tenantcode", "");

	}
	
	//第三方快速登陆
	private void thirdPartyLogin(){
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplication();
				try {          
					//登录接口
					DtoResult result=ac.thirdPartyLogin(loginType,loginUserId, imei);
					Message message =handler.obtainMessage(5);
					message.obj= result;  
					message.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}

			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//登陆接口
			case MSG_LOGIN_FINISH:
				DtoResult result = (DtoResult) msg.obj;
				// The code string is parsed as an integer, and values below 20000 count as
				// success. For example, "10000" logs the user in, while "20001" shows the result
				// text as a toast.
				if (result != null && Integer.valueOf(result.getCode()) < 20000) {
					/* 登录成功 */
					String userStr = JSON.toJSONString(result.getResult());
					DtoUser user = null;
					try {
						user = JsonUtils.fromJsonObj(userStr, DtoUser.class);
					} catch (AppException e) {
						AppException.xml(e);
						sendErrorMsg(handler, e);
					}
					if (user != null) {
						// A user with no name goes to BasicMsgActivity with type 1 to fill in the
						// profile. A user with a name goes straight to the main screen.
						if(user.getName()!=null&&(!user.getName().equals(""))){
							toMainActivity();
						}else{
							Intent intent = new Intent(LoginActivity.this,BasicMsgActivity.class);
							intent.putExtra("type",1);
							startActivity(intent);
							AppManager.getAppManager().finishAllActivity();
						}
						// commit writes synchronously. The stored username and password are what
						// onCreate restores into the fields next time.
						preferences.edit().putLong("userid", user.getUserid())
								.putString("useravatar", user.getPortrait() == null ? "" : user.getPortrait())
								.putString("userphone", user.getMobile())
								.putString("accountname", user.getAccountname())
								.putString("imei", imei)
								.putLong("mainuserid", user.getMainuser() == null ? -1L : user.getMainuser().longValue())
								.putString("mobilename", model)
								.putString("version", curVersionName)
								.putString("username", etUserName.getText().toString())
								.putString("password", etPassword.getText().toString())
								.putString("name", user.getName()==null? "":user.getName()).commit();
					}
				} else if (result != null) {
					UIHelper.ToastMessage(getApplication(), result.getResult().toString());
				}
				break;
			case MSG_AUTH_COMPLETE:
				Toast.makeText(LoginActivity.this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
				// A successful authorization only starts the app's own login. The user id it needs
				// was captured in onComplete.
				thirdPartyLogin();
				break;			
			case MSG_AUTH_ERROR:
				Toast.makeText(LoginActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
				break;			
			case MSG_AUTH_CANCEL:
				Toast.makeText(LoginActivity.this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
				break;
			//第三方登陆接口
			case 5:
				DtoResult dtoResult = (DtoResult) msg.obj;
				// Code "010041" marks a first-time third-party login. That case opens the
				// phone-binding screen with the device id, login type and platform user id.
				if(dtoResult.getCode().toString().equals("010041")){//微信,微博，qq首次登陆跳转绑定页面
					Intent intent = new Intent(LoginActivity.this,BindPhoneActivity.class);
					intent.putExtra("imei", imei);
					intent.putExtra("type", loginType);
					intent.putExtra("loginUserId", loginUserId);
					startActivity(intent);
				}else{
					// Any other code is treated as success. Navigation starts before the user data
					// is parsed and saved.
					AppContext.getInstance().setLogoutCount(1);
							toMainActivity();
							String userStr = JSON.toJSONString(dtoResult.getResult());
							DtoUser user = null;
							try {
								user = JsonUtils.fromJsonObj(userStr, DtoUser.class);
							} catch (AppException e) {
								AppException.xml(e);
								sendErrorMsg(handler, e);
							}
							if (user != null) {							
								preferences.edit().putLong("userid", user.getUserid())
										.putString("useravatar", user.getPortrait() == null ? "" : user.getPortrait())
										.putString("userphone", user.getMobile())
										.putString("accountname", user.getAccountname())
										.putString("imei", imei)
										.putString("name", user.getName() == null ? "" : user.getName()).commit();
							}
					}
				break;
			default:
				break;
				
			// New tenants are appended to the existing list and handed to the spinner. An empty or
			// null result only shows a toast.
			case 8:
		    	List<VoTenantInfo> tenantInfo = (List<VoTenantInfo>) msg.obj;
		    	if(tenantInfo!=null&&tenantInfo.size()>0){		
		    		 tenantinfos.addAll(tenantInfo);
		    		 tenantlistDialog.setData(tenantinfos);
		    	}else{
		    		UIHelper.ToastMessage(LoginActivity.this, "没有相关租户！");	
		    	}
				break;
			
			}
			// Runs after every case, so each message both closes the progress dialog and gets a
			// chance at error handling.
			dismissDialog(); 
			handleErrorMsg(msg); 		
		}
		
	};

	@Override
	public void onRefresh(View v) {
		Intent intent = new Intent(this.getApplicationContext(),RegisterActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("tenantinfos",	(Serializable)tenantinfos); //Serializable序列化
		intent.putExtras(bundle); 
		startActivity(intent);
	}
	// 进入主界面
	private void toMainActivity() {
		// finishAllActivity closes the screens tracked by AppManager, including this one, once
		// MainActivity has been started.
		Intent intent = new Intent(getApplication(), MainActivity.class);  
        startActivity(intent);         
		AppManager.getAppManager().finishAllActivity();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the username decides whether the clear button shows, even when the password field
		// changed. Each edit posts another hide that runs 5 seconds later.
		String str = etUserName.getText().toString().trim();
		int length = str.length();
		if (length > 0) {
			mClear1.setVisibility(View.VISIBLE);
			etUserName.setSelection(length);
			mClear1.postDelayed(new Runnable() {

				@Override
				public void run() {
					mClear1.setVisibility(View.INVISIBLE);

				}
			}, 5000);
		} else {
			mClear1.setVisibility(View.INVISIBLE);
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The button is enabled only when the username is non-empty and the password has at least
		// 6 characters. For example, "12345" keeps it disabled and "123456" enables it.
		if (!StringUtils.isEmpty(etUserName.getText().toString())
				&& !StringUtils.isEmpty(etPassword.getText().toString()) && etPassword.getText().toString().length() > 5){
			btnLogin.setEnabled(true);
		}else{
			btnLogin.setEnabled(false); 
		}
		
	}
	 
	@Override
	public void onClick(View v) {
		// The platform is chosen by view id, and its code is stored in loginType for the later
		// login call. Clicks on other views do nothing.
		if(!StringUtils.isEmpty(tenantcodeString)){
			switch (v.getId()) { 
	        case R.id.iv_sinaWb://微博		
	        	loginType="1";
	            Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
	            authorize(sina);
	            break;        
	        case R.id.iv_qq://qq
	        	loginType="2";
	        	Platform qzone = ShareSDK.getPlatform(QQ.NAME);
				authorize(qzone);
				break;
	        case R.id.iv_wechat://微信
	        	loginType="3";
	        	Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				authorize(wechat);
				break;
	        
	        }
		}else{

			UIHelper.ToastMessage(LoginActivity.this, "请先选择服务机构！");
		}
	}
	
	
	/**
	 * ShareSDK集成第三方登陆
	 * @param plat
	 */
	private void authorize(Platform plat) {
		// ShareSDK may return null for a platform name, and in that case no authorization starts.
		if (plat == null) {
			return;
		}
		// Takes whatever user id is stored locally before authorization. onComplete overwrites it
		// with the id from the fresh session.
		loginUserId=plat.getDb().getUserId();
		plat.setPlatformActionListener(this);
		//关闭SSO授权
		plat.SSOSetting(false);
		
		//获取用户资料
		plat.showUser(null);
	}
	/**
	 * 初始化分享SDK
	 * 
	 * @param context
	 */
	private void initSDK(Context context) {
		ShareSDK.initSDK(context);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
			
		// Only the user-info action is reported. Cancellations of other actions are ignored.
		if (arg1 == Platform.ACTION_USER_INFOR) { 
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {		
		// These callbacks post to the handler instead of touching the UI, so the toasts and the
		// follow-up login run on the main thread.
		if (action == Platform.ACTION_USER_INFOR) {
			loginUserId=plat.getDb().getUserId();
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// The handler does not read this payload. It only acts on the message code.
			msg.obj = new Object[] {plat.getName(), res};
			handler.sendMessage(msg);
		}
		
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {		
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
			// Drops the stored authorization so the next attempt starts a fresh session.
			platform.removeAccount(true);
		}
		t.printStackTrace();  
	}
	
	//监听按钮事件--退出程序
	@Override  
	 public void onBackPressed() {  
	     super.onBackPressed();  
	    // Leaving the login screen exits the whole app through AppManager, not just this activity.
	    AppManager.getAppManager().AppExit(getApplicationContext());  
	}

	private void getCurrentVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),0);   
			// If the lookup fails, curVersionName stays "" and that empty value is sent with the
			// login.
			curVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}

	}
	
	//获取租户列表
	private void retrieveTenantList(){
		// Posts its result as message 8. An AppException is routed through sendErrorMsg instead.
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplication();
				try {
					List<VoTenantInfo> result = ac.retrieveTenantList();
					Message message =handler.obtainMessage(8);
					message.obj= result;  
					message.sendToTarget();
			
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();	
	}
	
}
