package com.norberen.jiayu.merchant.persistence;

import java.util.List;

public class CommentModel {
    public String addtime;

    /**
     * hs : 小图
     * hb : 大图
     */

    public List<PictureItemModel> pics;

    public String content; //评价内容
    /**
     * The star rating arrives as a String and must be parsed before numeric use.
     */
    public String star; //评价星级
}
