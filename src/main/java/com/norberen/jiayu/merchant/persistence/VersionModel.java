/*
 * Holds a version number, a content text and a URL, parsed from a JSON string by fromJson.
 */
package com.norberen.jiayu.merchant.persistence;

import com.google.gson.Gson;

public class VersionModel {

    public int ver;
    public String content;
    public String url;

    public static VersionModel fromJson(String json) {
        return (new Gson()).fromJson(json, VersionModel.class);
    }
}
