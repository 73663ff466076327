package com.norberen.jiayu.merchant.persistence;

public class RewardSubDataModel {

    /**
     * member_name : 会员名称
     * merchant_name : 商户名称
     * service_name : 服务名
     * action_time : 合作时间
     * order_no : 合作订单号
     * real_price : 合作金额
     */

    public String member_name;
    public String merchant_name;
    public String service_name;
    public String action_time;
    public String order_no;
    /**
     * The amount is a double, so it carries floating-point rounding. Format it before display.
     */
    public double real_price;
}
