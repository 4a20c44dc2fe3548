/*
 * Looks up product details for a newline-separated list of product ids, all of one type. A
 * successful answer replaces the contents of the manager's ProductCache, which
 * StartPurchaseCommand later searches, and is sent to the handler as a JSON array string. A failed
 * answer goes to the handler's error callback instead. The query uses the manager's billing
 * client, so BillingManager.connect must have run first.
 */
package com.alteza.sharedpayments;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSkuDetailsCommand implements ProductDetailsResponseListener {

    private final BillingManager billingManager;
    private final IUnityAndroidSkuDetailsHandler handler;

    /**
     * Type codes passed in from Unity; querySkuDetailsAsync treats any value other than 1 as a
     * subscription.
     */
    public static final int SKU_TYPE_INAPP = 1;
    public static final int SKU_TYPE_SUBS = 2;

    public GetSkuDetailsCommand(BillingManager billingManager, IUnityAndroidSkuDetailsHandler handler) {
        this.billingManager = billingManager;
        this.handler = handler;
    }

    public void querySkuDetailsAsync(int skuType, String skuIds) {
        Log.d(BillingManager.TAG, "querySkuDetailsAsync: " + skuType + ", " + skuIds);

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // For example, "gems_small\ngems_large" yields two products, both given the same product
        // type.
        List<String> skuList = Arrays.asList(skuIds.split("\n"));
        for (String sku : skuList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(skuType == SKU_TYPE_INAPP ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS)
                    .build());
        }
        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder().setProductList(productList);
        billingManager.getBillingClient().queryProductDetailsAsync(params.build(), this);
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        Log.d(BillingManager.TAG, "onSkuDetailsResponse: " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
        // On error the cache is left unchanged, so products from an earlier query stay available
        // for purchase.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            handler.skuDetailsError(billingResult.getResponseCode(), BillingManager.UnityDebugMessage(billingResult));
        } else {
            // The cache is filled before the handler is told, so a purchase started from the
            // response callback can find these products.
            billingManager.getProductCache().set(productDetailsList);
            handler.skuDetailsResponse(skuDetailsToJson(productDetailsList));
        }
    }

    /**
     * A product whose serialization throws JSONException is left out of the array, not failing the
     * whole response; a null list gives "[]".
     */
    private static String skuDetailsToJson(List<ProductDetails> productDetailsList) {
        JSONArray jsonSkuDetails = new JSONArray();
        if (productDetailsList != null) {
            for (ProductDetails productDetails : productDetailsList) {
                JSONObject json = new JSONObject();
                try {
                    serializeSkuDetails(productDetails, json);
                    jsonSkuDetails.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonSkuDetails.toString();
    }

    private static void serializeSkuDetails(ProductDetails productDetails, JSONObject json) throws JSONException {
        json.put("sku", productDetails.getProductId());
        json.put("type", productDetails.getProductType());

        json.put("title", productDetails.getTitle());
        json.put("description", productDetails.getDescription());


        // Price fields are read only from the one-time purchase offer.
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
        json.put("price", offerDetails.getFormattedPrice());
        // Price in millionths of the currency unit, for example 990000 for a price of 0.99.
        json.put("priceAmountMicros", offerDetails.getPriceAmountMicros());
        json.put("priceCurrencyCode", offerDetails.getPriceCurrencyCode());
    }
}
