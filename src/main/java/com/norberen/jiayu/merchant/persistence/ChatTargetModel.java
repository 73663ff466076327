/*
 * Describes a chat partner with a display name, a header string, a numeric jid and a type code;
 * toString prints all four fields.
 */
package com.norberen.jiayu.merchant.persistence;

public class ChatTargetModel {
    public String name;
    public String header;
    public int jid;
    public int type;

    @Override
    public String toString() {
        return "ChatTargetModel{" +
                "name='" + name + '\'' +
                ", header='" + header + '\'' +
                ", jid=" + jid +
                ", type=" + type +
                '}';
    }
}
