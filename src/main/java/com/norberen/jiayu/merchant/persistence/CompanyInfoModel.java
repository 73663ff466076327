/*
 * Carries a merchant's company profile as public fields: a picture list, ids and name, contact
 * details, opening hours, feature flags, city and area, and map coordinates. It only holds data,
 * with no parsing or checks, and toString prints every field.
 */
package com.norberen.jiayu.merchant.persistence;

import java.util.List;

public class CompanyInfoModel {
    /**
     * Each item holds a small and a large image address, and toString prints the list through
     * PictureItemModel.toString.
     */
    public List<PictureItemModel> pics;

    /**
     * 公司ID
     * merchant_id : 1
     */
    public String merchant_id;

    /**
     * 公司简称
     * merchant_name : name
     */
    public String merchant_name;
    /**
     * header : 头像地址
     * contact : 联系人
     * tel : 电话
     * address : 地址
     * intro : 介绍
     * business_time : 营业时间
     * wifi_enable : wifi是否启用（0:否，1:是）
     * lounge_enable : 休闲区是否启用（0:否，1:是）
     * card_enable : 会员卡是否启用（0:否，1:是）
     * city_name : 城市名称
     * area_name : 区域名称
     * longitude : 经度
     * latitude : 纬度
     */

    public String header;
    public String contact;
    public String tel;
    public String address;
    public String intro;
    public String business_time;
    /**
     * Per the notes above, these three flags are strings holding 0 or 1, not booleans.
     */
    public String wifi_enable;
    public String lounge_enable;
    public String card_enable;
    public String city_name;
    public String area_name;
    /**
     * Longitude and latitude are stored as strings, so a caller must parse them before using them
     * as numbers.
     */
    public String longitude;
    public String latitude;

    @Override
    public String toString() {
        return "CompanyInfoModel{" +
                "pics=" + pics +
                ", merchant_id='" + merchant_id + '\'' +
                ", merchant_name='" + merchant_name + '\'' +
                ", header='" + header + '\'' +
                ", contact='" + contact + '\'' +
                ", tel='" + tel + '\'' +
                ", address='" + address + '\'' +
                ", intro='" + intro + '\'' +
                ", business_time='" + business_time + '\'' +
                ", wifi_enable='" + wifi_enable + '\'' +
                ", lounge_enable='" + lounge_enable + '\'' +
                ", card_enable='" + card_enable + '\'' +
                ", city_name='" + city_name + '\'' +
                ", area_name='" + area_name + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                '}';
    }
}
