/*
 * Shows a paged, searchable list of hospitals for one city and hands the chosen hospital either
 * back to the caller or on to a department screen. onCreate picks the entry mode from the intent
 * and the last city from the "user_info" preferences, then starts the first query. The search
 * button and the city picker reset the shared query fields (cityid, hospitalname, pageNow,
 * pageSize), while pull-to-refresh resets pageNow and load-more advances it; each then calls
 * findHosptail. That method queries on a background thread and posts the result to handler, which
 * merges pages into hoslist, the list HospAdapter renders. Tapping a row saves the current city
 * back to preferences.
 */
package com.dd.dds.android.doctor.activity.find;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.mine.EditNameActivity;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoHospital;
import com.dd.dds.android.doctor.dto.Province;
import com.dd.dds.android.doctor.expandtabview.ExpandTabView1;
import com.dd.dds.android.doctor.expandtabview.ViewMiddle1;
import com.dd.dds.android.doctor.utils.PullCityUtil;
import com.dd.dds.android.doctor.view.ClearEditText;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.ViewFinder;
import com.dd.dds.android.doctor.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 找医院
 */
public class SelectHospitalActivity extends BaseActivity {

	/**
	 * Tab content views of expandTabView in tab order; getPositon finds a view's tab index by
	 * identity.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();

	/**
	 * 下拉刷新
	 */
	private MyPullRefreshListView hospList;

	private HospAdapter hospAdapter;
	private ViewMiddle1 viewMiddle;
	private ExpandTabView1 expandTabView;

	/** 医院列表 */
	private List<DtoHospital> hoslist = new ArrayList<DtoHospital>();
	private Button bt_find;
	ClearEditText mClearEditText;
	/** 省份列表 */
	List<Province> list = new ArrayList<Province>();

	/** 进入选择医院的标识 */
	private int type;

	/** 获取信息医院的标识 */
	private int fromBasicInfoActiy;

	/** 医院名 */
	private String hospitalname = "";

	/** 城市id */
	private long cityid = -1;
	/** 当前页 */
	private int pageNow = 0;

	/** 页大小 */
	private int pageSize = 10;

