/*
 * Holds one photo entry with an id, name, path and thumbnail path. It is Serializable so Java
 * serialization can write it, and toString prints all four fields.
 */
package com.norberen.jiayu.merchant.persistence;

import java.io.Serializable;

public class SimplePhotoModel implements Serializable{
    public int id;
    public String name;
    public String path;
    public String thumbnial;

    @Override
    public String toString() {
        return "SimplePhotoModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", thumbnial='" + thumbnial + '\'' +
                '}';
    }
}
