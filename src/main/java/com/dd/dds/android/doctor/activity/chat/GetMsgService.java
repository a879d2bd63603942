/*
 * Polls for chat messages every two seconds and broadcasts each non-empty result. A Timer thread
 * calls AppContext.getMsg for the user id taken from the start intent, then posts the list to a
 * Handler on the thread that created the service. The Handler replaces the cached list and sends
 * it under action "ChatDemo", extra "Message". Each start command replaces any running timer, and
 * onDestroy cancels it. executeHttpGet separately reads FUN_URL into one string.
 */
package com.dd.dds.android.doctor.activity.chat;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.dto.VoChatList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GetMsgService extends Service {
	private static final String TAG = "GetMsgService";
	private String FUN_URL = "";
	/**
	 * Set from the "toId" extra; a null start intent keeps the previous value, which is 0 on a
	 * fresh instance.
	 */
	private long touserid;
	
	/**
	 * pageNow, pageSize and total are not changed here, so every poll asks for page 0, size 10,
	 * total 0.
	 */
	private Integer pageNow=0;
	private Integer pageSize=10;
	private long total=0;
	private Timer updateTimer;
	
	SharedPreferences preferences;

	List<VoChatList> Chats=new ArrayList<VoChatList>();
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			touserid = intent.getLongExtra("toId", 0);
		}
		// Cancelling first means repeated startService calls never stack extra 2-second pollers.
		if (updateTimer != null) {
			updateTimer.cancel();
		}
		updateTimer = new Timer("messageUpdates");
		doRefresh = new DoRefresh();
		// Delay 0 runs the first poll at once, then every 2000 ms on the timer's own thread.
		updateTimer.schedule(doRefresh, 0, 2000);
		// START_STICKY lets the system recreate the service with a null intent, hence the null
		// check above.
		return START_STICKY;
		
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		if(updateTimer!=null){
			updateTimer.cancel();
			updateTimer=null;
		}
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
	}
	private DoRefresh doRefresh;

	class DoRefresh extends TimerTask {
		@Override
		public void run() {
			AppContext ac = (AppContext)getApplication();
			try {
				// Runs off the main thread; on AppException this tick is skipped and the timer
				// keeps going.
				List<VoChatList>  pager= ac.getMsg(touserid, pageNow, pageSize, total);
				Message msg = handler.obtainMessage(0);
				msg.obj = pager;
				msg.sendToTarget();
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<VoChatList> _Chats=(List<VoChatList>)msg.obj;
				// A null or empty result sends nothing, so receivers keep the last list they got.
				if(_Chats!=null&&_Chats.size()>0){
					Chats.clear(); 
					Chats.addAll(_Chats);
					Intent broadCast = new Intent();
					broadCast.setAction("ChatDemo");
                    broadCast.putExtra("Message", (Serializable)Chats);
                    sendBroadcast(broadCast);
				}
				break;
			}
		}
	};
	
	
	/**
	 * Joins the response lines with no separators; returns null if any step throws.
	 */
	public  String executeHttpGet() {
		HttpURLConnection con = null;
		String result = null ;
		InputStreamReader in = null;
		try {
			URL url = new URL(FUN_URL);
			con = (HttpURLConnection) url.openConnection();
			in = new InputStreamReader(con.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in, 8196);
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			result = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block disconnects and closes whether the read succeeded or failed.
			if (con != null) {
				con.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				
					e.printStackTrace();
				}
			}
		}
		return result;
	}


	
}
