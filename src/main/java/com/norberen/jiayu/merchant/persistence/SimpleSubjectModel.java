package com.norberen.jiayu.merchant.persistence;

/**
 * All values are strings, including price and timeout. Parse them before any arithmetic.
 */
public class SimpleSubjectModel {

    /**
     * id : 项目ID
     * name : 项目名称
     * icon : 项目图标
     * price : 价格
     * classid : 分类ID
     */

    public String id;
    public String name;
    public String icon;
    public String price;
    public String classid;
    public String timeout;
}
