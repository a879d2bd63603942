/*
 * Shows a paged account ledger with two tabs, one for recharge records and one for payment
 * details. Each fetch runs AppContext.retrieveAccountDetail on a worker thread with the current
 * page and tab code. It then posts the rows to the main-thread handler, which merges them into the
 * list shared with the adapter, updates the footer and total, and refreshes the view. Tab clicks
 * and pull-to-refresh reset pageNow to 0 before fetching, while load-more increments it. The
 * handler's page-0 check then decides whether the new rows replace or extend the list.
 */
package com.dd.dds.android.doctor.activity.alipay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.family.ServiceDetailActiy;
import com.dd.dds.android.doctor.dto.VoAccountDetail;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.Utility;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.MyPullRefreshListView.OnRefreshListener;
import com.dd.dds.android.doctor.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费明细
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class MoneyDetailActiy extends BaseActivity implements OnClickListener {
	private TextView tv_time, tv_patient, tv_txmx, tv_srmx, tv_totalmoney,
			tv_intro, tv_none;
	private MyPullRefreshListView lv_list;
	private ZjmxAdapter zjmxAdapter;
	private TxmxRefreshListener txmxRefreshListener;
	private SrmxRefreshListener srmxRefreshListener;
	// pageNow is a zero-based page index sent with every request; a reply with fewer than pageSize
	// rows is treated as the last page.
	private int pageSize = 10;
	private int pageNow = 0;
	private RelativeLayout rl_tx, rl_service, ll_intro;
	// The two codes change together: type is what the adapter uses to lay out rows ("0" hides the
	// patient and arrow), while types is the code sent to the server ("1" on the recharge tab, "2"
	// on the payment tab).
	private String type = "0", types = "1";// 0充值记录1支付明细
	// The adapter holds this same list instance, so the handler edits it in place and then calls
	// notifyDataSetChanged instead of handing the adapter a new list.
	List<VoAccountDetail> accountDetailsList = new ArrayList<VoAccountDetail>();

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<VoAccountDetail> _AccountDetails = (List<VoAccountDetail>) msg.obj;
				// A non-empty page shows the list and summary views and hides the empty-state
				// text.
				if (_AccountDetails != null && _AccountDetails.size() > 0) {
					ll_intro.setVisibility(View.GONE);
					rl_service.setVisibility(View.VISIBLE);
					rl_tx.setVisibility(View.VISIBLE);
					lv_list.setVisibility(View.VISIBLE);
					tv_none.setVisibility(View.GONE);
					// Page 0 means a refresh or tab switch, so old rows are dropped before
					// appending; later pages append to what is already shown.
					if (pageNow == 0) {
						accountDetailsList.clear();
					}
					// With pageSize 10, a reply of 10 rows keeps the load-more footer, while 7
					// rows hides it because no further page is expected.
					if (_AccountDetails.size() < pageSize) {
						lv_list.hideFootView();
					} else {
						lv_list.showFootView();
					}
					accountDetailsList.addAll(_AccountDetails);
					// The total is read from the first row of the accumulated list, so the summary
					// shows whatever total that row carries, not a sum of the rows.
					tv_totalmoney.setText(Utility
							.handledouble(accountDetailsList.get(0).getTotal().doubleValue()) + "元");
				} else {
					// An empty reply on page 0 switches to the empty state and resets the total to
					// 0; an empty later page only hides the footer and keeps the rows already
					// loaded.
					if (pageNow == 0) {
						tv_none.setVisibility(View.VISIBLE);
						rl_service.setVisibility(View.GONE);
						rl_tx.setVisibility(View.GONE);
						if (types.equals("1")) {
							tv_none.setText("暂无充值信息");
						} else {
							tv_none.setText("暂无支付信息");
						}
						ll_intro.setVisibility(View.VISIBLE);
						lv_list.setVisibility(View.GONE);
						tv_totalmoney.setText("0元");
						accountDetailsList.clear();
					}
					lv_list.hideFootView();
				}
				// The adapter's mode is switched only here, when data for the new tab arrives, so
				// rows and their layout change together.
				zjmxAdapter.setType(type);
				zjmxAdapter.notifyDataSetChanged();
				// Both completion calls are made on every reply, so whichever gesture started the
				// fetch, refresh or load-more, is ended.
				lv_list.onRefreshComplete();
				lv_list.onMoreRefreshComplete();
				break;
			}
			// Runs after every message, including message 0, and closes the progress dialog opened
			// by retrieveAccountDetail.
			handleErrorMsg(msg);
			dismissDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_detail);
		AppManager.getAppManager().addActivity(this);
		hideRightBtn();
		setHeaderTitle("消费明细");
		getPageName("MoneyDetailActiy");
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_patient = (TextView) findViewById(R.id.tv_patient);
		tv_txmx = (TextView) findViewById(R.id.tv_txmx);
		tv_srmx = (TextView) findViewById(R.id.tv_srmx);
		tv_totalmoney = (TextView) findViewById(R.id.tv_totalmoney);
		tv_intro = (TextView) findViewById(R.id.tv_intro);
		lv_list = (MyPullRefreshListView) findViewById(R.id.lv_list);
		rl_tx = (RelativeLayout) findViewById(R.id.rl_tx);
		rl_service = (RelativeLayout) findViewById(R.id.rl_service);
		ll_intro = (RelativeLayout) findViewById(R.id.ll_intro);
		tv_none = (TextView) findViewById(R.id.tv_none);

		tv_srmx.setOnClickListener(this);
		tv_txmx.setOnClickListener(this);
		tv_txmx.setPadding(0, 0, 0, 0);
		tv_srmx.setPadding(0, 0, 0, 0);
		tv_txmx.setText("充值记录");
		tv_srmx.setText("支付明细");
		txmxRefreshListener = new TxmxRefreshListener();
		// The adapter must exist before the first fetch, since the handler calls setType and
		// notifyDataSetChanged on it.
		zjmxAdapter = new ZjmxAdapter(accountDetailsList, getLayoutInflater(),
				this, type);
		lv_list.setAdapter(zjmxAdapter);
		lv_list.setOnRefreshListener(txmxRefreshListener);
		lv_list.hideFootView();
		retrieveAccountDetail();
	}

	// Reads pageNow and types when the thread runs, so the request reflects the state at that
	// moment; a result or an AppException both go back through handler, which dismisses the
	// dialog.
	private void retrieveAccountDetail() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					List<VoAccountDetail> dr = ac.retrieveAccountDetail(
							pageNow, pageSize, types);
					Message msg = handler.obtainMessage(0);
					msg.obj = dr;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_txmx:
			tv_txmx.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg_pressed));
			tv_srmx.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg_unpressed));
			tv_txmx.setTextColor(0xFF00C60B);
			tv_srmx.setTextColor(0xFF999999);
			tv_txmx.setPadding(0, 0, 0, 0);
			tv_srmx.setPadding(0, 0, 0, 0);
			tv_patient.setVisibility(View.GONE);
			tv_intro.setText("累计充值:");
			tv_time.setText("时间");
			// Recharge tab: adapter mode "0" paired with server code "1", starting again from page
			// 0.
			type = "0";
			types = "1";
			pageNow = 0;
			retrieveAccountDetail();
			break;
		case R.id.tv_srmx:
			tv_srmx.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg_pressed));
			tv_txmx.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg_unpressed));
			tv_srmx.setTextColor(0xFF00C60B);
			tv_txmx.setTextColor(0xFF999999);
			tv_srmx.setPadding(0, 0, 0, 0);
			tv_txmx.setPadding(0, 0, 0, 0);
			tv_patient.setVisibility(View.VISIBLE);
			tv_intro.setText("支付总计:");
			tv_time.setText("服务名称/时间");
			// Payment tab: restarts at page 0 and pairs adapter mode "1" with server code "2".
			pageNow = 0;
			type = "1";
			types = "2";
			retrieveAccountDetail();
			break;
		}

	}

	// Listener attached to the list: a pull refresh reloads from page 0, and a load-more request
	// fetches the next page into the same list.
	class TxmxRefreshListener implements OnRefreshListener {

		@Override
		public void onRefresh() {
			pageNow = 0;
			retrieveAccountDetail();
		}

		@Override
		public void onMore() {
			pageNow++;
			retrieveAccountDetail();
		}
	}

	class SrmxRefreshListener implements OnRefreshListener {

		@Override
		public void onRefresh() {
			pageNow = 0;
		}

		@Override
		public void onMore() {
			pageNow++;
		}
	}

	// Row adapter over the activity's shared list; its type field decides whether rows show the
	// patient name and arrow and whether a tap opens the service detail.
	class ZjmxAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<VoAccountDetail> contents;
		private String type;
		Context context;

		public ZjmxAdapter(List<VoAccountDetail> contents,
				LayoutInflater inflater, Context context, String type) {
			this.contents = contents;
			this.inflater = inflater;
			this.context = context;
			this.type = type;
		}

		public void setType(String types) {
			this.type = types;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (null == convertView) {
				convertView = inflater.inflate(R.layout.money_detail_item,
						parent, false);
			}
			// Rows are looked up by position in the shared list, so getCount and the data stay in
			// step only while every change is followed by notifyDataSetChanged.
			final VoAccountDetail accountDetail = contents.get(position);
			TextView patient = ViewHolder.get(convertView, R.id.tv_patient);
			TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
			TextView time = ViewHolder.get(convertView, R.id.tv_time);
			TextView money = ViewHolder.get(convertView, R.id.tv_money);
			ImageView iv_arrow = ViewHolder.get(convertView, R.id.iv_arrow);
			tv_content.setText(accountDetail.getGoodsname());
			// The date is shown only when present; otherwise the field is cleared.
			if (accountDetail.getWithdrawalsdate() != null) {
				time.setText(DateUtil.formatLongtoString(accountDetail
						.getWithdrawalsdate().getTime()));
			} else {
				time.setText("");
			}
			money.setText(Utility.handledouble(accountDetail
					.getWithdrawalsmoney().doubleValue()));
			// Recharge rows hide the patient name and make the arrow INVISIBLE, which keeps its
			// space in the layout, unlike GONE.
			if (type.equals("0")) {// 充值记录
				patient.setVisibility(View.GONE);
				iv_arrow.setVisibility(View.INVISIBLE);
			} else {
				iv_arrow.setVisibility(View.VISIBLE);
				patient.setVisibility(View.VISIBLE);
				patient.setText(accountDetail.getUsername());
			}
			// A new listener is set on each bind, so a recycled view always opens the detail for
			// its current row, and type is checked at click time.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!"0".equals(type)){
						//只有“支付明细”才有对应的服务详情
						Intent intent = new Intent(MoneyDetailActiy.this, ServiceDetailActiy.class);
						intent.putExtra("accountDetail",accountDetail);
						startActivity(intent);
					}

				}
			});
			return convertView;

		}
	}

}
