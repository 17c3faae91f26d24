// Stand-in of the chat SDK and its server (com.easemob), working in memory in this process.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();
	// the server's groups
	private static final Map<String, EMGroup> groups = new Hashtable<String, EMGroup>();
	private static long nextId = 100000;

	public static EMGroupManager getInstance() {
		return instance;
	}

	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		List<EMGroup> list = new ArrayList<EMGroup>();
		for (EMGroup group : groups.values()) {
			if (group.members.contains(EMChatManager.getInstance().currentUser)) {
				list.add(group);
			}
		}
		return list;
	}

	public EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	/**
	 * desc, allowInvites and maxUsers are ignored here, while the SDK sends them to its server
	 * with the new group.
	 */
	public synchronized EMGroup createPrivateGroup(String groupName, String desc, String[] members,
			boolean allowInvites, int maxUsers) throws EaseMobException {
		EMGroup group = new EMGroup(String.valueOf(nextId++), groupName, EMChatManager.getInstance().currentUser);
		group.members.add(group.owner);
		group.members.addAll(Arrays.asList(members));
		groups.put(group.getGroupId(), group);
		return group;
	}

	public void changeGroupName(String groupId, String groupName) throws EaseMobException {
		owned(groupId).groupName = groupName;
	}

	public void addUsersToGroup(String groupId, String[] newmembers) throws EaseMobException {
		owned(groupId).members.addAll(Arrays.asList(newmembers));
	}

	// an invitation is accepted at once
	public void inviteUser(String groupId, String[] beInvitedUsernames, String reason) throws EaseMobException {
		joined(groupId).members.addAll(Arrays.asList(beInvitedUsernames));
	}

	public void removeUserFromGroup(String groupId, String username) throws EaseMobException {
		EMGroup group = owned(groupId);
		if (username.equals(group.owner) || !group.members.remove(username)) {
			throw new EaseMobException(-1, username + " can't be removed from group " + groupId);
		}
	}

	public void exitFromGroup(String groupId) throws EaseMobException {
		EMGroup group = joined(groupId);
		if (group.owner.equals(EMChatManager.getInstance().currentUser)) {
			throw new EaseMobException(-1, "the owner can't exit group " + groupId);
		}
		group.members.remove(EMChatManager.getInstance().currentUser);
	}

	public void exitAndDeleteGroup(String groupId) throws EaseMobException {
		groups.remove(owned(groupId).getGroupId());
	}

	public void blockGroupMessage(String groupId) throws EaseMobException {
		joined(groupId).blocked.add(EMChatManager.getInstance().currentUser);
	}

	public void unblockGroupMessage(String groupId) throws EaseMobException {
		joined(groupId).blocked.remove(EMChatManager.getInstance().currentUser);
	}

	private EMGroup joined(String groupId) throws EaseMobException {
		EMGroup group = groups.get(groupId);
		if (group == null || !group.members.contains(EMChatManager.getInstance().currentUser)) {
			throw new EaseMobException(-1, "not a member of group " + groupId);
		}
		return group;
	}

	private EMGroup owned(String groupId) throws EaseMobException {
		EMGroup group = joined(groupId);
		if (!group.owner.equals(EMChatManager.getInstance().currentUser)) {
			throw new EaseMobException(-1, "only the owner may change group " + groupId);
		}
		return group;
	}
}
