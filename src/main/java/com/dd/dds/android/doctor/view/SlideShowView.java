package com.dd.dds.android.doctor.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.AdWebViewActiy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The advert slideshow of the home screen. setImageUrls gives the adverts' images, initData their
 * links and initDate their names, all in the same order. The pages move on by themselves every
 * few seconds; a dot row marks the page shown and the advert's name is shown beneath it. Tapping
 * an advert that has a link opens the link in AdWebViewActiy.
 */
public class SlideShowView extends FrameLayout {

	/** Time a page stays before the next one, in ms. */
	private static final int INTERVAL = 5000;

	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private TextView titleView;

	private List<String> links = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<View> dotViews = new ArrayList<View>();
	private int currentItem;

	private Handler handler = new Handler();
	private Runnable nextPageTask = new Runnable() {
		@Override
		public void run() {
			if (imageViews.size() > 1) {
				viewPager.setCurrentItem((currentItem + 1) % imageViews.size());
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public SlideShowView(Context context) {
		super(context);
		init(context);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		titleView = (TextView) findViewById(R.id.tv_title);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				showCurrent();
			}
		});
	}

	/** Shows these images, one page each, from the first, and starts moving on by itself. */
	public void setImageUrls(String[] imageUrls) {
		imageViews.clear();
		dotViews.clear();
		dotLayout.removeAllViews();
		int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < imageUrls.length; i++) {
			final int index = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAdvert(index);
				}
			});
			ImageLoader.getInstance().displayImage(imageUrls[i], imageView);
			imageViews.add(imageView);

			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
			params.leftMargin = dotSize / 2;
			params.rightMargin = dotSize / 2;
			dotLayout.addView(dot, params);
			dotViews.add(dot);
		}
		currentItem = 0;
		viewPager.setAdapter(new SlideShowAdapter());
		showCurrent();
		startPlay();
	}

	/** The adverts' links, in the order of the images. */
	public void initData(List<String> links) {
		this.links = links;
	}

	/** The adverts' names, in the order of the images. */
	public void initDate(List<String> names) {
		this.names = names;
		showCurrent();
	}

	private void showCurrent() {
		for (int i = 0; i < dotViews.size(); i++) {
			dotViews.get(i).setBackgroundResource(
					i == currentItem ? R.drawable.dot_focus : R.drawable.dot_blur);
		}
		if (currentItem < names.size() && names.get(currentItem) != null) {
			titleView.setText(names.get(currentItem));
		} else {
			titleView.setText("");
		}
	}

	private void openAdvert(int index) {
		if (index >= links.size() || TextUtils.isEmpty(links.get(index))) {
			return;
		}
		Intent intent = new Intent(getContext(), AdWebViewActiy.class);
		intent.putExtra("webview", links.get(index));
		intent.putExtra("name", index < names.size() ? names.get(index) : "");
		getContext().startActivity(intent);
	}

	private void startPlay() {
		handler.removeCallbacks(nextPageTask);
		if (imageViews.size() > 1) {
			handler.postDelayed(nextPageTask, INTERVAL);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(nextPageTask);
		super.onDetachedFromWindow();
	}

	private class SlideShowAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = imageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
