package com.dd.dds.android.doctor.photoview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dd.dds.android.doctor.R;

/**
 * 档案图片浏览: the full urls of "image_urls" from "image_index" on, like ImagePagerActivity, with
 * the record type ("type") beside the page count. When "isedit" is true each page has a delete
 * button: it finishes with result code 11 and the shown image's url ("mImageUrl") and the caller's
 * "flag"; the caller removes the photo it opened the viewer on.
 */
public class ZgzsImagePagerActivity extends ImagePagerActivity {

	/** Result code for "the shown image was deleted". */
	public static final int RESULT_DELETE = 11;

	private String type;
	private String flag;
	private boolean isedit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, which builds the pages and the page count.
		type = getIntent().getStringExtra("type");
		flag = getIntent().getStringExtra("flag");
		isedit = getIntent().getBooleanExtra("isedit", false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void showIndicator(int position) {
		indicator.setText((type == null ? "" : type + "  ") + (position + 1) + "/" + urls.size());
	}

	@Override
	protected int pageLayout() {
		return R.layout.zgzsimage_detail_fragment;
	}

	@Override
	protected void onPageCreated(View page, final int position) {
		View btn_delete = page.findViewById(R.id.btn_delete);
		if (!isedit) {
			btn_delete.setVisibility(View.GONE);
			return;
		}
		btn_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("mImageUrl", urls.get(position));
				data.putExtra("flag", flag);
				setResult(RESULT_DELETE, data);
				finish();
			}
		});
	}
}
