// Stand-in for the EaseMob chat SDK 2.x message body base (com.easemob.chat.MessageBody): in memory, no IM server; see README.
package com.easemob.chat;

/** 消息体基类：文字、语音、图片 */
public abstract class MessageBody {

	/** 这种消息体对应的消息类型 */
	abstract EMMessage.Type type();
}
