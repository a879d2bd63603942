/*
 * Fixes the order of fragment setup: onCreateView calls initViews, then initEvents, then init, and
 * returns mView. Subclasses must assign mView in initViews, because the returned view and the
 * findViewById shortcut both come from it. Two title-bar helpers hide or fill views found under a
 * root view the caller passes.
 */
package com.dd.dds.android.doctor.activity.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;

@SuppressLint("WrongViewCast")
public abstract class BaseMineFragment extends Fragment {

	/** 全局介面内容布局对象 */
	protected View mView;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Must set mView; initEvents and init run after it and may look up views through
		// findViewById.
		initViews();
		
		initEvents();
		
		init();
		
		// Ignores inflater and container; the view is whatever initViews stored.
		return mView;
	}
	
	
	public View findViewById(int viewId) {
		// Searches only mView, so it works only after initViews has assigned it.
		return mView.findViewById(viewId);
	}
	
	
	
	/**
	 * 初始化介面内容显示
	 */
	protected abstract void initViews();
	/**
	 * 初始化所有事件处理
	 */
	protected abstract void initEvents();
	/**
	 * 初始化介面内容所需资源
	 */
	protected abstract void init();
	
	
	/*************************************************************************************
	 * 基础布局
	 * *********************************************************************************/
	
	
	public void setHeaderTitle(String title, View view) {
		TextView mHeaderContent = (TextView) view.findViewById(R.id.ll_title);
		mHeaderContent.setText(title);
	}
	
	
	public void hideRightBtn(View view){
		Button mHeaderContent = (Button)view.findViewById(R.id.btn_refresh);
		mHeaderContent.setVisibility(View.INVISIBLE);
	}
	public void hideLefttBtn(View view){
		Button mHeaderContent = (Button)view.findViewById(R.id.btn_index);
		// Hides the left button with INVISIBLE, so it keeps its place in the layout.
		mHeaderContent.setVisibility(View.INVISIBLE);
	}
	/*************************************************************************************
	 * 基础布局
	 * *********************************************************************************/
	
	
	

}
