/*
 * Holds one emoji entry: a numeric id, a name and a path string.
 */
package com.norberen.jiayu.merchant.persistence;

public class EmojiModel {
    public int id;
    public String name;
    public String path;
}
