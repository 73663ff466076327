/*
 * Holds a merchant's account data parsed from JSON by fromJsonModel: merchant id, name, header,
 * star, mobile, salesman and check flags, status, a session id and a jid. Every field is a string,
 * and toString prints every field except star.
 */
package com.norberen.jiayu.merchant.persistence;

import com.google.gson.Gson;

public class UserModel {

    /**
     * 商家ID
     * merchant_id : 商家ID
     */

    public String merchant_id;

    /**
     * header : 头像大图
     * merchant_name : 全称
     */


    public String header;

    public String star;
    /**
     * 手机号
     * mobile : 手机号
     */
    public String mobile;
    public String merchant_name;


    public String is_salesman;
    public String is_check;
    public String status;
    public String mer_session_id;
    public String jid;

    public static UserModel fromJsonModel(String jsonObject) {
        // Makes a new Gson on each call; keys missing from the JSON leave their fields null.
        return (new Gson()).fromJson(jsonObject, UserModel.class);
    }

    @Override
    public String toString() {
        return "UserModel{" +
                "merchant_id='" + merchant_id + '\'' +
                ", mobile='" + mobile + '\'' +
                ", header='" + header + '\'' +
                ", merchant_name='" + merchant_name + '\'' +
                ", is_salesman='" + is_salesman + '\'' +
                ", is_check='" + is_check + '\'' +
                ", status='" + status + '\'' +
                ", mer_session_id='" + mer_session_id + '\'' +
                ", jid='" + jid + '\'' +
                '}';
    }
}
