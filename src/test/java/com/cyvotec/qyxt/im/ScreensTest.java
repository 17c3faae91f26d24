/*
 * Checks the screens the plug-in opens: chats placed inside the host's browser view, the history
 * list, notices, deletion from an open chat and the menu windows. chat() finds the chat as the
 * local activity with id test, and type() fills the message field and clicks send.
 */
package com.cyvotec.qyxt.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotec.qyxt.im.activity.ToWindowActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.json.JSONObject;
import org.junit.Test;

public class ScreensTest extends HostCase {

	private Activity chat() {
		// Null when no chat is open, as back is expected to leave it.
		return host.window.getLocalActivityManager().getActivity("test");
	}

	private ListAdapter messages() {
		return ((ListView) chat().findViewById(R.id.list)).getAdapter();
	}

	private static String row(ListAdapter adapter, int position, int id) {
		// Builds a fresh row view with no recycled view or parent and reads one TextView of it.
		return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
	}

	private void type(String text) {
		((EditText) chat().findViewById(R.id.et_sendmessage)).setText(text);
		chat().findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void sendMessageOpensTheChatAndSends() throws Exception {
		login(alice);
		receive(bob, alice, EMMessage.Type.TXT, "hi");
		host.call("sendMessage", bob, "Bob", "bob.jpg", "40", "srv", "1", "false");
		// The chat's window view must be the first child of the browser view, with the fourth
		// sendMessage argument, 40, as its top margin.
		assertEquals(chat().getWindow().getDecorView(), host.view.getChildAt(0));
		assertEquals(40, ((FrameLayout.LayoutParams) host.view.getChildAt(0).getLayoutParams()).topMargin);
		// Row 0 is bob's earlier message, labelled by the username attribute that receive set.
		assertEquals("nick-" + bob, row(messages(), 0, android.R.id.text1));
		assertEquals("hi", row(messages(), 0, android.R.id.text2));
		type("hello");
		assertEquals("hello", row(messages(), 1, android.R.id.text2));
		// The list item shows the nickname and avatar given to sendMessage and no unread messages,
		// since the chat was open.
		JSONObject item = items().getJSONObject(0);
		assertEquals("hello", item.getString("message"));
		assertEquals("Bob", item.getString("nickname"));
		assertEquals("bob.jpg", item.getString("avatar"));
		assertEquals(0, item.getInt("unReadCount"));
	}

	@Test
	public void sendGroupMessageOpensTheGroupChat() throws Exception {
		login(alice);
		host.call("createGroup", "team", bob);
		String groupId = last().replaceAll("\\D", "");
		host.call("sendGroupMessage", groupId, "30");
		assertEquals(30, ((FrameLayout.LayoutParams) host.view.getChildAt(0).getLayoutParams()).topMargin);
		type("大家好");
		login(bob);
		JSONObject item = items().getJSONObject(0);
		assertEquals(groupId, item.getString("toChatUsername"));
		// A group message is listed with the sender's nickname and a full-width colon before the
		// text.
		assertEquals("nick-" + alice + "：大家好", item.getString("message"));
	}

	@Test
	public void backClosesTheChat() throws Exception {
		login(alice);
		host.call("sendMessage", bob, "Bob", "bob.jpg", "40", "srv", "1", "false");
		host.call("back");
		// back removes the chat's view and ends the local activity.
		assertEquals(0, host.view.getChildCount());
		assertNull(chat());
	}

	@Test
	public void chatHistoryListsAndRefreshesConversations() throws Exception {
		login(alice);
		receive(bob, alice, EMMessage.Type.TXT, "hi");
		host.call("chatHistory");
		// chatHistory starts a separate activity, which settle builds into host.started.
		ListAdapter list = ((ListActivity) host.started).getListAdapter();
		assertEquals("nick-" + bob + " (1)", row(list, 0, android.R.id.text1));
		// The detail is the message, two spaces, then the date.
		assertTrue(row(list, 0, android.R.id.text2).startsWith("hi  20"));
		// carol's message refreshes the open list through the new-message listener, with the
		// newest conversation first.
		receive(carol, alice, EMMessage.Type.TXT, "hey");
		list = ((ListActivity) host.started).getListAdapter();
		assertEquals(2, list.getCount());
		assertEquals("nick-" + carol + " (1)", row(list, 0, android.R.id.text1));
	}

	@Test
	public void sendNoticeTextsEachUser() throws Exception {
		login(alice);
		// Each comma-separated recipient gets a one-to-one text, checked by signing in as each.
		host.call("sendNotice", bob + "," + carol, "通知");
		for (String user : new String[] { bob, carol }) {
			login(user);
			JSONObject item = items().getJSONObject(0);
			assertEquals(alice, item.getString("toChatUsername"));
			assertEquals("通知", item.getString("message"));
			assertEquals("nick-" + alice, item.getString("nickname"));
		}
	}

	@Test
	public void deleteMessageDropsItFromTheOpenChat() throws Exception {
		login(alice);
		EMMessage first = receive(bob, alice, EMMessage.Type.TXT, "one");
		receive(bob, alice, EMMessage.Type.TXT, "two");
		host.call("sendMessage", bob, "Bob", "bob.jpg", "0", "srv", "1", "false");
		// The open chat is the delete listener, so the message leaves both the list and the stored
		// conversation.
		host.call("deleteMessage", first.getMsgId());
		assertEquals(1, messages().getCount());
		assertEquals("two", row(messages(), 0, android.R.id.text2));
		assertEquals(1, EMChatManager.getInstance().getConversation(bob).getAllMessages().size());
	}

	@Test
	public void openShowsTheMenuWhoseItemsCallBack() throws Exception {
		host.call("open", "tm1", "0", "0", "300", "400");
		// The fourth open argument, 300, becomes the width of the menu's view in the browser view.
		assertEquals(300, host.view.getChildAt(0).getLayoutParams().width);
		ListView items = ToWindowActivity.toWindowActivity.getListView();
		assertEquals("事件", row(items.getAdapter(), 0, android.R.id.text1));
		// Positions 0 and 4 are answered with the toEvent and toCalendar callbacks.
		shadowOf(items).performItemClick(0);
		assertEquals(callback("toEventCallBack", "success"), last());
		shadowOf(items).performItemClick(4);
		assertEquals(callback("toCalendarCallBack", "success"), last());
	}

	@Test
	public void closeRemovesMenusAndCloseWindowFinishes() throws Exception {
		host.call("open", "tm1", "0", "0", "300", "400");
		host.call("open", "tm2", "0", "0", "300", "400");
		// close takes comma-separated menu ids and removes every listed view.
		host.call("close", "tm1,tm2");
		assertEquals(0, host.view.getChildCount());
		host.call("open", "tm3", "0", "0", "300", "400");
		// closeWindow must finish the latest menu activity.
		host.call("closeWindow");
		assertTrue(ToWindowActivity.toWindowActivity.isFinishing());
	}
}
