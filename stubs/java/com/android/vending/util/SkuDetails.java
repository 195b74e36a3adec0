/*
 * Stand-in for the in-app billing helper's product details (see IabHelper).
 */
package com.android.vending.util;

public class SkuDetails {

    final String type;
    final String sku;
    private final String title;
    private final String description;
    private final String price;

    /**
     * Takes the fields directly; the library's class parses them from the store's JSON.
     */
    public SkuDetails(String type, String sku, String title, String description, String price) {
        this.type = type;
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
