// Stand-in for the EaseMob chat SDK 2.x message (com.easemob.chat.EMMessage): in memory, no IM server; see README.
package com.easemob.chat;

/** 一条聊天消息：类型、消息体、时间、消息 id、发送方和接收方 */
public class EMMessage {

	/**
	 * Holds three of the SDK's message types, and ChatType below lacks the SDK's group chat types.
	 */
	public enum Type {
		TXT, IMAGE, VOICE
	}

	public enum ChatType {
		Chat
	}

	private static long sLastMsgId;

	Type type;
	MessageBody body;
	long msgTime;
	String msgId;
	String from;
	String to;

	EMMessage(Type type) {
		this.type = type;
		msgTime = System.currentTimeMillis();
		msgId = nextMsgId(msgTime);
	}

	/** 消息 id：按创建先后递增，不重复 */
	private static synchronized String nextMsgId(long now) {
		sLastMsgId = Math.max(now, sLastMsgId + 1);
		return String.valueOf(sLastMsgId);
	}

	/** 新建一条要发出的消息；没有登录环信账号，发送方为空串 */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** 只有单聊一种，无需记下 */
	public void setChatType(ChatType chatType) {
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	/** 设置接收方（对方的用户名） */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
