package com.norberen.jiayu.merchant.persistence;

/**
 * Banner article entry. Field names must match the JSON keys exactly.
 */
public class BannerModel {
    /**
     * title : 文章名称
     * dir_url : 目录图片
     * url : 文章地址
     */

    public String title;
    public String dir_url;
    public String url;
}
