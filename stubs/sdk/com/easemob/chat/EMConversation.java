// Stand-in for the EaseMob chat SDK 2.x conversation (com.easemob.chat.EMConversation): in memory, no IM server; see README.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** 与一个对方的会话：按先后排列的消息和未读数。消息都在内存里，没有本地库 */
public class EMConversation {

	private String mUserName;
	private List<EMMessage> mMessages = new ArrayList<EMMessage>();
	int unreadMsgCount;

	EMConversation(String userName) {
		mUserName = userName;
	}

	/** 对方的用户名 */
	public String getUserName() {
		return mUserName;
	}

	/** 加入一条消息；已在会话里的（同一消息 id）不再加 */
	public void addMessage(EMMessage message) {
		if (indexOf(message.msgId) < 0) {
			mMessages.add(message);
		}
	}

	public List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(mMessages);
	}

	public int getAllMsgCount() {
		return mMessages.size();
	}

	/** 取 startMsgId 之前（更早）的最多 pageSize 条消息；startMsgId 为 null 时取最新的一页 */
	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		int end = startMsgId == null ? mMessages.size() : indexOf(startMsgId);
		if (end < 0) {
			return new ArrayList<EMMessage>();
		}
		return new ArrayList<EMMessage>(mMessages.subList(Math.max(0, end - pageSize), end));
	}

	public void markAllMessagesAsRead() {
		unreadMsgCount = 0;
	}

	/** 最后一条消息，会话为空时为 null */
	public EMMessage getLastMessage() {
		return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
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
