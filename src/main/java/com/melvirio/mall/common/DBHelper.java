/*
 * Opens the local SQLite database and creates its cart and search-history tables the first time
 * the database is built.
 */
package com.melvirio.mall.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：购物车和搜索历史
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper, which calls onUpgrade only when this number is above the version
	 * stored in the database.
	 */
	private static final int VERSION = 1;

	public DBHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns match the fields of OrderProductBase; the table has no key, so the schema
		// does not stop two rows for one product.
		db.execSQL("create table shop_cart(product_id integer, number integer, type integer, selected integer)");
		db.execSQL("create table search_table(id integer primary key autoincrement, search_key text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
