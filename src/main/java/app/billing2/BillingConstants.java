/*
 * Holds one shared result constant built from "NULL" and 2.
 */
package app.billing2;

import com.android.billingclient.api.h_2;

public abstract class BillingConstants {

    public static final h_2 NULL_RESULT = new h_2("NULL", 2);
}
