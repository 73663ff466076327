/*
 * Pairs a small image address (hs) with a large one (hb); toString prints both.
 */
package com.norberen.jiayu.merchant.persistence;

import java.io.Serializable;

public class PictureItemModel implements Serializable {
    /**
     * hs : 小图
     */
    public String hs;
    /**
     * hb : 大图
     */

    public String hb;

    @Override
    public String toString() {
        return "PictureItemModel{" +
                "hs='" + hs + '\'' +
                ", hb='" + hb + '\'' +
                '}';
    }
}
