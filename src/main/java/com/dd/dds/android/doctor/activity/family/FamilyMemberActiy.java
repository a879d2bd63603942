/*
 * Lists the logged-in patient's family members in a pull-to-refresh list. Tapping a row opens
 * ImproveMsgActiy, and a long press deletes the member after a confirmation dialog. The change
 * button logs in as that member. Each network call runs on its own thread and posts to one
 * Handler: what 0 loads the list, 1 is a delete result and 2 is a login result. After every
 * message the Handler closes the progress dialog. The "user_info" preferences supply userid,
 * mainuserid and tenantcode, and a successful switch rewrites them and restarts MainActivity. Row
 * 0 is treated as the user.
 */
package com.dd.dds.android.doctor.activity.family;

import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.FindPsActivity;
import com.dd.dds.android.doctor.activity.MainActivity;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.DtoUser;
import com.dd.dds.android.doctor.dto.VoPatientfamily;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.utils.JsonUtils;
import com.dd.dds.android.doctor.utils.ToolImage;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

//家庭成员
public  class FamilyMemberActiy extends BaseActivity{

	private MyPullRefreshListView familyList;
	private FamilyMemberAdapter familyMemberAdapter;
	FamilyRefreshListener familyRefreshListener;

	/**
	 * Reset to 0 on refresh and on a successful delete, and incremented by onMore.
	 */
	private int pageNow=0;
	private int pageSize=0;
	private List<VoPatientfamily>list=new ArrayList<VoPatientfamily>();
	private Long userid;
	/**
	 * Values above 0 hide the bind row. -1 is stored after a login whose user has no main user,
	 * and it steers postUserId in the adapter.
	 */
	private Long mainuserId;//返回到首页判断
	private String tenantcode;
	private Dialog noticeDialog;//删除时的提示
	
	private Long postUserId;
	private String userName="";//传至登录的电话
	private String password="";
	
	private RelativeLayout ll_intro;
	private RelativeLayout rl_refresh;//绑定时
	
