/*
 * Group calls checked through the plug-in's callbacks and the SDK's group manager, each test on
 * HostCase's fresh accounts. A group id is read from the createGroup callback by deleting every
 * non-digit, e.g. a callback naming group 123 yields 123.
 */
package com.cyvotec.qyxt.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;

import org.junit.Test;

public class GroupTest extends HostCase {

	private String groupId;

	// alice's group with bob
	private void createTeam() throws Exception {
		login(alice);
		host.call("createGroup", "team", bob);
		groupId = last().replaceAll("\\D", "");
	}

	@Test
	public void createGroupMakesAPrivateGroupWithTheMembers() throws Exception {
		login(alice);
		host.call("createGroup", "team", bob + "," + carol);
		groupId = last().replaceAll("\\D", "");
		assertEquals(callback("createGroupCallBack", groupId), last());
		EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
		assertEquals("team", group.getGroupName());
		assertEquals(alice, group.getOwner());
		// Signing in as carol is expected to load her groups into Constant.groupList, with the new
		// group first.
		login(carol);
		assertEquals(groupId, Constant.groupList.get(0).getGroupId());
	}

	@Test
	public void renameGroupIsTheOwners() throws Exception {
		createTeam();
		host.call("renameGroup", groupId, "crew");
		assertEquals(callback("renameGroupCallBack", "success"), last());
		assertEquals("crew", EMGroupManager.getInstance().getGroup(groupId).getGroupName());
		login(bob);
		// bob is a member but not the owner, so his rename fails and the name stays crew.
		host.call("renameGroup", groupId, "mine");
		assertEquals(callback("renameGroupCallBack", "failure"), last());
		assertEquals("crew", EMGroupManager.getInstance().getGroup(groupId).getGroupName());
	}

	@Test
	public void addGroupMembersAddsOrInvites() throws Exception {
		createTeam();
		// With true, carol becomes a member at once and sees the group at login. With false, the
		// call also succeeds for dave, who has no account.
		host.call("addGroupMembers", groupId, carol, "true");
		assertEquals(callback("addGroupMembersCallBack", "success"), last());
		login(carol);
		assertEquals(groupId, Constant.groupList.get(0).getGroupId());
		String dave = "dave" + alice;
		host.call("addGroupMembers", groupId, dave, "false");
		assertEquals(callback("addGroupMembersCallBack", "success"), last());
		// An id that names no created group, such as 1, must fail.
		host.call("addGroupMembers", "1", dave, "true");
		assertEquals(callback("addGroupMembersCallBack", "failure"), last());
	}

	@Test
	public void removeGroupMembersRemovesOnlyMembers() throws Exception {
		createTeam();
		host.call("removeGroupMembers", groupId, bob);
		assertEquals(callback("removeGroupMembersCallBack", "success"), last());
		// A second removal of bob fails because he is no longer a member.
		host.call("removeGroupMembers", groupId, bob);
		assertEquals(callback("removeGroupMembersCallBack", "failure"), last());
	}

	@Test
	public void exitFromGroupLeavesAndDeletesTheConversation() throws Exception {
		createTeam();
		login(bob);
		// bob first gets a conversation with the group so the test can show that leaving deletes
		// it.
		receive(alice, groupId, EMMessage.Type.TXT, "hi");
		host.call("exitFromGroup", groupId);
		assertEquals(callback("exitFromGroupCallBack", "success"), last());
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(groupId));
		// Leaving a group bob is no longer in fails.
		host.call("exitFromGroup", groupId);
		assertEquals(callback("exitFromGroupCallBack", "failure"), last());
	}

	@Test
	public void exitAndDeleteGroupDissolvesTheOwnersGroup() throws Exception {
		createTeam();
		login(bob);
		// Only the owner can dissolve the group: bob's attempt fails, alice's succeeds, and the
		// group manager no longer knows the id.
		host.call("exitAndDeleteGroup", groupId);
		assertEquals(callback("exitAndDeleteGroupCallBack", "failure"), last());
		login(alice);
		host.call("exitAndDeleteGroup", groupId);
		assertEquals(callback("exitAndDeleteGroupCallBack", "success"), last());
		assertNull(EMGroupManager.getInstance().getGroup(groupId));
	}
}
