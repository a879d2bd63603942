/*
 * A guide page that inflates the guide_3 layout and reports its visibility to MobclickAgent.
 * Tapping tvInNew opens LoginActivity and closes the hosting activity.
 */
package com.dd.dds.android.doctor.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.LoginActivity;
import com.umeng.analytics.MobclickAgent;

public class Fragment3 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.guide_3, container, false);
		
		view.findViewById(R.id.tvInNew).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				// Finishing the host removes the guide from the back stack, so pressing Back on
				// the login screen does not return here.
				getActivity().finish();
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same name "Fragment3", so each visible
		// stretch is recorded as one page view.
		MobclickAgent.onPageStart("Fragment3");
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Fragment3");
	}
}
