package com.alteza.sharedpayments;

/** The game's side of the billing connection: BillingManager reports to it. */
public interface IUnityAndroidBillingHandler {
    void setupFinished(int responseCode, String debugMessage);

    void disconnected();

    void purchasesUpdated(int responseCode, String debugMessage, String purchasesJson);
}
