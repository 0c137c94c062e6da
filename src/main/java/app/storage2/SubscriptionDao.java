/*
 * Keeps one row per product id in the "subscriptions" table and maps rows to Subscription objects.
 * save uses replace, so saving a product again overwrites its row and resets both missing counters
 * to 0. query reads columns by position in create order, and it skips checked time and
 * acknowledged when it builds each Subscription. getExpiryTime works out an expiry time from a
 * billing Purchase without touching the table.
 */
package app.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.dravetra.AppUtil;
import no.soldetec.ApplicationController;

public final class SubscriptionDao implements SqlTable {

	public SQLiteDatabase database;

	/**
	 * Moves forward from the purchase time in whole years until the result is no longer before
	 * now. A purchase made two and a half years ago expires half a year from now. In debuggable
	 * builds, one product id keeps yearly steps and every other product steps by 30 minutes. A
	 * purchase time in the future is returned unchanged.
	 */
	public static long getExpiryTime(Purchase p) {
		Date purchaseDate = new Date(p.getPurchaseTime());
		Calendar cal = Calendar.getInstance();
		cal.setTime(purchaseDate);
		long nowTime = System.currentTimeMillis();
		Date now = new Date(nowTime);
		if (AppUtil.isDebuggable()) {
			// set time properties so that subscription kicks out after 30 minutes
			if (p.getProducts().get(0).equals("norgeskart_pro")) {
				while (cal.getTime().before(now)) {
					cal.add(Calendar.YEAR, 1);
				}
			} else {
				while (cal.getTime().before(now)) {
					cal.add(Calendar.MINUTE, 30);
				}
			}

		} else {
			while (cal.getTime().before(now)) {
				cal.add(Calendar.YEAR, 1);
			}
		}
		return cal.getTimeInMillis();
	}

	public static SubscriptionDao getInstance() {
		return (SubscriptionDao) ApplicationController.instance.getServiceRegistry().getProvider("subscriptions");
	}

	/**
	 * IF NOT EXISTS makes running the statement again harmless. The column order matches the
	 * indexes used in query.
	 */
	public static final String TABLE = "subscriptions",
			CREATE = "create table IF NOT EXISTS " + TABLE + " (" + "product_id string primary key, purchasetime integer, checkedtime integer,"
					+ "expirestime integer, acknowledged integer, active integer,first_missing_query_time integer,num_missing integer, purchasetoken string)";

	@Override
	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public String getCreateStatement() {
		return CREATE;
	}

	@Override
	public String[] getIndexStatements() {
		return new String[0];
	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int previousVersion, int version) {

	}

	public Subscription findByProductId(String productId) {
		// The id is quoted straight into the selection; the first matching row is returned, or
		// null when there is none.
		ArrayList<Subscription> startList = query("product_id='" + productId + "'");
		if (!startList.isEmpty()) {
			return startList.get(0);
		}
		return null;
	}

	public void save(String productId, String token, long purchaseTime, long checkedTime, long expiresTime, boolean acknowleged, boolean active) {
		if (database != null) {
			ContentValues val = new ContentValues();
			val.put("product_id", productId);
			val.put("purchasetime", purchaseTime);
			val.put("checkedtime", checkedTime);
			val.put("expirestime", expiresTime);
			val.put("acknowledged", acknowleged);
			val.put("active", active);
			val.put("first_missing_query_time", 0);
			val.put("num_missing", 0);
			val.put("purchasetoken",token);
			// replace is keyed on the primary key product_id, so a product has at most one row.
			// query treats active as true only when 1 is stored.
			database.replace(TABLE, null, val);
		}
	}

	/**
	 * where is a raw selection, and null selects every row. Failures are printed and the rows read
	 * so far are returned. The isLast check stops the cursor from stepping past the final row.
	 */
	public ArrayList<Subscription> query(String where) {
		ArrayList<Subscription> res = new ArrayList<>();
		if (database == null) {
			return res;
		}
		Cursor c = null;
		try {
			c = database.query(TABLE, null, where, null, null, null, null);
			if (c != null && c.getCount() > 0) {
				int count = c.getCount();
				c.moveToFirst();
				for (int i = 0; i < count; i++) {
					String product_id = c.getString(0);
					long purchase_time = c.getLong(1);
					long checked_time = c.getLong(2);
					long expires_time = c.getLong(3);
					int acknowledged = c.getInt(4);
					boolean active = c.getInt(5) == 1;
					long firstMissingQueryTime = c.getLong(6);
					long numMissing = c.getLong(7);
					String tk = c.getString(8);

					res.add(new Subscription(product_id,purchase_time,  expires_time, active,  firstMissingQueryTime,  numMissing, tk));
					if (!c.isLast()) {
						c.moveToNext();
					}
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return res;
	}

	/**
	 * Returns true only when a row was removed; a missing database, no match or an SQLiteException
	 * gives false.
	 */
	public boolean deleteByProductId(String product) {
		try {
			if (database != null) {
				String whereClause = "product_id=?";

				return database.delete(TABLE, whereClause, new String[] { String.valueOf(product) }) > 0;

			}
		} catch (SQLiteException ex) {

		}
		return false;
	}

}
