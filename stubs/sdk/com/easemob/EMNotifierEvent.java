// Stand-in for the EaseMob chat SDK 2.x event (com.easemob.EMNotifierEvent): in memory, no IM server; see README.
package com.easemob;

/** 聊天事件：事件类型 + 数据（新消息时为该 EMMessage） */
public class EMNotifierEvent {

	public enum Event {
		EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck
	}

	private Event mEvent;
	private Object mData;

	public EMNotifierEvent(Event event, Object data) {
		mEvent = event;
		mData = data;
	}

	public Event getEvent() {
		return mEvent;
	}

	public Object getData() {
		return mData;
	}
}
