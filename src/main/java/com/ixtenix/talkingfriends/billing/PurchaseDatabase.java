package com.ixtenix.talkingfriends.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The purchases kept on the device, in three tables:
 * history (one row an order: _id the order id, state the PurchaseState ordinal, productId,
 * purchaseTime, developerPayload), purchased (one row an owned product: _id the product id,
 * quantity the number of its purchased orders) and canceled (canceled subscriptions: _id the
 * product id, expiration in ms; one id may have several rows). Callers synchronise on this class.
 */
public class PurchaseDatabase {

	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String HISTORY_TABLE = "history";
	private static final String PURCHASED_TABLE = "purchased";
	private static final String CANCELED_TABLE = "canceled";

	private final DatabaseHelper databaseHelper;
	private final SQLiteDatabase db;

	public PurchaseDatabase(Context context) {
		databaseHelper = new DatabaseHelper(context);
		db = databaseHelper.getWritableDatabase();
	}

	public void close() {
		databaseHelper.close();
	}

	/**
	 * Keeps the order (a later state of the same order id replaces it) and sets the product's
	 * quantity to its number of purchased orders, which it returns.
	 */
	public int updatePurchase(String orderId, String productId, PurchaseManager.PurchaseState state, long purchaseTime,
			String developerPayload) {
		ContentValues values = new ContentValues();
		values.put("_id", orderId);
		values.put("state", state.ordinal());
		values.put("productId", productId);
		values.put("purchaseTime", purchaseTime);
		values.put("developerPayload", developerPayload);
		db.replace(HISTORY_TABLE, null, values);
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + HISTORY_TABLE + " WHERE productId = ? AND state = ?",
				new String[] {productId, String.valueOf(PurchaseManager.PurchaseState.PURCHASED.ordinal())});
		int quantity = 0;
		try {
			if (c.moveToFirst()) {
				quantity = c.getInt(0);
			}
		} finally {
			c.close();
		}
		updatePurchasedItem(productId, quantity);
		return quantity;
	}

	/**
	 * A quantity of 0 removes the product from the owned ones.
	 */
	public void updatePurchasedItem(String productId, int quantity) {
		if (quantity == 0) {
			deletePurchasedItem(productId);
			return;
		}
		ContentValues values = new ContentValues();
		values.put("_id", productId);
		values.put("quantity", quantity);
		db.replace(PURCHASED_TABLE, null, values);
	}

	public void deletePurchasedItem(String productId) {
		db.delete(PURCHASED_TABLE, "_id = ?", new String[] {productId});
	}

	public Cursor queryAllPurchasedItems() {
		return db.query(PURCHASED_TABLE, new String[] {"_id", "quantity"}, null, null, null, null, null);
	}

	public Cursor queryAllHistoryItems() {
		return db.query(HISTORY_TABLE, new String[] {"_id", "state", "productId", "purchaseTime", "developerPayload"},
				null, null, null, null, "purchaseTime");
	}

	public void addCanceledSubscription(String productId, long expiration) {
		ContentValues values = new ContentValues();
		values.put("_id", productId);
		values.put("expiration", expiration);
		db.insert(CANCELED_TABLE, null, values);
	}

	public void deleteCanceledSubscription(String productId) {
		db.delete(CANCELED_TABLE, "_id = ?", new String[] {productId});
	}

	public Cursor queryAllCanceledSubscriptions() {
		return db.query(CANCELED_TABLE, new String[] {"_id", "expiration"}, null, null, null, null, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + HISTORY_TABLE + " (_id TEXT PRIMARY KEY, state INTEGER, productId TEXT, "
					+ "purchaseTime INTEGER, developerPayload TEXT)");
			db.execSQL("CREATE TABLE " + PURCHASED_TABLE + " (_id TEXT PRIMARY KEY, quantity INTEGER)");
			db.execSQL("CREATE TABLE " + CANCELED_TABLE + " (_id TEXT, expiration INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
