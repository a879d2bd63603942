/*
 * Shows a web page with JavaScript enabled. The page title comes from the intent extra "name" and
 * the address from the extra "webview".
 */
package com.dd.dds.android.doctor.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;

public class AdWebViewActiy extends BaseActivity {

	private WebView web_view;
	private String url;
	private String name;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_webview);
		Button btn = (Button) findViewById(R.id.btn_refresh);
		// The layout's refresh button is hidden, so this screen offers no reload.
		btn.setVisibility(View.GONE);
		name = getIntent().getStringExtra("name");
		setHeaderTitle(name);
		url = getIntent().getStringExtra("webview");
		web_view = (WebView) findViewById(R.id.web_view);
		// 打开js支持
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.loadUrl(url);
	}
}
