/* Stand-in for Google Play in-app billing's Purchase (billing not served): one bought item, its SKU and
   the developer payload given to the purchase flow. */
package com.ixmelia.raldafen.power.util;

public class Purchase {

    private final String sku;
    private final String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase{sku='" + sku + "', developerPayload='" + developerPayload + "'}";
    }
}
