/*
 * List adapter over an SDK conversation that reads getAllMessages() on every call, so
 * notifyDataSetChanged after adding or removing messages is enough to refresh it. Each row shows
 * the username attribute above the text, or a placeholder for voice, image and any other kind.
 */
package com.cyvotec.qyxt.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

// 聊天页面的消息列表：发送人昵称和消息内容
public class MessageAdapter extends BaseAdapter {

	private final Context context;
	private final EMConversation conversation;

	public MessageAdapter(Context context, EMConversation conversation) {
		this.context = context;
		this.conversation = conversation;
	}

	@Override
	public int getCount() {
		return conversation.getAllMessages().size();
	}

	@Override
	public EMMessage getItem(int position) {
		return conversation.getAllMessages().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when an earlier message is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		EMMessage message = getItem(position);
		String nickname = "";
		try {
			// A message lacking the username attribute throws here and keeps the empty nickname.
			nickname = message.getStringAttribute("username");
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		String text;
		if (message.getType() == EMMessage.Type.TXT) {
			text = ((TextMessageBody) message.getBody()).getMessage();
		} else if (message.getType() == EMMessage.Type.VOICE) {
			text = "[语音消息]";
		} else if (message.getType() == EMMessage.Type.IMAGE) {
			text = "[图片]";
		} else {
			// Every type other than text, voice and image, not just files, falls here.
			text = "[文件]";
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(nickname);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(text);
		return convertView;
	}
}
