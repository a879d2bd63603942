/*
 * Shows one system message passed in through the Intent and lets the user delete it after a
 * confirmation dialog. onCreate fills the time, title and body from the extra. For a
 * classroom-push message with dictionary id 7021, it turns the body into a tappable article title
 * that opens the course page. It then fetches the message detail on a worker thread. Worker
 * threads pass their DtoResult to the handler with what 0 for detail and 1 for delete, so UI
 * changes run on the thread that created the handler.
 */
package com.dd.dds.android.doctor.activity.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.chat.CallBackFlag;
import com.dd.dds.android.doctor.activity.chat.ParkAppBus;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dialog.CustomDialog;
import com.dd.dds.android.doctor.dto.DtoMessage;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoMessage;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.JsonUtils;
import com.dd.dds.android.doctor.view.ViewFinder;

/**
 * 系统消息详情页面
 */
public class SysMsgDetailActivity extends BaseActivity {

	private TextView time, title, content;
	private VoMessage voMessage;
	/**
	 * Both ids default to -1 when the Intent lacks them, and messageId is sent unchanged to the
	 * detail and delete requests.
	 */
	private long ddictionaryid;
	private long messageId;
	private TextView tv_ketang;
	private String url;
	/**
	 * courseid stays null until a successful detail reply for a classroom-push message, so tapping
	 * the article before then passes a null course id.
	 */
	private Long courseid;
	private short statu;
	private TextView btn_refresh;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_detail);
		getPageName("SysMsgDetailActivity");
		initDialog();
		AppManager.getAppManager().addActivity(this);
		setHeaderTitle("消息详情");
		setRightBtnText("删除");
		ViewFinder finder = new ViewFinder(this);
		time = (TextView) finder.find(R.id.tv_time);
		title = (TextView) finder.find(R.id.tv_title);
		content = (TextView) finder.find(R.id.tv_content);
		tv_ketang = (TextView) finder.find(R.id.tv_ketang);
		btn_refresh = (TextView) finder.find(R.id.btn_refresh);

		// 从Intent中取出消息对象
		voMessage = (VoMessage) getIntent().getSerializableExtra("voMessage");

		// 取出消息类型和消息id
		ddictionaryid = getIntent().getLongExtra("ddictionaryid", -1);
		messageId = getIntent().getLongExtra("messageId", -1);

		// 设置时间字段
		time.setText(DateUtil.formatTimeOfMessage(voMessage.getMessagedate().getTime()));
		title.setText(voMessage.getTitle());
		String str = voMessage.getContent();

		// This branch needs both the type id and the exact title, while the handler checks only
		// the title.
		if (ddictionaryid == 7021L
				&& "平台推送消息--课堂推送提醒".equals(voMessage.getTitle())) {
			// 设置content字段
			tv_ketang.setVisibility(View.VISIBLE);
			// Takes text from the first 《 up to, but not including, the first 文 after it, so
			// "...《Sleep》文章" gives "《Sleep》". If either mark is missing, indexOf returns -1 and
			// substring throws.
			String newstr = str.substring(str.indexOf("《"), str.indexOf("文", str.indexOf("《")));
			// LinkMovementMethod makes the link span built from the HTML respond to taps.
			content.setMovementMethod(LinkMovementMethod.getInstance());
			url = AppContext.getInstance().getDownapkurl() + "page/mms/detailedclass.jsp?id=" + messageId;
			content.setText(Html.fromHtml("　　有一篇<a href=\"url\"><b>" + newstr + "</b></a>文章,"));
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SysMsgDetailActivity.this, NewClassDetailActivity.class);
					intent.putExtra("courseid", courseid);
					intent.putExtra("name", courseid);
					startActivity(intent);
				}
			});

			tv_ketang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SysMsgDetailActivity.this, DoctorClassActivity.class);
					startActivity(intent);

				}
			});
		} else {
			// The leading full-width spaces indent the first line, matching the article branch.
			content.setText("　　" + voMessage.getContent());
		}
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogShow(v);
			}
		});
		// Runs last, after the views and listeners exist, because the reply may fill courseid for
		// the article click.
		getMsgDetail();
	}

	/**
	 * Calls showDialog, then sends the delete request on a new thread and posts the result with
	 * what 1.
	 */
	private void deteleMsg() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dtoResult = ac.deteleMsg(messageId);
					Message msg = handler.obtainMessage(1);
					msg.obj = dtoResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();

	}


	/**
	 * 根据系统消息的id，去请求内容
	 */
	private void getMsgDetail() {
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dtoResult = ac.getMsgDetail(messageId);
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
	 * Created on the main thread as a field, so handleMessage runs there and can touch views and
	 * finish the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DtoResult _dtoResult = (DtoResult) msg.obj;
				if (_dtoResult != null) {
					// The code is parsed as an int, and any value below 20000 counts as success.
					if(Integer.valueOf(_dtoResult.getCode())<20000){
						// 课堂推送消息：从结果中解析出课程id
						if("平台推送消息--课堂推送提醒".equals(voMessage.getTitle())){
							// The result is re-serialized and parsed twice: first into a DtoResult
							// wrapper, then its inner result into a DtoMessage holding the course
							// id. A failure at either step leaves courseid unchanged.
							String Str = JSON.toJSONString(_dtoResult.getResult());
							DtoResult dto = null;
							try {
								dto = JsonUtils.fromJsonObj(Str, DtoResult.class);
							} catch (AppException e1) {
								AppException.xml(e1);
								sendErrorMsg(handler,e1);
							}
							DtoMessage dtoMessage = null;
							if(dto!=null){
								try {
									dtoMessage = JsonUtils.fromJsonObj(JSON.toJSONString(dto.getResult()), DtoMessage.class);
								} catch (AppException e) {
									AppException.xml(e);
									sendErrorMsg(handler,e);
								}
							}
							if(dtoMessage!=null){
								courseid = dtoMessage.getCourseid();
							}
						}
						if(statu==0){
							// After a successful detail load, a CallBackFlag of type 6 is posted
							// on ParkAppBus.main.
							CallBackFlag backFlag = new CallBackFlag();
							backFlag.setType(6);
							ParkAppBus.main.post(backFlag);
						}
					}
				}
				break;
			case 1:
				DtoResult _dResult = (DtoResult) msg.obj;
				// On success, returns result code 15 to the caller and closes. The toast below
				// shows the server's result text whether or not the delete succeeded.
				if(Integer.valueOf(_dResult.getCode())<20000){
					Intent intent = new Intent();
					setResult(15,intent);
					finish();
				}
				UIHelper.ToastMessage(SysMsgDetailActivity.this,_dResult.getResult().toString());
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Only the positive button starts the delete, and both buttons dismiss the dialog.
	 */
	public void dialogShow(View v) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("确定删除该消息");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deteleMsg();

				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}
}
