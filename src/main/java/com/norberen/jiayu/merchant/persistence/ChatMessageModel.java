/*
 * Holds one chat message as plain public fields: id, text, a numeric date, target, type, passive,
 * read and status. toString prints every field, and there is no other logic.
 */
package com.norberen.jiayu.merchant.persistence;

public class ChatMessageModel {
    public int id;
    public String content;
    public long date;
    public int target;
    public int type;
    public boolean passive;
    public boolean read;
    public int status;

    @Override
    public String toString() {
        return "ChatMessageModel{" +
                "id=" + id +
                ", content='" + content + '\'' +
                ", date=" + date +
                ", target=" + target +
                ", type=" + type +
                ", passive=" + passive +
                ", read=" + read +
                ", status=" + status +
                '}';
    }
}
