package com.norberen.jiayu.merchant.persistence;

/**
 * Trade list row. cash_state only applies to withdrawals. price may hold a status text instead of
 * an amount, so check it before parsing.
 */
public class TradeModel {

    /**
     * 合作订单号或提现申请单号
     * id : 合作订单号或提现申请单号
     */

    public String id;

    public int resource_type;//资源类型

    /**
     * 合作订单，充值，提现，悬赏
     * title : 合作订单，充值，提现，悬赏
     */

    public String title;

    /**
     * 添加时间
     * addtime : 添加时间
     */

    public String addtime;

    /**
     * 金额(正，负排序)或者显示审核中
     * price : 金额(正，负排序)或者显示审核中
     */

    public String price;
    /**
     * 提现申请用（0申请未处理；-1申请换种提现；1管理员同意；2提现成功；-3提现失败；-4用户解决（remark同意解决原因） ；-5用户未解决（remark拒绝原因）；8：申请未通过，10：申请通过）
     */
    public int cash_state;
    /**
     * 1:充值，2：提现，3：订单，4：悬赏,优惠券
     * trade_type : 1:充值，2：提现，3：订单，4：悬赏,2优惠券
     */
    public String trade_type;
}
