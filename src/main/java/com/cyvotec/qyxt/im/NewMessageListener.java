/*
 * Receives the refreshed conversation list as one JSON string with an items array.
 */
package com.cyvotec.qyxt.im;

// 会话列表更新时收到会话列表的json
public interface NewMessageListener {
	public void newMessageArrive(String json);
}
