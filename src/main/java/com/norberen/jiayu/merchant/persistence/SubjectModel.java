package com.norberen.jiayu.merchant.persistence;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class SubjectModel implements Serializable {

    /**
     * effect : 功效
     * material : 材料
     * car_size : 使用车型
     * icon : 主题封面图片
     * timeout : 主题服务超时时间(单位分钟)
     * classid : 分类ID
     * intro : 介绍
     */

    public String service_id;
    public String service_name;
    public String service_pname;
    public String effect;
    public String material;
    public String car_size;
    public String icon;
    /**
     * Per the field notes, timeout counts minutes, but it is a String and must be parsed. time,
     * below, is already an int.
     */
    public String timeout;
    public String classid;
    public String intro;

    /**
     * price : 1
     */

    public String price;
    /**
     * sell_num : 0
     */

    public String sub_id;
    public String sell_num;
    public String sale_price; // 满减优惠价

    /**
     * hb : 大图
     * hs : 小图
     */

    public List<PictureItemModel> img;
    public String shelves;// 1为只下架，0为上架
    public int time;

    /**
     * Returns null for null or empty JSON. Unknown keys are ignored.
     */
    public static SubjectModel fromJsonModel(String jsonObject) {
        return (new Gson()).fromJson(jsonObject, SubjectModel.class);
    }
}
