/*
 * Stores the merchant app's chat data in one local SQLite file, jiayu_merchant.db, in four tables:
 * contact pairs (users), message history (message), per-host badge counters (push) and per-jid
 * notification counts (cToJid), all created in onCreate at schema version 1. The caller passes an
 * SQLiteDatabase into each data method, and nearly every data method closes that handle before
 * returning, so a new handle from getWritableDatabase or getReadableDatabase is needed for each
 * call. The set methods work as upserts: they query for a row with the key, update it if one is
 * found, and otherwise insert one, because no table declares a unique key. The readers rebuild
 * ChatMsgModel and ChatUserModel objects from column positions, so those positions depend on the
 * column order in the CREATE TABLE strings.
 */
package com.norberen.jiayu.merchant.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norberen.jiayu.merchant.persistence.ChatMsgModel;
import com.norberen.jiayu.merchant.persistence.ChatUserModel;

import java.util.ArrayList;
import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Name of the push table
     */
    public static final String TABLE_PUSH = "push";// 推送

    /**
     * Name of the users table
     */
    public static final String TABLE_USERS = "users";// 用户

    /**
     * Name of the per-jid notification count table
     */
    public static final String TABLE_COUNT_TO_JID = "cToJid";

    /**
     * Name of the message record table
     */
    public static final String TABLE_MESSAGE_RECORDE = "message";

    /**
     * Passed to the SQLiteOpenHelper constructor; raising it makes the framework call onUpgrade on
     * existing files instead of onCreate.
     */
    private static final int SCHEMA_VERSION = 1;

    /**
     * One file holds all four tables; every method here works against a handle opened on this
     * file.
     */
    private static final String DATABASE_NAME = "jiayu_merchant.db";

    /**
     * Column positions read by getFriend and getChatFriendsList: 0 _id, 1 jid (the host side), 2
     * nickName, 3 header, 4 friendJid, 5 friendNickName, 6 friendHeader, 7 uncheckChatCount;
     * adding a column in the middle shifts every index after it.
     */
    private static final String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_USERS
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "jid TEXT," + "nickName TEXT," + "header TEXT," + "friendJid TEXT,"
            + "friendNickName TEXT," + "friendHeader TEXT,"
            + "uncheckChatCount INTEGER" + ")";// 用户

    /**
     * 实体类聊天消息
     */
    private static final String CREATE_TABLE_MESSAGE_RECORDE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_MESSAGE_RECORDE
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "theHost TEXT,"
            + "otherSide TEXT,"
            + "content TEXT,"
            + "date TEXT,"
            + "isReceive INTEGER,"
            + "type INTEGER,"
            + "isChecked INTEGER,"
            + "hasRead INTEGER,"
            + "howLong TEXT" + ")";// 构造表结构

    // 创建推送表
    private static final String CREATE_TABLE_PUSH = "CREATE TABLE IF NOT EXISTS "
            + TABLE_PUSH
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "hostJid TEXT,"
            + "needCount INTEGER,"
            + "nearlyCount INTEGER,"
            + "chatAllCount INTEGER," + "newOrderCount)";

    // 创建jid对应通知条数表
    private static final String CREATE_TABLE_FOR_COUNT_TO_JID = "CREATE TABLE IF NOT EXISTS "
            + TABLE_COUNT_TO_JID
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "jid TEXT,"
            + "count INTEGER" + ")";// 构造表结构

    /**
     * The isChecked, hasRead and isReceive columns hold these 0/1 values; the readers treat only 1
     * as true and any other stored value as false.
     */
    public static final int IS_CHECKED = 1;

    public static final int UN_CHECK = 0;

    public static final int HAS_READED = 1;

    public static final int UN_READ = 0;

    /**
     * addMessage stores 1 when the model's isComMeg() is true, and the readers map 1 back to
     * setComMeg(true).
     */
    public static final int IS_RECEIVE_TURE = 1;// 是接收的信息

    public static final int IS_RECEIVE_FALSE = 0;// 不是接收的消息
    Context context;

    public SQLiteHelper(Context context) {
        // The framework opens or creates the file only when a database handle is first requested;
        // onCreate runs only when the file is new.
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement uses CREATE TABLE IF NOT EXISTS, so running these against a file that
        // already holds some of the tables adds only the missing ones.
        db.execSQL(CREATE_TABLE_USER);
        db.execSQL(CREATE_TABLE_MESSAGE_RECORDE);
        db.execSQL(CREATE_TABLE_PUSH);
        db.execSQL(CREATE_TABLE_FOR_COUNT_TO_JID);
    }

    /**
     * Empty body: after a SCHEMA_VERSION bump, existing tables and their columns stay exactly as
     * they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs the given SQL text as is and, unlike the data methods, leaves the database open
     * afterwards.
     */
    public void updateColumn(SQLiteDatabase db, String Query) {
        db.execSQL(Query);
    }

    // 增加信息
    public void addMessage(SQLiteDatabase database, ChatMsgModel msgEntity) {
        // SQLite has no boolean type, so the model's booleans become the 0/1 constants above.
        int isReceive;
        if (msgEntity.isComMeg()) {
            isReceive = IS_RECEIVE_TURE;
        } else {
            isReceive = IS_RECEIVE_FALSE;
        }
        ContentValues values = new ContentValues();
        values.put("theHost", msgEntity.getTheHost());
        values.put("otherSide", msgEntity.getOtherSide());
        values.put("content", msgEntity.getContent());
        values.put("date", msgEntity.getDate());
        values.put("isReceive", isReceive);
        values.put("type", msgEntity.getType());
        // howLong goes into a TEXT column; getMessageList and getLastMessage read it back with
        // getInt.
        values.put("howLong", msgEntity.getHowLong());
        if (msgEntity.isCheck()) {
            values.put("isChecked", IS_CHECKED);
        } else {
            values.put("isChecked", UN_CHECK);
        }
        if (msgEntity.isHasRead()) {
            values.put("hasRead", HAS_READED);
        } else {
            values.put("hasRead", UN_READ);
        }
        // The AUTOINCREMENT _id given here is what getMessageList and getLastMessage sort on, so
        // insertion order decides which message counts as newest.
        database.insert(TABLE_MESSAGE_RECORDE, null, values);
        // Closes the caller's handle, so the next call needs a newly obtained database.
        database.close();
    }

    // 增加用户
    public void addUser(SQLiteDatabase database, ChatUserModel chatUser) {
        // Inserts without checking for an existing (jid, friendJid) row, unlike upDateThisFriend,
        // so calling it twice for one pair stores two rows.
        ContentValues values = new ContentValues();
        values.put("jid", chatUser.getJid());
        values.put("nickName", chatUser.getNickName());
        values.put("header", chatUser.getHeader());
        values.put("friendJid", chatUser.getFriendJid());
        values.put("friendNickName", chatUser.getFriendNickName());
        values.put("friendHeader", chatUser.getFriendHeader());
        values.put("uncheckChatCount", chatUser.getUncheckChatCount());
        database.insert(TABLE_USERS, null, values);
        database.close();
    }

    // 判断是否是新朋友
    public boolean isNewFriend(SQLiteDatabase database, String susername,
                               String OtherSide) {
        // Returns true only when no users row links this host jid to OtherSide; one or more
        // matching rows give false.
        boolean isNewFriend = false;
        String sql = "select * from " + TABLE_USERS
                + " where jid=? and friendJid=?";
        Cursor cursor = database.rawQuery(sql,
                new String[]{susername, OtherSide});

        // Only whether a first row exists matters; no column is read. Both branches close the
        // database and the cursor before returning.
        if (cursor.moveToFirst()) {
            isNewFriend = false;
            database.close();
            cursor.close();

        } else {
            isNewFriend = true;
            database.close();
            cursor.close();
        }
        return isNewFriend;

    }

    // 删除某个用户
    public void deleteUserAndRecord(String thehost, String otherSide,
                                    SQLiteDatabase database) {
        // Deletes the contact pair and every message stored under that host and other side; rows
        // stored with the two jids in the reverse roles stay.
        database.delete(TABLE_USERS, "jid=? and friendJid=?", new String[]{
                thehost, otherSide});
        database.delete(TABLE_MESSAGE_RECORDE, "theHost=? and otherSide=?",
                new String[]{thehost, otherSide});
        // Both deletes run on the same open handle before it is closed.
        database.close();
    }

    // 查询与某个用户的消息（分页）
    public List<ChatMsgModel> getMessageList(SQLiteDatabase database,
                                             String theHostJid, String otherSideJid, int firstResult,
                                             int maxResult) {
        // Rows come newest first by _id. firstResult is a start position and maxResult an end
        // position (exclusive), not a page size: firstResult 20 and maxResult 40 read rows 20 to
        // 39, at most 20 messages, while firstResult 20 and maxResult 10 read none.
        List<ChatMsgModel> chatMsgList = new ArrayList<ChatMsgModel>();
        String sql = "select * from " + TABLE_MESSAGE_RECORDE
                + " where theHost=? and otherSide=? ORDER BY _id DESC";
        Cursor cursor = database
                .rawQuery(sql, new String[]{theHostJid, otherSideJid});
        boolean chatb = false;
        // If firstResult is at or past the row count, the cursor sits after the last row and the
        // loop returns an empty list.
        cursor.moveToPosition(firstResult);
        // Besides the end of the cursor and the maxResult bound, the loop also stops at the first
        // row whose theHost column is null.
        for (int i = firstResult; !cursor.isAfterLast()
                && cursor.getString(1) != null && i < maxResult; i++) {
            ChatMsgModel chatMsgEntity = new ChatMsgModel();
            // Indices follow the message table's column order: 0 _id, 1 theHost, 2 otherSide, 3
            // content, 4 date, 5 isReceive, 6 type, 7 isChecked, 8 hasRead, 9 howLong.
            chatMsgEntity.setId(cursor.getInt(0));
            chatMsgEntity.setTheHost(cursor.getString(1));
            chatMsgEntity.setOtherSide(cursor.getString(2));
            chatMsgEntity.setContent(cursor.getString(3));
            chatMsgEntity.setDate(cursor.getString(4));
            Log.i("data", cursor.getString(4));
            if (cursor.getInt(5) == IS_RECEIVE_TURE) {
                chatb = true;
            } else {
                chatb = false;
            }
            chatMsgEntity.setComMeg(chatb);
            chatMsgEntity.setType(cursor.getInt(6));
            if (cursor.getInt(7) == IS_CHECKED) {
                chatMsgEntity.setCheck(true);
            } else {
                chatMsgEntity.setCheck(false);
            }
            // howLong is read with getInt from a TEXT column, so SQLite converts the stored
            // numeric text to an integer.
            chatMsgEntity.setHowLong(cursor.getInt(9));
            if (cursor.getInt(8) == HAS_READED) {
                chatMsgEntity.setHasRead(true);
            } else {
                chatMsgEntity.setHasRead(false);
            }
            chatMsgList.add(chatMsgEntity);
            // Advancing here is what lets isAfterLast end the loop once the rows run out.
            cursor.moveToNext();
        }
        database.close();
        cursor.close();
        return chatMsgList;
    }

    // 查询该用户是否存在
    public ChatUserModel getFriend(SQLiteDatabase database, String friendjid) {
        // Matches friendJid alone, so the first row for that friend under any host jid is used.
        // Only friendJid, friendNickName, friendHeader and uncheckChatCount are copied; jid,
        // nickName and header are not set on the model. Returns null when no row matches.
        ChatUserModel mChatUser = null;
        String sql = "select * from " + TABLE_USERS + " where friendJid=?";
        Cursor cursor = database.rawQuery(sql, new String[]{friendjid});
        if (cursor.moveToFirst()) {
            mChatUser = new ChatUserModel();
            mChatUser.setFriendJid(cursor.getString(4));
            mChatUser.setFriendNickName(cursor.getString(5));
            mChatUser.setFriendHeader(cursor.getString(6));
            mChatUser.setUncheckChatCount(cursor.getInt(7));
            database.close();
            cursor.close();
            return mChatUser;
        } else {
            database.close();
            cursor.close();
            return null;
        }
    }

    // 查询该用户是否存在，不存在就加入，存在就更新
    public boolean upDateThisFriend(SQLiteDatabase database, String jid,
                                    String nickName, String header, String friendJid,
                                    String friendNickName, String friendHeader, int uncheckChatCount) {
        // Upsert on the (jid, friendJid) pair: an existing row has all seven columns overwritten,
        // and otherwise a row is inserted. The method returns true on every path, so the result
        // carries no status.
        String sql = "select * from " + TABLE_USERS
                + " where jid=? and friendJid=?";
        Cursor cursor = database.rawQuery(sql, new String[]{jid, friendJid});
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("jid", jid);
            values.put("nickName", nickName);
            values.put("header", header);
            values.put("friendJid", friendJid);
            values.put("friendNickName", friendNickName);
            values.put("friendHeader", friendHeader);
            values.put("uncheckChatCount", uncheckChatCount);
            // The update uses the same where clause as the query, so every duplicate row for the
            // pair gets the new values.
            database.update(TABLE_USERS, values, "jid=? and friendJid=?",
                    new String[]{jid, friendJid});
        } else {
            ContentValues values = new ContentValues();
            values.put("jid", jid);
            values.put("nickName", nickName);
            values.put("header", header);
            values.put("friendJid", friendJid);
            values.put("friendNickName", friendNickName);
            values.put("friendHeader", friendHeader);
            values.put("uncheckChatCount", uncheckChatCount);
            database.insert(TABLE_USERS, "", values);
        }
        database.close();
        cursor.close();
        return true;
    }

    // 得到聊天用户列表
    public List<ChatUserModel> getChatFriendsList(SQLiteDatabase database,
                                                  String theHostJid) {
        List<ChatUserModel> users = new ArrayList<ChatUserModel>();
        // "limit 0,50" keeps the 50 most recently inserted pairs for this host, newest first.
        // uncheckChatCount (column 7) is not copied here; getFriendChatUncheckCount reads it per
        // pair.
        String sql = "select * from " + TABLE_USERS
                + " where jid=? ORDER BY _id DESC limit 0,50";
        Cursor cursor = database.rawQuery(sql, new String[]{theHostJid});
        // On an empty result the cursor ends up after the last row, so the while loop is skipped
        // and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChatUserModel chatUser = new ChatUserModel();
            chatUser.setJid(cursor.getString(1));
            chatUser.setNickName(cursor.getString(2));
            chatUser.setHeader(cursor.getString(3));
            chatUser.setFriendJid(cursor.getString(4));
            chatUser.setFriendNickName(cursor.getString(5));
            chatUser.setFriendHeader(cursor.getString(6));
            users.add(chatUser);
            cursor.moveToNext();
        }
        database.close();
        cursor.close();
        return users;
    }

    // 得到与某个用户聊天的最后一条消息
    public ChatMsgModel getLastMessage(SQLiteDatabase database,
                                       String theHostJid, String otherSideJid) {
        // Uses the same order as getMessageList with "limit 0,1", so the result is the row with
        // the highest _id for this pair, or null when the pair has no messages.
        String sql = "select * from " + TABLE_MESSAGE_RECORDE
                + " where theHost=? and otherSide=? ORDER BY _id DESC limit 0,1";
        Cursor cursor = database.rawQuery(sql, new String[]{theHostJid,
                otherSideJid});
        if (cursor.moveToFirst()) {
            boolean chatb = false;
            ChatMsgModel chatMsgEntity = new ChatMsgModel();
            chatMsgEntity.setId(cursor.getInt(0));
            chatMsgEntity.setTheHost(cursor.getString(1));
            chatMsgEntity.setOtherSide(cursor.getString(2));
            chatMsgEntity.setContent(cursor.getString(3));
            chatMsgEntity.setDate(cursor.getString(4));
            if (cursor.getInt(5) == IS_RECEIVE_TURE) {
                chatb = true;
            } else {
                chatb = false;
            }
            chatMsgEntity.setComMeg(chatb);
            chatMsgEntity.setType(cursor.getInt(6));
            if (cursor.getInt(7) == IS_CHECKED) {
                chatMsgEntity.setCheck(true);
            } else {
                chatMsgEntity.setCheck(false);
            }
            // Same column mapping as in getMessageList: howLong at index 9 is read before hasRead
            // at index 8.
            chatMsgEntity.setHowLong(cursor.getInt(9));
            if (cursor.getInt(8) == HAS_READED) {
                chatMsgEntity.setHasRead(true);
            } else {
                chatMsgEntity.setHasRead(false);
            }
            database.close();
            cursor.close();
            return chatMsgEntity;
        } else {
            database.close();
            cursor.close();
            return null;
        }
    }

    // 删除消息表
    public void deleteDataBAse(SQLiteDatabase database) {
        // Drops the whole message table and leaves the handle open. onCreate runs only for a new
        // file, so the table stays gone until CREATE SQL is run again, for example through
        // updateColumn.
        database.execSQL("DROP TABLE message");
    }

    // 更改语音的读取状态
    public void undataVoiceReadState(SQLiteDatabase database, int id) {
        ContentValues values = new ContentValues();
        // Sets hasRead to 1 on the single row whose _id equals the id from getMessageList or
        // getLastMessage; an id with no row changes nothing.
        values.put("hasRead", HAS_READED);
        database.update(TABLE_MESSAGE_RECORDE, values, "_id=?",
                new String[]{String.valueOf(id)});
        database.close();

    }

    // 获取所有的聊天消息
    public int getChatAllCountFromDB(String hostJid, SQLiteDatabase database) {
        // A host with no push row gives 0, the same as a stored zero.
        Cursor cursor = database.rawQuery("select chatAllCount" + " from "
                + TABLE_PUSH + " where hostJid=?", new String[]{hostJid});
        int chatAllCount;
        if (cursor.moveToFirst()) {
            chatAllCount = cursor.getInt(0);
        } else {
            chatAllCount = 0;
        }
        database.close();
        cursor.close();
        return chatAllCount;
    }

    // 设置所有的聊天数量在数据库
    public void setChatAllCountToDB(String hostJid, int mChatAllCount,
                                    SQLiteDatabase database) {
        // Upsert keyed by hostJid: an existing row changes only chatAllCount. A new row starts
        // needCount and nearlyCount at 0; newOrderCount is not given a value on this path.
        Cursor cursor = database.rawQuery("select hostJid from " + TABLE_PUSH
                + " where hostJid=?", new String[]{hostJid});
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("chatAllCount", mChatAllCount);
            database.update(TABLE_PUSH, values, "hostJid=?",
                    new String[]{hostJid});
        } else {
            ContentValues values = new ContentValues();
            values.put("hostJid", hostJid);
            values.put("needCount", 0);
            values.put("nearlyCount", 0);
            values.put("chatAllCount", mChatAllCount);
            database.insert(TABLE_PUSH, "", values);
        }
        database.close();
        cursor.close();
    }

    // 得到联系人对应的聊天未读取数
    public int getFriendChatUncheckCount(String hostJid, String friendJid,
                                         SQLiteDatabase database) {
        // Returns 0 when no row exists for the pair.
        Cursor cursor = database.rawQuery("select uncheckChatCount from "
                + TABLE_USERS + " where jid=? and friendJid=?", new String[]{
                hostJid, friendJid});
        int uncheckcount = 0;
        if (cursor.moveToFirst()) {
            database.close();
            uncheckcount = cursor.getInt(0);
            cursor.close();
        } else {
            database.close();
            cursor.close();
        }
        return uncheckcount;

    }

    // 设置联系人对应的聊天未读取数
    public void setFriendChatUncheckCount(String hostJid, String jidNickName,
                                          String jidheader, String friendJid, String friendnickName,
                                          String friendHeader, int chatcount, SQLiteDatabase database) {
        // When the pair exists, only uncheckChatCount changes and the name and header arguments
        // are ignored; they are used only to build a new row when the pair is missing.
        Cursor cursor = database.rawQuery("select * from " + TABLE_USERS
                + " where jid=? and friendJid=?", new String[]{hostJid,
                friendJid});
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("uncheckChatCount", chatcount);
            database.update(TABLE_USERS, values, "jid=? and friendJid=?",
                    new String[]{hostJid, friendJid});
            database.close();
            cursor.close();
        } else {
            ContentValues values = new ContentValues();
            values.put("jid", hostJid);
            values.put("nickName", jidNickName);
            values.put("header", jidheader);
            values.put("friendJid", friendJid);
            values.put("friendNickName", friendnickName);
            values.put("friendHeader", friendHeader);
            values.put("uncheckChatCount", chatcount);
            database.insert(TABLE_USERS, "", values);
            database.close();
            cursor.close();
        }
    }

    // 获取所有的需求数量
    public int getNeedAllCountFromDB(String hostJid, SQLiteDatabase database) {
        // Reads needCount from the host's push row; 0 when the host has no row.
        Cursor cursor = database.rawQuery("select needCount" + " from "
                + TABLE_PUSH + " where hostJid=?", new String[]{hostJid});
        int needAllCount;
        if (cursor.moveToFirst()) {
            needAllCount = cursor.getInt(0);
        } else {
            needAllCount = 0;
        }
        database.close();
        cursor.close();
        return needAllCount;
    }

    // 设置所有的需求数量在数据库
    public void setNeedAllCountToDB(String hostJid, int mNeedAllCount,
                                    SQLiteDatabase database) {
        // Same upsert as setChatAllCountToDB but for needCount; a new row sets all four other
        // counters to 0.
        Cursor cursor = database.rawQuery("select hostJid from " + TABLE_PUSH
                + " where hostJid=?", new String[]{hostJid});
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("needCount", mNeedAllCount);
            database.update(TABLE_PUSH, values, "hostJid=?",
                    new String[]{hostJid});
        } else {
            ContentValues values = new ContentValues();
            values.put("hostJid", hostJid);
            values.put("needCount", mNeedAllCount);
            values.put("nearlyCount", 0);
            values.put("chatAllCount", 0);
            values.put("newOrderCount", 0);
            database.insert(TABLE_PUSH, "", values);
        }
        database.close();
        cursor.close();

    }

    // 得到在数据库的周边的数量
    public int getNearlyAllcountFromDB(String hostJid, SQLiteDatabase database) {
        // Reads nearlyCount from the host's push row; 0 when the host has no row.
        Cursor cursor = database.rawQuery("select nearlyCount from "
                + TABLE_PUSH + " where hostJid=?", new String[]{hostJid});
        int nearlyCount = 0;
        if (cursor.moveToFirst()) {
            nearlyCount = cursor.getInt(0);
            database.close();
            cursor.close();
        } else {
            database.close();
            cursor.close();
        }
        return nearlyCount;
    }

    // 设置周边的数量到数据库
    public void setNearlyAllCountToDB(String hostJid, SQLiteDatabase database,
                                      int mNearlyCount) {
        // Upsert for nearlyCount; an existing row keeps its other counters, and a new row starts
        // them at 0.
        Cursor cursor = database.rawQuery("select hostJid from " + TABLE_PUSH
                + " where hostJid=?", new String[]{hostJid});
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("nearlyCount", mNearlyCount);
            database.update(TABLE_PUSH, values, "hostJid=?",
                    new String[]{hostJid});
        } else {
            ContentValues values = new ContentValues();
            values.put("hostJid", hostJid);
            values.put("needCount", 0);
            values.put("nearlyCount", mNearlyCount);
            values.put("chatAllCount", 0);
            values.put("newOrderCount", 0);
            database.insert(TABLE_PUSH, "", values);
        }
        database.close();
        cursor.close();
    }

    // 设置新订单数量
    public void setNewOrderCount(String hostJid, SQLiteDatabase database,
                                 int newOrder) {
        // Upsert for newOrderCount; an existing row keeps its other counters, and a new row starts
        // them at 0.
        Cursor cursor = database.rawQuery("select  hostJid from "
                + TABLE_PUSH + " where hostJid=?", new String[]{hostJid});
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("newOrderCount", newOrder);
            database.update(TABLE_PUSH, values, "hostJid=?",
                    new String[]{hostJid});
        } else {
            ContentValues values = new ContentValues();
            values.put("hostJid", hostJid);
            values.put("needCount", 0);
            values.put("chatAllCount", 0);
            values.put("newOrderCount", newOrder);
            values.put("nearlyCount", 0);
            database.insert(TABLE_PUSH, "", values);
        }
        database.close();
        cursor.close();

    }

    // 得到新订单数量
    public int getNewOrderCount(String hostJid, SQLiteDatabase database) {
        // Reads newOrderCount from the host's push row; 0 when the host has no row.
        Cursor cursor = database.rawQuery("select newOrderCount from "
                + TABLE_PUSH + " where hostJid=?", new String[]{hostJid});
        int newOrderCount;
        if (cursor.moveToFirst()) {
            newOrderCount = cursor.getInt(0);
        } else {
            newOrderCount = 0;
        }
        database.close();
        cursor.close();
        return newOrderCount;
    }

    // 得到某个人Jid对应的通知条数
    public int getTargetNoificationCount(String jid, SQLiteDatabase database) {
        // cToJid is keyed by jid alone, with no host column, so the count is shared across hosts;
        // returns 0 when the jid has no row.
        Cursor cursor = database.rawQuery("select count from "
                + TABLE_COUNT_TO_JID + " where jid=?", new String[]{jid});
        int tempCount = 0;
        if (cursor.moveToFirst()) {
            tempCount = cursor.getInt(0);
            database.close();
            cursor.close();
        } else {
            database.close();
            cursor.close();
        }
        return tempCount;
    }

    // 设置某个人Jid对应的通知条数
    public void setTargetNotificationCount(String jid, SQLiteDatabase database,
                                           int count) {
        // Upsert keyed by jid: the update overwrites count on every row with that jid, and
        // otherwise a single row is inserted.
        Cursor cursor = database.rawQuery("select jid from "
                + TABLE_COUNT_TO_JID + " where jid=?", new String[]{jid});
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("count", count);
            database.update(TABLE_COUNT_TO_JID, values, "jid=?",
                    new String[]{jid});
            database.close();
            cursor.close();
        } else {
            ContentValues values = new ContentValues();
            values.put("jid", jid);
            values.put("count", count);
            database.insert(TABLE_COUNT_TO_JID, "", values);
            database.close();
            cursor.close();
        }
    }

}
