package com.dd.dds.android.doctor.activity.service;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.service.fragment.AcceptFragment;
import com.dd.dds.android.doctor.activity.service.fragment.ExpiredFragment;
import com.dd.dds.android.doctor.activity.service.fragment.NotDoFragment;
import com.dd.dds.android.doctor.activity.service.fragment.RefuseFragment;

/**
 * 我的加号: the patient's extra-registration requests in four tabs, one fragment a status
 * (not handled, accepted, refused, expired). The fragments are support Fragments, so this is a
 * FragmentActivity and not a BaseActivity; it sets the common header itself.
 */
public class ApplyFragActiy extends FragmentActivity {

	private ViewPager pager;
	/** The tab buttons, in the order of the pages. */
	private LinearLayout tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppManager.getAppManager().addActivity(this);
		((TextView) findViewById(R.id.ll_title)).setText("我的加号");
		RelativeLayout rl_refresh = (RelativeLayout) findViewById(R.id.rl_refresh);
		rl_refresh.setClickable(false);
		rl_refresh.setVisibility(View.INVISIBLE);

		tabs = (LinearLayout) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return 4;
			}

			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new NotDoFragment();
				case 1:
					return new AcceptFragment();
				case 2:
					return new RefuseFragment();
				default:
					return new ExpiredFragment();
				}
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		for (int i = 0; i < tabs.getChildCount(); i++) {
			final int page = i;
			tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
		}
		selectTab(0);
	}

	/** Marks the tab of the shown page. */
	private void selectTab(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setTextColor(getResources().getColor(i == position ? R.color.title_blue : R.color.black));
		}
	}

	/** The header's back button (android:onClick in layout_top). */
	public void goBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}
}
