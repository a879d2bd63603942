/*
 * Lets the user drill down through a tiered disease list loaded page by page on a background
 * thread, then hands a chosen or typed disease name back to the caller. Tapping a row of type "0"
 * finishes with that name under "zdcontent" and result code 20. Tapping any other row makes it the
 * new parent (id, type, name) and reloads from page 0. Typing in the search box switches the query
 * to type "0", id -1 and the typed text, then reloads. The handler merges each result into
 * jiBingList and runs it through filterKsData; pageNow, type, name and ddictionaryid are the query
 * state the loader thread reads.
 */
package com.dd.dds.android.doctor.activity.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.VoDiseaseList;
import com.dd.dds.android.doctor.utils.CharacterParser;
import com.dd.dds.android.doctor.view.ClearEditText;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 级联疾病列表
 */
public class JibingListActiy extends BaseActivity implements ClearEditText.CallBackMore,
		TextWatcher {

	/**
	 * Zero-based page index: refresh, row drill-down and typing reset it to 0, and onMore
	 * increments it; the handler treats 0 as replace rather than append.
	 */
	private int pageNow = 0;
	private int pageSize = 10;
	private int i = 0;
	private jiBingAdapter jiBingAdapter_2;
	private MyPullRefreshListView jiBingListView;
	/**
	 * Holds every loaded page; the adapter starts out holding this same instance, so the handler's
	 * clear and addAll show up in it directly.
	 */
	private List<VoDiseaseList> jiBingList = new ArrayList<VoDiseaseList>();
	/**
	 * Filter text passed to filterKsData by the handler; nothing in this class reassigns it, so
	 * each load shows the whole loaded list.
	 */
	private String jiBingName = "";
	private CharacterParser characterParser;
	private EditText mClearEditText;
	private String name = "";
	/**
	 * Starts null, so the first load sends no parent id; a search sets it to -1 and a row tap sets
	 * it to that row's id.
	 */
	private Long ddictionaryid = null;
	ChOnKsRefreshListener chOnKsRefreshListener;
	private Button btn_refresh;
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jibing);

		getPageName("JibingListActiy");

		AppManager.getAppManager().addActivity(this);

		setHeaderTitle("疾病列表");

		setRightBtnText("保存");

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		btn_refresh = (Button) this.findViewById(R.id.btn_refresh);

		jiBingListView = (MyPullRefreshListView) this
				.findViewById(R.id.jibing_list);

		mClearEditText = (EditText) this.findViewById(R.id.et_msg_search);

		// 为mClearEditText注册事件
		mClearEditText.addTextChangedListener(this);

		// 下拉刷新与加载更多
		chOnKsRefreshListener = new ChOnKsRefreshListener();
		jiBingListView.setOnRefreshListener(chOnKsRefreshListener);

		jiBingAdapter_2 = new jiBingAdapter(jiBingList, getLayoutInflater(),
				getApplicationContext());

		jiBingListView.setAdapter(jiBingAdapter_2);
		// The first load runs with a null id and an empty type and name.
		retrieveDiseaseListByDicid();
		/**
		 * 手动输入疾病
		 */
		btn_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = mClearEditText.getText().toString();

				// Text shorter than two characters is rejected with a toast; for example "ab"
				// passes and is returned.
				if (StringUtils.isEmpty(content) || content.length() < 2) {
					UIHelper.ToastMessage(JibingListActiy.this, "文字长度必须大于2");
				} else {
					Intent intent = new Intent();
					intent.putExtra("zdcontent", mClearEditText.getText()
							.toString());
					// Uses the same result code and extra as a leaf-row tap, so the caller handles
					// typed and picked names alike.
					setResult(20, intent);
					finish();
				}
			}
		});

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterKsData(String filterStr) {
		List<VoDiseaseList> filterDateList = new ArrayList<VoDiseaseList>();

		// An empty filter hands over the jiBingList instance itself; otherwise the matches go into
		// a new list and jiBingList is left untouched.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = jiBingList;
		} else {
			filterDateList.clear();
			for (VoDiseaseList sortModel : jiBingList) {
				String name = sortModel.getName();
				if (name != null) {
					// A row matches if its name contains the filter text, or if the name's pinyin
					// spelling from characterParser starts with it.
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr.toString())) {
						filterDateList.add(sortModel);
					}
				}
			}
		}

		jiBingAdapter_2.updateListView(filterDateList);

	}

	class jiBingAdapter extends BaseAdapter {
		private List<VoDiseaseList> contents;
		private LayoutInflater inflater;
		Context context;

		public jiBingAdapter(List<VoDiseaseList> contents,
				LayoutInflater inflater, Context context) {
			this.contents = contents;
			this.inflater = inflater;
			this.context = context;

		}

		/**
		 * Swaps the adapter's list reference and redraws the rows.
		 */
		public void updateListView(List<VoDiseaseList> list) {
			this.contents = list;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = inflater.inflate(R.layout.all_bingcheng_item, parent, false);
			}
			final VoDiseaseList jiBingEntity = (VoDiseaseList) getItem(position);
			TextView hospName = ViewHolder.get(convertView, R.id.te_all);
			ImageView img = ViewHolder.get(convertView, R.id.iv_next);
			hospName.setText(jiBingEntity.getName());

			// Binding reads the row's type into a local. The click handler sets the activity-wide
			// type that retrieveDiseaseListByDicid sends from the tapped row before loading.
			String rowType = jiBingEntity.getType();
			// Type "0" rows are leaves: the arrow is hidden and a tap returns the name. The
			// listener is set on every bind, so a recycled view never keeps the previous row's
			// action.
			if ("0".equals(rowType)) {
				img.setVisibility(View.GONE);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setHeaderTitle(jiBingEntity.getName());
						Intent intent = new Intent();
						intent.putExtra("zdcontent", jiBingEntity.getName());
						setResult(20, intent);
						finish();
					}
				});
			} else {
				img.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						type = jiBingEntity.getType();
						name = jiBingEntity.getName();
						setHeaderTitle(name);
						ddictionaryid = jiBingEntity.getId();
						// A new parent starts at page 0, so the handler clears the old rows before
						// adding the new ones.
						pageNow = 0;
						retrieveDiseaseListByDicid();
					}
				});
			}
			return convertView;

		}

	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<VoDiseaseList> list = (List<VoDiseaseList>) msg.obj;
				if (list != null && list.size() > 0) {

					// Page 0 replaces the list and later pages append to it.
					if (pageNow == 0) {
						jiBingList.clear();

					}
					// A page of fewer than 10 items is taken as the last one, so the load-more
					// footer is hidden.
					if (list.size() < 10) {
						jiBingListView.hideFootView();
					} else {
						jiBingListView.showFootView();
					}
					jiBingList.addAll(list);

				} else {
					// 加载更多时无新数据则保留已有列表
					if (pageNow == 0) {
						jiBingList.clear();
					}

					jiBingListView.hideFootView();
				}

				filterKsData(jiBingName);
				jiBingListView.onRefreshComplete();
				jiBingListView.onMoreRefreshComplete();

				break;
			}
			// Runs after every message, whatever its what value, so both load results and errors
			// end here.
			dismissDialog();
			handleErrorMsg(msg);
		}
	};

	/**
	 * 获取疾病列表
	 */
	private void retrieveDiseaseListByDicid() {

		// The network call runs off the main thread and reads the shared query fields only when
		// run starts. Its result is posted to the handler, which updates the list on the thread
		// that created the handler.
		new Thread() {

			@Override
			public void run() {
				AppContext ac = getAppContext();
				List<VoDiseaseList> list = null;
				try {
					list = ac.retrieveDiseaseListByDicid(ddictionaryid, type,
							pageNow, pageSize, name);
					Message msg = handler.obtainMessage(0);
					msg.obj = list;
					msg.sendToTarget();
				} catch (AppException e) {
					// On failure no case-0 message is sent, so the list keeps its current rows.
					sendErrorMsg(handler, e);
				}

			}
		}.start();
	}

	@Override
	public void hideMore() {
		// The footer stays visible only when the list view holds more than 9 rows.
		if (jiBingListView.getCount() > 9) {
			jiBingListView.showFootView();
		} else {
			jiBingListView.hideFootView();
		}

	}

	class ChOnKsRefreshListener implements MyPullRefreshListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			// Pull-to-refresh reloads page 0 with the current parent and search.
			pageNow = 0;
			retrieveDiseaseListByDicid();
		}

		@Override
		public void onMore() {
			// Requests the next page; the handler appends it to the list.
			pageNow++;
			retrieveDiseaseListByDicid();

		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

		if (s.toString().length() > 0) {
			i++;
		} else {
			i = 0;
		}

		// Each edit starts its own load thread. Several loads can be running at once, and the one
		// that finishes last decides the rows shown.
		pageNow = 0;
		name = s.toString();
		type = "0";
		ddictionaryid = -1l;
		retrieveDiseaseListByDicid();

		// The footer is shown when the box is cleared and hidden while a search term is present.
		if (s.toString().equals("")) {
			jiBingListView.showFootView();
		} else {
			jiBingListView.hideFootView();
		}

	}
}
