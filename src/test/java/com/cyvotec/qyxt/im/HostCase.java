/*
 * Each test gets a new host, a signed-out SDK and accounts named after a per-run counter, all with
 * password pw. Helpers switch users, format expected callback scripts, read the last recorded
 * script and parse the conversation JSON.
 */
package com.cyvotec.qyxt.im;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The tests' start: the example host's window and plug-in, the SDK set up, nobody signed in,
// and three new accounts on the chat server.
@RunWith(RobolectricTestRunner.class)
public abstract class HostCase {

	private static int count;
	protected final ExampleHost host = new ExampleHost();
	protected String alice;
	protected String bob;
	protected String carol;

	@Before
	public void startHost() throws Exception {
		host.start();
		host.call("initConfiguration", "test#uexchat");
		host.call("logOut");
		// The static counter makes names unique within a run, e.g. the third test uses alice3,
		// bob3 and carol3, so earlier tests' accounts on the server are not reused.
		count++;
		alice = "alice" + count;
		bob = "bob" + count;
		carol = "carol" + count;
		for (String user : new String[] { alice, bob, carol }) {
			EMChatManager.getInstance().createAccountOnServer(user, "pw");
		}
	}

	protected void login(String user) throws Exception {
		// Signing out first lets tests switch users; nickname nick-user and avatar user.png are
		// what assertions later compare against.
		host.call("logOut");
		host.call("login", user, "pw", "nick-" + user, user + ".png");
	}

	protected static String callback(String name, String value) {
		return "javascript:uexChat." + name + "('" + value + "');";
	}

	protected String last() {
		return host.view.scripts.get(host.view.scripts.size() - 1);
	}

	protected JSONArray items() throws Exception {
		host.call("getMessage");
		return listed();
	}

	// the conversations of the last messageCallBack
	protected JSONArray listed() throws Exception {
		// callback(name, "") ends in ('');, so its length minus three is where the JSON starts,
		// and the last three characters '); of the script are dropped.
		String json = last().substring(callback("messageCallBack", "").length() - 3, last().length() - 3);
		return new JSONObject(json).getJSONArray("items");
	}

	// a message sent by another device of user from, to a user or (digits) a group
	protected EMMessage receive(String from, String to, EMMessage.Type type, String text) throws Exception {
		EMMessage message = EMMessage.createSendMessage(type);
		message.addBody(new TextMessageBody(text));
		message.setFrom(from);
		message.setReceipt(to);
		message.setAttribute("username", "nick-" + from);
		message.setAttribute("avatar", from + ".png");
		// Group recipients also get the server-side id and avatar attributes that ChatActivity
		// adds to group messages; settle lets the resulting callbacks arrive before returning.
		if (Character.isDigit(to.charAt(0))) {
			message.setChatType(EMMessage.ChatType.GroupChat);
			message.setAttribute("groupIdServer", "server-" + to);
			message.setAttribute(to, "group.png");
		}
		EMChatManager.getInstance().sendMessage(message);
		host.settle();
		return message;
	}
}
