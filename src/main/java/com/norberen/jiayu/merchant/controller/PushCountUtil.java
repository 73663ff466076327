package com.norberen.jiayu.merchant.controller;

import android.content.Context;

import com.norberen.jiayu.merchant.utils.SQLiteHelper;

/**
 * 类描述：mainactivity徽章数量管理工具类
 */


public class PushCountUtil {

    /**
     * Set only by getInstance. Every other static method dereferences it, so getInstance must be
     * called first.
     */
    private static SQLiteHelper sqLiteHelper;
    public static PushCountUtil pushCountUtil;
    public static Context mContext;


    public static void getInstance(Context context){
        if (pushCountUtil == null){
            pushCountUtil = new PushCountUtil();
        }
        // Only the first non-null context is kept, and later contexts are ignored.
        if (mContext == null){
            mContext = context;
        }
        if(sqLiteHelper == null){
            sqLiteHelper = new SQLiteHelper(mContext);
        }
    }


    /*
    * 获取聊天中消息数总数
    * */
    public static int getChatAllCount(String jid){

        // Reads also go through getWritableDatabase.
        int count = sqLiteHelper.getChatAllCountFromDB(jid,sqLiteHelper.getWritableDatabase());

        return  count;
    }


    /*
    * 获取需求新订单数
    * */
    public static int getNeedAllCount(String jid){
        int count = sqLiteHelper.getNeedAllCountFromDB(jid,sqLiteHelper.getWritableDatabase());
        return count;

    }

    /*
    * 获取附近提醒数
    * */
    public static int getNearlyCount(String jid){
        int count = sqLiteHelper.getNearlyAllcountFromDB(jid,sqLiteHelper.getWritableDatabase());
        return count;

    }

    /*
    * 获取新订单数
    * */

    public static int getNewOrderAllCount(String jid){

        int count = sqLiteHelper.getNewOrderCount(jid,sqLiteHelper.getWritableDatabase());
        return count;

    }



    /*
    * 获取本地计算的数据总数
    * */
    public static int getLocalCount(String jid){
        // Sum of the four stored counters. For example, 3 chat + 1 demand + 0 nearby + 2 new
        // orders gives 6. Tag notification counts are not included.
        return PushCountUtil.getChatAllCount(jid)+PushCountUtil.getNeedAllCount(jid)+PushCountUtil.
                getNearlyCount(jid)+PushCountUtil.getNewOrderAllCount(jid);
    }


    /*
    * 设置聊天中消息数总数
    * */
    public static void setChatAllCount(String jid,int count){
        sqLiteHelper.setChatAllCountToDB(jid,count,sqLiteHelper.getWritableDatabase());
    }


    /*
    * 设置需求新订单数
    * */
    public static void setNeedAllCount(String jid,int count){
        sqLiteHelper.setNeedAllCountToDB(jid,count,sqLiteHelper.getWritableDatabase());
    }

    /*
    * 设置附近提醒数
    * */
    public static void setNearlyAllCount(String jid,int count){

        // Here and in setNewOrderAllCount the helper takes the database before the count, unlike
        // the chat and demand setters.
        sqLiteHelper.setNearlyAllCountToDB(jid,sqLiteHelper.getWritableDatabase(),count);

    }


    /*
    * 设置新订单数
    * */
    public static void setNewOrderAllCount(String jid,int count){
        sqLiteHelper.setNewOrderCount(jid,sqLiteHelper.getWritableDatabase(),count);
    }


    /*
    * 聊天未读消息数更新
    * */
    public static void setFriendUncheck(String jid,String nickName,String headImg,String friendJid,String friendNickName,String friendHeadImg,int uncheckCount ){
        sqLiteHelper.setFriendChatUncheckCount(jid,nickName,headImg,friendJid,friendNickName,friendHeadImg,uncheckCount,sqLiteHelper.getWritableDatabase());
    }

    /*
    *获取某好友的未读消息数
    * */
    public static int getChatFriendUncheckCount(String jid,String friendJid){
        int count = sqLiteHelper.getFriendChatUncheckCount(jid,friendJid,sqLiteHelper.getWritableDatabase());
        return count;
    }

    /*
    * 更新mainactivity标签消息提示数量
    * */
    public static void setTargetNotificationCount(String targetTag,int count){
        sqLiteHelper.setTargetNotificationCount(targetTag,sqLiteHelper.getWritableDatabase(),count);
    }

    /**
    * 获取mainactivity标签小红点的数据
    * */
    public static int getTargetNotificationCount(String targetTag){
        return sqLiteHelper.getTargetNoificationCount(targetTag,sqLiteHelper.getWritableDatabase());
    }





}
