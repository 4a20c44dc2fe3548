package com.alteza.sharedpayments;

/** The game's side of a product details query (GetSkuDetailsCommand). */
public interface IUnityAndroidSkuDetailsHandler {
    void skuDetailsError(int responseCode, String debugMessage);

    void skuDetailsResponse(String skuDetailsJson);
}
