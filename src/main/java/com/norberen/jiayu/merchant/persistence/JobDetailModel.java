package com.norberen.jiayu.merchant.persistence;

import java.util.List;

/**
 * Requirement detail. Numeric values such as voice_second, distance and the ids arrive as strings.
 */
public class JobDetailModel {

    /**
     * voice_second : 语音时长(秒)
     */
    public String voice_second;
    /**
     * 资源 ID
     * id : 资源 ID
     */
    public String id;
    /**
     * 项目主题ID 多个用逗号分隔
     * cart_model : 项目主题ID 多个用逗号分隔
     */
    public String cart_model;// id,id,id
    /**
     * 需求状态(参考合作需求状态)
     * demand_status : 需求状态(参考合作需求状态)
     */
    public String demand_status;
    /**
     * 发布时间
     * publish : 08月0301:17
     */
    public String publish;

    public String nick_name;

    public String header;
    public String description;
    public String merchant_remark;
    public String reach_time;

    public String distance;

    /**
     * hb : 大图
     * hs : 小图
     */

    public List<PictureItemModel> pics;

    /**
     * list holds the requested subjects, and gift holds the items attached to the request.
     */
    public List<RequirementSubjectModel> list;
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
     * 商家 Jid
     * jid : jid
     */
    public String jid;
}
