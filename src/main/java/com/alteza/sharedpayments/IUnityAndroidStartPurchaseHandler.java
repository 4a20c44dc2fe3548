package com.alteza.sharedpayments;

/** The game's side of starting a purchase (StartPurchaseCommand). */
public interface IUnityAndroidStartPurchaseHandler {
    void startInAppPurchaseError(int responseCode, String debugMessage);

    void startInAppPurchaseSuccess();
}
