/*
 * Holds one order as public fields and is built from a JSON string by fromJsonModel. Status, type,
 * prices and expiry are all strings; only gift_count is numeric.
 */
package com.norberen.jiayu.merchant.persistence;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class OrderModel implements Serializable {

    public String id;

    public String nick_name;
    public String system_user_id;
    public String header;
    public String order_no;
    public String type;
    public String cart;
    public String service_name;
    public String total_price;
    public String member_remark;
    public String status;
    public String addtime;
    public String merchant_remark;
    public String reach_time;
    public String total_time;
    public int gift_count;
    public String is_expire;
    public String pay_type;
    public  List<SubjectCategoryModel.SubjectCategoryItemModel> list;

    public static OrderModel fromJsonModel(String jsonObject) {
        // Makes a new Gson on each call and maps JSON keys to fields by their exact snake_case
        // names.
        return (new Gson()).fromJson(jsonObject, OrderModel.class);
    }
}
