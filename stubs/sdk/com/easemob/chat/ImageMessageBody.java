// Stand-in for the EaseMob chat SDK 2.x image body (com.easemob.chat.ImageMessageBody): in memory, no IM server; see README.
package com.easemob.chat;

import java.io.File;

/** 图片消息体：没有服务器，本地、远程和缩略图地址都是图片文件的路径 */
public class ImageMessageBody extends MessageBody {

	private String mFileName;
	private String mLocalUrl;
	private String mRemoteUrl;
	private String mThumbnailUrl;

	public ImageMessageBody(File image) {
		mFileName = image.getName();
		mLocalUrl = image.getAbsolutePath();
		mRemoteUrl = mLocalUrl;
		mThumbnailUrl = mLocalUrl;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getRemoteUrl() {
		return mRemoteUrl;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	@Override
	EMMessage.Type type() {
		return EMMessage.Type.IMAGE;
	}
}
