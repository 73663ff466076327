/*
 * Tracks which chat screens are showing and, when none is, turns each new chat message into a
 * notification, a vibration and a tone. initEventListener registers mEventListener for new-message
 * events. Chat screens call pushActivity when shown and popActivity when hidden. While the list is
 * not empty, the listener does nothing and leaves those screens to handle the message. Notifier
 * reads mAppContext, which initEventListener or pushActivity sets, so one of them must run before
 * a notification is raised.
 */
package com.norberen.jiayu.merchant.rtc;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.VoiceController;
import com.norberen.jiayu.merchant.ui.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 环信帮助类：正在显示的聊天界面，没有聊天界面显示时的新消息提醒
 */
public class HXSDKHelper {

	private static HXSDKHelper mInstance;

	private Context mAppContext;
	/**
	 * Notifier is an inner class, so it reads this helper's mAppContext.
	 */
	private Notifier mNotifier = new Notifier();
	/** 正在显示的聊天界面 */
	private List<Activity> mActivityList = new ArrayList<Activity>();

	/** 全局的新消息监听：有聊天界面显示时由它处理，否则在这里提醒并通知会话列表刷新 */
	private EMEventListener mEventListener = new EMEventListener() {

		@Override
		public void onEvent(EMNotifierEvent event) {
			// Only when no chat screen is showing. The plain string posted on EventBus lets
			// subscribers such as a conversation list refresh.
			if (mActivityList.isEmpty()) {
				mNotifier.onNewMsg((EMMessage) event.getData());
				EventBus.getDefault().post("CHAT_NEW_MESSAGE");
			}
		}
	};

	private HXSDKHelper() {

	}

	public static HXSDKHelper getInstance() {
		if (mInstance == null) {
			mInstance = new HXSDKHelper();
		}
		return mInstance;
	}

	/** 商户登录聊天服务器后调用：记下提醒要用的 Context，注册全局的新消息监听 */
	public void initEventListener(Context context) {
		// The application context is kept so that no Activity is held by this long-lived
		// singleton.
		mAppContext = context.getApplicationContext();
		EMChatManager.getInstance().registerEventListener(mEventListener,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	/** 聊天界面显示时调用 */
	public void pushActivity(Activity activity) {
		mAppContext = activity.getApplicationContext();
		// The contains check keeps at most one entry per activity, so a single popActivity clears
		// it.
		if (!mActivityList.contains(activity)) {
			mActivityList.add(activity);
		}
	}

	public void popActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	public Notifier getNotifier() {
		return mNotifier;
	}

	/**
	 * 新消息提醒：震动、提示音，别的会话的消息发通知栏通知
	 */
	public class Notifier {

		private static final String CHANNEL_CHAT = "chat";

		/** 震动并播放提示音 */
		public void viberateAndPlayTone(EMMessage message) {
			Vibrator vibrator = (Vibrator) mAppContext.getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern is: wait 0 ms, vibrate 180 ms, pause 80 ms, vibrate 120 ms. A repeat
			// index of -1 plays it once.
			vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
			VoiceController.getInstance(mAppContext).playNotifyVoice();
		}

		/** 不是当前会话的消息：发通知，点击打开与发送方的聊天，并震动、播放提示音 */
		public void onNewMsg(EMMessage message) {
			String from = message.getFrom();
			// The "admin" sender maps to a fixed id. Every other sender must be a numeric string,
			// or Integer.valueOf throws NumberFormatException.
			int targetJid = "admin".equals(from) ? -10001 : Integer.valueOf(from);

			Intent intent = new Intent(mAppContext, ChatActivity.class);
			intent.putExtra(ChatActivity.BUNDLE_KEY_TARGET_JID, String.valueOf(targetJid));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			// Using the sender id as the request code gives each sender its own PendingIntent.
			// FLAG_UPDATE_CURRENT refreshes that sender's extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(mAppContext, targetJid, intent, flags);

			String content;
			switch (message.getType()) {
				case VOICE:
					content = mAppContext.getString(R.string.chat_voice_message);
					break;
				case IMAGE:
					content = mAppContext.getString(R.string.chat_imgage);
					break;
				case TXT:
					// The cast is valid because only TXT messages reach this branch.
					content = ((TextMessageBody) message.getBody()).getMessage();
					break;
				default:
					content = "";
					break;
			}

			NotificationManager notificationManager = (NotificationManager) mAppContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// 提示音由 viberateAndPlayTone 播放，通知本身静音
				NotificationChannel channel = new NotificationChannel(CHANNEL_CHAT,
						mAppContext.getString(R.string.chat), NotificationManager.IMPORTANCE_DEFAULT);
				// Sound must be cleared before the channel is created, because a channel's
				// settings cannot be changed by the app once it exists.
				channel.setSound(null, null);
				notificationManager.createNotificationChannel(channel);
				builder = new Notification.Builder(mAppContext, CHANNEL_CHAT);
			} else {
				builder = new Notification.Builder(mAppContext);
			}
			builder.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(mAppContext.getString(R.string.app_name))
					.setContentText(content)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true);
			// The notification id is the sender id, so there is one notification per sender, and a
			// newer message from that sender replaces it.
			notificationManager.notify(targetJid, builder.getNotification());

			viberateAndPlayTone(message);
		}
	}
}
