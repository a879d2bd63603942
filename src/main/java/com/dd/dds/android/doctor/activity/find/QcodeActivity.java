/*
 * Shows the user's QR code screen: name, avatar and QR image. These come from the qrcodepath, name
 * and headpath extras, and each image path is appended to AppContext's upload base address before
 * ImageLoader fetches it.
 */
package com.dd.dds.android.doctor.activity.find;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class QcodeActivity extends BaseActivity {
	private TextView tv_name;
	private ImageView qrcode;
	private ImageView iv_head;
	private String qrcodepath;
	private String name;
	private String headpath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qcode);
		getPageName("QcodeActivity");
		setHeaderTitle("我的二维码");
		hideRightBtn();
		qrcodepath = getIntent().getStringExtra("qrcodepath");
		name = getIntent().getStringExtra("name");
		headpath = getIntent().getStringExtra("headpath");
		qrcode = (ImageView) findViewById(R.id.qrcode);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(name);
		ImageLoader.getInstance().displayImage(
				AppContext.getInstance().getUploadfilepic() + headpath,
				iv_head, ImageLoadOptions.getOptions());
		// The QR image loads with getOptions2 while the avatar uses getOptions, so the two loads
		// can be configured differently.
		ImageLoader.getInstance().displayImage(
				AppContext.getInstance().getUploadfilepic() + qrcodepath,
				qrcode, ImageLoadOptions.getOptions2());
	}
}
