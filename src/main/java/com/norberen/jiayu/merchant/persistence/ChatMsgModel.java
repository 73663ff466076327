/*
 * Holds one chat record behind getters and setters: the host and other side, the text, a date kept
 * as a string, and flags for incoming, read and checked state. The four-argument constructor fills
 * only the host, date, content and incoming flag; the rest are set later through setters.
 */
package com.norberen.jiayu.merchant.persistence;

public class ChatMsgModel {

	private int id;//编号
	private int type;
	private String content; // 消息内容

	/**
	 * Defaults to true, so a record built with the no-argument constructor counts as received
	 * until setMsgType or setComMeg changes it.
	 */
	private boolean isComMeg = true; // 是否为收到的消息
	
	private boolean isChecked;
	private int howLong;
	private boolean hasRead = false;
	private String otherSide;
	private String theHost;

	private String date;

	public ChatMsgModel() {
	}

	/**
	 * 聊天记录
	 * 
	 * @param contact
	 *            消息主体
	 * @param data
	 *            信息发送时间
	 * @param content
	 *            信息内容
	 * @param isComMsg
	 *            是否为收到的消息
	 */
	public ChatMsgModel(String contact, String data, String content,
			boolean isComMsg) {
		super();
		// The contact argument goes into theHost, not otherSide; otherSide stays null unless set
		// later.
		this.theHost = contact;
		this.date = data;
		this.content = content;
		this.isComMeg = isComMsg;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String data) {
		this.date = data;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Reads the same field as isComMeg(), so the two getter/setter pairs are interchangeable and a
	 * change through one shows through the other.
	 */
	public boolean getMsgType() {
		return isComMeg;
	}

	public void setMsgType(boolean isComMeg) {
		this.isComMeg = isComMeg;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

    public boolean isComMeg() {
        return isComMeg;
    }

    public void setComMeg(boolean comMeg) {
        isComMeg = comMeg;
    }

    public String getTheHost() {
        return theHost;
    }

    public void setTheHost(String theHost) {
        this.theHost = theHost;
    }

    public String getOtherSide() {
        return otherSide;
    }

    public void setOtherSide(String otherSide) {
        this.otherSide = otherSide;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    /**
     * Backed by isChecked, which starts false.
     */
    public boolean isCheck() {
        return isChecked;
    }

    public void setCheck(boolean isChecked) {
        this.isChecked = isChecked;
    }
    
    public int getHowLong() {
        return howLong;
    }

    public void setHowLong(int howLong) {
        this.howLong = howLong;
    }
}
