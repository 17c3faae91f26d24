/*
 * Tests the plug-in's account, settings, conversation-list, group-blocking, push and broadcast
 * calls, each on HostCase's fresh host and accounts. Each result is checked through the JavaScript
 * callback the view last recorded.
 */
package com.cyvotec.qyxt.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.cyvotec.qyxt.im.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UexChatTest extends HostCase {

	@Test
	public void initConfigurationAnswersSuccess() {
		// The initConfiguration call from HostCase's setup must be the first script the view
		// recorded.
		assertEquals(callback("initCallBack", "success"), host.view.scripts.get(0));
		assertTrue(Constant.Init_State);
	}

	@Test
	public void registerAccountAnswersEveryOutcome() throws Exception {
		String dave = "dave" + alice;
		host.call("registerAccount", dave, "secret");
		assertEquals(callback("registerCallBack", "success"), last());
		// A second registration of dave is still expected to report success, while bob, created in
		// setup, reports exist.
		host.call("registerAccount", dave, "secret");
		assertEquals(callback("registerCallBack", "success"), last());
		host.call("registerAccount", bob, "secret");
		assertEquals(callback("registerCallBack", "exist"), last());
		// An empty password fails.
		host.call("registerAccount", "erin" + alice, "");
		assertEquals(callback("registerCallBack", "failure"), last());
		// With no active network, the registration fails.
		shadowOf((ConnectivityManager) host.window.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host.call("registerAccount", "erin" + alice, "secret");
		assertEquals(callback("registerCallBack", "failure"), last());
		// dave's account works with the password from his first registration.
		host.call("login", dave, "secret", "Dave", "dave.png");
		assertEquals(callback("loginCallBack", "success"), last());
	}

	@Test
	public void loginLoadsGroupsAndRefusesWrongPassword() throws Exception {
		login(alice);
		host.call("createGroup", "team", bob);
		String groupId = last().replaceAll("\\D", "");
		// bob's login must load the group alice created into Constant.groupList.
		login(bob);
		assertEquals(callback("loginCallBack", "success"), last());
		assertEquals(groupId, Constant.groupList.get(0).getGroupId());
		host.call("logOut");
		// A wrong password and an unknown account both fail.
		host.call("login", alice, "wrong", "nick", "a.png");
		assertEquals(callback("loginCallBack", "failure"), last());
		host.call("login", "nobody" + alice, "pw", "nick", "a.png");
		assertEquals(callback("loginCallBack", "failure"), last());
	}

	@Test
	public void logOutSignsOut() throws Exception {
		login(alice);
		host.call("logOut");
		assertEquals(callback("logoutCallBack", "success"), last());
		// logOut must leave the SDK signed out.
		assertFalse(EMChat.getInstance().isLoggedIn());
	}

	@Test
	public void setSpeakerSwitchesSpeakerAndEarpiece() throws Exception {
		// The value is inverted: 1 turns the speaker off and 0 turns it on. The setting is also
		// written through IMHXSDKModel as true or false.
		host.call("setSpeaker", "1");
		assertFalse(EMChatManager.getInstance().getChatOptions().getUseSpeaker());
		assertEquals("false", PreferenceHelper.readString(host.window, "IMHXSDKModel", "speaker"));
		host.call("setSpeaker", "0");
		assertTrue(EMChatManager.getInstance().getChatOptions().getUseSpeaker());
		assertEquals("true", PreferenceHelper.readString(host.window, "IMHXSDKModel", "speaker"));
	}

	@Test
	public void getMessageListsConversationsNewestFirst() throws Exception {
		login(alice);
		host.call("createGroup", "team", bob);
		String groupId = last().replaceAll("\\D", "");
		receive(bob, alice, EMMessage.Type.TXT, "hi");
		receive(bob, groupId, EMMessage.Type.TXT, "yo");
		JSONArray items = items();
		assertEquals(2, items.length());
		// The newest conversation, the group, comes first. Group items carry isGroup true, the
		// group name as nickname, the sender's nickname and a full-width colon before the text,
		// the avatar stored under the group id, the owner and the server-side id.
		JSONObject group = items.getJSONObject(0);
		assertEquals("true", group.getString("isGroup"));
		assertEquals("team", group.getString("nickname"));
		assertEquals("nick-" + bob + "：yo", group.getString("message"));
		assertEquals("group.png", group.getString("avatar"));
		assertEquals(alice, group.getString("groupOwner"));
		assertEquals("server-" + groupId, group.getString("groupIdServer"));
		// A one-to-one item names the peer by its nickname and avatar attributes and counts its
		// unread message.
		JSONObject single = items.getJSONObject(1);
		assertEquals("false", single.getString("isGroup"));
		assertEquals("nick-" + bob, single.getString("nickname"));
		assertEquals("hi", single.getString("message"));
		assertEquals(bob + ".png", single.getString("avatar"));
		assertEquals(bob, single.getString("toChatUsername"));
		assertEquals(1, single.getInt("unReadCount"));
	}

	@Test
	public void getMessageWordsOtherKinds() throws Exception {
		login(alice);
		// Non-text messages are listed by placeholder text for voice, image and file; each new
		// message becomes item 0.
		receive(bob, alice, EMMessage.Type.VOICE, null);
		assertEquals("[语音消息]", items().getJSONObject(0).getString("message"));
		receive(bob, alice, EMMessage.Type.IMAGE, null);
		assertEquals("[图片]", items().getJSONObject(0).getString("message"));
		receive(bob, alice, EMMessage.Type.FILE, null);
		assertEquals("[文件]", items().getJSONObject(0).getString("message"));
	}

	@Test
	public void removeChatDeletesThatConversation() throws Exception {
		login(alice);
		receive(bob, alice, EMMessage.Type.TXT, "hi");
		receive(carol, alice, EMMessage.Type.TXT, "hey");
		// removeChat is expected to send the refreshed list, which listed() reads without another
		// getMessage call.
		host.call("removeChat", bob);
		JSONArray items = listed();
		assertEquals(1, items.length());
		assertEquals(carol, items.getJSONObject(0).getString("toChatUsername"));
	}

	@Test
	public void blockStateAndChangeBlocksAndUnblocksMembers() throws Exception {
		login(alice);
		host.call("createGroup", "team", bob);
		String groupId = last().replaceAll("\\D", "");
		int sent = host.view.scripts.size();
		// The owner's request is expected to send no callback at all.
		host.call("blockStateAndChange", "off", groupId, alice);
		assertEquals(sent, host.view.scripts.size());
		login(bob);
		// currentState reports whether bob has blocked the group's messages, as true or false; off
		// blocks them and on unblocks them, each reporting success.
		host.call("blockStateAndChange", "currentState", groupId, bob);
		assertEquals(callback("blockStateCallBack", "false"), last());
		host.call("blockStateAndChange", "off", groupId, bob);
		assertEquals(callback("blockStateCallBack", "success"), last());
		host.call("blockStateAndChange", "currentState", groupId, bob);
		assertEquals(callback("blockStateCallBack", "true"), last());
		host.call("blockStateAndChange", "on", groupId, bob);
		assertEquals(callback("blockStateCallBack", "success"), last());
		assertFalse(EMGroupManager.getInstance().getGroup(groupId).isMsgBlocked());
	}

	@Test
	public void updateGroupPushIsKeptAndRestoredAtLogin() throws Exception {
		login(alice);
		// on adds the group id to the SDK's no-notify list; currentState answers 0 for a listed
		// group and 1 otherwise.
		host.call("updateGroupPush", "on", "100");
		assertEquals(callback("updateGroupPushCallBack", "success"), last());
		host.call("updateGroupPush", "on", "200");
		host.call("updateGroupPush", "currentState", "100");
		assertEquals(callback("updateGroupPushCallBack", "0"), last());
		assertEquals(Arrays.asList("100", "200"), EMChatManager.getInstance().getChatOptions().getReceiveNoNotifyGroup());
		// Clearing the SDK list and signing in again shows that the plug-in keeps the list and
		// restores it at login.
		EMChatManager.getInstance().getChatOptions().setReceiveNotNoifyGroup(new ArrayList<String>());
		login(alice);
		assertEquals(Arrays.asList("100", "200"), EMChatManager.getInstance().getChatOptions().getReceiveNoNotifyGroup());
		host.call("updateGroupPush", "off", "100");
		assertEquals(Arrays.asList("200"), EMChatManager.getInstance().getChatOptions().getReceiveNoNotifyGroup());
		host.call("updateGroupPush", "currentState", "100");
		assertEquals(callback("updateGroupPushCallBack", "1"), last());
	}

	@Test
	public void newMessageRefreshesTheListForCallbackAndListener() throws Exception {
		login(alice);
		final List<String> heard = new ArrayList<String>();
		host.uexChat.setNewMessageListener(json -> heard.add(json));
		// The single quote checks escaping: the script carries the JSON with each ' preceded by a
		// backslash, so it's appears as it\'s, while the listener receives it unescaped.
		receive(bob, alice, EMMessage.Type.TXT, "it's");
		assertTrue(last().startsWith("javascript:uexChat.messageCallBack('{\"items\":[{"));
		assertTrue(last().contains("\"message\":\"it\\'s\""));
		assertEquals(callback("messageCallBack", heard.get(0).replace("'", "\\'")), last());
	}

	@Test
	public void acksMarkDeliveredAndRead() throws Exception {
		login(alice);
		// A sent message is expected to be marked delivered straight away but acked only after the
		// SDK's ack broadcast names its id and sender.
		host.call("sendNotice", bob, "hi");
		EMMessage message = EMChatManager.getInstance().getConversation(bob).getLastMessage();
		assertTrue(message.isDelivered);
		assertFalse(message.isAcked);
		host.window.sendOrderedBroadcast(new Intent(EMChatManager.getInstance().getAckMessageBroadcastAction())
				.putExtra("msgid", message.getMsgId()).putExtra("from", bob), null);
		host.settle();
		assertTrue(message.isAcked);
	}

	@Test
	public void getMessageBroadcastSendsTheListAndDestroyStopsIt() throws Exception {
		// The plug-in is expected to answer this broadcast action with the conversation list,
		// empty here because nobody is signed in. After destroy, it must no longer answer.
		Intent intent = new Intent("com.cyvotec.qyxt.im.UexChat.getMessageBroadcastReceiver");
		host.window.sendBroadcast(intent);
		host.settle();
		assertEquals(callback("messageCallBack", "{\"items\":[]}"), last());
		int sent = host.view.scripts.size();
		host.uexChat.destroy();
		host.window.sendBroadcast(intent);
		host.settle();
		assertEquals(sent, host.view.scripts.size());
	}

	@Test
	public void dialogTellsOfLoginElsewhereAndExits() {
		// dialog is expected to raise the forced-logout alert on the main looper; confirming it
		// makes the plug-in ask the engine to exit through uexWidgetOne.exit(0).
		host.uexChat.dialog();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("安全提示", shadowOf(dialog).getTitle().toString());
		assertEquals("账号在别处登录,您已被迫下线", shadowOf(dialog).getMessage().toString());
		assertEquals("确认", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:uexWidgetOne.exit(0);", last());
	}
}
