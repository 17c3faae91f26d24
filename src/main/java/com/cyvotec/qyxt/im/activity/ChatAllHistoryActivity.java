/*
 * Conversation list screen. onCreate registers it as UexChat's new-message listener and then asks
 * for the list, so the first JSON arrives through newMessageArrive like every later refresh, each
 * one replacing the whole adapter.
 */
package com.cyvotec.qyxt.im.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.cyvotec.qyxt.im.NewMessageListener;
import com.cyvotec.qyxt.im.UexChat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 聊天历史：会话列表，新消息到来时刷新
public class ChatAllHistoryActivity extends ListActivity implements NewMessageListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UexChat.getInstance().setNewMessageListener(this);
		UexChat.getInstance().getMessage(null);
	}

	@Override
	public void newMessageArrive(String json) {
		final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try {
			JSONArray items = new JSONObject(json).getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				Map<String, String> row = new HashMap<String, String>();
				// Each item gives a title of nickname with unread count, such as nick-bob (1), and
				// a detail of message, two spaces and date.
				row.put("title", item.optString("nickname") + " (" + item.getInt("unReadCount") + ")");
				row.put("detail", item.optString("message") + "  " + item.getString("date"));
				rows.add(row);
			}
		} catch (JSONException e) {
			// A parse error keeps the rows built before it.
			e.printStackTrace();
		}
		// The adapter swap is posted to the UI thread whichever thread delivered the JSON.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setListAdapter(new SimpleAdapter(ChatAllHistoryActivity.this, rows,
						android.R.layout.simple_list_item_2, new String[] { "title", "detail" },
						new int[] { android.R.id.text1, android.R.id.text2 }));
			}
		});
	}
}
