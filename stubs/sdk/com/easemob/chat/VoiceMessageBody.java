// Stand-in for the EaseMob chat SDK 2.x voice body (com.easemob.chat.VoiceMessageBody): in memory, no IM server; see README.
package com.easemob.chat;

import java.io.File;

/** 语音消息体：本地语音文件 + 时长（秒） */
public class VoiceMessageBody extends MessageBody {

	private String mFileName;
	private int mLength;

	public VoiceMessageBody(File voiceFile, int length) {
		mFileName = voiceFile.getAbsolutePath();
		mLength = length;
	}

	/** 本地语音文件的路径 */
	public String getFileName() {
		return mFileName;
	}

	public int getLength() {
		return mLength;
	}

	@Override
	EMMessage.Type type() {
		return EMMessage.Type.VOICE;
	}
}
