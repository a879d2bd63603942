/*
 * Stores chat messages in the local t_chat table through a DbAdapter and reads them back as
 * ChatMsgEntity objects. Saving inserts one row, then reloads that user's rows newest first and
 * removes the oldest when more than ten remain. Booleans are stored as the text "0" for true and
 * "1" for false, and getChatMsgList decodes them the same way.
 */
package com.dd.dds.android.doctor.db;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dd.dds.android.doctor.activity.chat.ChatMsgEntity;
import com.dd.dds.android.doctor.utils.DateUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ChatDb {
	private DbAdapter dAdapter;
	private ChatMsgEntity chatMsgEntity;
	/**
	 * Reassigned after each successful insert to that user's freshly loaded rows, newest first.
	 */
	List<ChatMsgEntity> list =new ArrayList<ChatMsgEntity>();
	public ChatDb(DbAdapter dAdapter ) {
		super();
		this.dAdapter = dAdapter;
	}

	/**
	 * Returns false when no adapter is set or the insert yields -1; the trim step only runs after
	 * a successful insert.
	 */
	public boolean saveData(ChatMsgEntity chatMsgEntity) {
		this.chatMsgEntity = chatMsgEntity;

		boolean result = false;
		if (dAdapter == null) {
			result = false;

		} else {
			long res = dAdapter.createRow(DbAdapter.CHAT_TABLE, new String[] { "userid", "username",
					"content", "time", "ordertime", "msgtype", "isfrom",
					"remote", "isshow", "compare" }, new String[] {
					chatMsgEntity.getUserid(), chatMsgEntity.getName(),
					chatMsgEntity.getMessage(), chatMsgEntity.getDate(),
					chatMsgEntity.getOrdertime(),
					""+chatMsgEntity.getMessageType(), chatMsgEntity.getMsgType() ? "0" : "1",	(chatMsgEntity.isRemote() ? "0" : "1"),chatMsgEntity.getIsShowTime(), String.valueOf(chatMsgEntity.getCompareData()) });

			if (res != -1) {
				result = true;
				// The user id is quoted by sqlEscapeString before being spliced in. ordertime is a
				// text column, so the descending order is by string comparison.
				String sqlWhere = "select * from t_chat where userid = "+DatabaseUtils.sqlEscapeString(String.valueOf(chatMsgEntity.getUserid()))+" order by ordertime desc";
				list = getChatMsgList(sqlWhere);
				int count = list.size();
				// 每个用户只保留最近的记录，超出时删除最早的一条
				if (count >10 ) {
					// With 11 rows after an insert, index 10 holds the smallest ordertime and is
					// removed. Only one row goes per save, so 12 rows leave 11. delData matches on
					// ordertime alone, across all users.
					ChatMsgEntity msg = list.get(count-1);
					delData(msg.getOrdertime());
				}

			}

		}
		return result;

	}

	/**
	 * sWhere must be a complete SQL statement, not just a where clause; a failed query gives a
	 * null cursor and so an empty list. msgtype is parsed with Integer.valueOf, so a non-numeric
	 * value throws here.
	 */
	public LinkedList<ChatMsgEntity> getChatMsgList(String sWhere) {
		LinkedList<ChatMsgEntity> wyblBeans = new LinkedList<ChatMsgEntity>();
		Cursor cursor = dAdapter.getSomedata(sWhere);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				ChatMsgEntity wBean = new  ChatMsgEntity();
				wBean.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
				wBean.setName(cursor.getString(cursor.getColumnIndex("username")));
				wBean.setMessage(cursor.getString(cursor.getColumnIndex("content")));
				wBean.setDate(cursor.getString(cursor.getColumnIndex("time")));
				wBean.setOrdertime(cursor.getString(cursor.getColumnIndex("ordertime")));
				wBean.setIsShowTime(cursor.getString(cursor.getColumnIndex("isshow")));
				wBean.setCompareData(DateUtil.stringToTimestampymd(cursor.getString(cursor.getColumnIndex("compare"))));
				wBean.setMessageType(Integer.valueOf(cursor.getString(cursor.getColumnIndex("msgtype"))));
				wBean.setMsgType(cursor.getString(cursor.getColumnIndex("isfrom")).equals("0"));
				wBean.setRemote(cursor.getString(cursor.getColumnIndex("remote")).equals("0"));
				wyblBeans.add(wBean);

			}
			cursor.close();

		}
		return wyblBeans;

	}

	/**
	 * True only when at least one row with this ordertime was removed; false for a missing
	 * adapter, no match, or a caught failure (-1).
	 */
	public boolean delData(String ordertime) {


		boolean result = false;
		if (dAdapter == null) {
			result = false;
		} else {
			if (dAdapter.deleteDiary(DbAdapter.CHAT_TABLE, "ordertime", ordertime) > 0) {
				result = true;
			}
		}
		return result;

	}

}
