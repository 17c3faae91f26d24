/*
 * Connects a web page's JavaScript layer to the Easemob chat SDK. Each public method that takes a
 * String[] is called from script, does its work through the SDK, and reports back by building a
 * "javascript:uexChat.xxxCallBack('...')" string and passing it to onCallback. initConfiguration
 * must run first: it sets the app key, starts the SDK and registers the broadcast receivers that
 * keep the recent-conversation list pushed to the page. login then signs in and restores the list
 * of muted groups from preferences. Chat screens and floating windows run as child activities of
 * the ActivityGroup context, and their decor views are inserted into the browser window.
 */
package com.cyvotec.qyxt.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.NetUtils;
import com.cyvotec.qyxt.im.activity.ChatActivity;
import com.cyvotec.qyxt.im.activity.ChatAllHistoryActivity;
import com.cyvotec.qyxt.im.activity.ToWindowActivity;
import com.cyvotec.qyxt.im.adapter.MessageAdapter;
import com.cyvotec.qyxt.im.domain.User;
import com.cyvotec.qyxt.im.task.DownloadService;
import com.cyvotec.qyxt.im.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;

public class UexChat extends EUExBase implements OnGetDataChangeListener {

	/**
	 * Receives the message id that the page passes to deleteMessage; only one listener is held at
	 * a time, and a later setter call replaces it.
	 */
	public interface IOndeleteMessageListener {
		public void ondeleteMessage(String msgId);
	}

	/**
	 * Names of page-side callback functions; the result is appended as a single-quoted argument,
	 * for example "javascript:uexChat.createGroupCallBack('failure');".
	 */
	private static final String addGroupMembers_callback = "javascript:uexChat.addGroupMembersCallBack";
	private static final String blockstate_callback = "javascript:uexChat.blockStateCallBack";
	private static final String createGroup_callback = "javascript:uexChat.createGroupCallBack";
	private static final String download_callback = "javascript:uexChat.downloadCallBack";
	private static final String exitAndDeleteGroup_callback = "javascript:uexChat.exitAndDeleteGroupCallBack";
	private static final String exitFromGroup_callback = "javascript:uexChat.exitFromGroupCallBack";
	private static final String init_callback = "javascript:uexChat.initCallBack";
	/**
	 * Every constructor call overwrites this field, so getInstance returns the most recently
	 * created object.
	 */
	public static UexChat instance;
	private static final String login_callback = "javascript:uexChat.loginCallBack";
	private static final String logout_callback = "javascript:uexChat.logoutCallBack";
	private static final String message_callback = "javascript:uexChat.messageCallBack";
	private static final String register_callback = "javascript:uexChat.registerCallBack";
	private static final String removeGroupMembers_callback = "javascript:uexChat.removeGroupMembersCallBack";
	private static final String renameGroup_callback = "javascript:uexChat.renameGroupCallBack";
	private static final String sendNotice_callBack = "javascript:uexChat.sendNoticeCallBack";
	private static final String updateGroupPush_callBack = "javascript:uexChat.updateGroupPushCallBack";
	public static UexChat uexChatObject = null;
	/**
	 * Set by login from params[2]; the single-chat list building skips messages whose "username"
	 * attribute equals this, so the peer's name and avatar are picked instead of the user's own.
	 */
	public static String currentUserNick = "";
	public static String currentAvatar = "";
	/**
	 * One helper shared by all instances; it is initialised in initConfiguration and holds
	 * contacts and credentials.
	 */
	public static IMHXSDKhelper hxSDKHelper = new IMHXSDKhelper();
	private static String TAG = "UexChat";
	private static String toEvent_callback = "javascript:uexChat.toEventCallBack";
	private static String toLog_callback = "javascript:uexChat.toLogCallBack";
	private static String toCalendar_callback = "javascript:uexChat.toCalendarCallBack";
	private static String toNotice_callback = "javascript:uexChat.toNoticeCallBack";
	private static String toTask_callback = "javascript:uexChat.toTaskCallBack";
	private MessageAdapter adapter;
	private ChatActivity chatActivity;
	private NewMessageListener newMessageListener;
	private IOndeleteMessageListener ondeleteMessageListener; // 监听删除事件
	private ToWindowActivity toWindowContext;
	/**
	 * Group ids whose messages are received without notification; login refills it from the
	 * "ingoreList" preferences, updateGroupPush changes it, and saveArray writes it back.
	 */
	List<String> ingoreList = new ArrayList<String>();
	private Context mContext;
	private NewMessageBroadcastReceiver msgReceiver = null;
	private getMessageBroadcastReceiver getMessageReceiver = null;

