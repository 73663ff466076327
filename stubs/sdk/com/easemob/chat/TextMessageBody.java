// Stand-in for the EaseMob chat SDK 2.x text body (com.easemob.chat.TextMessageBody): in memory, no IM server; see README.
package com.easemob.chat;

/** 文字消息体 */
public class TextMessageBody extends MessageBody {

	private String mMessage;

	public TextMessageBody(String text) {
		mMessage = text;
	}

	public String getMessage() {
		return mMessage;
	}

	@Override
	EMMessage.Type type() {
		return EMMessage.Type.TXT;
	}
}