	/**
	 * These are sent with every member login; imei, model and the version are filled in onCreate.
	 */
	private String imei="",type="0",model="",curVersionName="";
	SharedPreferences preferences;
	/**
	 * Set by a long press, then read by deletePatientfamilyById.
	 */
	private Long patientfamilyid;
	private String truFlag="t";
	/**
	 * Holds the most recently created instance.
	 */
	public static FamilyMemberActiy familyMemberActiy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_member);
		setHeaderTitle("家庭成员");
		setRightImgBtn(R.drawable.add_icon);//添加家庭成员
		this.getPageName("FamilyMemberActiy");
		familyMemberActiy=this;
		preferences=getSharedPreferences("user_info", MODE_PRIVATE);
		userid=preferences.getLong("userid", 0);
		
		mainuserId=preferences.getLong("mainuserid", 0);//当mainuserid=-1时，userid=postid登录,mainuserid=null登录
		tenantcode=preferences.getString("tenantcode", "");
		TelephonyManager telephonyManager=(TelephonyManager)getSystemService(this.TELEPHONY_SERVICE);
		imei=telephonyManager.getDeviceId();//登陆用到的
		model=Build.MODEL;// 手机型号
		getCurrentVersion();
		
		rl_refresh=(RelativeLayout)findViewById(R.id.rl_refresh);
		// 0 or -1 shows the bind row and makes it clickable; any positive id hides and disables
		// it.
		if(mainuserId>0){
			rl_refresh.setVisibility(View.GONE);//隐藏
			rl_refresh.setEnabled(false);//不可以点击
		}else{
			rl_refresh.setVisibility(View.VISIBLE);
			rl_refresh.setEnabled(true);
		}
	
		familyList=(MyPullRefreshListView)findViewById(R.id.family_list);
		familyList.hideFootView();
		familyRefreshListener=new FamilyRefreshListener();
		familyList.setOnRefreshListener(familyRefreshListener);
		// The adapter holds this same list object, so the Handler changes the rows by editing list
		// and calling notifyDataSetChanged.
		familyMemberAdapter=new FamilyMemberAdapter(list,getLayoutInflater(),FamilyMemberActiy.this);
		familyList.setAdapter(familyMemberAdapter);
		retrievePatientfamilyByUserid();
        
        /**
         * 绑定
         */
        rl_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FamilyMemberActiy.this, FindPsActivity.class);
				intent.putExtra("bindphone", 2);
				startActivity(intent);
			
			}
		});
        
	}
	
	
	
	/**
	 * The progress dialog opened here is closed by the Handler once the result or the error
	 * arrives.
	 */
	private void retrievePatientfamilyByUserid(){
		showDialog();
		new Thread(){
			public void run() {
				AppContext ac=getAppContext();
				try {
					// Reads pageNow when the thread runs, so it uses the value set just before by
					// refresh or onMore.
					List<VoPatientfamily> list=ac.retrievePatientfamilyByUserid(pageNow, pageSize);
					Message msg=handler.obtainMessage(0);
					msg.obj=list;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			};
		}.start();
	}
	
	private void deletePatientfamilyById(){
		showDialog();
		new Thread(){
			public void run() {
				AppContext ac=getAppContext();
				try {
					// Needs patientfamilyid from an earlier long press.
					DtoResult dr=ac.deletePatientfamilyById(patientfamilyid);
					Message msg=handler.obtainMessage(1);
					msg.obj=dr;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			};
		}.start();
	}
	
	
  private Handler handler=new Handler(){
  	public void handleMessage(android.os.Message msg) {
  		switch (msg.what) {
		case 0:
  			List<VoPatientfamily>  _classList=(List<VoPatientfamily>)msg.obj;
			// Each load replaces the whole list rather than appending, and a null or empty result
			// leaves it empty.
			if(_classList!=null&& _classList.size()>0){
				list.clear();
				list.addAll(_classList);
			}else{
				list.clear();
			}
	
			familyMemberAdapter.notifyDataSetChanged();
			// Both indicators are ended because the same path serves pull-to-refresh and
			// load-more.
			familyList.onRefreshComplete();
			familyList.onMoreRefreshComplete();
			break;
		case 1:
			DtoResult dr = (DtoResult) msg.obj;
			// Codes below 20000 count as success: "10000" parses to 10000, so it succeeds, while
			// "20001" fails. A non-numeric code throws.
			if(Integer.valueOf(dr.getCode().toString())<20000){
				//成功
				pageNow=0;//将页置为了0
				retrievePatientfamilyByUserid();
				UIHelper.ToastMessage(FamilyMemberActiy.this, "删除成功");
			}else{
				//失败
				UIHelper.ToastMessage(FamilyMemberActiy.this, "删除失败");
			}
			break;	
		case 2:
			DtoResult _dr = (DtoResult) msg.obj;
			if(Integer.valueOf(_dr.getCode().toString())<20000){
				// The result goes through JSON text to build a DtoUser from whatever object
				// getResult holds.
				String userStr=JSON.toJSONString(_dr.getResult());
				DtoUser user=null;
				try {
					user = JsonUtils.fromJsonObj((String)userStr,DtoUser.class);
				} catch (AppException e) {
					AppException.xml(e);
					sendErrorMsg(handler, e);
				}
				// If parsing failed, user stays null and neither the preferences nor the screen
				// change.
				if(user!=null){
					// Storing -1 for a missing main user makes the next switch take the
					// mainuserId==-1 branch.
					preferences.edit()
					.putLong("userid",user.getUserid())					
					.putString("useravatar", user.getPortrait()==null?"":user.getPortrait())
					.putLong("mainuserid", user.getMainuser()==null?-1:user.getMainuser())
					.putString("userphone", user.getMobile())
					.putString("accountname",user.getAccountname() )
					.putString("name", user.getName()==null?"":user.getName())
					.commit();
					Intent intent=new Intent(FamilyMemberActiy.this, MainActivity.class);
					startActivity(intent);
					// finish keeps Back from returning to the previous account's list.
					finish();
				}
			}else{
				// On failure the result is shown as the toast text.
				UIHelper.ToastMessage(FamilyMemberActiy.this, _dr.getResult().toString());
			}
			break;	
			
  		}
  		// Runs for every message code, error messages included, so the dialog never stays open.
  		dismissDialog();
  		handleErrorMsg(msg);
  	};
  };
  
  class FamilyRefreshListener implements MyPullRefreshListView.OnRefreshListener{

	@Override
	public void onRefresh() {
		// A pull reloads from page 0.
		pageNow=0;
		retrievePatientfamilyByUserid();
	}

	@Override
	public void onMore() {
		pageNow++;
		retrievePatientfamilyByUserid();
		
	}
	  
  }
  /**
   * 家庭成员列表
   *
   */
 class FamilyMemberAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ImageLoader universalimageloader;
		private List<VoPatientfamily> contents;
		Context context;
		
		public FamilyMemberAdapter(List<VoPatientfamily> contents, LayoutInflater inflater,Context context) {
			this.contents = contents;
			this.inflater = inflater;
			this.context=context;
			universalimageloader=ToolImage.initImageLoader(context);
		}
		public void setData(List<VoPatientfamily> list) {
			contents.clear();
			contents.addAll(list);
			notifyDataSetChanged();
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
			// The row position serves as the id; rows have no stable ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Views are recycled, so every field below, iv_current's visibility included, is set
			// on each call.
			if(convertView==null) {
				convertView=inflater.inflate(R.layout.family_member_item, parent, false);	
			}
			final VoPatientfamily familyDto=contents.get(position);
			final  RelativeLayout rel=ViewHolder.get(convertView, R.id.rel);
			ImageView headShow=ViewHolder.get(convertView, R.id.iv_userhead);
			ImageView iv_current=ViewHolder.get(convertView, R.id.iv_current);
			TextView tv_releaship;
			
			tv_releaship=ViewHolder.get(convertView, R.id.tv_releaship);
			
			final TextView tv_name=ViewHolder.get(convertView, R.id.tv_name);
			final TextView tv_account=ViewHolder.get(convertView, R.id.tv_account);
			Button btn_change=ViewHolder.get(convertView, R.id.btn_change);
			tv_releaship.setText(familyDto.getRelationname());
			
			tv_name.setText(familyDto.getName());
			tv_account.setText(familyDto.getMobile()!=null?familyDto.getMobile():"");
			// Compares with longValue because == on two Long objects compares references.
			if(userid.longValue()==familyDto.getUserid().longValue()){
				//当自己选中时
				iv_current.setVisibility(View.VISIBLE);
			}else{
				iv_current.setVisibility(View.GONE);
			}
			// The image URL is the upload base plus the member's portrait path.
			ImageLoader.getInstance().displayImage(AppContext.getInstance().getUploadfilepic()+familyDto.getPortrait(), headShow,ImageLoadOptions.getOptions());
			
			btn_change.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Re-read at click time because a login result may have rewritten mainuserid.
					mainuserId=preferences.getLong("mainuserid", 0);
					// With mainuserid -1 and row 2, postUserId is the current userid. Row 0 gives
					// -1. Otherwise it is mainuserId, so mainuserid 7 gives 7.
					if(mainuserId==-1&&position!=0){//mainuserid=-1时，userid等于postUserId
						postUserId=userid;
					}else if(position==0){//当前选中的是本人不要返回到postUserId
						postUserId=(long) -1;
					}else{
						postUserId=mainuserId;
					}
					
					// Kept in fields that the login thread reads, so a second click before it runs
					// replaces them.
					userName=familyDto.getMobile();
					final Long thisid=familyDto.getUserid();
					password=familyDto.getPassword();
					showDialog();
					new Thread(){
						public void run() {
							try {
								AppContext ac=(AppContext)getApplication();
								// The result is posted as message 2, which stores the new user and
								// restarts MainActivity.
								DtoResult result=ac.login(userName, password, imei, type, model, curVersionName, postUserId, tenantcode, thisid);
								Message message=handler.obtainMessage(2);
								message.obj=result;
								message.sendToTarget();
							} catch (AppException e) {
								sendErrorMsg(handler, e);
							}
						};
					}.start();
				}
			});
			
			
			rel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 第一项为本人
					if(position!=0){
						
						mainuserId=preferences.getLong("mainuserid", 0);
						if(mainuserId==-1&&position!=0){//mainuserid=-1时，userid等于postUserId
							postUserId=userid;
						}else if(position==0){//当前选中的是本人不要返回到postUserId
							postUserId=(long) -1;
						}else{
							postUserId=mainuserId;
						}
						
						Intent in=new Intent(getAppContext(),ImproveMsgActiy.class);
						// The member object travels as an intent extra, with "tru" set to "t".
						in.putExtra("patientfamily", familyDto);
						in.putExtra("tru", truFlag);
						startActivity(in);
					}else {
						// Row 0 is the user, whose profile is edited elsewhere.
						UIHelper.ToastMessage(FamilyMemberActiy.this, "请您进入首页左上角查看修改自己的资料");
					}
					
					
				}
			});
			rel.setOnLongClickListener(new View.OnLongClickListener() {//长按删除
				@Override
				public boolean onLongClick(View v) {
					// The member's userid is the id sent to the delete call.
					patientfamilyid=familyDto.getUserid();
					showNoticeDialog();
					// Returning true consumes the long press so the click listener does not fire
					// too.
					return true;
				}
			});
			
			return convertView;
		}
		
		
	}


 /**
  * 删除时的提示
  */
 private void showNoticeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除提示");
		builder.setMessage("您确删除该家庭成员?");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deletePatientfamilyById();//删除家庭成员信息
				
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		// With cancel disabled, the user must choose confirm or cancel.
		builder.setCancelable(false);
		noticeDialog = builder.create();
		noticeDialog.show();
	}
 
 //获取当前版本号
 private void getCurrentVersion(){
	 try {

         PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);

         // 当前应用的版本名称
         curVersionName = info.versionName;
         

     } catch (PackageManager.NameNotFoundException e) {

         // On failure curVersionName stays "", and that is what login sends.
         e.printStackTrace(System.err);

     }
 }
 
	
}
