/*
 * Plain holder for one chat user row: the local user's jid, nickname and avatar, the friend's jid,
 * nickname and avatar, and an int count. Every field is reached through a matching getter and
 * setter pair with no checks. The jids are kept as Strings here.
 */
package com.norberen.jiayu.merchant.persistence;

/**
 * 聊天用户（SQLiteHelper 的 users 表一行）：本人 jid/昵称/头像、好友 jid/昵称/头像、未读消息数
 */
public class ChatUserModel {

	private String jid;
	private String nickName;
	private String header;
	private String friendJid;
	private String friendNickName;
	private String friendHeader;
	private int uncheckChatCount;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFriendJid() {
		return friendJid;
	}

	public void setFriendJid(String friendJid) {
		this.friendJid = friendJid;
	}

	public String getFriendNickName() {
		return friendNickName;
	}

	public void setFriendNickName(String friendNickName) {
		this.friendNickName = friendNickName;
	}

	public String getFriendHeader() {
		return friendHeader;
	}

	public void setFriendHeader(String friendHeader) {
		this.friendHeader = friendHeader;
	}

	public int getUncheckChatCount() {
		return uncheckChatCount;
	}

	public void setUncheckChatCount(int uncheckChatCount) {
		this.uncheckChatCount = uncheckChatCount;
	}
}