	/** 查询标记 **/
	private String flagIsFirst = "";
	/** 搜索医院的类型 0：从注册进来 1:从找医院进来 */
	private String searchType;
	SharedPreferences preferences;// 定义 SharedPreferences 对象
	private String cityname;
	private XmlPullParser provinceandcityParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selecthospital);
		getPageName("SelectHospitalActivity");

		// The saved cityid and cityname are written by the row click handler in HospAdapter, so a
		// later launch reopens on the last used city.
		preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		fromBasicInfoActiy = getIntent().getIntExtra("fromBasicInfoActiy", -1);
		cityid = preferences.getLong("cityid", -1);
		cityname = preferences.getString("cityname", "");
		type = getIntent().getIntExtra("type", -1);
		// Mode rules: type 1 without fromBasicInfoActiy 1 is registration (searchType "0").
		// fromBasicInfoActiy 1 wins whatever type is, giving searchType "-2" and flagIsFirst "0"
		// for the first query. Any other entry is the find-doctor mode with no right button.
		if (type == 1 && fromBasicInfoActiy != 1)// 注册
		{
			setHeaderTitle("选择医院");
			searchType = "0";
			setRightBtnText("其他");
		} else if (fromBasicInfoActiy == 1) {
			setHeaderTitle("选择医院");
			searchType = "-2";
			setRightBtnText("其他");
			flagIsFirst = "0";
		} else {
			setHeaderTitle("找医生");
			searchType = "1";
			hideRightBtn();
		}

		// With no saved city, a fixed default id is used; both branches then run the first query.
		if (cityid == -1) {
			cityid = 1349;
			findHosptail();
		} else {
			findHosptail();
		}

		// getXMLFromResXml returns null if loading the city resource throws, and that value is
		// passed on unchanged.
		provinceandcityParser = getXMLFromResXml();
		list = PullCityUtil.ParseXml(provinceandcityParser);
		// Must follow the parse above, because ViewMiddle1 is built from the parsed province list.
		initViews();
	}

	private void initViews() {
		hospList = new ViewFinder(this).find(R.id.list_hos);
		expandTabView = (ExpandTabView1) findViewById(R.id.expandtab_view);
		viewMiddle = new ViewMiddle1(this, list);
		mViewArray.add(viewMiddle);
		chOnHospRefreshListener = new ChOnHospRefreshListener();
		hospList.setOnRefreshListener(chOnHospRefreshListener);
		hospList.hideFootView();
		hospAdapter = new HospAdapter(hoslist, this.getLayoutInflater(),
				getApplicationContext());
		hospList.setAdapter(hospAdapter);
		mClearEditText = (ClearEditText) findViewById(R.id.et_find);
		bt_find = (Button) findViewById(R.id.bt_find);
		// A name search drops the city filter (cityid -1), restarts at page 0 with 10 rows and
		// clears the shown list before querying.
		bt_find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hospitalname = mClearEditText.getText().toString();
				hoslist.clear();
				cityid = -1;
				pageNow = 0;
				pageSize = 10;
				findHosptail();
			}
		});

		// The city tab holds a single entry; its title is then replaced by the saved city name, or
		// by the default on first install.
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("杭州");

		expandTabView.setValue(mTextArray, viewMiddle);
		if (cityname.equals(""))// 刚安装的app默认显示杭州
		{
			cityname = "杭州";
		}
		expandTabView.setTitle(cityname, 0);
		viewMiddle.setOnSelectListener(new ViewMiddle1.OnSelectListener() {

			@Override
			public void getValue(String showText, int i, long id) {
				onRefresh(viewMiddle, showText, i, id);
			}
		});
	}

	/**
	 * Called when a city is picked: closes the dropdown, retitles the tab only if the text
	 * changed, then clears the name filter and paging and queries the picked city id. For a view
	 * not in mViewArray, getPositon gives -1 and the retitle is skipped.
	 */
	private void onRefresh(View view, String showText, int i, long id) {
		initDialog();
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		cityname = showText;
		hoslist.clear();
		cityid = id;
		hospitalname = "";
		pageNow = 0;
		pageSize = 10;

		findHosptail();
	}

	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The thread reads cityid, searchType, hospitalname, pageNow, pageSize and flagIsFirst when it
	 * runs, not when it is started. Success posts what 0 with the page, and AppException goes
	 * through sendErrorMsg to the same handler, so each path ends in handleMessage, which
	 * dismisses the dialog.
	 */
	private void findHosptail() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					List<DtoHospital> list = ac.findHospList(cityid,
							searchType, hospitalname, pageNow, pageSize,
							flagIsFirst);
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
	 * Opens EditNameActivity with type 3 and the current cityid under request code 3, then
	 * finishes this screen.
	 */
	@Override
	public void onRefresh(View view) {
		Intent intenthos = new Intent(this, EditNameActivity.class)
				.putExtra("type", 3);
		intenthos.putExtra("cityid", cityid);
		startActivityForResult(intenthos, 3);
		finish();
	}

	/**
	 * After the first reply, flagIsFirst becomes "1" for all later queries. A non-empty page at
	 * pageNow 0 replaces the list, and later pages append. A page of fewer than 10 rows hides the
	 * load-more footer. For example, 23 hospitals arrive as 10, 10 and 3, and the third page hides
	 * it. An empty later page hides the footer and shows a toast. An empty first page leaves the
	 * list unchanged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<DtoHospital> _hospList = (List<DtoHospital>) msg.obj;
				flagIsFirst = "1";
				if (_hospList != null && _hospList.size() > 0) {
					if (pageNow == 0) {
						hoslist.clear();
						hospList.hideFootView();
					}
					if (_hospList.size() < 10) {
						hospList.hideFootView();
					} else {
						hospList.showFootView();
					}
					hoslist.addAll(_hospList);
				} else {
					if (pageNow > 0) {
						hospList.hideFootView();
						UIHelper.ToastMessage(SelectHospitalActivity.this,
								"没有更多符合查询条件的医院");
					}
				}
				hospAdapter.notifyDataSetChanged();
				hospList.onRefreshComplete();
				hospList.onMoreRefreshComplete();
				break;
			}
			// Runs for every message, including error messages that skip case 0.
			dismissDialog();
			handleErrorMsg(msg);
		}
	};
	ChOnHospRefreshListener chOnHospRefreshListener;

	/**
	 * Pull-down reloads page 0, which handler uses to replace the list; onMore asks for the next
	 * page, which is appended.
	 */
	class ChOnHospRefreshListener implements MyPullRefreshListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			pageNow = 0;
			findHosptail();
		}

		@Override
		public void onMore() {
			pageNow++;
			findHosptail();

		}

	}

	/**
	 * 获取选择医院的adapter
	 * 
	 */
	class HospAdapter extends BaseAdapter {
		/** 医院列表 */
		private List<DtoHospital> contents;
		/** 获取xml的LayoutInflater */
		private LayoutInflater inflater;

		Context context;

		/**
		 * contents is the same object as hoslist, so the additions handler makes show up after
		 * notifyDataSetChanged.
		 */
		public HospAdapter(List<DtoHospital> contents, LayoutInflater inflater,
				Context context) {
			this.contents = contents;
			this.inflater = inflater;
			this.context = context;
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateListView(List<DtoHospital> list) {
			// After this call the adapter no longer follows hoslist.
			contents = list;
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
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only inflated when none is given.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.hospital_item, parent,
						false);
			}
			final DtoHospital hospListEntity = (DtoHospital) getItem(position);
			TextView level = ViewHolder.get(convertView, R.id.tv_dengji);
			TextView hospName = ViewHolder.get(convertView, R.id.tv_hospname);

			hospName.setText(hospListEntity.getName());
			level.setText(hospListEntity.getLevel());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With type 1, the hospital id, name and cityid go back with result code 12
					// and the screen closes; otherwise DepartmentActivity opens. Both paths save
					// cityname and cityid. After a name search, cityid is -1, so the next onCreate
					// falls back to the default id.
					if (type == 1)// type为1的时候，要把医院的信息传递回去
					{
						Intent intent = new Intent();
						intent.putExtra("hospId",
								hospListEntity.getHospitalid());
						intent.putExtra("hospitalname", hospListEntity.getName());
						intent.putExtra("cityid", cityid);
						setResult(12, intent);
						preferences.edit().putString("cityname", cityname)
								.commit();
						preferences.edit().putLong("cityid", cityid).commit();
						finish();
					} else {
						Intent intent = new Intent(SelectHospitalActivity.this,
								DepartmentActivity.class);
						intent.putExtra("hospitalid",
								hospListEntity.getHospitalid());
						intent.putExtra("hospitalname", hospListEntity.getName());
						startActivity(intent);
						preferences.edit().putString("cityname", cityname)
								.commit();
						preferences.edit().putLong("cityid", cityid).commit();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Returns a parser over R.xml.city, or null after printing the stack trace if getXml throws.
	 */
	public XmlResourceParser getXMLFromResXml() {

		XmlResourceParser xmlParser = null;
		try {
			xmlParser = this.getResources().getXml(R.xml.city);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlParser;
	}
}
