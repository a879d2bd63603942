/*
 * Builds a page address from the app's base URL plus a page chosen by the intent's type extra,
 * then shows it in a JavaScript-enabled WebView. The member id and the URL-encoded member name are
 * added as query parameters.
 */
package com.dd.dds.android.doctor.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** 
 * 
 *  类描述：本地和云端的数据查看
 *  
 */
public class DateShowWebView extends BaseActivity {

	/**  加载外部地址 */
	private  String url="";
	/**  webView */
	private  WebView webView;
	/**  type 1.体测数据 2.体格检查 3.评估报告 4.基础数据 */
	private  String type ="";
	/**  accountname 会员名称*/
	private  String accountname ="";
	/**  accountid 会员id*/
	private  Long accountid;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_webview);
		hideRightBtn();
		// 头部标题
		setHeaderTitle("数据查看");
		// Relative paths such as wx/testingdata.jsp are appended straight onto this base, so it
		// must end with a slash for the joined URL to be valid.
		url=AppContext.getInstance().getDownapkurl();
		// A missing userid extra yields 0, which is still sent in the query.
		accountid=getIntent().getLongExtra("userid", 0);
		type=getIntent().getStringExtra("type");
		accountname=getIntent().getStringExtra("accountname");
		// 获取view
		webView = (WebView) findViewById(R.id.web_view);	
		// 设置支持javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);
		try {
			// Percent-encoding lets spaces and Chinese characters travel as a query value; if
			// encoding fails, the raw name is kept.
			accountname=URLEncoder.encode(accountname, "utf8");//中文编码
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//1.体测数据
		if(type.equals("1")){
			url=url+"wx/testingdata.jsp?accountid="+accountid+"&accountname="+accountname;
		//2.体格检查
		}else if (type.equals("2")) {
			url=url+"wx/physicalrecordslist.jsp?accountid="+accountid+"&accountname="+accountname;
			//3.评估报告
		}else if (type.equals("3")) {
			url=url+"wx/assessreportlist.jsp?accountid="+accountid+"&accountname="+accountname;
			//4.基础数据
		}else {
			// Any type other than 1, 2 or 3, including 4, opens the questionnaire list.
			url=url+"wx/questionnairelist.jsp?accountid="+accountid+"&accountname="+accountname;
		}
		webView.loadUrl(url);
		// 设置Web视图
		webView.setWebViewClient(new WebViewClient() {
			// Returning true after loading keeps every tapped link inside this WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
}
