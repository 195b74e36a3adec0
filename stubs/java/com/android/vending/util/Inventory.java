/*
 * Stand-in for the in-app billing helper's inventory (see IabHelper): product details, no purchases.
 */
package com.android.vending.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }
}
