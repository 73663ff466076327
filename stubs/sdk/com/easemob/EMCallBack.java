// Stand-in for the EaseMob chat SDK 2.x callback (com.easemob.EMCallBack): in memory, no IM server; see README.
package com.easemob;

/** 异步操作（如发送消息）的结果回调 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
