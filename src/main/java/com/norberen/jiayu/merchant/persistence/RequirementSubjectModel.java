/*
 * Describes one item of a request: bidding and category ids, time, price, name and an int
 * is_server flag.
 */
package com.norberen.jiayu.merchant.persistence;

public class RequirementSubjectModel {

    public String bidding_id;

    /**
     * time : 需求时间
     */

    public String time;

    public int is_server;
    public String category_id;
    public String server_name; // 非服务用

    public String price;

}
