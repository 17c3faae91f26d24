// Stand-in of the chat SDK and its server (com.easemob), working in memory in this process.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatOptions {

	private List<String> receiveNotNoifyGroup = new ArrayList<String>();
	boolean requireAck;
	private boolean useSpeaker = true;

	public void setReceiveNotNoifyGroup(List<String> groupIds) {
		receiveNotNoifyGroup = new ArrayList<String>(groupIds);
	}

	public List<String> getReceiveNoNotifyGroup() {
		return receiveNotNoifyGroup;
	}

	public void setRequireAck(boolean requireAck) {
		this.requireAck = requireAck;
	}

	public void setUseSpeaker(boolean useSpeaker) {
		this.useSpeaker = useSpeaker;
	}

	public boolean getUseSpeaker() {
		return useSpeaker;
	}
}
