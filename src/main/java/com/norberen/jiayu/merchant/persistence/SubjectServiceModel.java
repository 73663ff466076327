package com.norberen.jiayu.merchant.persistence;

import java.util.List;

/**
 * Service summary. star and timeout arrive as strings, and timeout counts minutes.
 */
public class SubjectServiceModel {

    /**
     * intro : 介绍
     * service_name : 服务名称
     * timeout : 主题服务超时时间(单位分钟)
     */

    /**
     * hb : 大图
     * hs : 小图
     */

    public List<PictureItemModel> pics;
    /**
     * star : 评分
     */

    public String intro;
    public String service_name;
    public String timeout;
    public String star;
}
