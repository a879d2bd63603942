package com.dd.dds.android.doctor.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.utils.ToolImage;
import com.dd.dds.android.doctor.view.message.ChatMessage;

import java.io.File;
import java.util.List;

/**
 * The message list of the chat screen: a received message (getMsgType() true) is a row on the
 * left, a sent one on the right, each with its time, sender name and, by its getMessageType(), its
 * text, its picture or its voice icon. A tap on the voice icon asks the screen (the context, a
 * ChatMessage.ChatMessageCallback) to play the file; the icon is tagged with the file, so that the
 * screen finds it.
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
		TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
		ImageView picture = (ImageView) convertView.findViewById(R.id.iv_chatcontent);
		ImageView voice = (ImageView) convertView.findViewById(R.id.iv_voice);
		int type = entity.getMessageType();
		content.setVisibility(type == ChatMsgEntity.TYPE_IMAGE || type == ChatMsgEntity.TYPE_VOICE ? View.GONE
				: View.VISIBLE);
		picture.setVisibility(type == ChatMsgEntity.TYPE_IMAGE ? View.VISIBLE : View.GONE);
		voice.setVisibility(type == ChatMsgEntity.TYPE_VOICE ? View.VISIBLE : View.GONE);
		if (type == ChatMsgEntity.TYPE_IMAGE) {
			String file = source(entity.getMessage());
			ToolImage.initImageLoader(context).displayImage(file.startsWith("http") ? file : "file://" + file,
					picture, ToolImage.getFadeOptions(R.drawable.tp_bg));
		} else if (type == ChatMsgEntity.TYPE_VOICE) {
			final String file = source(entity.getMessage());
			final String from = entity.getMsgType() ? "toid" : "fromid";
			voice.setTag(file);
			voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ChatMessage.ChatMessageCallback) context).playVoice(file, file, from);
				}
			});
		} else {
			content.setText(entity.getMessage());
		}
		return convertView;
	}

	/**
	 * A file kept on this device, a recording kept under AppContext.RECORD_PATH, or else the server
	 * path under the upload address.
	 */
	private static String source(String message) {
		File recording = new File(AppContext.RECORD_PATH, String.valueOf(message));
		return message != null && new File(message).exists() ? message
				: recording.exists() ? recording.getPath() : AppContext.getInstance().getUploadfilepic() + message;
	}
}
