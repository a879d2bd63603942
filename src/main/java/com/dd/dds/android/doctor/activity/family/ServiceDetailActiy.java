/*
 * Shows a read-only payment-detail screen for one record passed in as the serializable
 * "accountDetail" intent extra. onCreate inflates the layout, looks up the text views and, only
 * when the extra is present, fills them with the record's goods name, withdrawal date, amount and
 * the provider, buyer and patient names. Without the extra, the views keep whatever text the
 * layout gives them.
 */
package com.dd.dds.android.doctor.activity.family;

import android.os.Bundle;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.dto.VoAccountDetail;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.Utility;

public class ServiceDetailActiy extends BaseActivity {
	private TextView services;
	private TextView time;
	private TextView sum;
	private TextView object;
	private TextView buyer;
	private TextView add;
	private TextView provider;
	private VoAccountDetail accountDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_detail);
		getPageName("ServiceDetailActiy");
		hideRightBtn();
		setHeaderTitle("支付详细");
		accountDetail = (VoAccountDetail) getIntent().getSerializableExtra(
				"accountDetail");
		services = (TextView) findViewById(R.id.tv_services_name);

		time = (TextView) findViewById(R.id.tv_times);

		sum = (TextView) findViewById(R.id.tv_sums);

		object = (TextView) findViewById(R.id.tv_service_objects);

		buyer = (TextView) findViewById(R.id.tv_buyers);

		provider = (TextView) findViewById(R.id.tv_providers);

		// Inside this branch the date and amount are dereferenced directly through getTime and
		// doubleValue, so a record reaching here needs both set.
		if (accountDetail != null) {
			services.setText(accountDetail.getGoodsname());
			// The date is passed to DateUtil as epoch milliseconds rather than as a Date object.
			time.setText(DateUtil.formatLongtoString(accountDetail
					.getWithdrawalsdate().getTime()));
			sum.setText(Utility.handledouble(accountDetail
					.getWithdrawalsmoney().doubleValue()));
			provider.setText(accountDetail.getUsername());
			buyer.setText(accountDetail.getPayusername());
			object.setText(accountDetail.getPatientname());
		}

	}

}
