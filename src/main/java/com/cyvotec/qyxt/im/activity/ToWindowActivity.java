/*
 * Menu screen that lists the to_window_items string array and forwards each tap to an
 * OnGetDataChangeListener. onCreate stores the newest instance in the static toWindowActivity
 * field, through which a listener can be set.
 */
package com.cyvotec.qyxt.im.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyvotec.qyxt.im.OnGetDataChangeListener;
import com.cyvotec.qyxt.im.R;

// 菜单窗口：每一项调用监听器的一个方法
public class ToWindowActivity extends ListActivity {

	public static ToWindowActivity toWindowActivity;
	private OnGetDataChangeListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toWindowActivity = this;
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.to_window_items)));
	}

	public void setOnMyItemClickListener(OnGetDataChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions follow the array order: tapping the fifth row, position 4, calls toCalendar,
		// and any position above 6 calls toStartTask. A listener must be set before the first tap.
		switch (position) {
		case 0:
			listener.toEvent();
			break;
		case 1:
			listener.toLog();
			break;
		case 2:
			listener.toPublishEvent();
			break;
		case 3:
			listener.toPublishLog();
			break;
		case 4:
			listener.toCalendar();
			break;
		case 5:
			listener.toNotice();
			break;
		case 6:
			listener.toTask();
			break;
		default:
			listener.toStartTask();
		}
	}
}
