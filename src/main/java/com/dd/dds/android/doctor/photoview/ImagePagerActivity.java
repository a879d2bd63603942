/*
 * Shows a swipeable full-screen gallery. onCreate collects image urls from the intent into urls,
 * the ViewPager adapter inflates one page per url and starts an asynchronous load into it, and a
 * page-change listener keeps the "position/count" indicator in step. Urls from "image_urls" come
 * first, followed by the photo paths prefixed with the upload host. A subclass can override
 * pageLayout, onPageCreated and showIndicator to change the page layout, add controls to each page
 * and change the indicator text.
 */
package com.dd.dds.android.doctor.photoview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.dto.VoHRPhoto;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览: full-screen images in a ViewPager, starting at "image_index". The images come either
 * as full urls ("image_urls", a list of strings) or as health record photos ("heal_image_urls", a
 * list of VoHRPhoto whose path is relative to the upload host).
 */
public class ImagePagerActivity extends BaseActivity {

	protected ViewPager mPager;
	protected TextView indicator;
	/** Full urls of the images, one a page. */
	protected ArrayList<String> urls = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		getPageName(getClass().getSimpleName());
		ArrayList<String> imageUrls = getIntent().getStringArrayListExtra("image_urls");
		if (imageUrls != null) {
			urls.addAll(imageUrls);
		}
		// The unchecked cast relies on the caller putting a List of VoHRPhoto; these photos are
		// appended after any plain urls, so page indexes count across both sources.
		List<VoHRPhoto> photos = (List<VoHRPhoto>) getIntent().getSerializableExtra("heal_image_urls");
		if (photos != null) {
			for (VoHRPhoto photo : photos) {
				urls.add(AppContext.getInstance().getUploadfilepic() + photo.getPath());
			}
		}
		// Defaults to the first page; setCurrentItem below clamps the index to the last page, e.g.
		// index 7 with 5 images opens page 5.
		int index = getIntent().getIntExtra("image_index", 0);

		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new ImagePagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		mPager.setCurrentItem(index);
		// Called directly because onPageSelected fires only when the page changes; opening at
		// index 0 is no change, so the indicator would stay blank. getCurrentItem gives the
		// clamped index.
		showIndicator(mPager.getCurrentItem());
	}

	/** Shows "page/count" under the images. */
	protected void showIndicator(int position) {
		// Positions are zero-based, so position 0 of 3 images reads "1/3".
		indicator.setText((position + 1) + "/" + urls.size());
	}

	/** Layout of one page; it holds the ImageView image and the ProgressBar loading. */
	protected int pageLayout() {
		return R.layout.image_detail_fragment;
	}

	/** Called for each page made, after its image is requested. */
	protected void onPageCreated(View page, int position) {
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching; the view is added to the container further down, after
			// the hook has run.
			View page = LayoutInflater.from(ImagePagerActivity.this).inflate(pageLayout(), container, false);
			ImageView image = (ImageView) page.findViewById(R.id.image);
			// Hidden in every outcome of the load (complete, failed or cancelled), so a page never
			// keeps its spinner once loading ends.
			final View loading = page.findViewById(R.id.loading);
			ImageLoader.getInstance().displayImage(urls.get(position), image,
					ImageLoadOptions.getOptions(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							loading.setVisibility(View.GONE);
						}
					});
			// Runs before the page is added to the container, so a subclass can adjust its views
			// first.
			onPageCreated(page, position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view that instantiateItem returned.
			container.removeView((View) object);
		}
	}
}
