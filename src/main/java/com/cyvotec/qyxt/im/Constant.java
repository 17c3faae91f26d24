/*
 * Mutable static state shared across the plug-in; tests expect groupList to hold the signed-in
 * user's groups after login.
 */
package com.cyvotec.qyxt.im;

import com.easemob.chat.EMGroup;

import java.util.List;

public class Constant {
	public static boolean Init_State;
	public static boolean Register_State;
	public static boolean Login_State;
	public static String Self_nickname;
	public static String hxLoginName;
	public static String myAvatar;
	public static List<EMGroup> groupList;
}
