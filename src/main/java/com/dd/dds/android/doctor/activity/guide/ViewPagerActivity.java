package com.dd.dds.android.doctor.activity.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dd.dds.android.doctor.R;

/**
 * The guide pages, swiped in a ViewPager: guide_1, guide_2 and guide_4, then Fragment3 (guide_3),
 * whose button leads on to the login screen. A FragmentActivity, because Fragment3 is a support
 * Fragment.
 */
public class ViewPagerActivity extends FragmentActivity {

	/** Layouts of the pages before the last one. */
	private static final int[] PAGES = { R.layout.guide_1, R.layout.guide_2, R.layout.guide_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);
		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_activity);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return PAGES.length + 1;
			}

			@Override
			public Fragment getItem(int position) {
				if (position == PAGES.length) {
					return new Fragment3();
				}
				return GuidePage.newInstance(PAGES[position]);
			}
		});
	}

	/**
	 * One guide page that only shows its layout, passed in the arguments as "layout".
	 */
	public static class GuidePage extends Fragment {

		public static GuidePage newInstance(int layout) {
			GuidePage page = new GuidePage();
			Bundle args = new Bundle();
			args.putInt("layout", layout);
			page.setArguments(args);
			return page;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(getArguments().getInt("layout"), container, false);
		}
	}
}
