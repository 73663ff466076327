package com.norberen.jiayu.merchant.persistence;

/**
 * Contact card. Here jid is a String, unlike the int jid in ChatTargetModel.
 */
public class ContactInfoModel {

    /**
     * phone : 手机号
     * jid : JID
     * header : 头像大图
     * name : 名称
     */

    public String phone;
    public String jid;
    public String header;
    public String name;
}
