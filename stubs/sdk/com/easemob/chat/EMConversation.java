// Stand-in for the EaseMob chat SDK 2.x conversation (com.easemob.chat.EMConversation): in memory, no IM server; see README.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个对方的会话：按先后排列的消息和未读数。
 * 全部消息相当于 SDK 的本地库，其中最新的一段已载入内存（getAllMessages），更早的用 loadMoreMsgFromDB 分页载入
 */
public class EMConversation {

	private String mUserName;
	/** 全部消息（本地库），按先后排列 */
	private List<EMMessage> mMessages = new ArrayList<EMMessage>();
	/** 已载入内存的第一条消息在 mMessages 中的位置 */
	private int mLoadedFrom;
	int unreadMsgCount;

	EMConversation(String userName) {
		mUserName = userName;
	}

	/** 对方的用户名 */
	public String getUserName() {
		return mUserName;
	}

	/** 加入一条消息（存入本地库并载入内存）；已在会话里的（同一消息 id）不再加 */
	public void addMessage(EMMessage message) {
		if (indexOf(message.msgId) < 0) {
			mMessages.add(message);
		}
	}

	/** 已载入内存的消息 */
	public List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(mMessages.subList(mLoadedFrom, mMessages.size()));
	}

	/** 本地库中的消息总数 */
	public int getAllMsgCount() {
		return mMessages.size();
	}

	/** 从本地库载入 startMsgId 之前（更早）的最多 pageSize 条消息到内存并返回 */
	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		int end = indexOf(startMsgId);
		int start = Math.max(0, end - pageSize);
		mLoadedFrom = Math.min(mLoadedFrom, start);
		return new ArrayList<EMMessage>(mMessages.subList(start, end));
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void markAllMessagesAsRead() {
		unreadMsgCount = 0;
	}

	/** 最后一条消息，会话为空时为 null */
	public EMMessage getLastMessage() {
		return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
	}

	/** 登录时 SDK 从本地库载入会话：内存中只留最新的一条 */
	void loadLatestOnly() {
		mLoadedFrom = Math.max(0, mMessages.size() - 1);
	}

	private int indexOf(String msgId) {
		for (int i = 0; i < mMessages.size(); i++) {
			if (mMessages.get(i).msgId.equals(msgId)) {
				return i;
			}
		}
		return -1;
	}
}
