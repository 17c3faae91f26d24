/*
 * One method per menu item; ToWindowActivity calls them by tapped list position, in declaration
 * order.
 */
package com.cyvotec.qyxt.im;

// 菜单窗口各项的点击
public interface OnGetDataChangeListener {
	public void toEvent();

	public void toLog();

	public void toPublishEvent();

	public void toPublishLog();

	public void toCalendar();

	public void toNotice();

	public void toTask();

	public void toStartTask();
}
