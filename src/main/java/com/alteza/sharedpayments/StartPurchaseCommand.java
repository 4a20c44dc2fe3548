/*
 * Starts the purchase flow for a product id and tells the handler whether the flow was launched.
 * The id must already be in the ProductCache from an earlier GetSkuDetailsCommand query.
 */
package com.alteza.sharedpayments;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

public class StartPurchaseCommand {
    final BillingManager billingManager;
    final IUnityAndroidStartPurchaseHandler handler;

    public StartPurchaseCommand(BillingManager billingManager, IUnityAndroidStartPurchaseHandler handler) {
        this.billingManager = billingManager;
        this.handler = handler;
    }

    public void startInAppPurchase(String sku, String accountId) {
        ProductDetails productDetails = billingManager.getProductCache().get(sku);
        // Ids never cached, or dropped by a later query, are reported as code 5 without launching
        // anything.
        if (productDetails == null) {
            Log.e(BillingManager.TAG, "Failed to find sku: " + sku);
            handler.startInAppPurchaseError(5, "Sku not cached " + sku);
            return;
        }

        BillingResult result = billingManager.startInAppPurchase(productDetails, accountId);
        // Success here only means the flow was launched; the purchase itself is reported through
        // BillingManager.onPurchasesUpdated.
        if (result.getResponseCode() == 0) {
            handler.startInAppPurchaseSuccess();
        } else {
            handler.startInAppPurchaseError(result.getResponseCode(), BillingManager.UnityDebugMessage(result));
        }
    }
}
