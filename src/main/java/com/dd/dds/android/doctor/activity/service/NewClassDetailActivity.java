/*
 * Shows one course page in a WebView with JavaScript enabled. The course id comes from the intent
 * and the user id from the user_info preferences, and both go into a page URL built on the app's
 * download base address. The screen is also registered with the app-wide activity manager.
 */
package com.dd.dds.android.doctor.activity.service;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.view.ViewFinder;

@SuppressLint("SetJavaScriptEnabled")
public class NewClassDetailActivity extends BaseActivity {
	private WebView web_view;
	private String url;
	private Long courseid;
	private Long userid;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_doctor_class_detail);
		getPageName("ClassDetailActivity");
		setHeaderTitle("课堂详情");
		// The course id and the user id both fall back to -1 when missing and are still sent in
		// the URL.
		courseid = getIntent().getLongExtra("courseid", -1);
		AppManager.getAppManager().addActivity(this);
		preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		userid = preferences.getLong("userid", -1);
		hideRightBtn();
		initViews();
	}

	private void initViews() {
		ViewFinder finder = new ViewFinder(this);
		web_view = (WebView) finder.find(R.id.web_view);
		web_view.getSettings().setJavaScriptEnabled(true);
		url = AppContext.getInstance().getDownapkurl();
		// v is the current time in milliseconds, so each load asks for a different URL, such as
		// ...&v=<current millis>.
		url = url + "page/html/app/coursepage.jsp?id=" + courseid + "&userid=" + userid + "&v=" + System.currentTimeMillis();
		web_view.loadUrl(url);
	}

	String content;
	Html.ImageGetter imageGetter;
}
