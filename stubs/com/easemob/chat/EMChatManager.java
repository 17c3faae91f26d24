// Stand-in of the chat SDK and its server (com.easemob), working in memory in this process.
package com.easemob.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();
	// the server: each account's password and conversations
	private static final Map<String, String> accounts = new HashMap<String, String>();
	private static final Map<String, Hashtable<String, EMConversation>> store = new HashMap<String, Hashtable<String, EMConversation>>();
	private static long lastTime;
	// this client: the signed-in user and the conversations loaded for it
	String currentUser;
	private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private EMChatOptions chatOptions = new EMChatOptions();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void createAccountOnServer(String username, String password) throws EaseMobException {
		synchronized (accounts) {
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
				throw new EaseMobException(-1, "empty user name or password");
			}
			if (!NetUtils.hasNetwork(EMChat.getInstance().context)) {
				throw new EaseMobException(-1001, "no network");
			}
			if (accounts.containsKey(username)) {
				throw new EaseMobException(-1015, "user already exists");
			}
			accounts.put(username, password);
		}
	}

	/**
	 * Checks the password against the in-memory accounts and calls back at once on the calling
	 * thread, with no network check. The SDK instead logs in to its server in the background and
	 * calls back from another thread.
	 */
	public void login(String username, String password, EMCallBack callback) {
		if (password != null && password.equals(accounts.get(username))) {
			currentUser = username;
			callback.onSuccess();
		} else {
			callback.onError(-1, "invalid user name or password");
		}
	}

	public void logout(EMCallBack callback) {
		currentUser = null;
		conversations = new Hashtable<String, EMConversation>();
		callback.onSuccess();
	}

	public void loadAllConversations() {
		conversations = conversationsOf(currentUser);
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public EMConversation getConversation(String username) {
		return conversations.computeIfAbsent(username, EMConversation::new);
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations.values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/**
	 * isGroup and deleteMessages are ignored here, and only the entry in the loaded table is
	 * removed. In the SDK, deleteMessages also deletes the conversation's stored messages.
	 */
	public boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
		return conversations.remove(username) != null;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions chatOptions) {
		this.chatOptions = chatOptions;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + EMChat.getInstance().appKey;
	}

	public String getAckMessageBroadcastAction() {
		return "easemob.ackmsg." + EMChat.getInstance().appKey;
	}

	public String getDeliveryAckMessageBroadcastAction() {
		return "easemob.deliverymsg." + EMChat.getInstance().appKey;
	}

	// no server here drops the connection, so the listeners are never called
	public void addConnectionListener(EMConnectionListener listener) {
	}

	// stamps the message, keeps it in the sender's conversation and hands a copy to each recipient
	public void sendMessage(EMMessage message) throws EaseMobException {
		List<String> recipients = new ArrayList<String>();
		synchronized (store) {
			if (message.from == null) {
				message.from = currentUser;
			}
			boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
			if (group) {
				EMGroup emGroup = EMGroupManager.getInstance().getGroup(message.to);
				if (emGroup == null || !emGroup.members.contains(message.from)) {
					throw new EaseMobException(-1, "not a member of group " + message.to);
				}
				recipients.addAll(emGroup.members);
				recipients.removeAll(emGroup.blocked);
			} else {
				recipients.add(message.to);
			}
			recipients.remove(message.from);
			message.msgId = UUID.randomUUID().toString();
			message.msgTime = lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
			conversationsOf(message.from).computeIfAbsent(message.to, EMConversation::new).getAllMessages().add(message);
			for (String user : recipients) {
				EMConversation conversation = conversationsOf(user).computeIfAbsent(group ? message.to : message.from,
						EMConversation::new);
				conversation.getAllMessages().add(message.copy());
				conversation.unreadMsgCount++;
			}
		}
		for (String user : recipients) {
			if (user.equals(currentUser)) {
				broadcast(getNewMessageBroadcastAction(), message.msgId, message.from);
			}
			if (message.from.equals(currentUser) && chatOptions.requireAck) {
				broadcast(getDeliveryAckMessageBroadcastAction(), message.msgId, user);
			}
		}
	}

	private static Hashtable<String, EMConversation> conversationsOf(String user) {
		synchronized (store) {
			return store.computeIfAbsent(user, k -> new Hashtable<String, EMConversation>());
		}
	}

	private static void broadcast(String action, String msgId, String from) {
		LinkedList<Intent> broadcasts = EMChat.getInstance().broadcasts;
		synchronized (broadcasts) {
			broadcasts.add(new Intent(action).putExtra("msgid", msgId).putExtra("from", from));
			if (broadcasts.size() == 1) {
				new Handler(Looper.getMainLooper()).post(new BroadcastSender(broadcasts));
			}
		}
	}

	// sends the ordered broadcasts one at a time on the main thread, each after the receivers of the last
	private static class BroadcastSender implements Runnable {

		private final LinkedList<Intent> broadcasts;

		BroadcastSender(LinkedList<Intent> broadcasts) {
			this.broadcasts = broadcasts;
		}

		@Override
		public void run() {
			synchronized (broadcasts) {
				EMChat.getInstance().context.sendOrderedBroadcast(broadcasts.remove(), null);
				if (!broadcasts.isEmpty()) {
					new Handler(Looper.getMainLooper()).post(this);
				}
			}
		}
	}
}
