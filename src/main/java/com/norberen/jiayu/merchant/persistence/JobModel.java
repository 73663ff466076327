/*
 * Holds one cooperation request as public fields: ids, add time, title, category, price, reach
 * time, status, distance, requester name and header, service and counts. gift_count is an int,
 * while the other values, prices included, are strings.
 */
package com.norberen.jiayu.merchant.persistence;

public class JobModel {

    /**
     * 合作需求ID
     * id : 合作需求ID
     */
    public String id;
    public String member_id;

    /**
     * 添加时间
     * addtime : 添加时间
     */
    public String addtime;
    /**
     * 收到礼品数
     * gift_count : 3
     */
    public int gift_count;

    public String title;
    public String cart;
    public String price;
    public String reach_time;
    public String demand_status;
    public String distance;
    public String nick_name;

    public String header;

    public String service_name;

    /**
     * 已报价商家数
     * offer_price_num : 4
     */

    public String offer_price_num;
}
