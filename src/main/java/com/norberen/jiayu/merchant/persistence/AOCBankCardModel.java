package com.norberen.jiayu.merchant.persistence;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Request body for adding, editing or resetting a bank card. The new_ fields carry the replacement
 * reserved mobile number and its verification code.
 */
public class AOCBankCardModel implements Serializable {
    /**
     * action : add/edit/reset
     * name : 卡主姓名
     * bank_type : 卡类型
     * bank_mobile : 银行卡预留的手机号码(旧)
     * code :
     * bank : 银行类型
     * verify_code : 验证码(旧)
     * session_id : 验证码(旧)
     * new_bank_mobile : 银行卡预留的手机号码(新)
     * new_verify_code : 验证码(新)
     * new_session_id : 验证码(新)
     * card_no : 银行卡号码
     * identity_card : 身份证码
     */

    public Action action;
    public String name;
    public String bank_type;
    public String bank_mobile;
    public String code;
    public String bank;
    public String verify_code;
    public String session_id;
    public String new_bank_mobile;
    public String new_verify_code;
    public String new_session_id;
    public String card_no;
    public String identity_card;

    /**
     * Gson maps JSON keys onto these field names exactly, so renaming a field breaks parsing. Null
     * or empty input returns null.
     */
    public static AOCBankCardModel fromJsonModel(String jsonObject) {
        return (new Gson()).fromJson(jsonObject, AOCBankCardModel.class);
    }

    /**
     * Gson matches constants by name, so the JSON value must be exactly "edit", "add" or "reset".
     * Any other value leaves action null.
     */
    public enum Action {
        edit, add, reset
    }
}
