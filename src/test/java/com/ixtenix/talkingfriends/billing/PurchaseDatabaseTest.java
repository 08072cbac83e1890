/*
 * Checks PurchaseDatabase's order history, owned items and canceled-subscription expiries, and
 * PurchaseManagerImpl's start from them. updatePurchase returns the product's owned quantity after
 * the change. The rows helper flattens a cursor into "column/column" strings, so each table's
 * contents can be compared as one string. The last test writes the database, closes it, lets the
 * manager open it, then reopens it to see what the manager left.
 */
package com.ixtenix.talkingfriends.billing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;

import com.ixtenix.talkingfriends.billing.PurchaseManager.PurchaseState;
import com.ixtenix.talkingfriends.billing.impl.PurchaseManagerImpl;
import com.ixtenix.talkingfriends.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stored orders: an order id is kept once, the owned quantity counts the purchased orders of
 * a product, and a quantity of 0 leaves the product no longer owned. The purchase manager starts
 * from them, without the canceled subscriptions that have expired.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDatabaseTest {

	@Test
	public void ordersCountTowardsTheOwnedQuantity() {
		PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
		// The returned value is the count of purchased orders for "coins" after this update.
		assertEquals(1, db.updatePurchase("o1", "coins", PurchaseState.PURCHASED, 10, null));
		// the same order again (a restore) is not a second one
		assertEquals(1, db.updatePurchase("o1", "coins", PurchaseState.PURCHASED, 10, null));
		// A second, different order for the same product raises the owned quantity to 2.
		assertEquals(2, db.updatePurchase("o2", "coins", PurchaseState.PURCHASED, 20, "p"));
		// an order that turns canceled no longer counts
		assertEquals(1, db.updatePurchase("o1", "coins", PurchaseState.CANCELED, 10, null));
		assertEquals(1, db.updatePurchase("o3", "noads", PurchaseState.PURCHASED, 30, null));
		// Columns are order id, state, product, time and payload; canceled o1 is stored as 1 and
		// purchased orders as 0.
		assertEquals("[o1/1/coins/10/null, o2/0/coins/20/p, o3/0/noads/30/null]", rows(db.queryAllHistoryItems()));
		assertEquals("[coins/1, noads/1]", rows(db.queryAllPurchasedItems()));

		// Setting the quantity to 0 removes "coins" from the owned items.
		db.updatePurchasedItem("coins", 0);
		assertEquals("[noads/1]", rows(db.queryAllPurchasedItems()));
		db.close();
	}

	@Test
	public void canceledSubscriptionKeepsEachExpiryUntilDeleted() {
		PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
		db.addCanceledSubscription("subscription.a", 100);
		// A second expiry for the same id is kept as its own row, not merged.
		db.addCanceledSubscription("subscription.a", 200);
		db.addCanceledSubscription("subscription.b", 300);
		assertEquals("[subscription.a/100, subscription.a/200, subscription.b/300]", rows(db.queryAllCanceledSubscriptions()));
		// Deleting by id removes both expiries of subscription.a.
		db.deleteCanceledSubscription("subscription.a");
		assertEquals("[subscription.b/300]", rows(db.queryAllCanceledSubscriptions()));
		db.close();
	}

	@Test
	public void managerStartsFromStoredOrdersWithoutExpiredSubscriptions() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		PurchaseDatabase db = new PurchaseDatabase(activity);
		db.updatePurchase("o1", "a.subscription.old", PurchaseState.PURCHASED, 10, null);
		db.updatePurchase("o2", "a.subscription.new", PurchaseState.PURCHASED, 20, "p");
		// The old subscription expired a second ago; the new one expires in an hour.
		db.addCanceledSubscription("a.subscription.old", System.currentTimeMillis() - 1000);
		db.addCanceledSubscription("a.subscription.new", System.currentTimeMillis() + 3600000);
		// Closed before the manager opens the same database.
		db.close();

		PurchaseManagerImpl manager = new PurchaseManagerImpl(activity, new EventBus());
		// Only the subscription whose expiry is still ahead is bought.
		assertEquals("[a.subscription.new]", manager.getBoughtIapIds().toString());
		List<String> orders = new ArrayList<String>();
		for (PurchaseStateChangeData order : manager.readAllOrders()) {
			orders.add(order.getOrderId() + "/" + order.getPurchaseState() + "/" + order.getItemId() + "/" + order.getJustRestore());
		}
		// The order history still gives both orders as purchased, neither flagged as a restore.
		assertEquals("[o1/PURCHASED/a.subscription.old/false, o2/PURCHASED/a.subscription.new/false]", orders.toString());
		db = new PurchaseDatabase(activity);
		// The manager has left only the unexpired subscription, with quantity 1, among the owned
		// items.
		assertEquals("[a.subscription.new/1]", rows(db.queryAllPurchasedItems()));
		db.close();
	}

	/**
	 * Reads every row, joins its columns with "/", closes the cursor and returns the list's
	 * toString, for example "[coins/1, noads/1]".
	 */
	private static String rows(Cursor c) {
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				row.append(i > 0 ? "/" : "").append(c.getString(i));
			}
			rows.add(row.toString());
		}
		c.close();
		return rows.toString();
	}
}
