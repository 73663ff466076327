/*
 * Handles custom push messages and stores each one as an unread system message. The "type" field
 * of the JSON extras becomes msgType, the raw message text becomes msgData, and the receipt time
 * in milliseconds becomes msgDate. After the insert, a notification sound is played. Broadcasts
 * with any other action are ignored.
 */
package com.norberen.jiayu.merchant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayu.merchant.controller.SystemMessageController;
import com.norberen.jiayu.merchant.controller.VoiceController;
import com.norberen.jiayu.merchant.persistence.SystemMessageModel;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送自定义消息接收器：附加字段的 type 为消息类型（1 新需求，3 报价，7 订单支付），
 * 消息内容为消息数据（JSON，可带 order_no、is_shop）；存为未读的系统消息并播放提示音
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the custom-message action is handled. Notification and registration broadcasts fall
		// through untouched.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// The receiver's own context is valid only during onReceive, so the application
			// context is passed on to the controllers instead.
			Context appContext = context.getApplicationContext();
			Bundle bundle = intent.getExtras();
			// The extras must be a JSON object containing an int "type". A missing field or
			// malformed JSON throws here, and then nothing is stored.
			JsonObject extras = new JsonParser().parse(bundle.getString(JPushInterface.EXTRA_EXTRA)).getAsJsonObject();

			SystemMessageModel systemMessageModel = new SystemMessageModel();
			systemMessageModel.msgType = extras.get("type").getAsInt();
			// The message body is stored as its raw JSON text and is not parsed here.
			systemMessageModel.msgData = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			systemMessageModel.msgDate = System.currentTimeMillis();
			systemMessageModel.msgStatus = SystemMessageController.STATUS_UNREAD;
			SystemMessageController.getInstance().insertNewSystemMessage(appContext, systemMessageModel);

			VoiceController.getInstance(appContext).playNotifyVoice();
		}
	}
}
