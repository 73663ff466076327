/*
 * Groups subjects under one category id and name, with a count string and a SubjectModel list, and
 * is parsed from JSON by fromJsonModel.
 */
package com.norberen.jiayu.merchant.persistence;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class SubjectListModel implements Serializable {

    /**
     * cat_id : 主题分类ID
     */

    public String cat_id;
    /**
     * cat_name : 主题分类名称
     */

    public String cat_name;
    public String count;
    public List<SubjectModel> list;

    public static SubjectListModel fromJsonModel(String jsonObject) {
        return (new Gson()).fromJson(jsonObject, SubjectListModel.class);
    }
}
