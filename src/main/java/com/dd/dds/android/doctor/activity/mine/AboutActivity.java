/*
 * The About screen shows the installed version and routes five rows to one click handler. onCreate
 * reads versionName into a field before building views, because initViews copies that field into
 * tv_version only once. The handler branches on the clicked view's id to open the welcome pages,
 * the user agreement, help, the app-store page for this package, or an update check through
 * UpdateManagerAbout.
 */
package com.dd.dds.android.doctor.activity.mine;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.UserAgrmentActity;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.guide.ViewPagerActivity;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.commons.UpdateManagerAbout;
import com.dd.dds.android.doctor.view.ViewFinder;

/**
 * @ClassName: AboutActivity
 * @Description: 关于页面
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Starts empty, so the version label stays blank if the package lookup fails.
	 */
	private String version = "";
	private RelativeLayout rl_welcome, rl_yhxy, rl_usehelp, rl_assess,
			rl_update;
	private TextView tv_version;
	private static final int DOWN_NOSDCARD = 2;
	private static final int DOWN_UPDATE = 3;
	private static final int DOWN_OVER = 4;
	private static final int DOWN_ERROR = 5;
	private boolean interceptFlag = false;
	private boolean isStartThread = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_list);
		getPageName("AboutActivity");
		setHeaderTitle("关于");
		hideRightBtn();
		// Must run before initViews, which reads version exactly once.
		getCurrentVersion();
		initViews();
	}

	/**
	 * @Title: getCurrentVersion
	 * @Description: 获取当前版本号
	 */
	private void getCurrentVersion() {
		PackageInfo info;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup uses this app's own package name, so the failure is only logged and
			// version keeps its previous value.
			e.printStackTrace(System.err);
		}
	}

	protected void initViews() {
		ViewFinder finder = new ViewFinder(this);
		rl_welcome = (RelativeLayout) finder.find(R.id.rl_welcome);
		rl_welcome.setOnClickListener(this);
		rl_yhxy = (RelativeLayout) finder.find(R.id.rl_yhxy);
		rl_yhxy.setOnClickListener(this);
		rl_usehelp = (RelativeLayout) finder.find(R.id.rl_usehelp);
		rl_usehelp.setOnClickListener(this);
		rl_assess = (RelativeLayout) finder.find(R.id.rl_assess);
		rl_assess.setOnClickListener(this);
		rl_update = (RelativeLayout) finder.find(R.id.rl_update);
		rl_update.setOnClickListener(this);
		tv_version = (TextView) finder.find(R.id.tv_version);
		tv_version.setText(version);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_welcome:
			// The "about" extra is set to 1 for ViewPagerActivity, which opens the welcome pages
			// from this screen.
			Intent welcome = new Intent(AboutActivity.this, ViewPagerActivity.class).putExtra("about", 1);
			startActivity(welcome);
			break;
		case R.id.rl_yhxy:
			Intent yhxy = new Intent(AboutActivity.this, UserAgrmentActity.class);
			yhxy.putExtra("AboutActivity", 1);
			startActivity(yhxy);
			break;
		case R.id.rl_usehelp:
			Intent usehelp = new Intent(AboutActivity.this, UseHelpActivity.class);
			startActivity(usehelp);
			break;
		case R.id.rl_assess:
			try {
				// The market: scheme is handled only by an installed app store. If no store is
				// installed, startActivity throws, and the catch below shows a toast instead of
				// crashing.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Opens the store page in its own task rather than stacking it on this activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				UIHelper.ToastMessage(this, "本机暂未安装可以评价的应用市场！");
			}
			break;
		case R.id.rl_update:
			doCheckUpdate();
			break;
		}
	}

	/**
	 * @Title: doCheckUpdate
	 * @Description: 检查更新
	 */
	private void doCheckUpdate() {
		// Uses the shared instance returned by getUpdateManager rather than creating a new
		// manager.
		UpdateManagerAbout updateManager = UpdateManagerAbout.getUpdateManager();
		updateManager.checkAppUpdate(AboutActivity.this, false);
	}
}
