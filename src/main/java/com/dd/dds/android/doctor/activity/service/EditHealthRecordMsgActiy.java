/*
 * Edits one text value of a health record and hands it back to the calling screen. onCreate reads
 * the "type" and "tv_content" extras, then initView uses type to pick the title, hint and length
 * limit, plus a numeric keyboard for type 1, prefilling the field with tv_content when it is
 * non-empty. While the user types, a text watcher shows a clear button that hides itself five
 * seconds later. onRefresh returns the field text with a result code equal to type and closes the
 * screen, except that a type 1 value failing the mobile-number check keeps the screen open.
 */
package com.dd.dds.android.doctor.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.utils.Verification;
import com.dd.dds.android.doctor.view.ViewFinder;

public class EditHealthRecordMsgActiy extends BaseActivity {
	private EditText et_name;
	private ImageButton mClear;
	/**
	 * Trimmed copy of the latest non-blank text, written only by the watcher; it is not cleared
	 * when the field is emptied.
	 */
	private String userName = "";
	/**
	 * Defaults to -1 when the extra is missing; no branch in initView or onRefresh matches -1, so
	 * the field keeps its layout defaults and saving finishes without setting a result.
	 */
	private int type;
	private String tv_content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_name);
		setRightBtnText("保存");
		type = getIntent().getIntExtra("type", -1);
		tv_content = getIntent().getStringExtra("tv_content");
		ViewFinder finder=new ViewFinder(this);
		et_name = (EditText) finder.find(R.id.userName);
		mClear = (ImageButton)finder.find(R.id.clearName);
		// Must run after the finder lookups, because initView writes into et_name.
		initView(type);

		et_name.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Trimming makes whitespace-only input count as empty, which hides the clear
				// button.
				String text = et_name.getText().toString().trim();
				int len = text.length();
				if (len > 0) {
					mClear.setVisibility(View.VISIBLE);
					userName = et_name.getText().toString().trim();
					// Moves the cursor to the trimmed length: for "ab " the cursor lands at index
					// 2, before the trailing space.
					et_name.setSelection(userName.length());
					// A hide is posted on every non-empty change and earlier posts are not
					// removed, so the button vanishes 5000 ms after the oldest pending post, even
					// while typing continues.
					mClear.postDelayed(new Runnable() {
						public void run() {
							mClear.setVisibility(View.INVISIBLE);
						}
					}, 5000);
				} else {
					mClear.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		
		mClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, whose empty branch hides the button.
				et_name.setText("");
			}
		});

	}

	/**
	 * Each branch sets a 32-character limit except type 1 (11 characters) and type 4 (256
	 * characters); a type outside 1-11 leaves the field untouched.
	 */
	private void initView(int type) {
		if (type==10) {
			setHeaderTitle("填写联系人");
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					32) });
			if (!StringUtils.isEmpty(tv_content)) {
				et_name.setText(tv_content);
			}else{
				
				et_name.setHint("请输入联系人姓名");
			}
			
		} else if (type==1) {
			setHeaderTitle("填写联系方式");
			if (!StringUtils.isEmpty(tv_content)) {
				et_name.setText(tv_content);
			}else{
				
				et_name.setHint("请输入联系方式");
			}
			// Digit-only keyboard with an 11-character cap, paired with the checkMobile test in
			// onRefresh.
			et_name.setInputType(InputType.TYPE_CLASS_NUMBER);
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					11) });
		} else if (type==2) {
			setHeaderTitle("填写诊断");
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					32) });
			if (!StringUtils.isEmpty(tv_content)) {
				et_name.setText(tv_content);
			}else{
				
				et_name.setHint("请输入诊断");
			}
		} else if (type==4) {
			setHeaderTitle("填写住址");
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					256) });
			if (!StringUtils.isEmpty(tv_content)) {
				et_name.setText(tv_content);
			}else{
				
				et_name.setHint("请输入住址");
			}
		} else if (type==3) {
			setHeaderTitle("填写介绍人");
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					32) });
			if (!StringUtils.isEmpty(tv_content)) {
				et_name.setText(tv_content);
			}else{
				
				et_name.setHint("请输入介绍人姓名");
			}
		} else if (type==5) {
			setHeaderTitle("填写检查机构");
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					32) });
			if (!StringUtils.isEmpty(tv_content)) {
				et_name.setText(tv_content);
			}else{
				
				et_name.setHint("请输入检查机构");
			}
		} else if (type==6) {
			setHeaderTitle("填写服务机构");
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					32) });
			if (!StringUtils.isEmpty(tv_content)) {
				et_name.setText(tv_content);
			}else{
				
				et_name.setHint("请输入服务机构");
			}
		} else if (type==7) {
			setHeaderTitle("填写主检");
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					32) });
			if (!StringUtils.isEmpty(tv_content)) {
				et_name.setText(tv_content);
			}else{
				
				et_name.setHint("请输入主检");
			}
		} else if (type==8) {
			setHeaderTitle("填写部门");
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					32) });
			if (!StringUtils.isEmpty(tv_content)) {
				et_name.setText(tv_content);
			}else{
				
				et_name.setHint("请输入部门");
			}
		}else if (type==9) {
			setHeaderTitle("填写服务人员");
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					32) });
			if (!StringUtils.isEmpty(tv_content)) {
				et_name.setText(tv_content);
			}else{
				
				et_name.setHint("请输入服务人员");
			}
		}else if (type==11) {
			setHeaderTitle("填写职业");
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					32) });
			if (!StringUtils.isEmpty(tv_content)) {
				et_name.setText(tv_content);
			}else{
				
				et_name.setHint("请输入当前职业");
			}
		}

	}

	/**
	 * Sends back the untrimmed field text under "tv_content"; unlike the watcher, this path does
	 * not trim.
	 */
	@Override
	public void onRefresh(View v) {
		
		Intent intent = new Intent();
		intent.putExtra("tv_content", et_name.getText().toString());
		if (type==10) {
			setResult(10, intent);
		} else if (type==1) {
			if (Verification.checkMobile(et_name.getText().toString())) {
				setResult(1, intent);
			}else{
				UIHelper.ToastMessage(this, "请输入合法手机号码");
			 // Returning before finish keeps the screen open so the number can be corrected.
			 return;
			}
			
		} else if (type==2) {
			
			setResult(2, intent);
		} else if (type==3) {
			setResult(3, intent);
		} else if (type==4) {
			setResult(4, intent);
		}else if (type==5) {
			setResult(5, intent);
		}else if (type==6) {
			setResult(6, intent);
		}else if (type==7) {
			setResult(7, intent);
		}else if (type==8) {
			setResult(8, intent);
		}else if (type==9) {
			setResult(9, intent);
		}else if (type==11) {
			setResult(11, intent);
		}
		this.finish();
		
		
	}

}
