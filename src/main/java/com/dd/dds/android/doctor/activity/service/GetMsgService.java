/*
 * Background service that polls for chat messages every five seconds for the user id given in its
 * start intent, and broadcasts each non-empty result under the action "ChatDemo". A timer thread
 * calls AppContext.getMsg and posts the list to a main-thread Handler. The handler replaces the
 * shared Chats list and sends it as a serializable extra named "Message". Each start command
 * cancels the running timer and starts a fresh one, so one polling loop runs at a time, and
 * onDestroy cancels it. executeHttpGet separately fetches FUN_URL and returns its body as a single
 * string.
 */
package com.dd.dds.android.doctor.activity.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

	private Timer updateTimer;
	private String FUN_URL = "";
	private Integer pageNow=0;
	private Integer pageSize=10;
	private long total=0;
	private long touserid;
	SharedPreferences preferences;
	List<VoChatList> Chats = new ArrayList<VoChatList>();

	/**
	 * Created on the main thread during construction, so handleMessage runs there and Chats is
	 * only changed on that thread. An empty list is skipped, so listeners keep the last non-empty
	 * batch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				List<VoChatList> _Chats = (List<VoChatList>) msg.obj;
				if (_Chats.size() > 0) {
					Chats.clear();
					Chats.addAll(_Chats);
					Intent broadCast = new Intent();
					broadCast.setAction("ChatDemo");
					Bundle bundle = new Bundle();
					bundle.putSerializable("Message",
							(Serializable) Chats);
					broadCast.putExtras(bundle);
					sendBroadcast(broadCast);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		updateTimer = new Timer("messageUpdates");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent; touserid then keeps its previous value,
		// which is 0 on a fresh instance.
		if (intent != null) {
			touserid=intent.getLongExtra("toId", 0);
		}
		// A cancelled Timer cannot take new tasks, so it is replaced. The first poll runs at once
		// (delay 0) and then every 5000 ms.
		updateTimer.cancel();
		updateTimer = new Timer("messageUpdates");// 启动定时器
		updateTimer.scheduleAtFixedRate(newRefreshTask(), 0, 5000);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		updateTimer.cancel();
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Reads the whole response line by line and joins the lines with no separator, so "a\nb"
	 * becomes "ab". Any exception is printed and the method returns null.
	 */
	public String executeHttpGet() {
		String result = null;
		URL url = null;
		HttpURLConnection connection = null;
		InputStreamReader in = null;
		try {
			url = new URL(FUN_URL);
			connection = (HttpURLConnection) url.openConnection();
			in = new InputStreamReader(connection.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in, 8196);
			StringBuffer strBuffer = new StringBuffer();
			// 当有新响应内容就持续循环读取内容
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			// strBuffer响应内容，就是需要的数据
			result = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnects first, then closes the reader; a failure while closing is only printed.
			if (connection != null) {
				connection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return result;
	}

	// TimerTask 只能调度一次，每个新的定时器都需要新的任务
	private TimerTask newRefreshTask() {
		return new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread. The same paging values (page 0, size 10, total 0) are
				// sent on every tick. An AppException is only printed, so that tick sends nothing
				// to the handler.
				AppContext ac = (AppContext) getApplication();
				try {
					List<VoChatList> pager = ac.getMsg(touserid,pageNow, pageSize,
							total);
					Message msg = handler.obtainMessage(0);
					msg.obj = pager;
					msg.sendToTarget();
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
