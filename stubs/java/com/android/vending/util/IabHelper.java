/*
 * Stand-in for the in-app billing helper, which no package registry serves; billing is not
 * rebuilt. It talks to no store: setup answers OK, only products that a test lists have details,
 * no item is ever owned, and every purchase answers unpaid.
 */
package com.android.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info, int requestCode);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    private static final Map<String, SkuDetails> products = new HashMap<String, SkuDetails>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed = false;
    private boolean flowPending = false;

    /**
     * The context and key are ignored here; the library's helper keeps them to bind to the billing
     * service and to check purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests: the products that the store lists, in place of those listed before. */
    public static void listProducts(SkuDetails... details) {
        products.clear();
        for (SkuDetails d : details) {
            products.put(d.sku, d);
        }
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // Answers at once, before startSetup returns; the library's helper answers only after the
        // billing service has connected.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public Inventory queryProductDetails(String type, String sku) throws IabException {
        return productDetails(type, sku);
    }

    public void queryProductDetailsAsync(String type, String sku, final QueryInventoryFinishedListener listener) {
        final Inventory inventory = productDetails(type, sku);
        handler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    private Inventory productDetails(String type, String sku) {
        checkNotDisposed();
        Inventory inventory = new Inventory();
        SkuDetails details = products.get(sku);
        if (details != null && details.type.equals(type)) {
            inventory.skuMap.put(sku, details);
        }
        return inventory;
    }

    /** No item is ever owned. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws IabException {
        checkNotDisposed();
        return new Inventory();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        launchFlow(requestCode, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        launchFlow(requestCode, listener);
    }

    /** The answer comes after the launch returns, as the store's would: unpaid. */
    private void launchFlow(final int requestCode, final OnIabPurchaseFinishedListener listener) {
        checkNotDisposed();
        if (flowPending) {
            throw new IllegalStateException("Can't start purchase flow because another one is in progress.");
        }
        flowPending = true;
        handler.post(new Runnable() {
            public void run() {
                flowPending = false;
                listener.onIabPurchaseFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid"), null, requestCode);
            }
        });
    }

    /** No purchase runs through an activity here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, unlike the library's helper, which handles results carrying its purchase
        // request code.
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
    }
}
