// Stand-in for the EaseMob chat SDK 2.x event listener (com.easemob.EMEventListener): in memory, no IM server; see README.
package com.easemob;

/** 聊天事件监听，通过 EMChatManager.registerEventListener 注册 */
public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
