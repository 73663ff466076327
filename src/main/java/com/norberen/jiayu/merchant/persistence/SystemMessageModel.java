/*
 * Field names match the columns of the system message table: type, status, data and date.
 */
package com.norberen.jiayu.merchant.persistence;

public class SystemMessageModel {
    public int msgType;
    public int msgStatus;
    public String msgData;
    public long msgDate;
}
