/*
 * Opens one SQLite database per logged-in user and wraps insert, query, update, delete and raw SQL
 * calls on it. The file name is the fixed prefix plus the user's jid, read from UserController
 * when the singleton is built. getInstance keeps returning that first database until
 * forceGetInstance closes it and builds a new one. The nested Helper opens a writable handle as
 * soon as it is constructed, and every wrapper method goes through that handle. Static cursor
 * helpers read a column by name from the current row.
 */
package com.norberen.jiayu.merchant.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norberen.jiayu.merchant.controller.UserController;

public class DBHelper {
 
	static class Helper extends SQLiteOpenHelper {
        /**
         * This runs right after the super constructor, so building a Helper opens the database at
         * once; onCreate or onUpgrade run inside this call.
         */
        SQLiteDatabase database = getWritableDatabase();

		public Helper(Context context, String userId) {
			// The user id is appended to the name; for example, jid 42 gives a database named
			// Ruhoo42.
			super(context, DATABASE_NAME + userId, factory, DATABASE_VERSION);
        }

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TB_CREATION_SYSTEM_MESSAGE);
			db.execSQL(TB_CREATION_USERMAP);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The steps run cumulatively. A database at version 3 gets the msgStatus column, set
            // to 0 on existing rows, and then the system message table. A database at version 4
            // gets only the table.
            if (oldVersion < 4) {
                db.execSQL("alter table " + TBNAME_MESSAGE
                        + " add column msgStatus integer");
                db.execSQL("update " + TBNAME_MESSAGE
                        + " set msgStatus = 0 ");
            }
            if (oldVersion < 5) {
                db.execSQL(TB_CREATION_SYSTEM_MESSAGE);
            }
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

	}
 
	/** 数据库名称 */
	public final static String DATABASE_NAME = "Ruhoo";
	/** 数据库版本号 */
	public final static int DATABASE_VERSION = 5;

	public final static String TBNAME_MESSAGE = "jiayu_message";
	public final static String TBNAME_USER_MAP = "jiayu_user_map";
	public static final String TBNAME_SYSTEM_MESSAGE = "jiayu_system_message";

	private static final String TB_CREATION_USERMAP = "create table "
			+ TBNAME_USER_MAP
			+ "(usrId integer primary key autoincrement,usrJid integer,usrType integer,usrAvatar text,usrNickName text);";
	private static final String TB_CREATION_SYSTEM_MESSAGE = "create table "
			+ TBNAME_SYSTEM_MESSAGE
			+ "(msgId integer primary key autoincrement,msgType integer,msgData text,msgStatus integer, msgDate datetime);";

	private static DBHelper sqlhelper = null;
	
	static SQLiteDatabase.CursorFactory factory = null;
	private Helper helper = null;
	private Context context = null;

	private DBHelper(Context context) {
		this.context = context;
		// Needs a logged-in user, since that jid picks the database file.
		String userId = UserController.getInstance().getUserInfo(context).jid;
		if (helper == null) {
			helper = new Helper(context, userId);
		}
	}

	public static synchronized DBHelper getInstance(Context context) {
		// With no instance and a null context this returns null; once an instance exists, later
		// contexts are ignored.
		if (sqlhelper == null && context != null) {
			sqlhelper = new DBHelper(context);
		}
		return sqlhelper;
	}

	public static synchronized void forceGetInstance(Context context) {
		if (sqlhelper != null) {
			// Closes the old helper before replacing it, so anyone still holding the old instance
			// can no longer use its database.
			sqlhelper.helper.close();
		}
		sqlhelper = new DBHelper(context);
	}

	public long insert(String table, ContentValues queryValues) {
		long row = helper.database.insert(table, null, queryValues);
		return row;
	}

	public Cursor simpleSelect(String tableName) {
		return helper.database
				.query(tableName, null, null, null, null, null, null);
	}

	public Cursor select(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return helper.database.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);

	}

	public boolean delete(String table, String whereClause, String[] args) {
		// Returns true only if at least one row was removed; update below follows the same rule.
		return helper.database.delete(table, whereClause, args) > 0;
	}

	public boolean update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		return helper.database.update(table, values, whereClause, whereArgs) > 0;
	}

	public Cursor rawQuery(String sql) {
		return helper.database.rawQuery(sql, null);
	}

	public static int getCursorInt(Cursor cur, String key) {
		// getColumnIndex returns -1 when the cursor has no column with that name.
		int columId = cur.getColumnIndex(key);
		return cur.getInt(columId);
	}

	public static String getCursorString(Cursor cur, String key) {
		int columId = cur.getColumnIndex(key);
		return cur.getString(columId);
	}

	public static long getCursorLong(Cursor cur, String key) {
		int columId = cur.getColumnIndex(key);
		return cur.getLong(columId);
	}

	public static boolean getCursorBoolean(Cursor cur, String key) {
		int columId = cur.getColumnIndex(key);
		// Any value above zero counts as true; zero and negatives give false.
		return cur.getInt(columId) > 0;
	}
}
