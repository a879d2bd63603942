/*
 * Turns push broadcasts into chat notifications. For action "com.dd.dds.android.xike" it parses
 * the JSON in extra "com.avos.avoscloud.Data". Unless the sender is the logged-in user, it posts a
 * notification whose tap opens ChatCloudActivity with the sender, conversation and message. Any
 * exception is logged and the push is dropped.
 */
package com.dd.dds.android.doctor.activity.chat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.LogUtil;
import com.dd.dds.android.doctor.R;

import org.json.JSONObject;

public class MyCustomReceiver extends BroadcastReceiver {
	private final static String TAG = "MyCustomReceiver";
	SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.log.d(TAG, "Get Broadcat");
		preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);

		// The stored id becomes a string for comparison, and is "-1" when none is saved.
		String accountid=preferences.getLong("userid", -1)+"";

		try {
			// A null action throws here and ends in the catch below.
			if (intent.getAction().equals("com.dd.dds.android.xike")) {
				JSONObject json = new JSONObject(
						intent.getExtras().getString(
								"com.avos.avoscloud.Data"));
				// getString throws if any of the five keys is missing, so no notification is
				// shown.
				String message = json.getString("alert");
				String userid = json.getString("userid");
				String accountname=json.getString("accountname");
				String convid = json.getString("convid");
				String avatar =json.getString("avatar");
				// The first three characters of the payload userid are dropped before comparing;
				// "xyz42" becomes "42", and if the stored id is 42 the user's own message is
				// ignored.
				if(!accountid.equals(userid.substring(3)))
				{
					Intent resultIntent = new Intent(
							AVOSCloud.applicationContext,
							ChatCloudActivity.class);
					resultIntent.putExtra("toUserId", userid);
					resultIntent.putExtra("convid",convid);
					resultIntent.putExtra("doctorName",accountname);
					resultIntent.putExtra("fromMyCustomReceiver", 1);
					resultIntent.putExtra("message", message);
					resultIntent.putExtra("toAvatar", avatar);
					
					// The numeric sender id is both the request code and the notification id, so a
					// later message from the same sender replaces the notification.
					// FLAG_UPDATE_CURRENT refreshes its extras. A non-numeric id throws and is
					// caught.
					PendingIntent pendingIntent = PendingIntent.getActivity(
							AVOSCloud.applicationContext,Integer.valueOf(userid.substring(3)),
							resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							AVOSCloud.applicationContext)
							.setSmallIcon(R.drawable.app_a_logo)
							.setContentTitle(accountname)
							.setContentText(message).setTicker(message);
							
					mBuilder.setContentIntent(pendingIntent);
					mBuilder.setAutoCancel(true);
					NotificationManager mNotifyMgr = (NotificationManager) AVOSCloud.applicationContext
							.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotifyMgr.notify(Integer.valueOf(userid.substring(3)), mBuilder.getNotification());
				}

			}

		} catch (Exception e) {
			Log.e(TAG, "Failed to handle push message", e);
		}

	}

	
}
