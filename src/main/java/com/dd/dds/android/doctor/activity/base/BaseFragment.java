/*
 * Gives support Fragments the same loading dialog and error handling as the activity base, plus
 * title-bar helpers that search a root view passed in by the caller. The dialog is built in
 * onCreateView, so it exists only when a subclass's onCreateView calls super. Failures reach the
 * UI by sendErrorMsg posting to a Handler whose handleMessage calls handleErrorMsg, which shows
 * the error and closes the dialog. getActivity() is used for the dialog context, the toast and the
 * application, so these paths need the fragment to be attached.
 */
package com.dd.dds.android.doctor.activity.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.utils.DialogUtils;

@SuppressLint("WrongViewCast")
public class BaseFragment extends Fragment {
	public static final int MSG_ERROR = -1;
	
	 LayoutInflater inflater;
	protected ProgressDialog progressDialog;
	protected Dialog progressDialog1;
	
	
	//初始化dailog
	public void initDialog(){
			
		// The hosting activity is the dialog context, so this must run while the fragment is
		// attached.
		progressDialog1 =  DialogUtils.createLoadingDialog (getActivity(), R.string.prompt_logining_message);
		
		
	}
	
	public void showDialog(){
		progressDialog1.show();
	}
	

	
	
	
	

	
	
	//异常处理
	public void sendErrorMsg(Handler handler,AppException e) {
		// The exception is carried in msg.obj with what set to MSG_ERROR, the value handleErrorMsg
		// checks.
		Message msg = handler.obtainMessage(MSG_ERROR,e);
		handler.sendMessage(msg);
	}
	
	public void dismissDialog(){
		if(progressDialog1 != null){
			progressDialog1.dismiss();
			
		}
	}

	public void handleErrorMsg(Message msg) {
		if(msg.what == MSG_ERROR) {
			AppException ap = (AppException)msg.obj;
			// The toast is skipped once the fragment is detached, because getActivity() is
			// then null.
			if (getActivity() != null) {
				ap.makeToast(getActivity().getApplicationContext());
			}
		}
		// Closes the dialog for every message, not only errors.
		dismissDialog();
	}
	
	
	
	
	/*************************************************************************************
	 * 基础布局
	 * *********************************************************************************/
	
	
	public void setHeaderTitle(String title, View view) {
		// The fragment has no own findViewById, so each helper searches the root view the caller
		// passes, which must hold these ids.
		TextView mHeaderContent = (TextView) view.findViewById(R.id.ll_title);
		mHeaderContent.setText(title);
	}
	
	
	public void hideRightBtn(View view){
		Button mHeaderContent = (Button)view.findViewById(R.id.btn_refresh);
		mHeaderContent.setVisibility(View.INVISIBLE);
	}
	
	public void showRightBtn(View view){
		Button mHeaderContent = (Button)view.findViewById(R.id.btn_refresh);
		mHeaderContent.setVisibility(View.VISIBLE);
	}
	public void setLeftBtn(View view,int id){
		Button mHeaderContent = (Button)view.findViewById(R.id.btn_index);
		mHeaderContent.setBackgroundResource(id);
	}
	public void setRightBtnImg(View view,int id) {
		Button headRightImg = (Button) view.findViewById(R.id.btn_refresh);
		headRightImg.setBackgroundResource(id);
	}
	
	public void setRightBtn(View view,int resId) {
		Button mHeaderContent = (Button)view.findViewById(R.id.btn_refresh);
		mHeaderContent.setBackgroundResource(resId);
		// Sets the image and shows the button in one step, undoing hideRightBtn.
		mHeaderContent.setVisibility(View.VISIBLE);
	}
	public void hideLefttBtn(View view){
		Button mHeaderContent = (Button)view.findViewById(R.id.btn_index);
		mHeaderContent.setVisibility(View.INVISIBLE);
	}
	/*************************************************************************************
	 * 基础布局
	 * *********************************************************************************/
	
	public void setRightBtn(View view,View.OnClickListener clickListener){
		Button mHeaderContent = (Button)view.findViewById(R.id.btn_refresh);
		// Same name as the image overload; this one only attaches the click handler and leaves
		// look and visibility alone.
		mHeaderContent.setOnClickListener(clickListener);
	}
	
	protected AppContext getAppContext() {
		// Valid only while attached; getActivity() supplies the application object.
		return (AppContext) getActivity().getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initDialog();
		// Returns the base Fragment result, so subclasses build their own view after calling
		// super.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	
	

}
