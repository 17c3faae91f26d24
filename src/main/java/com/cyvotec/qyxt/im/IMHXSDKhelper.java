/*
 * Holds the signed-in account's id, password and contact map plus a settings model, all set by
 * callers. getInstance returns whatever UexChat.hxSDKHelper holds, and getModel stays null until
 * onInit has run with a Context.
 */
package com.cyvotec.qyxt.im;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.cyvotec.qyxt.im.domain.User;

import java.util.Map;

public class IMHXSDKhelper {

	private IMHXSDKModel model;
	private String hxId;
	private String password;
	private Map<String, User> contactList;

	public static IMHXSDKhelper getInstance() {
		return UexChat.hxSDKHelper;
	}

	public void onInit(Context context) {
		model = new IMHXSDKModel(context);
	}

	public IMHXSDKModel getModel() {
		return model;
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * The password is cleared before the SDK sign-out starts, so it is gone whatever the callback
	 * later reports.
	 */
	public void logout(EMCallBack callback) {
		setPassword(null);
		EMChatManager.getInstance().logout(callback);
	}
}
