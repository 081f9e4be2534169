/*
 * Registers itself with Robolectric as the service bound for the billing intent; every answer
 * ignores the API version, package name and type arguments, and no checkout result arrives unless
 * a test delivers one.
 */
package com.elberen.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Stand-in for Google Play's in-app billing service, a host that is not rebuilt here. It answers
 * unpaid: billing is supported, it owns nothing, and its checkout never pays by itself.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
    public static final String ACTION_CHECKOUT = "com.android.vending.billing.CHECKOUT";

    final Context mContext;

    public BillingServiceStandIn(Context context) {
        mContext = context;
    }

    /**
     * Registers a stand-in with Robolectric for the billing service's bind intent.
     */
    public static void register(Application app) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()),
                new BillingServiceStandIn(app));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        if (sku == null || sku.isEmpty()) {
            b.putInt("RESPONSE_CODE", 4); // ITEM_UNAVAILABLE
            return b;
        }
        Intent checkout = new Intent(ACTION_CHECKOUT).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, checkout, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return 8; // ITEM_NOT_OWNED: it owns nothing
    }
}
