/*
 * Shows a paged list of messages, with edit-mode selection for batch delete or batch marking and
 * long-press delete of a single message. Every server call runs on a background Thread and posts
 * its result to the handler: what 0 for a page of messages, 1 for a single delete, 2 for a batch
 * request. The handler merges pages into voMessages, which the adapter displays, and seeds
 * isCheckedMap with false for each loaded id. The checkboxes and the select-all button write to
 * that map. The batch actions turn its true entries into messageIdList, choose a type code from
 * whether every loaded message is checked, and call delectAll. After a successful delete, or on
 * return from the detail screen, pageNow goes back to 0 and the list reloads.
 */
package com.dd.dds.android.doctor.activity.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.dd.dds.android.doctor.dialog.CustomDialog;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoMessage;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.MyPullRefreshListView.OnRefreshListener;
import com.dd.dds.android.doctor.view.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SysMsgListActivity extends BaseActivity{
	/**
	 * pageSize and pageNow are read by the background thread in getMsgList; pageNow is a 0-based
	 * page index, and 0 means the loaded page replaces the whole list.
	 */
	private Integer pageSize = 10; // page_size
	private Integer pageNow = 0; // page_now
	private MyPullRefreshListView listView;// 消息listView
	/**
	 * The same list instance is handed to MsgAdapter, so clearing or appending here changes what
	 * the list shows on the next notifyDataSetChanged.
	 */
	private List<VoMessage> voMessages = new ArrayList<VoMessage>();
	/**
	 * Holds only the most recently appended page, so that only those ids get fresh false entries
	 * in isCheckedMap.
	 */
	private List<VoMessage> voMessagesMore = new ArrayList<VoMessage>();
	/**
	 * Scratch list of checked ids, rebuilt from isCheckedMap by dialogShow(), the read_all
	 * listener and getisCheckCount before each batch request.
	 */
	private List<Long> messageIdList = new ArrayList<Long>();
	private MsgAdapter adapter;// 数据适配器
	/**
	 * Set by a row's long press and read by deteleMsg once the confirm dialog is accepted.
	 */
	private long msgId; // 个人消息id
	private RelativeLayout ll_intro;// 提示
	private TextView btn_refresh;
	private TextView select_all, read_all, delect_all;// 列表操作
	private RelativeLayout delect;
	/**
	 * Maps message id to checkbox state; getView unboxes the value for each row, so every
	 * displayed id needs an entry.
	 */
	private Map<Long, Boolean> isCheckedMap;
	private String type;
	private short total;
	private short statu;// 已读，未读标志
	SysMsgListRefreshListener sysMsgListRefreshListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list);
		getPageName("SysMsgListActivity");
		initDialog();
		AppManager.getAppManager().addActivity(this);
		setHeaderTitle("消息");
		setRightBtnText("编辑");
		isCheckedMap = new HashMap<Long, Boolean>();
		listView = (MyPullRefreshListView) findViewById(R.id.msg_list);
		sysMsgListRefreshListener=new SysMsgListRefreshListener();
		listView.setOnRefreshListener(sysMsgListRefreshListener);
		listView.hideFootView();
		ll_intro = (RelativeLayout) findViewById(R.id.ll_intro);
		btn_refresh = (TextView) findViewById(R.id.btn_refresh);
		delect = (RelativeLayout) findViewById(R.id.re_delect);
		select_all = (TextView) findViewById(R.id.select_all);
		read_all = (TextView) findViewById(R.id.read_all);
		delect_all = (TextView) findViewById(R.id.delect_all);
		// 按钮监听
		btn_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { // 点击编辑事件
				// The button's label holds the mode. Showing or hiding the batch bar is what
				// getView checks to show checkboxes, so the adapter must redraw after the switch.
				if ("编辑".equals(btn_refresh.getText().toString())) {
					delect.setVisibility(View.VISIBLE);
					setRightBtnText("完成");
					adapter.notifyDataSetChanged();
				} else {
					delect.setVisibility(View.GONE);
					setRightBtnText("编辑");
					adapter.notifyDataSetChanged();
				}

			}
		});

		select_all.setOnClickListener(new OnClickListener() { // 全选、取消事件

					@Override
					public void onClick(View v) {
						// Select-all sets every loaded id to true, and its other label sets them
						// all back to false; the button label flips between the two.
						if (select_all.getText().equals("全选")) {
							select_all.setText("全不选");
							isCheckedMap.clear();
							if (voMessages.size() > 0) {
								for (VoMessage vm : voMessages) {
									isCheckedMap.put(vm.getMessageid(), true);
								}
								ll_intro.setVisibility(View.GONE);
							}
						} else {
							select_all.setText("全选");
							if (voMessages.size() > 0) {
								for (VoMessage vm : voMessages) {
									isCheckedMap.put(vm.getMessageid(), false);
								}
								ll_intro.setVisibility(View.GONE);
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
		delect_all.setOnClickListener(new OnClickListener() { // 批量删除事件
					@Override
					public void onClick(View v) {
						dialogShow();
					}
				});
		read_all.setOnClickListener(new OnClickListener() { // 批量设置已读

					@Override
					public void onClick(View v) {
						// Collects the ids whose value is true; if isCheckedMap is empty,
						// messageIdList is not cleared here.
						if (isCheckedMap.size() > 0) {
							messageIdList.clear();
							Set<Entry<Long, Boolean>> set = isCheckedMap.entrySet();
							Iterator<Entry<Long, Boolean>> iterator = set.iterator();
							while (iterator.hasNext()) {
								Entry<Long, Boolean> entry = iterator.next();
								if (entry.getValue()) {
									messageIdList.add(entry.getKey());
								}
							}
						}
						if (messageIdList.size() > 0) {
							// getisCheckCount rebuilds messageIdList and returns the checked
							// count. With 10 loaded and 10 checked, type becomes "1"; with 4 of 10
							// checked, it becomes "3".
							int count = getisCheckCount();
							if (count == isCheckedMap.size()) {
								type = "1";
							} else {
								type = "3";
							}
							delectAll();

						} else {
							UIHelper.ToastMessage(SysMsgListActivity.this, "未选择任何消息！");
						}
					}
				});

		adapter = new MsgAdapter(voMessages,getLayoutInflater(), getAppContext());
		listView.setAdapter(adapter);
		getMsgList();
	}
	/**
	 * 批量删除
	 */
	private void delectAll() {
		// Copies the id list and type on the main thread, so later edits to messageIdList or type
		// cannot change a request already in flight.
		final List<Long> ids = new ArrayList<Long>(messageIdList);
		final String batchType = type;
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					// A copy of messageIdList taken on the main thread is read here.
					DtoResult dtoResult = ac.deleteMessageAll(ids, batchType);
					Message msg = handler.obtainMessage(2);
					msg.obj = dtoResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}
	/**
	 * Shows the progress dialog, which the handler dismisses after any message, then fetches page
	 * pageNow of size pageSize and posts it as what 0.
	 */
	private void getMsgList() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					List<VoMessage> list = ac.getMsgList(pageNow, pageSize);
					Message msg = handler.obtainMessage(0);
					msg.obj = list;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}
	/**
	 * 删除事件
	 */
	private void deteleMsg() {
		// Deletes the message whose id was stored in msgId by the long press, and posts the result
		// as what 1.
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dtoResult = ac.deteleMsg(msgId);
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
	 * 消息列表删除数据提示
	 * 
	 * @param v
	 */
	public void dialogShow(View v) {
		// Confirmation for a single delete; only the positive button starts deteleMsg.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("确定删除该消息");
		builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deteleMsg();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	/**
	 * 消息列表批量删除数据提示
	 */
	public void dialogShow() {
		// Rebuilds messageIdList from checked entries before counting, so the dialog text shows
		// the current number, for example "是否要将选中的3条消息删除".
		if (isCheckedMap.size() > 0) {
			messageIdList.clear();
			Set<Entry<Long, Boolean>> set = isCheckedMap.entrySet();
			Iterator<Entry<Long, Boolean>> iterator = set.iterator();
			while (iterator.hasNext()) {
				Entry<Long, Boolean> entry = iterator.next();
				if (entry.getValue()) {// 如果value==true
					messageIdList.add(entry.getKey());
				}
			}
		}
		if (messageIdList.size() > 0) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("是否要将选中的" + messageIdList.size() + "条消息删除");
			builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					// "0" when every loaded message is checked, "2" when only some are; the check
					// runs when the user confirms, not when the dialog opens.
					int count = getisCheckCount();
					if (count == isCheckedMap.size()) {
						type = "0";
					} else {
						type = "2";
					}
					delectAll();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			UIHelper.ToastMessage(this, "未选择任何消息！");
		}

	}

	/**
	 * 获取选中数量（为了判断是否是全选）
	 * 
	 * @return：选中个数
	 */
	private int getisCheckCount() {
		// Besides returning the number of true entries, this rebuilds messageIdList as a side
		// effect. It returns 0 for an empty map.
		int count = 0;
		if (isCheckedMap.size() > 0) {
			messageIdList.clear();
			Set<Entry<Long, Boolean>> set = isCheckedMap.entrySet();
			Iterator<Entry<Long, Boolean>> iterator = set.iterator();
			while (iterator.hasNext()) {
				Entry<Long, Boolean> entry = iterator.next();
				if (entry.getValue()) {// 如果value==true
					messageIdList.add(entry.getKey());
				}
			}
			count = messageIdList.size();
			return count;
		}
		return count;
	}
	/**
	 * Runs on the thread that created the activity, so list, adapter and map updates from the
	 * background threads happen here.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 信息列表
				List<VoMessage> _Messages = (List<VoMessage>) msg.obj;
				if (null != _Messages) {
					if (_Messages.size() > 0) {
						// Page 0 replaces both the list and the selection state; later pages
						// append to both.
						if (pageNow == 0) {
							isCheckedMap.clear();
							voMessages.clear();
						}
						if (pageNow > 0) {
							voMessagesMore.clear();
							voMessagesMore.addAll(_Messages);
						}
						// Compares with the literal 10, not pageSize. A page of 7 hides the
						// load-more footer, and a full page of 10 shows it.
						if (_Messages.size() < 10) {// 没有更多数据,动态布局加载更多一栏
							listView.hideFootView();
						} else {
							listView.showFootView();
						}
						voMessages.addAll(_Messages);
						if (voMessages.size() > 0 && pageNow == 0) {
							for (VoMessage vm : voMessages) {
								isCheckedMap.put(vm.getMessageid(), false);
							}
							ll_intro.setVisibility(View.GONE);
						} else if (voMessages.size() > 0 && pageNow > 0) {
							for (VoMessage vm : voMessagesMore) {
								isCheckedMap.put(vm.getMessageid(), false);
							}
						}
					} else {// 没有更多数据
						if (pageNow != 0) {
							UIHelper.ToastMessage(SysMsgListActivity.this,"没有更多消息！");
							listView.hideFootView();
						} else {
							// An empty first page hides the list, the edit button and the batch
							// bar, and shows the empty-state hint instead.
							voMessages.clear();
							listView.setVisibility(View.INVISIBLE);
							ll_intro.setVisibility(View.VISIBLE);// 提示没有消息
							btn_refresh.setVisibility(View.GONE);
							delect.setVisibility(View.GONE);
						}
					}
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					listView.onMoreRefreshComplete();
				} else {
					// A null result shows a toast, and the list is neither redrawn nor told that
					// refreshing is complete.
					UIHelper.ToastMessage(getApplicationContext(), "查询数据出错！");
				}
				break;
			case 1: // 单个删除消息
				DtoResult _dResult = (DtoResult) msg.obj;
				// Codes below 20000, parsed as integers, count as success; the server's result
				// text is shown as a toast either way.
				if (Integer.valueOf(_dResult.getCode()) < 20000) {
					// Reloads everything already shown in one request. With pageNow 2 and pageSize
					// 10, pageSize becomes 30 and page 0 is fetched, so the list keeps its length
					// after the deleted row is gone. pageSize stays at the larger value for later loads.
					pageSize = (pageNow + 1) * pageSize;
					pageNow = 0;
					getMsgList();
				}
				UIHelper.ToastMessage(SysMsgListActivity.this,_dResult.getResult().toString());

				break;
			case 2: // 批量删除
				DtoResult _dResult1 = new DtoResult();
				_dResult1 = (DtoResult) msg.obj;
				// "010012" parses to 10012, so it passes the range check; only that exact string
				// also shows the local success toast.
				if (!_dResult1.getCode().equals("")&& Integer.valueOf(_dResult1.getCode()) < 20000) {
					if ("010012".equals(_dResult1.getCode())) {
						UIHelper.ToastMessage(SysMsgListActivity.this, "消息删除成功!");
					}
					// Posts a type-6 CallBackFlag on ParkAppBus.main so that subscribers elsewhere
					// learn that messages changed.
					CallBackFlag backFlag = new CallBackFlag();
					backFlag.setType(6);
					ParkAppBus.main.post(backFlag);
					// Unlike the single delete, pageSize is left unchanged here, so only the first
					// page is reloaded.
					pageNow = 0;
					getMsgList();
				} else {
					UIHelper.ToastMessage(SysMsgListActivity.this,_dResult1.getResult().toString());
				}

				break;
			}
			// Runs for every message type, after the switch, so error messages sent by
			// sendErrorMsg also close the dialog.
			dismissDialog();
			handleErrorMsg(msg);
		}
	};

	// 下拉刷新、加载更多监听
	class SysMsgListRefreshListener implements OnRefreshListener {
		@Override
		public void onRefresh() {
			pageNow = 0;
			getMsgList();
		}
		@Override
		public void onMore() {
			// pageNow is advanced before the fetch, so the handler's append branch sees a value
			// above 0.
			pageNow = pageNow + 1;
			getMsgList();
		}
	}

	// listView list数据适配器
	class MsgAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 加载布局获取控件id
		Context context;
		private List<VoMessage> contents;

		public MsgAdapter(List<VoMessage> contents, LayoutInflater inflater,
				Context context) {
			// contents is the activity's voMessages list, not a copy.
			this.contents = contents;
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
			// Row ids are positions, not message ids; selection is keyed by message id through
			// isCheckedMap.
			return position;
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.msg_item, parent,false);
			}
			final VoMessage voMessage = contents.get(position);
			final TextView title = ViewHolder.get(view, R.id.tv_title);
			final TextView content = ViewHolder.get(view, R.id.tv_content);
			final TextView time = ViewHolder.get(view, R.id.tv_time);
			ImageView iv_type = ViewHolder.get(view, R.id.iv_type);
			CheckBox ch_chance = ViewHolder.get(view, R.id.ch_chance);
			// Checkboxes follow the batch bar's visibility, which the edit button toggles.
			if (delect.getVisibility() == View.VISIBLE) {
				ch_chance.setVisibility(View.VISIBLE);
			} else {
				ch_chance.setVisibility(View.GONE);
			}
			// Rows whose infostatus is 1 are drawn in light grey #CCCCCC, the same colour a click
			// applies at once.
			if (voMessage.getInfostatus() == 1) {
				time.setTextColor(Color.parseColor("#CCCCCC"));
				content.setTextColor(Color.parseColor("#CCCCCC"));
				title.setTextColor(Color.parseColor("#CCCCCC"));
			} else {
				time.setTextColor(Color.parseColor("#9C9C9C"));
				content.setTextColor(Color.parseColor("#8C8C8C"));
				title.setTextColor(Color.parseColor("#444444"));
			}
			time.setText(DateUtil.formatTimestampOfString(voMessage.getMessagedate()));
			title.setText(voMessage.getTitle());
			content.setText(voMessage.getContent());
			// The icon is chosen from ddictionaryid 7021, 7025 or 7026 together with the title.
			// When no branch matches, the recycled view keeps its previous background.
			if (voMessage.getDdictionaryid() == 7021 && voMessage.getTitle().contains("医生消息")) {
				iv_type.setBackgroundResource(R.drawable.hudongtixing);
			} else if (voMessage.getDdictionaryid() == 7021 && "平台推送消息--课堂推送提醒".equals(voMessage.getTitle())) {
				iv_type.setBackgroundResource(R.drawable.jiankangzhishi);
			} else if (voMessage.getDdictionaryid() == 7025
					&& !"系统自动结束随访互动".equals(voMessage.getTitle()) && !"系统自动结束咨询互动".equals(voMessage.getTitle())) {
				iv_type.setBackgroundResource(R.drawable.jiahaotixing);
			} else if (voMessage.getDdictionaryid() == 7025 && ("系统自动结束随访互动".equals(voMessage.getTitle()) || "系统自动结束咨询互动".equals(voMessage.getTitle()))) {
				iv_type.setBackgroundResource(R.drawable.pingtaituisong);
			} else if(voMessage.getDdictionaryid() == 7026){
				iv_type.setBackgroundResource(R.drawable.pingtaituisong);
			}
			// 监听checkbox选框
			ch_chance.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						isCheckedMap.put(voMessage.getMessageid(),true);
					} else {
						isCheckedMap.put(voMessage.getMessageid(),false);
					}
				}
			});
			// Each displayed id got a false entry when its page loaded, so this lookup finds a
			// value to unbox.
			ch_chance.setChecked(isCheckedMap.get(voMessage.getMessageid()));
			// 列表item事件
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					// Opens the detail screen with request code 11, which makes onActivityResult
					// reload page 0 when it returns.
					Intent intent = new Intent(SysMsgListActivity.this,SysMsgDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("voMessage", voMessage);
					intent.putExtras(bundle);
					statu = voMessage.getInfostatus();
					intent.putExtra("ddictionaryid", voMessage.getDdictionaryid());
					intent.putExtra("messageId", voMessage.getMessageid());
					startActivityForResult(intent,11);
					// Greys the row at once instead of waiting for the reload.
					time.setTextColor(Color.parseColor("#CCCCCC"));
					content.setTextColor(Color.parseColor("#CCCCCC"));
					title.setTextColor(Color.parseColor("#CCCCCC"));
				}
			});
			view.setOnLongClickListener(new OnLongClickListener() { // 长按数据
						@Override
						public boolean onLongClick(View v) {
							// Stores the id for deteleMsg. Returning true consumes the long press,
							// so the click listener does not also open the detail screen.
							msgId = voMessage.getMessageid();
							dialogShow(v);
							return true;
						}
					});

			return view;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads when the detail screen started with request code 11 returns, or for any request
		// when the result code is 15.
		if (resultCode == 15 || requestCode == 11) {
			pageNow = 0;
			getMsgList();
		}
	}
}
