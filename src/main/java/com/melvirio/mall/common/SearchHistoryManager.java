/*
 * Static helpers over the local SQLite database "gdm_db", covering two tables: shop_cart rows,
 * keyed by product_id and type, and a search_table of recent search keywords. Every method opens
 * its own writable database through a new DBHelper and closes it before returning, so calls share
 * no connection. addKey keeps the keyword list short: it skips duplicates, counts rows, prunes the
 * oldest when the count reaches MAX, and then inserts.
 */
package com.melvirio.mall.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvirio.mall.entity.OrderProductBase;
import com.melvirio.mall.entity.SearchKey;
import com.melvirio.mall.util.LogUtil;
import com.melvirio.mall.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryManager {

	/**
	 * Upper bound on stored search keywords, enforced by addKey with remveMuch.
	 */
	public static final int MAX = 5;

	/**
	 * A product with a number of zero or less is logged and not written. A failed insert is only
	 * logged.
	 */
	public static void insert(Context context, OrderProductBase prod) {
		SQLiteDatabase db = getSQLiteDatabase(context);
		ContentValues values = new ContentValues();
		if (prod.getNumber() > 0) {

			values.put("product_id", prod.getProductId());
			values.put("number", prod.getNumber());
			values.put("type", prod.getType());
			values.put("selected", prod.getSelected());
			long count = db.insert("shop_cart", null, values);
			if (count <= 0) {
				LogUtil.e("insert LocalCart return count <= 0!!!");
			}
		} else {
			LogUtil.e("insert LocalCart Number <=0!!!!");
		}

		if (db != null) {
			db.close();
		}
	}

	/**
	 * Both product_id and type must match, so rows of the same product with different types are
	 * removed separately.
	 */
	public static void remve(Context context, int productId, int productType) {
		SQLiteDatabase db = getSQLiteDatabase(context);
		db.delete("shop_cart", "product_id=? and type=?", new String[] { String.format("%d", productId),
				String.format("%d", productType) });
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Sums number over all cart rows. On an empty table SUM gives NULL, which getInt reads as 0,
	 * and a failing query also returns 0.
	 */
	public static int getTotal(Context context) {
		SQLiteDatabase db = getSQLiteDatabase(context);
		Cursor c = null;
		int num = 0;
		try {
			c = db.query("shop_cart", new String[] { "sum(number) as total_num" }, null, null, null, null, null);
			if (c.moveToNext()) {
				num = c.getInt(c.getColumnIndex("total_num"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return num;
	}

	/**
	 * Only number and selected are rewritten, for the row matching both product_id and type. A
	 * number of zero or less is logged and skipped.
	 */
	public static void update(Context context, OrderProductBase prod) {
		SQLiteDatabase db = getSQLiteDatabase(context);
		ContentValues values = new ContentValues();
		if (prod.getNumber() > 0) {
			values.put("number", prod.getNumber());
			values.put("selected", prod.getSelected());
			db.update("shop_cart", values, "product_id=? and type = ?",
					new String[] { String.format("%d", prod.getProductId()), String.format("%d", prod.getType()) });
		} else {
			LogUtil.e("update LocalCart Number < 0!");
		}

		if (db != null) {
			db.close();
		}
	}

	
	/**
	 * 以下是搜索历史关键字
	 */
	
	/*添加关键字
	 * */
	public static void addKey(Context context, String key){
		
		// An empty key is ignored. An existing key is not re-added, so it keeps its old id and its
		// place in the newest-first order.
		if(StringUtil.isEmpty(key)) return ;
		
		SearchKey searBean = queryKey(context,key);
		
		if(searBean!=null){ //存在不添加
			return ;
		}else{
			int count = count(context);
			if(count>=MAX){
				remveMuch(context);
			}
			insert(context,key);
		}
	}
	
	public static void insert(Context context, String key) {
		SQLiteDatabase db = getSQLiteDatabase(context);
		ContentValues values = new ContentValues();
		values.put("search_key", key);
		long count = db.insert("search_table", null, values);
		if (count <= 0) {
			LogUtil.e("insert LocalCart return count <= 0!!!");
		}

		if (db != null) {
			db.close();
		}
	}

	/*
	 * 删除多数
	 * */
	private static void remveMuch(Context context) {
		SQLiteDatabase db = getSQLiteDatabase(context);
		Cursor c = null;
		int id = 0;
		try {
			c = db.query("search_table", new String[] { "id" }, null, null, null, null, "id desc","4,1");
			while (c.moveToNext()) {
				id = c.getInt(c.getColumnIndex("id"));
			}
			
			// With fewer than five rows no id is found and nothing is deleted.
			if(id>0){
				db.delete("search_table", " id <=?", new String[] { id+"" });
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Returns the row count of search_table, or 0 if the query fails.
	 */
	private static int count(Context context) {
		SQLiteDatabase db = getSQLiteDatabase(context);
		Cursor c = null;
		int count=0;
		try {
			c = db.query("search_table", new String[] { "count(id) as count"}, null, null, null, null, null);
			while (c.moveToNext()) {
				count = c.getInt(c.getColumnIndex("count"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count;
	}
	
	/**
	 * Exact match on search_key. The first element of query's newest-first list is returned, or
	 * null when nothing matches.
	 */
	private static  SearchKey queryKey(Context context,String key){
		List<SearchKey> list = query(context, "search_key=?",new String[]{key});
		return list ==null || list.size()==0 ? null : list.get(0);
	}
	
	/**
	 * Rows are ordered newest first by id. A failing query returns an empty or partial list rather
	 * than null.
	 */
	public static List<SearchKey> query(Context context, String selection, String[] selectionArgs) {
		List<SearchKey> list = new ArrayList<SearchKey>();
		SQLiteDatabase db = getSQLiteDatabase(context);
		Cursor c = null;
		try {
			c = db.query("search_table", new String[] { "id", "search_key" }, selection, selectionArgs, null, null,
					"id desc");
			while (c.moveToNext()) {
				SearchKey item = new SearchKey();
				item.setId(c.getInt(c.getColumnIndex("id")));
				item.setKey(c.getString(c.getColumnIndex("search_key")));
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
	
	public static List<SearchKey> queryAll(Context context){
		return query(context,null,null);
	}
	
	public static void remveAll(Context context) {
		SQLiteDatabase db = getSQLiteDatabase(context);
		db.delete("search_table", null, null);
		
		if (db != null) {
			db.close();
		}
	}

	/**
	 * The returned database is open, and every caller closes it itself.
	 */
	private static SQLiteDatabase getSQLiteDatabase(Context context) {
		DBHelper dbHelper = new DBHelper(context, "gdm_db");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db;
	}
}
