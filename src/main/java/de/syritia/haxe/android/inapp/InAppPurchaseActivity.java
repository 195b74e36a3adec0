/*
 * Base activity that wraps an IabHelper for in-app billing. onCreate creates the helper and starts
 * its setup, and onDestroy disposes of it. The public methods query product details or owned items
 * and launch purchase flows. Purchase results reach Haxe code through a HaxeObject callback stored
 * per request code. purchaseItem records the callback, onActivityResult hands the billing result
 * to the helper, and onIabPurchaseFinished finds the callback, removes it and calls its "notify"
 * method with the result message and response code. The setup outcome is only logged; nothing here
 * holds back calls made before setup completes.
 */
package de.syritia.haxe.android.inapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.android.vending.util.IabException;
import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Inventory;
import com.android.vending.util.Purchase;
import com.android.vending.util.SkuDetails;

import java.util.HashMap;
import java.util.Map;

import org.velritor.nme.HaxeObject;

public class InAppPurchaseActivity extends FragmentActivity 
	implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener
{
    private static final String TAG = "InAppPurchaseActivity";
    public static final String TYPE_INAPP = "inapp";
	public static final String TYPE_SUBSCRIPTION = "subs";
	
    private IabHelper billingHelper;
    /**
     * Maps each launched purchase's request code to its callback. Entries are removed when a
     * purchase finishes or is refused, and reusing a request code while a purchase runs overwrites
     * the earlier callback.
     */
    private Map<Integer, HaxeObject> callbackMap;
    
    /**
     * Response code passed to "notify" when a purchase is refused because the helper reports
     * another operation in progress.
     */
    public static final int RESPONSE_PURCHASE_ALREADY_IN_PROGRESS = -1;
    
    /**
     * Set true by purchaseItem. It is set false again when onIabPurchaseFinished runs or when the
     * product type is unknown.
     */
    protected boolean purchasePending = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        callbackMap = new HashMap<Integer, HaxeObject>();
        
