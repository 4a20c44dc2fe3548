/*
 * Holds the product details from the latest successful query and finds one by product id, ignoring
 * case.
 */
package com.alteza.sharedpayments;

import android.util.Log;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

public class ProductCache {
    private List<ProductDetails> skuDetailsCache = new ArrayList<ProductDetails>();

    /**
     * Replaces the whole list instead of merging, so products missing from a newer query can no
     * longer be found. The product ids are joined only for the log line.
     */
    public void set(List<ProductDetails> products) {
        StringBuilder skus = new StringBuilder();
        for (ProductDetails productDetails : products) {
            skus.append(productDetails.getProductId())
                    .append(",");
        }

        Log.d(BillingManager.TAG, "Cached ProductDetails : " + products.size() + " - " + skus.toString());
        skuDetailsCache = products;
    }

    public ProductDetails get(String sku) {
        for (ProductDetails productDetails : skuDetailsCache) {
            // The first match wins; for example "Gems_Small" finds a product whose id is
            // "gems_small".
            if (productDetails.getProductId().toLowerCase().equals(sku.toLowerCase())) {
                return productDetails;
            }
        }
        // Null on a miss; StartPurchaseCommand turns this into an error.
        return null;
    }
}
