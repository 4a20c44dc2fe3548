/*
 * Queries the in-app purchases the user owns and reports them to an
 * IUnityAndroidGetPurchasesHandler. The result is either the JSON array string from
 * BillingManager.purchasesToJson or an error code with a message. The query uses the manager's
 * billing client, so BillingManager.connect must have run first.
 */
package com.alteza.sharedpayments;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

public class GetPurchasesCommand implements PurchasesResponseListener {

    private final BillingManager billingManager;
    private final IUnityAndroidGetPurchasesHandler handler;

    public GetPurchasesCommand(BillingManager billingManager, IUnityAndroidGetPurchasesHandler handler) {
        this.billingManager = billingManager;
        this.handler = handler;
    }

    public void queryInAppPurchases(){
        Log.d(BillingManager.TAG, "queryInAppPurchases");
        // Only the INAPP product type is queried; subscriptions are not included.
        billingManager.getBillingClient().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                this
        );
    }


    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(BillingManager.TAG, "onPurchaseHistoryResponse: Code" + billingResult);
        try {
            // A nonzero code goes to the handler with the raw debug message, not the
            // UnityDebugMessage fallback.
            if (billingResult.getResponseCode() != 0) {
                handler.queryPurchasesError(billingResult.getResponseCode(), billingResult.getDebugMessage());
            } else {
                Log.d(BillingManager.TAG, "onPurchaseHistoryResponse: Got " + purchases.size() + " purchases");
                handler.queryPurchasesResult(BillingManager.purchasesToJson(purchases).toString());
            }
        } catch (Throwable e) {
            // Any exception, including one from serialization, is reported as code 5, so the
            // handler always gets exactly one callback.
            Log.e(BillingManager.TAG, "onPurchaseHistoryResponse", e);
            handler.queryPurchasesError(5, "Failed processing purchase response: " + e.getMessage());
        }
    }
}
