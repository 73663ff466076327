// Stand-in for the EaseMob chat SDK 2.x client (com.easemob.chat.EMChatManager): in memory, no IM server; see README.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 聊天管理：按对方用户名保存会话，发消息，收消息并通知注册的监听 */
public class EMChatManager {

	/** 发送失败：没有登录聊天服务器 */
	private static final int ERROR_NOT_LOGIN = 2;

	private static EMChatManager mInstance;

	/** 当前登录的用户名，未登录为空串 */
	private String mCurrentUser = "";
	private Map<String, EMConversation> mConversations = new HashMap<String, EMConversation>();
	private Map<EMEventListener, EMNotifierEvent.Event[]> mListeners = new LinkedHashMap<EMEventListener, EMNotifierEvent.Event[]>();

	public static synchronized EMChatManager getInstance() {
		if (mInstance == null) {
			mInstance = new EMChatManager();
		}
		return mInstance;
	}

	/**
	 * 登录：记下当前用户，通过 callback 回复。
	 * 像 SDK 登录后从本地库载入会话一样，已有的每个会话内存中只留最新的一条，更早的待 loadMoreMsgFromDB
	 */
	public void login(String username, String password, EMCallBack callback) {
		synchronized (this) {
			mCurrentUser = username;
			for (EMConversation conversation : mConversations.values()) {
				conversation.loadLatestOnly();
			}
		}
		// The password is never checked and success is reported at once on the calling thread,
		// whereas the SDK authenticates with its server and calls back from its own thread.
		callback.onSuccess();
	}

	public String getCurrentUser() {
		return mCurrentUser;
	}

	/** 全部会话，以对方用户名为键 */
	public synchronized Map<String, EMConversation> getAllConversations() {
		return new HashMap<String, EMConversation>(mConversations);
	}

	/** 与 username 的会话，没有就新建一个空的 */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = mConversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			mConversations.put(username, conversation);
		}
		return conversation;
	}

	/** 发出消息：存入与接收方的会话，通过 callback 回复结果；没有登录时失败 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (mCurrentUser.length() == 0) {
			callback.onError(ERROR_NOT_LOGIN, "not logged in");
			return;
		}
		getConversation(message.to).addMessage(message);
		// Success is reported at once on the calling thread, whereas the SDK sends through its
		// server and calls back asynchronously.
		callback.onSuccess();
	}

	/**
	 * 收到一条消息（SDK 收到推送时做的事）：存入与发送方的会话并记为未读，
	 * 再以 EventNewMessage 通知注册了该事件的监听
	 */
	public EMMessage receiveMessage(String from, MessageBody body) {
		EMMessage message = new EMMessage(body.type());
		message.from = from;
		message.body = body;
		EMConversation conversation = getConversation(from);
		synchronized (this) {
			conversation.addMessage(message);
			conversation.unreadMsgCount++;
		}
		notifyListeners(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
		return message;
	}

	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		mListeners.put(listener, events);
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		mListeners.remove(listener);
	}

	/** 退出登录：丢掉这个账号的会话 */
	public synchronized void logout() {
		mCurrentUser = "";
		mConversations.clear();
	}

	private void notifyListeners(EMNotifierEvent event) {
		List<EMEventListener> targets = new ArrayList<EMEventListener>();
		synchronized (this) {
			for (Map.Entry<EMEventListener, EMNotifierEvent.Event[]> entry : mListeners.entrySet()) {
				if (Arrays.asList(entry.getValue()).contains(event.getEvent())) {
					targets.add(entry.getKey());
				}
			}
		}
		for (EMEventListener listener : targets) {
			listener.onEvent(event);
		}
	}
}