	/**
	 * Marks a local message as acknowledged, looking it up by the sender's conversation and the
	 * message id; if the conversation or the message is missing, nothing changes.
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			// Stops this ordered broadcast from reaching lower-priority receivers.
			abortBroadcast();
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			if (conversation != null) {
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					msg.isAcked = true;
				}
			}

		}
	};

	/**
	 * Same lookup as the ack receiver, but sets the delivered flag instead.
	 */
	private BroadcastReceiver deliveryAckMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			if (conversation != null) {
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					msg.isDelivered = true;
				}

			}

		}

	};

	/**
	 * 定义一个存储Id的Set
	 */
	private HashSet<String> tmIdSet = new HashSet<String>();

	/**
	 * Keeps the context for SDK init, preferences and UI-thread work; most UI methods later cast
	 * it to ActivityGroup.
	 */
	public UexChat(Context context, EBrowserView view) {
		super(context, view);
		mContext = context;
		UexChat.instance = this;
	}

	// 初始化环信sdk
	public void initConfiguration(String parm[]) {
		// parm[0] is the app key; it must be set before init.
		String KEY = parm[0];
		EMChat.getInstance().setAppkey(KEY);
		EMChat.getInstance().init(mContext);
		EMChat.getInstance().setDebugMode(true);// 在做打包混淆时，要关闭debug模式，避免消耗不必要的资源
		hxSDKHelper.onInit(mContext);
		// Receivers are registered after init because their filters use action names obtained from
		// the SDK.
		registerBroadcast();
		PreferenceHelper.write(mContext, "UserNames", "check", "check");
		String jsCallBack = "javascript:uexChat.initCallBack('success');";
		onCallback(jsCallBack);
		// The init flag is set only after the success callback has been queued.
		Constant.Init_State = true;
	}

	// 注册
	public void registerAccount(String params[]) {
		final String username = params[0];
		String password = params[1];
		String str = "success";

		// Seeds the flag so the readString at the next step never returns null, since a null there
		// would throw on equals.
		if (PreferenceHelper.readString(mContext, "IsRegister", "isRegister") == null) {
			PreferenceHelper.write(mContext, "IsRegister", "isRegister", "false");
		}

		// Skips the server when this device has already recorded a registration for the same
		// username, and reports success straight away.
		if (PreferenceHelper.readString(mContext, "IsRegister", "isRegister").equals("true")
				&& username.equals(PreferenceHelper.readString(mContext, "IsRegister", "username"))) {
			String jsCallBack = "javascript:uexChat.registerCallBack('" + str + "');";
			onCallback(jsCallBack);
		} else {
			try {
				// 调用sdk注册方法
				EMChatManager.getInstance().createAccountOnServer(username, password);
				Constant.Register_State = true;
				PreferenceHelper.write(mContext, "IsRegister", "isRegister", "true");
				PreferenceHelper.write(mContext, "IsRegister", "username", username);
				Log.d("main", "注册用户名=" + username);
			} catch (final EaseMobException e) {
				// 注册失败
				e.getMessage();
				int errorCode = e.getErrorCode();
				// Maps SDK error codes to the callback value. -1001 shows a network toast and
				// gives "failure". -1015 gives "exist" and also records the user as registered.
				// Every other code gives "failure".
				if (errorCode == -1001) {
					Toast.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
					str = "failure";

				} else if (errorCode == -1015) {
					str = "exist";
					Constant.Register_State = true;
					PreferenceHelper.write(mContext, "IsRegister", "isRegister", "true");
					PreferenceHelper.write(mContext, "IsRegister", "username", username);
				} else if (errorCode == -1021) {
					str = "failure";
				} else {
					str = "failure";
				}
			}
			String jsCallBack = "javascript:uexChat.registerCallBack('" + str + "');";
			onCallback(jsCallBack);
		}
	}

	/**
	 * params[0] username, params[1] password, params[2] nickname, params[3] avatar; nickname and
	 * avatar are stored in static fields before login starts.
	 */
	public void login(String params[]) {
		final String username = params[0];
		currentUserNick = params[2];
		Constant.Self_nickname = params[2];
		Constant.hxLoginName = username;
		Constant.myAvatar = params[3];
		currentAvatar = params[3];

		// 是否已登录过
		if (!EMChat.getInstance().isLoggedIn()) {
			EMChatManager.getInstance().login(username, params[1], new EMCallBack() {

				@Override
				public void onSuccess() {
					// Runs on the SDK's callback thread. It loads local conversations and fetches
					// groups into Constant.groupList; a failure in the group fetch is only printed
					// and still ends in success.
					EMChatManager.getInstance().loadAllConversations();
					Log.e(TAG, "登陆聊天服务器成功！");
					Log.d("main", "登录用户名=" + username);
					try {
						Constant.groupList = EMGroupManager.getInstance().getGroupsFromServer();
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					String jsCallBack = "javascript:uexChat.loginCallBack('success');";
					onCallback(jsCallBack);
					Constant.Login_State = true;
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
					Log.d("main", "登陆聊天服务器失败！code=" + code);
					Log.d("main", "错误信息=" + message);
					String jsCallBack = "javascript:uexChat.loginCallBack('failure');";
					onCallback(jsCallBack);
				}
			});
		} else {
			String jsCallBack = "javascript:uexChat.loginCallBack('success');";
			onCallback(jsCallBack);
			Constant.Login_State = true;
		}

		// Runs right after the login request is issued, without waiting for it, and hands the
		// restored muted-group list to the SDK.
		loadArray(ingoreList);
		EMChatManager.getInstance().getChatOptions().setReceiveNotNoifyGroup(ingoreList);
	}

	// 注册广播接收者
	@SuppressWarnings("deprecation")
	public void registerBroadcast() {
		// Priorities order the ordered broadcasts: the list-refresh receiver at 10, delivery ack
		// at 5, ack at 3, new message at 1. Higher values run first, and each receiver aborts
		// after handling.
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager
				.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(1);
		mContext.registerReceiver(msgReceiver, intentFilter);
		EMChatManager.getInstance().getChatOptions().setRequireAck(true);

		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		mContext.registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

		IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getDeliveryAckMessageBroadcastAction());
		deliveryAckMessageIntentFilter.setPriority(5);
		mContext.registerReceiver(deliveryAckMessageReceiver, deliveryAckMessageIntentFilter);

		getMessageReceiver = new getMessageBroadcastReceiver();
		IntentFilter backFilter = new IntentFilter();
		backFilter.addAction("com.cyvotec.qyxt.im.UexChat.getMessageBroadcastReceiver");
		backFilter.setPriority(10);
		mContext.registerReceiver(getMessageReceiver, backFilter);

		EMChatManager.getInstance().addConnectionListener(
				new MyConnectionListener());
		// Marks the app as initialised only after all listeners are registered.
		EMChat.getInstance().setAppInited();

	}

	/**
	 * p[0] target id, p[1] nickname, p[2] avatar, p[3] status-bar height, p[4] server-side group
	 * id (saved to preferences), p[5] "0" for group chat, p[6] edit flag.
	 */
	public void sendMessage(final String[] p) {

		Log.e(TAG, "调用sendMessage");
		PreferenceHelper.write(mContext, "groupIdServerList", "groupIdServer", p[4]);
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(mContext, ChatActivity.class);

				// 判断单聊还是群聊
				if (p[5].equals("0")) {
					intent.setClass(mContext, ChatActivity.class);
					intent.putExtra("groupId", p[0]);
					intent.putExtra("chatType", 2);
					intent.putExtra("groupAvatar", p[2]);
					intent.putExtra("statebarHeight", p[3]);
				} else {
					intent.setClass(mContext, ChatActivity.class);
					intent.putExtra("userId", p[0].toLowerCase());
					intent.putExtra("nickname", p[1]);
					intent.putExtra("avatar", p[2]);
					intent.putExtra("statebarHeight", p[3]);
					intent.putExtra("isEdit", p[6]);
				}

				// testOpenActivity parses statebarHeight with Integer.parseInt, so p[3] must be an
				// integer string such as "20", not "20.5".
				testOpenActivity(intent);
			}
		});

	}

	public void chatHistory(String[] params) {
		startActivity(new Intent().setClass(mContext, ChatAllHistoryActivity.class));
	}

	// 0：扬声器模式，1：听筒模式
	public void setSpeaker(String[] params) {
		String mode = params[0];
		EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();

		// "1" selects the earpiece; any other value, including null, selects the speaker. Both the
		// SDK options and the helper model are updated.
		if ("1".equals(mode)) {
			chatOptions.setUseSpeaker(false);
			EMChatManager.getInstance().setChatOptions(chatOptions);
			IMHXSDKhelper.getInstance().getModel().setSettingMsgSpeaker(false);
		} else {
			chatOptions.setUseSpeaker(true);
			EMChatManager.getInstance().setChatOptions(chatOptions);
			IMHXSDKhelper.getInstance().getModel().setSettingMsgSpeaker(true);
		}
	}

	// 注销
	public void logOut(String[] prams) {

		// Goes through getInstance, so it logs out via the most recently created instance's
		// helper; the result arrives asynchronously through the callback.
		getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				String jsCallBack = "javascript:uexChat.logoutCallBack('success');";
				onCallback(jsCallBack);
			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {
				String jsCallBack = "javascript:uexChat.logoutCallBack('failure');";
				onCallback(jsCallBack);
			}
		});
	}
	/**
	 * 图片下载
	 * @param params
	 */
	
	public void downloadImages(String[] params){
		// params[0] and params[1] are comma-separated user and group ids; params[2] and params[3]
		// go to DownloadService unchanged.
		String userIds = params[0];
		String groupIds = params[1];
		
		String[] userIdsArr = null;
		String[] groupIdsArr = null;
		if(userIds != null){
			userIdsArr = userIds.split(",");
			// split drops trailing empty strings, so an input such as "," gives a zero-length
			// array, and that array is turned into null.
			if(userIdsArr.length<1){
				userIdsArr = null;
			}
		}
		if(groupIds != null){
			groupIdsArr = groupIds.split(",");
			if(groupIdsArr.length<1){
				groupIdsArr = null;
			}
		}
		
		//启动图片下载
		DownloadService downloadService = new DownloadService("/mnt/sdcard/.qyxtavatars", userIdsArr, groupIdsArr, params[2], params[3],new DownloadService.DownloadStateListener() {
			
			// Only completion reaches the page; onFailed just logs, so the page gets no callback
			// on failure.
			@Override
			public void onFinish() {
				//下载完成以后,回调js
				String jsCallBack = "javascript:uexChat.downloadCallBack('success');";
				onCallback(jsCallBack);
			}
			
			@Override
			public void onFailed() {
				Log.e(TAG, "图片下载失败");
			}
		});
		
		//开始下载
		downloadService.startDownload();
		
	}
	
	@Override
	protected boolean clean() {
		return false;
	}

	// 删除聊天历史
	public void removeChat(String[] params) {
		String username = params[0];
		if (username != null) {
			try {
				// Ids starting with a digit call deleteConversation with true as the second
				// argument, for example "12345"; other ids pass false. An empty id throws in
				// charAt, and the catch absorbs it.
				if (!Character.isDigit(username.charAt(0))) {
					EMChatManager.getInstance().deleteConversation(username,
							false, false);
				} else {
					EMChatManager.getInstance().deleteConversation(username,
							true, false);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even after a failed delete, so the page always receives a refreshed list.
				getMessage(null);
			}

		}
	}

	public void getMessage(String[] prams) {
		// Backslashes are escaped before single quotes so the JSON fits in a single-quoted JS
		// literal. Reversing the order would double the backslashes added for quotes. For example
		// it's becomes it\'s.
		String jsCallBack = "javascript:uexChat.messageCallBack('"
				+ loadConversationsWithRecentChat().replace("\\", "\\\\").replace("'", "\\'") + "');";
		onCallback(jsCallBack);
		Log.i("Message", "jsCallBack=" + jsCallBack);
	}

	/**
	 * Shown when the connection listener reports -1014; the only button tells the page to exit the
	 * widget.
	 */
	public void dialog() {

		((ActivityGroup) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("安全提示");
				builder.setMessage("账号在别处登录,您已被迫下线");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String js = "javascript:uexWidgetOne.exit(0);";
								onCallback(js);
							}
						});
				builder.create().show();

			}
		});

	}

	public static UexChat getInstance() {
		return instance;
	}

	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * Delegates to the shared helper; logOut reaches this method through getInstance.
	 */
	public void logout(EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}

	// 连接监听器
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {

		}

		@Override
		public void onDisconnected(int error) {
			// Only -1014 leads to a visible reaction, the forced-logout dialog; the other codes
			// send no callback to the page.
			if (error == -1023) {
				// 帐号已经被移除

			} else if (error == -1014) {

				// 帐号在其他设备登陆, 显示dialog

				dialog();
			} else {
				NetUtils.hasNetwork(mContext);

			}

		}
	}

	public void createGroup(String[] params) {

		final String groupName = params[0];
		// Runs on a new thread because the SDK group calls block. The callback carries the new
		// group id on success or "failure" otherwise, so the page must treat any other value as an
		// id.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String str = "failure";

				EMGroup group = null;
				// params[1] is a comma-separated member list; the empty description, true and 1000
				// are fixed arguments to createPrivateGroup.
				String memIds[] = params[1].split(",");
				try {
					group = EMGroupManager.getInstance().createPrivateGroup(
							groupName, "", memIds, true, 1000);
					if (group != null) {
						str = group.getGroupId();
					}

				} catch (EaseMobException e) {
					e.printStackTrace();
				} finally {
					String jsCallBack = "javascript:uexChat.createGroupCallBack('"
							+ str + "');";
					onCallback(jsCallBack);
				}

			}
		}).start();

	}

	/**
	 * params[0] group id, params[1] status-bar height as an integer string; this opens the same
	 * chat screen as the group branch of sendMessage.
	 */
	public void sendGroupMessage(String[] params) {
		// 进入群聊
		String groupId = params[0];
		Intent intent = new Intent();
		intent.setClass(mContext, ChatActivity.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("chatType", 2);
		intent.putExtra("statebarHeight", params[1]);
		testOpenActivity(intent);
	}

	public void renameGroup(String[] params) {
		final String groupId = params[0];
		String str = "success";

		// Runs synchronously on the caller's thread, unlike createGroup and exitFromGroup.
		try {
			EMGroupManager.getInstance().changeGroupName(groupId, params[1]);
		} catch (EaseMobException e) {
			e.printStackTrace();
			str = "failure";
		} finally {
			String jsCallBack = "javascript:uexChat.renameGroupCallBack('" + str + "');";
			onCallback(jsCallBack);
		}
	}

	public void exitFromGroup(String[] params) {

		final String groupId = params[0];
		new Thread(new Runnable() {

			@Override
			public void run() {
				String str = "success";
				try {
					// The local conversation is deleted only if leaving succeeded; if
					// exitFromGroup throws, the deletion is skipped.
					EMGroupManager.getInstance().exitFromGroup(groupId);
					EMChatManager.getInstance().deleteConversation(groupId,
							true, true);
				} catch (EaseMobException e) {
					e.printStackTrace();
					str = "failure";
				} finally {
					String jsCallBack = "javascript:uexChat.exitFromGroupCallBack('"
							+ str + "');";
					onCallback(jsCallBack);
				}

			}
		}).start();

	}

	public void exitAndDeleteGroup(String[] params) {
		final String groupId = params[0];
		String str = "success";
		// Blocking call made on the caller's thread; the callback is sent from finally, so it
		// fires on both paths.
		try {
			EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
		} catch (EaseMobException e) {
			e.printStackTrace();
			str = "failure";
		} finally {
			String jsCallBack = "javascript:uexChat.exitAndDeleteGroupCallBack('" + str + "');";
			onCallback(jsCallBack);
		}

	}

	public void addGroupMembers(String[] params) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				final String groupId = params[0];
				String str = "success";

				final String[] newmembers = params[1].split(",");
				try {
					// params[2] "true" adds the members directly; any other value sends
					// invitations with a null reason.
					if ("true".equals(params[2])) {
						// 直接加人
						EMGroupManager.getInstance().addUsersToGroup(groupId,
								newmembers);
					} else {
						// 邀请加入
						EMGroupManager.getInstance().inviteUser(groupId,
								newmembers, null);
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
					str = "failure";
				} finally {
					String jsCallBack = "javascript:uexChat.addGroupMembersCallBack('"
							+ str + "');";
					onCallback(jsCallBack);
				}

			}
		}).start();

	}

	public void removeGroupMembers(String[] params) {

		final String groupId = params[0];
		new Thread(new Runnable() {

			@Override
			public void run() {
				String str = "success";
				try {
					// params[1] is passed whole as one user id; unlike addGroupMembers, it is not
					// split on commas.
					EMGroupManager.getInstance().removeUserFromGroup(groupId,
							params[1]);
				} catch (EaseMobException e) {
					e.printStackTrace();
					System.out.print("错误=====" + e);
					str = "failure";
				} finally {
					String jsCallBack = "javascript:uexChat.removeGroupMembersCallBack('"
							+ str + "');";
					onCallback(jsCallBack);
				}
			}
		}).start();
	}

	/**
	 * 加载群聊和单聊信息
	 * 
	 * @return
	 */
	private String loadConversationsWithRecentChat() {

		// Builds {"items":[...]} with one entry per non-empty conversation, newest first, for the
		// history page and the new-message listener.
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		/**
		 * lastMessage的时间戳获取会话， 通过在获取。 获取效果为 回话按照收到的最后一条消息时间排序
		 */
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				if (conversation.getAllMessages().size() != 0) {
					sortList.add(new Pair<Long, EMConversation>(conversation
							.getLastMessage().getMsgTime(), conversation));
				}
			}
		}
		try {
			// If sorting fails, the list keeps the map's iteration order.
			sortConversationByLastChatTime(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/**
		 * 返回格式化后在聊天历史页面的必要信息
		 */
		JSONArray jsonArray = new JSONArray();
		JSONObject generalObject = new JSONObject();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			// A JSON or SDK error drops only the current entry; the rest of the list is still
			// built.
			try {
				JSONObject object = new JSONObject();
				String avatar = "";
				String lastGroupChatName = "";
				String nickChat = "";

				String isG = "false";
				String groupOwner = "";
				String groupIdServer = "";

				// Group entries take their name from the cached group. The avatar comes from the
				// "NickNameList" preferences when a value exists for the group id, otherwise from
				// a last-message attribute named by the group id.
				if (sortItem.second.getLastMessage().getChatType() == EMMessage.ChatType.GroupChat) {

					EMGroup group = EMGroupManager.getInstance().getGroup(sortItem.second.getUserName());
					Log.e("sortItem.second.getUserName", sortItem.second.getUserName());
					if (group != null) {

						nickChat = group.getGroupName();

						if (PreferenceHelper.readString(mContext, "NickNameList", sortItem.second.getUserName()) != null) {
							avatar = PreferenceHelper.readString(mContext, "NickNameList", group.getGroupId());
						} else {
							avatar = sortItem.second.getLastMessage()
									.getStringAttribute(group.getGroupId());

						}

						groupOwner = group.getOwner();
					}
					EMMessage m = sortItem.second.getLastMessage();
					// Sender name for the preview line, read from the last message's "username"
					// attribute.
					lastGroupChatName = m.getStringAttribute("username");

					groupIdServer = PreferenceHelper.readString(mContext, "groupIdServerList", groupIdServer);
					// Falls back to the "groupIdServer" attribute of the last message when
					// preferences give an empty or null value.
					if ("".equals(groupIdServer) || groupIdServer == null) {
						groupIdServer = m.getStringAttribute("groupIdServer");

					}

					isG = "true";
				} else {

					// The peer's name comes from preferences when stored. Otherwise it is the
					// first message whose sender differs from currentUserNick, so with senders me,
					// me, peer it becomes peer.
					List<EMMessage> emMessage = sortItem.second.getAllMessages();
					for (EMMessage message : emMessage) {

						if (PreferenceHelper.readString(mContext, "NickNameList",
								sortItem.second.getUserName()) == null) {

							System.out.println("UexChat.currentUserNick="
									+ currentUserNick);
							System.out.println("message.getStringAttribute(username)="
											+ message.getStringAttribute("username"));
							if (currentUserNick.equals(message
									.getStringAttribute("username"))) {
								continue;
							}

							nickChat = message.getStringAttribute("username");
							break;
						} else {
							nickChat = PreferenceHelper.readString(mContext,
									"NickNameList", sortItem.second.getUserName());
							break;
						}

					}

					// The avatar uses the same rule, read from preferences under the id plus
					// "_avatar", else from the first message not sent by currentUserNick.
					if (PreferenceHelper.readString(mContext, "NickNameList", sortItem.second.getUserName() + "_avatar") == null) {
						for (EMMessage message : emMessage) {

							String senduser = message.getStringAttribute("username");
							if (currentUserNick.equals(senduser)) {
								continue;
							}
							avatar = message.getStringAttribute("avatar");
							break;
						}
					} else {
						avatar = PreferenceHelper.readString(mContext, "NickNameList",
								sortItem.second.getUserName() + "_avatar");
					}
				}

				object.put("avatar", avatar);
				object.put("isGroup", isG);
				object.put("nickname", nickChat);

				// Preview text: group entries are prefixed with the sender and a full-width colon.
				// Text shows its body, voice and image show labels, and any other type is labelled
				// as a file.
				if (sortItem.second.getLastMessage().getChatType() == EMMessage.ChatType.GroupChat) {
					if (sortItem.second.getLastMessage().getType() == EMMessage.Type.TXT) {
						object.put("message",
								lastGroupChatName
										+ "："
										+ ((TextMessageBody) sortItem.second.getLastMessage()
												.getBody()).getMessage());
					} else if (sortItem.second.getLastMessage().getType() == EMMessage.Type.VOICE) {

						object.put("message", lastGroupChatName + "：" + "[语音消息]");

					} else if (sortItem.second.getLastMessage().getType() == EMMessage.Type.IMAGE) {
						object.put("message", lastGroupChatName + "：" + "[图片]");
					} else {
						object.put("message", lastGroupChatName + "：" + "[文件]");
					}
				} else {

					if (sortItem.second.getLastMessage().getType() == EMMessage.Type.TXT) {
						object.put(
								"message",
								((TextMessageBody) sortItem.second
										.getLastMessage().getBody())
										.getMessage());
					} else if (sortItem.second.getLastMessage().getType() == EMMessage.Type.VOICE) {

						object.put("message", "[语音消息]");
					} else if (sortItem.second.getLastMessage().getType() == EMMessage.Type.IMAGE) {
						object.put("message", "[图片]");
					} else {
						object.put("message", "[文件]");
					}
				}
				// The sort key, the last message time in milliseconds, is formatted as the
				// displayed date.
				object.put("date", timeStamp2Date(sortItem.first));
				object.put("toChatUsername", sortItem.second.getUserName());
				object.put("unReadCount",
						sortItem.second.getUnreadMsgCount());
				object.put("groupOwner", groupOwner);
				object.put("groupIdServer", groupIdServer);
				jsonArray.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (EaseMobException e) {
				e.printStackTrace();
			}

		}
		String strJson = null;
		try {
			strJson = generalObject.put("items", jsonArray).toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The listener receives the same JSON each time the list is rebuilt, including after
		// deletes and new messages.
		if (newMessageListener != null) {
			newMessageListener.newMessageArrive(strJson);
		}

		return strJson;
	}

	private void sortConversationByLastChatTime(
			List<Pair<Long, EMConversation>> conversationList) {
		Collections.sort(conversationList,
				new Comparator<Pair<Long, EMConversation>>() {
					@Override
					public int compare(final Pair<Long, EMConversation> con1,
							final Pair<Long, EMConversation> con2) {

						// Sorts in descending order using comparisons rather than subtracting
						// longs, so large gaps cannot overflow an int; times 100, 300, 200 sort to
						// 300, 200, 100.
						if (con1.first.longValue() == con2.first.longValue()) {
							return 0;
						} else if (con2.first > con1.first) {
							return 1;
						} else {
							return -1;
						}
					}

				});
	}

	/**
	 * params[0] window id; params[3] and params[4] are width and height parsed as floats and
	 * truncated, so "120.7" becomes 120.
	 */
	public void open(String[] params) {
		try {
			final String tmId = params[0];
			tmIdSet.add(tmId);
			final int w = (int) Float.parseFloat(params[3]);
			final int h = (int) Float.parseFloat(params[4]);
			((ActivityGroup) mContext).runOnUiThread(new Runnable() {
				public void run() {

					Intent intent = new Intent(mContext, ToWindowActivity.class);
					intent.putExtra("coverFlowImgWidth", w);
					intent.putExtra("coverFlowImgHeight", h);
					LocalActivityManager mgr = ((ActivityGroup) mContext)
							.getLocalActivityManager();
					ToWindowActivity toWindowActivity = (ToWindowActivity) mgr
							.getActivity(TAG + tmId);
					// An existing window with the same id has its view removed first, so reopening
					// does not stack two views.
					if (toWindowActivity != null) {
						View view = toWindowActivity.getWindow().getDecorView();
						removeViewFromCurrentWindow(view);
					}

					Window window = mgr.startActivity(TAG + tmId, intent);
					View decorView = window.getDecorView();
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							w, h);
					lp.leftMargin = 0;
					lp.topMargin = 0;

					addView2CurrentWindow(decorView, lp);

					// Registers this object as the window's item listener, which routes the
					// toEvent and related callbacks back to the page.
					toWindowContext = (ToWindowActivity) window.getContext();
					toWindowContext.setOnMyItemClickListener(UexChat.this);

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies the size and margins into FrameLayout params with no gravity, so the margins position
	 * the view from the top-left.
	 */
	private void addView2CurrentWindow(View child,
			RelativeLayout.LayoutParams parms) {
		int l = parms.leftMargin;
		int t = parms.topMargin;

		int w = parms.width;
		int h = parms.height;

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
		lp.gravity = Gravity.NO_GRAVITY;
		lp.leftMargin = l;
		lp.topMargin = t;
		mBrwView.addViewToCurrentWindow(child, lp);
	}

	public void close(String[] params) {
		// Acts only when exactly one argument is given. An empty entry in the comma list returns
		// at once, so "a,,b" closes a, skips b and leaves tmIdSet uncleared.
		if (params.length == 1) {
			String[] paramsArray = params[0].split(",");
			if (paramsArray != null) {
				for (String tmId : paramsArray) {
					if (TextUtils.isEmpty(tmId)) {
						return;
					}
					closeToWindowView(tmId);
				}
			}
			tmIdSet.clear();
		}
	}

	private void closeToWindowView(final String tmId) {
		((ActivityGroup) mContext).runOnUiThread(new Runnable() {
			public void run() {
				LocalActivityManager mgr = ((ActivityGroup) mContext)
						.getLocalActivityManager();
				// The view is removed before the activity is destroyed; ids that do not map to a
				// ToWindowActivity are ignored.
				Activity activity = mgr.getActivity(TAG + tmId);
				if (activity != null && activity instanceof ToWindowActivity) {

					ToWindowActivity toWindowActivity = (ToWindowActivity) activity;
					View decorView = toWindowActivity.getWindow()
							.getDecorView();
					removeViewFromCurrentWindow(decorView);

					mgr.destroyActivity(TAG + tmId, true);
				}

			}
		});

	}

	/**
	 * A new formatter is created for every call because SimpleDateFormat is not thread-safe; the
	 * time is milliseconds in the default time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	private static String timeStamp2Date(long timeStamp) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date(timeStamp));
	}

	@Override
	public void destroy() {
		super.destroy();
		// All four receivers are unregistered in one try, so the first failure, for example when
		// initConfiguration never ran, skips the rest.
		try {
			mContext.unregisterReceiver(ackMessageReceiver);
			mContext.unregisterReceiver(deliveryAckMessageReceiver);
			mContext.unregisterReceiver(getMessageReceiver);
			mContext.unregisterReceiver(msgReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Log.e("destroy", "错误");
		}
	}

	// 注册监听
	public void setNewMessageListener(NewMessageListener listener) {
		this.newMessageListener = listener;
	}

	public void closeWindow(String[] params) {
		// Finishes the window held in ToWindowActivity's static field; it does nothing when none
		// is open.
		if (ToWindowActivity.toWindowActivity != null) {
			ToWindowActivity.toWindowActivity.finish();

		}
	}

	/**
	 * Called by the floating window as the item listener set in open; it only forwards "success"
	 * to the page.
	 */
	@Override
	public void toEvent() {
		String jsCallBack = toEvent_callback + "('" + "success" + "');";
		onCallback(jsCallBack);
	}

	@Override
	public void toLog() {
		String jsCallBack = toLog_callback + "('" + "success" + "');";
		onCallback(jsCallBack);

	}
	
	@Override
	public void toPublishEvent() {

	}

	@Override
	public void toPublishLog() {

	}

	@Override
	public void toCalendar() {
		String jsCallBack = toCalendar_callback + "('" + "success" + "');";
		onCallback(jsCallBack);
	}

	@Override
	public void toNotice() {
		String jsCallBack = toNotice_callback + "('" + "success" + "');";
		onCallback(jsCallBack);
	}

	@Override
	public void toTask() {
		String jsCallBack = toTask_callback + "('" + "success" + "');";
		onCallback(jsCallBack);
	}
	
	@Override
	public void toStartTask() {
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Aborts the broadcast, then rebuilds and pushes the conversation list before
			// inspecting the message.
			abortBroadcast();
			Log.e("NewMessageBroadcastReceiver", "NewMessageBroadcastReceiver");
			String msgId = intent.getStringExtra("msgid");
			String username = intent.getStringExtra("from");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);

			getMessage(null);

			EMChatManager.getInstance().getConversation(username);

			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				username = message.getTo();
			}
			if (!username.equals(username)) {
			}
		}
	}

	/**
	 * statebarHeight is parsed on the caller's thread, so a non-integer throws
	 * NumberFormatException there.
	 */
	public void testOpenActivity(Intent intent) {

		final String statebarHeight = intent
				.getStringExtra("statebarHeight");
		final int y = Integer.parseInt(statebarHeight);
		((ActivityGroup) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LocalActivityManager mgr = ((ActivityGroup) mContext)
						.getLocalActivityManager();
				// Always uses the id "test", so only one chat screen exists at a time, and back
				// destroys it by the same id.
				Window window = mgr.startActivity("test", intent);
				View decorView = window.getDecorView();

				// The view is full width and wraps its content, placed below the status bar by a
				// top margin of y pixels.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = 0;
				lp.topMargin = y;

				addViewToCurrentWindow(decorView, lp);
			}
		});

	}

	// 获取群组的屏蔽状态和改变屏蔽状态
	public void blockStateAndChange(final String[] params) {
		// params[0] is "currentState", "on" or "off"; params[1] is the group id, looked up in the
		// SDK's local cache; params[2] is compared with the group owner.
		EMGroup group = EMGroupManager.getInstance().getGroup(params[1]); // 调环信API获取群组
		group.isMsgBlocked(); // true屏蔽 false不屏蔽

		// on改变为不屏蔽 off设置为屏蔽 currentState只返回当前状态
		if (params[0].equals("currentState")) {
			// Reports "true" when the group's messages are blocked and "false" otherwise.
			String jsCallBack = "javascript:uexChat.blockStateCallBack('" + group.isMsgBlocked() + "');";
			onCallback(jsCallBack);
			return;
		} else if (params[0].equals("on")) {
			// The owner cannot change the block state; this returns without any callback.
			if (group.getOwner().equals(params[2])) {
				return;
			}
			// "on" unblocks the group and "off" blocks it, each on a new thread, reporting
			// "success" or "error".
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						EMGroupManager.getInstance()
								.unblockGroupMessage(params[1]);

						String jsCallBack = "javascript:uexChat.blockStateCallBack('success');";
						onCallback(jsCallBack);
					} catch (Exception e) {
						String jsCallBack = "javascript:uexChat.blockStateCallBack('error');";
						onCallback(jsCallBack);
						e.printStackTrace();
					}

				}
			}).start();
		} else if (params[0].equals("off")) {
			if (group.getOwner().equals(params[2])) {
				return;
			}
			new Thread(new Runnable() {
				public void run() {
					try {
						EMGroupManager.getInstance().blockGroupMessage(
								params[1]);

						String jsCallBack = "javascript:uexChat.blockStateCallBack('success');";
						onCallback(jsCallBack);
					} catch (Exception e) {
						e.printStackTrace();
						String jsCallBack = "javascript:uexChat.blockStateCallBack('error');";

						onCallback(jsCallBack);

					}

				}
			}).start();
		}

	}

	public void deleteMessage(String[] params) {
		// Forwards the id only when a listener is set; otherwise the call is silently ignored.
		if (ondeleteMessageListener != null) {
			ondeleteMessageListener.ondeleteMessage(params[0]);
		}

	}

	// 注册监听
	public void setOndeleteMessageListener(IOndeleteMessageListener listener) {
		this.ondeleteMessageListener = listener;
	}

	// test界面关闭
	public void back(String[] params) {

		((ActivityGroup) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Destroys the "test" activity opened by testOpenActivity and removes its view
				// from the browser window.
				Window window = ((ActivityGroup) mContext)
						.getLocalActivityManager().destroyActivity("test", true);

				View decorView = window.getDecorView();

				removeViewFromCurrentWindow(decorView);
			}
		});
	}

	/**
	 * Any broadcast with this receiver's action rebuilds the conversation list and pushes it to
	 * the page.
	 */
	private class getMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			getMessage(null);

		}
	}

	/**
	 * 设置群聊消息是否提醒
	 * @param params  params[0]: on  off  currentState:当前状态
	 *        params[1]:groupId  群组id
	 */
	public void updateGroupPush(String[] params) {
		String jsCallBack = null;
		List<String> list = new ArrayList<String>();
		String groupFlage = params[1];
		// Preferences "info" hold a flag per group: "0" muted, "1" notified. A missing flag is
		// seeded as "1".
		String isIgnore = PreferenceHelper.readString(mContext, "info", groupFlage, "");
		if ("".equals(isIgnore)) {
			PreferenceHelper.write(mContext, "info", groupFlage, "1");
		}
		// "on" mutes the group by adding it to the no-notify list. Calling it twice adds the id
		// twice, and each "off" removes one occurrence.
		if ("on".equals(params[0])) {
			list.add(params[1]);
			ingoreList.add(params[1]);
			// 设置只接收不提醒的群组
			EMChatManager.getInstance().getChatOptions()
					.setReceiveNotNoifyGroup(ingoreList);
			PreferenceHelper.write(mContext, "info", groupFlage, "0");
			jsCallBack = "javascript:uexChat.updateGroupPushCallBack('success');";
			onCallback(jsCallBack);
		} else if ("off".equals(params[0])) {
			ingoreList.remove(params[1]);
			EMChatManager.getInstance().getChatOptions()
					.setReceiveNotNoifyGroup(ingoreList);
			PreferenceHelper.write(mContext, "info", groupFlage, "1");
			jsCallBack = "javascript:uexChat.updateGroupPushCallBack('success');";
			onCallback(jsCallBack);
		} else if ("currentState".equals(params[0])) {// 只返回当前状态
			// Reports the flag read before seeding, so an unknown group answers '1'.
			if ("0".equals(isIgnore)) {
				jsCallBack = "javascript:uexChat.updateGroupPushCallBack('0');";
			} else {
				jsCallBack = "javascript:uexChat.updateGroupPushCallBack('1');";
			}
			onCallback(jsCallBack);
		}
		// Saves the list on every call, including "currentState" and unknown actions.
		saveArray(ingoreList);// 保存到本地

	}

	public boolean saveArray(List<String> ingoreList) {
		SharedPreferences sp = mContext.getSharedPreferences(
				"ingoreList", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEdit1 = sp.edit();
		// Stores the count plus Status_0..Status_n-1. When a list shrinks from 3 to 1, Status_1
		// and Status_2 remain but are ignored because loading reads only Status_size entries.
		mEdit1.putInt("Status_size", ingoreList.size());
		for (int i = 0; i < ingoreList.size(); i++) {
			mEdit1.remove("Status_" + i);
			mEdit1.putString("Status_" + i, ingoreList.get(i));
		}
		return mEdit1.commit();
	}

	public void loadArray(List<String> ingoreList) {
		SharedPreferences mSharedPreference1 = mContext.getSharedPreferences(
				"ingoreList", Context.MODE_PRIVATE);
		// Refills the caller's list in place, so login's ingoreList is updated directly; a missing
		// entry is added as null.
		ingoreList.clear();
		int size = mSharedPreference1.getInt("Status_size", 0);
		for (int i = 0; i < size; i++) {
			ingoreList.add(mSharedPreference1.getString("Status_" + i, null));
		}
	}
	/**
	 * sendNotice   通知
	 * @param params   userNames content
	 */
	public void sendNotice(String[] params) {
		// params[0] comma-separated user names, params[1] notice text; a string such as "," gives
		// null for the names.
		String userNames = params[0];
		String content = params[1];
		String[] usernamesArr = null;
		if(userNames != null){
			usernamesArr = userNames.split(",");
			if(usernamesArr.length<1){
				usernamesArr = null;
			}
		}
		
		// The ChatActivity is created directly with new rather than started through an Intent, and
		// sendNotice is called on that object.
		chatActivity = new ChatActivity();
		chatActivity.sendNotice(usernamesArr, content);
	}
}
