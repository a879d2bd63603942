/*
 * Lets the user switch notification options on and off. On start a worker thread asks the backend
 * for the profile list of category type 1. The handler maps the first three entries, by list
 * position, onto the three switch rows and keeps each entry's dictionary id. A switch click stores
 * that row's dictionary id and new 0/1 value in the shared dictionaryid and value fields, and
 * changeState sends them from another worker thread. Replies return to the handler as what 0 for
 * the load and what 1 for a change.
 */
package com.dd.dds.android.doctor.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoProfile;
import com.dd.dds.android.doctor.view.OptionItemView;

import java.util.List;

public class MsgSetActivity extends BaseActivity implements OptionItemView.OnOptionCheckedChangeListener,OptionItemView.OnCheckClickListener {
    private OptionItemView mOptionPtMsg,mOptionYsMsg,mOptionJhRemind;
    /**
     * Category passed to getCheckState when loading the options.
     */
    private short type = 1;
    /**
     * Dictionary ids per row, filled by the load reply in list order; they stay null until it
     * arrives.
     */
    private Long dictionaryid1,dictionaryid2,dictionaryid3,dictionaryid4;
    /**
     * Target of the next changeState call, set by the click callbacks just before calling it.
     */
    private Long dictionaryid;
    private short value1,value2,value3,value4;
    /**
     * Requested state for the next changeState call: 1 for on, 0 for off.
     */
    private short value;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_set);
        getPageName("MsgSetActivity");
        setHeaderTitle("消息提醒");
        hideRightBtn();
        intViews();
        getCheckState() ;
    }

    private void intViews(){
        mOptionPtMsg = (OptionItemView) findViewById(R.id.pt_msg);
        mOptionYsMsg = (OptionItemView) findViewById(R.id.ysxx_remind);
        mOptionJhRemind = (OptionItemView) findViewById(R.id.jh_remind);
        mOptionPtMsg.initType(OptionItemView.OptionStyle.SWITCH, "平台推送消息");
        mOptionYsMsg.initType(OptionItemView.OptionStyle.SWITCH, "医生消息提醒");
        mOptionJhRemind.initType(OptionItemView.OptionStyle.SWITCH, "加号提醒");
        // Only the click listener is registered here, so switch changes arrive through
        // onCheckClick.
        mOptionPtMsg.setmOnCheckClickListener(this);
        mOptionYsMsg.setmOnCheckClickListener(this);
        mOptionJhRemind.setmOnCheckClickListener(this);
    }

    @Override
    public void onOptionCheckedChanged(int id, boolean isChecked) {
        switch (id) {
        case R.id.pt_msg:
        	dictionaryid = dictionaryid1;
        	if(isChecked){
        		value = 1;
        	}else{
        		value = 0;
        	}
        	changeState();
            break;
        case R.id.ysxx_remind:
        	dictionaryid = dictionaryid2;
        	if(isChecked){
        		value = 1;
        	}else{
        		value = 0;
        	}
        	changeState();
            break;
        case R.id.jh_remind:
        	dictionaryid = dictionaryid3;
        	if(isChecked){
        		value = 1;
        	}else{
        		value = 0;
        	}
        	changeState();
            break;
        case R.id.ysgz_remind:
        	dictionaryid = dictionaryid4;
        	if(isChecked){
        		value = 1;
        	}else{
        		value = 0;
        	}
        	changeState();
            break;
        }
    }
	@Override
	public void onCheckClick(View view, int id) {
		if(id == R.id.pt_msg){
        	dictionaryid = dictionaryid1;
        	changeCheaked(view);
        	changeState();
		}else if(id == R.id.ysxx_remind){
        	dictionaryid = dictionaryid2;
        	changeCheaked(view);
        	changeState();
		}else if(id == R.id.jh_remind){
        	dictionaryid = dictionaryid3;
        	changeCheaked(view);
        	changeState();
		}else{
        	dictionaryid = dictionaryid4;
        	changeCheaked(view);
        	changeState();
		}
	}
	

	private void changeCheaked(View view){
		// The clicked view must be a CheckBox; its state after the click becomes value.
		boolean isChecked = ((CheckBox)view).isChecked();
		if(isChecked){
    		value = 1;
    	}else{
    		value = 0;
    	}
	}
	
	private void changeState(){
		// Copied into finals before the thread starts, so a later click that overwrites the shared
		// fields cannot change a request already under way.
		final Long reqId = dictionaryid;
		final short reqValue = value;
		new Thread(){
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dtoResult = ac.changeState(reqId,reqValue);
					Message msg = handler.obtainMessage(1);
		             msg.obj = dtoResult;
		             msg.sendToTarget();
				} catch (AppException e) {
					 sendErrorMsg(handler, e);
					}
			}
		}.start();
	}
	
	private void getCheckState(){
		// The dialog shown here is closed by the handler after the load reply or its error.
		showDialog();
		new Thread(){
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					List<VoProfile> profiles = ac.getCheckState(type);
					Message msg = handler.obtainMessage(0);
		            msg.obj =profiles;
		            msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
					}
			}
		}.start();
	}
	
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<VoProfile> _Profiles  = (List<VoProfile>) msg.obj;
				// Rows follow list position: index 0 drives mOptionPtMsg, 1 drives mOptionYsMsg
				// and 2 drives mOptionJhRemind, and further entries are ignored.
				if(_Profiles.size() > 0){
					for(int i = 0;i<_Profiles.size();i++ ){
						if(i==0){
							boolean b1 ;
							// A null value counts as on and any non-null value other than 1 as
							// off. For values [1, 0, null] the three switches show on, off, on.
							if(_Profiles.get(i).getValue() != null && _Profiles.get(i).getValue() != 1){
								b1 = false ;
							}else{
								b1 = true ;
							}
							dictionaryid1 = _Profiles.get(i).getDictionaryid();
							// Null is stored as 1, matching the on state chosen above.
							value1 = _Profiles.get(i).getValue() == null ? 1 : _Profiles.get(i).getValue();
							mOptionPtMsg.initType(OptionItemView.OptionStyle.SWITCH, "平台推送消息" , b1);
						}else if(i==1){
							boolean b2 ;
							if(_Profiles.get(i).getValue() != null && _Profiles.get(i).getValue() != 1){
								b2 = false ;
							}else{
								b2 = true ;
							}
							dictionaryid2 = _Profiles.get(i).getDictionaryid();
							value2 = _Profiles.get(i).getValue() == null ? 1 : _Profiles.get(i).getValue();
							mOptionYsMsg.initType(OptionItemView.OptionStyle.SWITCH, "医生消息提醒" , b2);
						}else if (i==2){
							boolean b3 ;
							if(_Profiles.get(i).getValue() != null && _Profiles.get(i).getValue() != 1){
								b3 = false ;
							}else{
								b3 = true ;
							}
							dictionaryid3 = _Profiles.get(i).getDictionaryid();
							value3 = _Profiles.get(i).getValue() == null ? 1 : _Profiles.get(i).getValue();
							mOptionJhRemind.initType(OptionItemView.OptionStyle.SWITCH, "加号提醒" , b3);
						}
					}
				}	
				break;
			case 1:
				DtoResult dtoResult = (DtoResult) msg.obj;
				Integer.valueOf(dtoResult.getCode());
				break;
			default:
				break;
			}
			// Runs for every message, including change replies, and handleErrorMsg reports any
			// error posted through sendErrorMsg.
			dismissDialog();
			handleErrorMsg(msg);	
		}
	};


	
}
