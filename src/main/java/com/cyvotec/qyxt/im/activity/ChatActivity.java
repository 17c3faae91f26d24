/*
 * Chat screen for one user or one group, opened from an intent. onCreate records the peer's
 * display data in the NickNameList preferences, opens the SDK conversation, clears its unread
 * count and shows its messages. Typing and sendNotice both go through sendText. The activity
 * registers with UexChat, so a deleteMessage request drops the message from both the conversation
 * and the list.
 */
package com.cyvotec.qyxt.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.cyvotec.qyxt.im.R;
import com.cyvotec.qyxt.im.UexChat;
import com.cyvotec.qyxt.im.adapter.MessageAdapter;
import com.cyvotec.qyxt.im.utils.PreferenceHelper;

// 聊天页面：单聊或群聊（chatType 2）
public class ChatActivity extends Activity implements UexChat.IOndeleteMessageListener {

	private String toChatUsername;
	private boolean isGroup;
	private String groupAvatar;
	private EMConversation conversation;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		Intent intent = getIntent();
		// Only chatType 2 selects a group; a missing extra defaults to 1, which gives a one-to-one
		// chat.
		isGroup = intent.getIntExtra("chatType", 1) == 2;
		if (isGroup) {
			toChatUsername = intent.getStringExtra("groupId");
			groupAvatar = intent.getStringExtra("groupAvatar");
			PreferenceHelper.write(this, "NickNameList", toChatUsername, groupAvatar);
		} else {
			toChatUsername = intent.getStringExtra("userId");
			// A user's nickname is stored under the user id and the avatar under id_avatar,
			// whereas a group keeps its avatar directly under the group id.
			PreferenceHelper.write(this, "NickNameList", toChatUsername, intent.getStringExtra("nickname"));
			PreferenceHelper.write(this, "NickNameList", toChatUsername + "_avatar", intent.getStringExtra("avatar"));
		}
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnreadMsgCount();
		adapter = new MessageAdapter(this, conversation);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		final EditText editText = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input sends nothing; after a send the field is cleared and the adapter
				// re-reads the conversation, which already holds the new message.
				if (editText.length() > 0) {
					sendText(editText.getText().toString());
					editText.setText("");
					adapter.notifyDataSetChanged();
				}
			}
		});
		UexChat.getInstance().setOndeleteMessageListener(this);
	}

	// 给多个用户发通知，不用界面
	public void sendNotice(String[] userNames, String content) {
		for (String userName : userNames) {
			toChatUsername = userName;
			sendText(content);
		}
	}

	private void sendText(String content) {
		// Every message carries the sender's nickname and avatar from UexChat's static fields.
		// Group messages also get the server-side group id from preferences and the group avatar
		// keyed by the group id. A send error is only printed.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		message.setAttribute("username", UexChat.currentUserNick);
		message.setAttribute("avatar", UexChat.currentAvatar);
		if (isGroup) {
			message.setChatType(EMMessage.ChatType.GroupChat);
			message.setAttribute("groupIdServer",
					PreferenceHelper.readString(this, "groupIdServerList", "groupIdServer"));
			message.setAttribute(toChatUsername, groupAvatar);
		}
		try {
			EMChatManager.getInstance().sendMessage(message);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void ondeleteMessage(String msgId) {
		conversation.removeMessage(msgId);
		adapter.notifyDataSetChanged();
	}
}
