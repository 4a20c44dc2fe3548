package com.alteza.sharedpayments;

/** The game's side of an owned purchases query (GetPurchasesCommand). */
public interface IUnityAndroidGetPurchasesHandler {
    void queryPurchasesError(int responseCode, String debugMessage);

    void queryPurchasesResult(String purchasesJson);
}
