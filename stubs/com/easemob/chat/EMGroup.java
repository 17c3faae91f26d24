// Stand-in of the chat SDK and its server (com.easemob), working in memory in this process.
package com.easemob.chat;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class EMGroup {

	private final String groupId;
	String groupName;
	final String owner;
	final Set<String> members = new LinkedHashSet<String>();
	final Set<String> blocked = new HashSet<String>();

	EMGroup(String groupId, String groupName, String owner) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.owner = owner;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	public boolean isMsgBlocked() {
		return blocked.contains(EMChatManager.getInstance().currentUser);
	}
}
