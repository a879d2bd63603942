package com.dd.dds.android.doctor.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;

import java.util.List;

/**
 * The message list of the chat screen: a received message (getMsgType() true) is a row on the
 * left, a sent one on the right, each with its time, sender name and text.
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private static final int TYPE_RECEIVED = 0;
	private static final int TYPE_SENT = 1;

	private Context context;
	private List<ChatMsgEntity> coll;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
		this.context = context;
		this.coll = coll;
	}

	@Override
	public int getCount() {
		return coll == null ? 0 : coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return coll.get(position).getMsgType() ? TYPE_RECEIVED : TYPE_SENT;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		if (convertView == null) {
			int layout = entity.getMsgType() ? R.layout.chatting_item_msg_text_left
					: R.layout.chatting_item_msg_text_right;
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(entity.getDate());
		((TextView) convertView.findViewById(R.id.tv_username)).setText(entity.getName());
		((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(entity.getMessage());
		return convertView;
	}
}
