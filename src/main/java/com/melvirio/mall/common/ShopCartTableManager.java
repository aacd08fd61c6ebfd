/*
 * Keeps a local shopping cart in the SQLite table shop_cart, where each row is identified by the
 * pair product_id and type. Every method opens its own writable database through getSQLiteDatabase
 * and closes it before returning, so no handle is shared between calls. addProduct looks the pair
 * up with queryById and then either calls insert or adds the new quantity to the stored one and
 * calls update. The read methods print and swallow exceptions and return what they collected;
 * insert, update and changeStatus return false for a non-positive number, while the remove methods
 * return nothing.
 */
package com.melvirio.mall.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvirio.mall.entity.OrderProductBase;
import com.melvirio.mall.entity.ShopCartProductBase;
import com.melvirio.mall.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopCartTableManager {
	
	/**
	 * 查询购物车商品信息
	 * @param context
	 * @return
	 */
	public static List<ShopCartProductBase> queryCartProduct(Context context){
		// Only product_id (as id) and number are copied; selected and type are fetched but
		// dropped, so rows for one product with different types come back as entries that cannot
		// be told apart.
		List<ShopCartProductBase> orderProductList = new ArrayList<ShopCartProductBase>();
		SQLiteDatabase db = getSQLiteDatabase(context);
		Cursor cursor = null;
		try {
			String[] columns = {"selected", "product_id", "number", "type"};
			cursor = db.query("shop_cart", columns, null, null, null, null, null);
			while (cursor.moveToNext()) {
				ShopCartProductBase orderProduct = new ShopCartProductBase();
				orderProduct.setId(cursor.getInt(cursor.getColumnIndex("product_id")));
				orderProduct.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
				orderProductList.add(orderProduct);
			}
		} catch (Exception e) {
			// A failed read is only printed; the caller gets the rows read up to that point,
			// possibly none, and never null.
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			// Closed in finally so the connection opened above is released even when the read
			// throws.
			if(db != null){
				db.close();
			}
		}
		return orderProductList;
	}
	
	/**
	 * 查询购物车里所有的数据
	 * @param context
	 * @return
	 */
	public static List<OrderProductBase> queryAll(Context context){
		// A null selection and null arguments make query return every row.
		return query(context, null, null);
	}
	
	/**
	 * 根据mku_id和商品类型查询
	 * @param context
	 * @param mku_id
	 * @param type
	 * @return
	 */
	public static OrderProductBase queryById(Context context, int mku_id, int type) {
		// The ints are formatted as decimal strings to bind to the two placeholders, e.g. mku_id
		// 12 and type 1 bind "12" and "1".
		List<OrderProductBase> list = query(context, "product_id=? and type =?", new String[]{String.format("%d", mku_id),String.format("%d", type)});
		// query never returns null, so an empty list means no match; if the pair has more than one
		// row, only the first returned is used.
		if(list == null || list.size() == 0){
			return null;
		}
		return list.get(0);
	}
	
	/**
	 * 按条件查询购物车
	 * @param context
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public static List<OrderProductBase> query(Context context, String selection, String[] selectionArgs){
		List<OrderProductBase> orderProductList = new ArrayList<OrderProductBase>();
		SQLiteDatabase db = getSQLiteDatabase(context);
		Cursor cursor = null;
		try {
			String[] columns = {"selected", "product_id", "number", "type"};
			cursor = db.query("shop_cart", columns, selection, selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				OrderProductBase orderProduct = new OrderProductBase();
				// Unlike queryCartProduct, all four columns are copied into the entity.
				orderProduct.setSelected(cursor.getInt(cursor.getColumnIndex("selected")));
				orderProduct.setProductId(cursor.getInt(cursor.getColumnIndex("product_id")));
				orderProduct.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
				orderProduct.setType(cursor.getInt(cursor.getColumnIndex("type")));
				orderProductList.add(orderProduct);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return orderProductList;
	}
	
	/**
	 * 添加商品
	 * @param context
	 * @param product
	 * @return
	 */
	public static boolean addProduct(Context context, OrderProductBase product){
		boolean isTrue = false;
		// Merges by product id and type: with 2 stored and 3 added, the entity's number becomes 5
		// and update writes it with the stored selected flag, ignoring the incoming one. If the
		// sum is not positive, e.g. 2 stored and -2 added, update refuses and the row stays at 2.
		OrderProductBase entity = queryById(context, product.getProductId(), product.getType());
		if(entity == null){
			// A new pair is written as given, including its selected flag.
			isTrue = insert(context, product);
		} else {
			entity.setNumber(entity.getNumber() + product.getNumber());
			isTrue = update(context, entity);
		}
		return isTrue;
	}
	
	/**
	 * Writes one row without checking for an existing pair, so calling it directly can leave two
	 * rows for one product_id and type; addProduct avoids that by merging. Returns true only when
	 * SQLite reports a positive row id.
	 */
	public static boolean insert(Context context, OrderProductBase product){
		boolean isTrue = false;
		SQLiteDatabase db = getSQLiteDatabase(context);
		ContentValues values = new ContentValues();
		// Quantities of zero or less never reach the table, though the database is still opened
		// and closed.
		if(product.getNumber() > 0){
			values.put("product_id", product.getProductId());
			values.put("number", product.getNumber());
			values.put("type", product.getType());
			values.put("selected", product.getSelected());
			long count = db.insert("shop_cart", null, values);
			// SQLiteDatabase.insert returns -1 on error, so any value of zero or less counts as
			// failure.
			if (count <= 0) {
				LogUtil.e("insert LocalCart return count <= 0!!!");
			} else {
				isTrue = true;
			}
		} else {
			LogUtil.e("insert LocalCart Number <=0!!!!");
		}
		if(db != null){
			db.close();
		}
		return isTrue;
	}
	
	/**
	 * 清空购物车
	 * @param context
	 */
	public static void remveAll(Context context){
		SQLiteDatabase db = getSQLiteDatabase(context);
		// A null where clause deletes every row.
		db.delete("shop_cart", null, null);
		if(db != null){
			db.close();
		}
	}
	
	/**
	 * 根据选中状态删除商品
	 * @param context
	 * @param selected
	 */
	public static void remveBySelected(Context context,int selected){
		SQLiteDatabase db = getSQLiteDatabase(context);
		// The flag is bound as its decimal text, so selected 1 deletes every row stored with
		// selected 1.
		db.delete("shop_cart", "selected = ?" , new String[]{""+selected});
		if(db != null){
			db.close();
		}
	}
	
	/**
	 * 删除某件商品
	 * @param context
	 * @param mku_id
	 * @param type
	 */
	public static void remve(Context context, int mku_id, int type){
		SQLiteDatabase db = getSQLiteDatabase(context);
		// Deletes every row matching both values, duplicates included.
		db.delete("shop_cart", "product_id=? and type=?", new String[]{String.format("%d", mku_id),String.format("%d", type)});
		if(db != null){
			db.close();
		}
	}
	
	/**
	 * 修改购物车商品的数量
	 * @param context
	 * @return
	 */
	public static boolean update(Context context, OrderProductBase product){
		boolean isTrue = false;
		SQLiteDatabase db = getSQLiteDatabase(context);
		ContentValues values = new ContentValues();
		// Writes number and selected to every row with the product's id and type; a missing row
		// yields false rather than an insert, and a non-positive number is refused, so items leave
		// the cart only through the remove methods.
		if(product.getNumber() > 0){
			values.put("number", product.getNumber());
			values.put("selected", product.getSelected());
			int count = db.update("shop_cart", values, "product_id=? and type = ?", new String[]{String.format("%d", product.getProductId()),String.format("%d", product.getType())});
			if (count > 0) {
				isTrue = true;
			}
		} else {
			LogUtil.e("update LocalCart Number < 0!");
		}
		if(db != null){
			db.close();
		}
		return isTrue;
	}
	
	/**
	 * 购物车商品总数量
	 * @param context
	 * @return
	 */
	public static int getTotal(Context context){
		int total = 0;
		SQLiteDatabase db = getSQLiteDatabase(context);
		Cursor cursor = null;
		try {
			// The alias makes the aggregate readable by name; rows with numbers 2 and 3 give a
			// total of 5.
			cursor = db.query("shop_cart", new String[]{"sum(number) as total_num"}, null, null, null, null, null);
			// An aggregate without GROUP BY always yields exactly one row, so this reads it once;
			// on an empty table that row's sum is NULL.
			if (cursor.moveToNext()) {
				total = cursor.getInt(cursor.getColumnIndex("total_num"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return total;
	}
	
	/**
	 * 修改购物车商品的选中状态
	 * @param context
	 * @param product
	 * @return
	 */
	public static boolean changeStatus(Context context,
			OrderProductBase product) {
		boolean isTrue = false;
		SQLiteDatabase db = getSQLiteDatabase(context);
		ContentValues values = new ContentValues();
		// Only selected is written, yet the passed product must still have a positive number, so a
		// product object with number 0 cannot change the stored flag.
		if (product.getNumber() > 0) {
			values.put("selected", product.getSelected());
			int count = db.update("shop_cart", values,
					"product_id=? and type = ?", new String[] {
							String.format("%d", product.getProductId()),
							String.format("%d", product.getType()) });
			if (count > 0) {
				isTrue = true;
			}
		} else {
			LogUtil.e("update LocalCart Number < 0!");
		}
		if (db != null) {
			db.close();
		}
		return isTrue;
	}
	
	/**
	 * Creates a new DBHelper for gdm_db on every call and returns its writable database, which the
	 * calling method must close.
	 */
	private static SQLiteDatabase getSQLiteDatabase(Context context) {
		DBHelper dbHelper = new DBHelper(context, "gdm_db");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db;
	}
	
}
