// Stand-in of the chat SDK and its server (com.easemob), working in memory in this process.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedList;

public class EMChat {

	private static final EMChat instance = new EMChat();
	String appKey;
	Context context;
	// the ordered broadcasts this client has still to send
	LinkedList<Intent> broadcasts;

	public static EMChat getInstance() {
		return instance;
	}

	public void setAppkey(String appKey) {
		this.appKey = appKey;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		broadcasts = new LinkedList<Intent>();
	}

	/**
	 * Empty in this stub, whereas the SDK turns its debug logging on or off here.
	 */
	public void setDebugMode(boolean debugMode) {
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().currentUser != null;
	}

	public void setAppInited() {
	}
}
