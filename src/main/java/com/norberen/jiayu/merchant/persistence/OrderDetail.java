package com.norberen.jiayu.merchant.persistence;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so every nested type it holds must be Serializable too. That includes
 * PictureItemModel and SubjectCategoryItemModel.
 */
public class OrderDetail implements Serializable {

    /**
     * 订单 ID
     * id : 订单 ID
     */

    public String id;
    public String demand_id;
    public String order_no;
    public String cart;
    public String service_name;
    public String total_price;
    public String real_price;
    public String pay_type;
    public String member_remark;
    /**
     * hb : 大图
     * hs : 小图
     */
    public List<PictureItemModel> pics;
    /**
     * 订单状态 (-1.指定中  0.待合作 1.合作中 2.用户评价  3.完成  4.关闭，5待评价，6待支付)
     */
    public String status;

    public String addtime;
    public String merchant_remark;
    /**
     * 开始时间
     * reach_time : 14:31
     */
    public String reach_time;

    /**
     * is_expire and type carry "0" or "1" as text, so compare them as strings.
     */
    public String is_expire;// 1.已过期，0未过期
    public String header;
    public String system_user_id;// 系统用户ID
    public String nick_name;
    public String type;// 类别（0：合作单；1：预约单）
    public int gift_count;
    public String voice_second;

    public String total_time;
     public List<SubjectCategoryModel.SubjectCategoryItemModel> list;

     /**
     * id : ID
     * pid : PID
     * name : 名称
     * price : 配置价格
     * time : 服务小时
     * is_server : 是否是服务（1：是，0：否）
     */
    public List<SubjectCategoryModel.SubjectCategoryItemModel> gift;

    /**
     * Returns null for null or empty JSON. Malformed JSON throws JsonSyntaxException.
     */
    public static OrderDetail fromJsonModel(String jsonObject) {
        return (new Gson()).fromJson(jsonObject, OrderDetail.class);
    }

}
