/* Stand-in for Google Play in-app billing's Inventory (billing not served): the items the account owns,
   as the billing stand-in (IabHelper) answers them. */
package com.ixmelia.raldafen.power.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /**
     * The purchase of the SKU, or null when the account does not own it.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
