/*
 * Polls the account state in a loop on a background thread, sending the imei and user id from the
 * start intent. Each reply goes to a main-thread handler. When the reply's code equals this
 * device's imei, polling stops and a CallBackFlag of type 7 is posted on ParkAppBus.main. Starting
 * again replaces th, which ends the older thread's loop; an AppException or onDestroy clears
 * isrun.
 */
package com.dd.dds.android.doctor.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.activity.chat.CallBackFlag;
import com.dd.dds.android.doctor.activity.chat.ParkAppBus;
import com.dd.dds.android.doctor.dto.DtoResult;

/**
 @ClassName: ListenOtherAcountService
 @Description: 监听用户在其他地方登录
 */
public class ListenOtherAcountService extends Service {
	private String imei;
	private long userid;
	private volatile boolean isrun = false;
	private String type = "0";
	private volatile ListenAcountStateTh th;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isrun = true;
		// After a sticky restart the intent may be null, and the previous imei and userid are
		// reused.
		if (intent != null) {
			userid = intent.getLongExtra("userid", 0L);
			imei = intent.getStringExtra("imei");
		}
		th = new ListenAcountStateTh(imei, userid);
		th.start();
		// The system restarts the service after it is killed.
		return START_STICKY;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DtoResult _dr = (DtoResult) msg.obj;
				if (_dr.getCode().toString().equals(imei)) {
					isrun = false;
					CallBackFlag backFlag = new CallBackFlag();
					backFlag.setType(7);
					ParkAppBus.main.post(backFlag);
				}
				break;
			}
		}
	};

	class ListenAcountStateTh extends Thread {
		private String imei;
		private long userid;

		public ListenAcountStateTh(String imei, long userid) {
			this.imei = imei;
			this.userid = userid;
		}

		@Override
		public void run() {
			// Calls follow each other with no pause between them; a thread exits once it is no
			// longer the current th.
			while (isrun && th == this) {
				AppContext ac = (AppContext) getApplication();
				try {
					DtoResult dtoResult = ac.getAcountState(imei, userid, type);
					Message msg = handler.obtainMessage(0);
					msg.obj = dtoResult;
					msg.sendToTarget();
				} catch (AppException e) {
					e.printStackTrace();
					isrun = false;
				}

			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isrun = false;
	}

}