        // In App Billing
        billingHelper = new IabHelper(this, null);
        billingHelper.startSetup(this);
    }
    
    @Override
    protected void onDestroy() {
    	disposeBillingHelper();
    	super.onDestroy();
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Log.v(TAG, "Problem setting up In-app Billing: " + result);
        } else {
        	Log.v(TAG, "In-app Billing set up" + result);
        }
    }
    
    /**
     * The callback receives call3("call", title, description, price) on success. On a failed query
     * it receives "ERROR#" plus the response code, the message and null. If the SKU is absent it
     * receives "ERROR", "Missing sku details!" and null. With a null callback the outcome is only
     * logged.
     */
    public void queryProductDetailsAsync(final String sku, final String type, final HaxeObject callback) {
    	
        IabHelper.QueryInventoryFinishedListener queryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				
		        if (result.isFailure()) {
		            // Handle error
		            Log.e(TAG, "Error while querying prodcut data async " + result);
		            if (callback != null) {
		            	callback.call3("call", "ERROR#" + result.getResponse(), result.getMessage(), null);
		            }
		            return;
		        }      

		        Log.v(TAG, "Query finished: " + result.getMessage());
		        SkuDetails details = inventory.getSkuDetails(sku);
		        if (details != null) {          
		            if (callback != null) {
		            	callback.call3("call", details.getTitle(), details.getDescription(), details.getPrice());
		            }
		        } else {
		        	if (callback != null) {
		        		callback.call3("call", "ERROR", "Missing sku details!", null);
		        	}
		        }
				
			}
        };
        
        // The helper takes type before sku, the reverse of this method's parameters.
        billingHelper.queryProductDetailsAsync(type, sku, queryFinishedListener);
    }
    
    /**
     * Returns null when the helper throws IabException, so callers must check for null.
     */
    public Inventory queryProductDetails(final String sku, final String type) {
    	Inventory inventory = null;
    	try {
			inventory = billingHelper.queryProductDetails(type, sku);
		} catch (IabException e) {
			Log.e(TAG, "Error while querying prodcut data: " + e);
		}
        return inventory;
    }
    
    public Inventory restorePurchasedItems() {
    	Inventory inventory = null;
    	try {
			// Passing false skips fetching SKU details, so the inventory holds owned purchases
			// only.
			inventory = billingHelper.queryInventory(false, null, null);
		} catch (IabException e) {
			Log.e(TAG, "Error while restoring purchased items: " + e);
		}
        return inventory;
    }
    
    public void purchaseItem(final String sku, final String type, final int requestCode, final String extraData, final HaxeObject callback) {
    	Log.v(TAG, "Purchase: " + sku + " type: " + type + "requestCode:" + requestCode);
        
    	purchasePending = true;
        
        // The callback is stored before the flow launches, so onIabPurchaseFinished can find it
        // under the same request code.
        callbackMap.put(requestCode, callback);
        
        try {
			// Only "subs" and "inapp" launch a flow. Any other type, such as "sub", removes the
			// callback, notifies it with code 6 and clears purchasePending.
			if (TYPE_SUBSCRIPTION.equals(type)) {
				if (billingHelper != null) {
					billingHelper.launchSubscriptionPurchaseFlow(this, sku, requestCode, 
						this, extraData);
				} else {
					Log.e(TAG, "billingHelper is null");
				}
			} else if (TYPE_INAPP.equals(type)) {
				if (billingHelper != null) {
					billingHelper.launchPurchaseFlow(this, sku, requestCode, 
                        this, extraData);
				} else {
					Log.e(TAG, "billingHelper is null");
				}
			} else {
				Log.e(TAG, "Unknown type: " + type + " for: " + sku);
				callbackMap.remove(requestCode);
				if (callback != null) {
					callback.call2("notify", "Unknown product type " + type, 6);
				} else {
					Log.e(TAG, "Missing callback for :" + requestCode);
				}
				purchasePending = false;
			}
		} catch (IllegalStateException e) {
			// The helper throws IllegalStateException when another async operation is running. The
			// callback is removed and notified with RESPONSE_PURCHASE_ALREADY_IN_PROGRESS (-1).
			Log.w(TAG, "Async Operation in progress, ignore request");
			callbackMap.remove(requestCode);
			if (callback != null) {
				callback.call2("notify", "Async Operation in progress, ignore request", RESPONSE_PURCHASE_ALREADY_IN_PROGRESS);
			} else {
				Log.e(TAG, "Missing callback for :" + requestCode);
			}
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the helper to finish the purchase flow. The helper reports back
        // through onIabPurchaseFinished, since this activity was passed as the listener.
        billingHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info, int requestCode) {
    	// The pending flag is cleared before dispatch, so a callback can start a new purchase.
    	purchasePending = false;
        if(result.isFailure()) {
            dealWithPurchaseFailed(result, requestCode);
            return;
        }
        dealWithPurchaseSuccess(result, info, requestCode);
    }
    
    protected void dealWithPurchaseFailed(IabResult result, int requestCode) {
    	Log.v(TAG, "Error purchasing: " + result + " requestCode: " + requestCode);
    	// Get-then-remove makes each callback fire at most once per request code. Success and
    	// failure both call "notify", so the callback tells them apart by the response code.
    	HaxeObject hxObj = callbackMap.get(requestCode);
    	callbackMap.remove(requestCode);
    	if (hxObj != null) {    		
    		hxObj.call2("notify", result.getMessage(), result.getResponse());
    	} else {
    		Log.e(TAG, "Missing callback for :" + requestCode);
    	}
    }
    
    protected void dealWithPurchaseSuccess(IabResult result, Purchase info, int requestCode) {
        Log.v(TAG, "Item purchased: " + result + " requestCode: " + requestCode);
    	HaxeObject hxObj = callbackMap.get(requestCode);
    	callbackMap.remove(requestCode);
    	if (hxObj != null) {    		
    		hxObj.call2("notify", result.getMessage(), result.getResponse());
    	} else {
    		Log.e(TAG, "Missing callback for :" + requestCode);
    	}
    }
    
    private void disposeBillingHelper() {
        if (billingHelper != null)
        	billingHelper.dispose();
        
        // Nulling the helper makes a later purchaseItem take its null branch instead of reusing a
        // disposed helper.
        billingHelper = null;
    }
}
