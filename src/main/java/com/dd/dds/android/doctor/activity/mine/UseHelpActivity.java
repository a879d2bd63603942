/*
 * Displays the bundled help page from the app assets in a WebView, under a help header with the
 * right header button hidden.
 */
package com.dd.dds.android.doctor.activity.mine;

import android.os.Bundle;
import android.webkit.WebView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;

public class UseHelpActivity extends BaseActivity {

	private WebView MyWebView;
	static final String mimeType = "text/html";
	static final String encoding = "utf-8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syshelp_html);
		getPageName("UseHelpActivity");
		setHeaderTitle("使用帮助");
		hideRightBtn();
		MyWebView = (WebView) findViewById(R.id.webview);
		localHtml();
	}

	private void localHtml() {
		try {
			MyWebView.loadUrl("file:///android_asset/help.html");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
