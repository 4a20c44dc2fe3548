/*
 * Wraps a Play Billing client for the Unity side. connect builds the client lazily and registers
 * this object as both the connection listener and the purchase listener. Setup, disconnect and
 * purchase-update callbacks are forwarded to an IUnityAndroidBillingHandler, with purchases turned
 * into a JSON array string. It also owns the ProductCache that product queries fill and purchases
 * read. connect must run before startInAppPurchase or any caller of getBillingClient, since the
 * client stays null until then.
 */
package com.alteza.sharedpayments;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager  implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Log tag shared with the command classes in this package.
     */
    public static final String TAG = "Unity";

    private BillingClient billingClient;
    private final IUnityAndroidBillingHandler unityBillingHandler;
    /**
     * Product details filled by GetSkuDetailsCommand and read by StartPurchaseCommand.
     */
    private ProductCache productCache = new ProductCache();


    public BillingManager(IUnityAndroidBillingHandler unityBillingHandler) {
        this.unityBillingHandler = unityBillingHandler;
    }

    public boolean isReady()
    {
        // False before the first connect, because the client does not exist yet.
        return billingClient != null && billingClient.isReady();
    }

    public void connect()
    {
        Log.d(TAG, "connecting billing");
        Activity activity = UnityPlayer.currentActivity;
        // The client is built once and reused; later calls only start a new connection on it.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases().setListener(this).build();
        }
        billingClient.startConnection(this);
    }

    public void endConnection() {
        // The field is kept after ending the connection, so a later connect does not build a new
        // client.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Prefers the library's debug message; if it is null, code 0 becomes "ok" and any other code
     * gets the generic fallback text.
     */
    public static String UnityDebugMessage(BillingResult billingResult) {
        if (billingResult.getDebugMessage() != null) {
            return billingResult.getDebugMessage();
        }

        if (billingResult.getResponseCode() == 0) {
            return "ok";
        }

        return "No debug message available";
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d(TAG, "setup Finished: " + billingResult.getResponseCode() + ", " + UnityDebugMessage(billingResult));

        unityBillingHandler.setupFinished(billingResult.getResponseCode(), UnityDebugMessage(billingResult));
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "Disconnected");
        unityBillingHandler.disconnected();
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Log.d(TAG, "Purchases Updated: " + result.getResponseCode());
        // Any exception while serializing is reported to Unity as code 5 with an empty purchase
        // string, so Unity always gets a purchasesUpdated call.
        try {
            unityBillingHandler.purchasesUpdated(result.getResponseCode(), UnityDebugMessage(result), purchasesToJson(purchases));
        } catch (Throwable e) {
            Log.e(TAG, "exception in onPurchasesUpdated", e);
            unityBillingHandler.purchasesUpdated(5, "Failed processing purchase: " + e.getMessage(), "");
        }
    }

    public BillingResult startInAppPurchase(ProductDetails productDetails, String accountId) {
        Log.d(TAG, "StartInAppPurchase: " + productDetails.getProductId());
        List<BillingFlowParams.ProductDetailsParams> productDetailsParams
                = new ArrayList<BillingFlowParams.ProductDetailsParams>();

        BillingFlowParams.ProductDetailsParams param = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();
        productDetailsParams.add(param);

        return billingClient.launchBillingFlow(UnityPlayer.currentActivity, BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(productDetailsParams)
                .setObfuscatedAccountId(accountId)
                .build());
    }

    /**
     * A null list gives "[]"; otherwise each purchase becomes one JSON object, in list order.
     */
    static String purchasesToJson(List<Purchase> purchases) throws JSONException {
        JSONArray jsonPurchases = new JSONArray();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                JSONObject json = new JSONObject();
                serializePurchase(purchase, json);
                jsonPurchases.put(json);
            }
        }

        return jsonPurchases.toString();
    }

    static void serializePurchase(Purchase purchase, JSONObject json) throws JSONException {
        JSONArray jSkus = new JSONArray();
        // Every product id on the purchase goes into the "skus" array, so one purchase can list
        // several products.
        for (String sku : purchase.getSkus()) {
            jSkus.put(sku);
        }
        json.put("skus", jSkus);
        json.put("quantity", purchase.getQuantity());
        json.put("orderId", purchase.getOrderId());
        json.put("packageName", purchase.getPackageName());
        json.put("purchaseTime", purchase.getPurchaseTime());
        json.put("purchaseToken", purchase.getPurchaseToken());
        json.put("signature", purchase.getSignature());
        json.put("originalJson", purchase.getOriginalJson());
        json.put("autoRenewing", purchase.isAutoRenewing());
        json.put("purchaseState", purchase.getPurchaseState());
    }

    /**
     * Always the same cache instance, so a query's results are visible to later purchase commands.
     */
    public ProductCache getProductCache() {
        return productCache;
    }
}
