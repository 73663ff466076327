package com.norberen.jiayu.merchant.persistence;

import java.io.Serializable;
import java.util.List;

public class SubjectCategoryModel implements Serializable {
    /**
     * Non-static inner class: creating one in code requires an enclosing SubjectCategoryModel
     * instance.
     */
    public class SubjectCategoryItemModel implements Serializable {
        /**
         * id : 主题ID
         * own : 主题服务商ID
         * pid : PID
         * time : 服务小时
         * is_server : 是否是服务（1：是，0：否）
         */

        public String id;
        public String name;
        public String price; //可以是配置或者服务
        public String own;
        public String pid;
        public String time;
        public String is_server; //如果是服务，礼物的时候要去掉

    }
    /**
     * pid : pid
     */

    public String pid;
    /**
     * name : name
     */

    public String name;
    /**
     * id : id
     * pid : pid
     * name : name
     * price : 0
     * time : 1
     * is_server : 1
     */

    public List<SubjectCategoryItemModel> child;
}
