package com.norberen.jiayu.merchant.persistence;

import java.io.Serializable;

/**
 * Bank card nested in TradeModelDetail.detail_data. Field names must match the JSON keys.
 */
public class BankCardModel implements Serializable {
    /**
     * id : ID
     * name : 卡主姓名
     * bank_type : 卡类型
     * bank_mobile : 银行卡预留的手机号码
     * bank : 银行类型
     * card_no : 银行卡号码
     */

    public String id;
    public String name;
    public String bank_type;
    public String bank_mobile;
    public String bank;
    public String card_no;

}
