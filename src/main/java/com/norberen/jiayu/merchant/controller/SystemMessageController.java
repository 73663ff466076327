package com.norberen.jiayu.merchant.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norberen.jiayu.merchant.persistence.DBHelper;
import com.norberen.jiayu.merchant.persistence.SystemMessageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over the local table jiayu_system_message. Each call reaches the database through
 * DBHelper with the given context.
 */
public class SystemMessageController {

    private static SystemMessageController mInstance;
    /**
     * Values stored in msgStatus; only these two are written by this class.
     */
    public static final int STATUS_UNREAD = 0;
    public static final int STATUS_READ = 1;

    protected SystemMessageController() {
    }

    /**
     * 获取系统消息管理实例
     *
     */
    public static SystemMessageController getInstance() {
        if (mInstance == null) {
            mInstance = new SystemMessageController();
        }
        return mInstance;
    }


    /**
     * Returns one row per msgType, the latest message of that type, with types ordered newest
     * first.
     */
    public List<SystemMessageModel> getSystemMessageList(Context context){
        List<SystemMessageModel> list = new ArrayList<SystemMessageModel>();

        // 带上 max(msgDate)，SQLite 才取每类中最新的一条作为该行的其余各列
        String sql = "select *, max(msgDate) from jiayu_system_message "+
                "where msgType in (select distinct msgType from jiayu_system_message) " +
                "group by msgType " +
                "order by msgDate desc;";
        Cursor cursor = DBHelper.getInstance(context).rawQuery(sql);
        if (cursor.moveToFirst()) {
            do {
                SystemMessageModel systemMessageModel = new SystemMessageModel();
                systemMessageModel.msgData = DBHelper.getCursorString(cursor, "msgData");
                systemMessageModel.msgDate = DBHelper.getCursorLong(cursor, "msgDate");
                systemMessageModel.msgStatus = DBHelper.getCursorInt(cursor, "msgStatus");
                systemMessageModel.msgType = DBHelper.getCursorInt(cursor, "msgType");
                list.add(systemMessageModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Every stored message, newest first.
     */
    public List<SystemMessageModel> getAllSystemMessageList(Context context){
        List<SystemMessageModel> list = new ArrayList<SystemMessageModel>();

        String sql = "select * from jiayu_system_message " +
                "order by msgDate desc;";
        Cursor cursor = DBHelper.getInstance(context).rawQuery(sql);
        if (cursor.moveToFirst()) {
            do {
                SystemMessageModel systemMessageModel = new SystemMessageModel();
                systemMessageModel.msgData = DBHelper.getCursorString(cursor, "msgData");
                systemMessageModel.msgDate = DBHelper.getCursorLong(cursor, "msgDate");
                systemMessageModel.msgStatus = DBHelper.getCursorInt(cursor, "msgStatus");
                systemMessageModel.msgType = DBHelper.getCursorInt(cursor, "msgType");
                list.add(systemMessageModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public List<SystemMessageModel> getSystemMessages(Context context,int msgType){
        List<SystemMessageModel> list = new ArrayList<SystemMessageModel>();

        // Messages of one type, oldest first.
        Cursor cursor = DBHelper.getInstance(context).select("jiayu_system_message", null,
                "msgType = ?",new String[]{String.valueOf(msgType)} , null,
                null, "msgDate asc", null);
        if (cursor.moveToFirst()) {
            do {
                SystemMessageModel systemMessageModel = new SystemMessageModel();
                systemMessageModel.msgData = DBHelper.getCursorString(cursor, "msgData");
                systemMessageModel.msgDate = DBHelper.getCursorLong(cursor, "msgDate");
                systemMessageModel.msgStatus = DBHelper.getCursorInt(cursor, "msgStatus");
                systemMessageModel.msgType = DBHelper.getCursorInt(cursor, "msgType");
                list.add(systemMessageModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public int getSystemMessageUnreadCount(Context context,int msgType){
        // Counts unread messages of one type by loading the matching rows and taking the cursor
        // size.
        Cursor cursor = DBHelper.getInstance(context).select("jiayu_system_message", null,
                "msgType = ? and msgStatus = ?",new String[]{String.valueOf(msgType),String.valueOf(STATUS_UNREAD)} , null,
                null, "msgDate asc", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public boolean getIfExistUnReadSystemMsg(Context context){
        Cursor cursor = DBHelper.getInstance(context).select("jiayu_system_message", null,
                "msgStatus = ?",new String[]{String.valueOf(STATUS_UNREAD)} , null,
                null, null, null);
        // True when any type has at least one unread message.
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    public long insertNewSystemMessage(Context context,SystemMessageModel systemMessageModel){
        // Returns 0 without touching the database when the model is null. Otherwise it returns
        // DBHelper.insert's result.
        long result = 0;
        if(systemMessageModel != null){
            ContentValues values = new ContentValues();
            values.put("msgData", systemMessageModel.msgData);
            values.put("msgDate", systemMessageModel.msgDate);
            values.put("msgStatus", systemMessageModel.msgStatus);
            values.put("msgType", systemMessageModel.msgType);
            result = DBHelper.getInstance(context).insert("jiayu_system_message", values);
        }
        return result;
    }

    /**
     * Marks one message read by msgId. A msgId with no match changes nothing.
     */
    public void updateMessageStatus(Context context,int msgId){
        ContentValues contentValues = new ContentValues();
        contentValues.put("msgStatus",STATUS_READ);
        DBHelper.getInstance(context).update("jiayu_system_message", contentValues, " msgId=? ", new String[]{String.valueOf(msgId)});
    }
}
