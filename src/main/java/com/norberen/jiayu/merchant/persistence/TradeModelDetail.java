/*
 * Holds one trade detail parsed from JSON by fromJsonModel: id, resource type, add time, title,
 * price text, current balance, trade type, status, and nested detail_data with an order number and
 * a bank card.
 */
package com.norberen.jiayu.merchant.persistence;

import com.google.gson.Gson;

public class TradeModelDetail {

    /**
     * 主键 (当前ID，跳转用)
     * id : 主键 (当前ID，跳转用)
     */

    public String id;

    /**
     * 资源类型（参考交易来源类型）
     * resource_type : 资源类型（参考交易来源类型）
     */

    public int resource_type;

    public String addtime;
    public String title;
    /**
     * 交易详情
     * price : 交易详情
     */

    public String price;
    /**
     * 当前账户金额(只有充值传这个)
     */

    public double current_money;

    /**
     * 1:充值，2：提现，3：订单，4：悬赏，5交易失败（订单超时）
     * trade_type : 1:充值，2：提现，3：订单，4：悬赏，5交易失败（订单超时）
     */

    public String trade_type;
    /**
     * 0申请未处理；-1申请换种提现；1管理员同意；2提现成功；-3提现失败；-4用户解决（remark同意解决原因） ；-5用户未解决（remark拒绝原因）；8：申请未通过，10：申请通过
     */

    public int status;

    /**
     * 订单号与银行卡信息
     */

    public TradeDetail detail_data;

    public static TradeModelDetail fromJsonModel(String jsonObject) {
        // Makes a new Gson on each call and matches keys to fields by name, so detail_data becomes
        // a TradeDetail whose card is a BankCardModel.
        return (new Gson()).fromJson(jsonObject, TradeModelDetail.class);
    }

    public class TradeDetail {
        public String order_no;
        public BankCardModel card;
    }

    public class Type {
        public String addtime;
        public int type; // 用于详细交易列表
    }
}
