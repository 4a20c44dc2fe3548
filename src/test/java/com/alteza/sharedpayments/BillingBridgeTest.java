package com.alteza.sharedpayments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The billing bridge as the game drives it; no store runs here, so the client answers unavailable. */
@RunWith(RobolectricTestRunner.class)
public class BillingBridgeTest {
    /** Records every callback the bridge makes to the game. */
    static class Game implements IUnityAndroidBillingHandler, IUnityAndroidSkuDetailsHandler,
            IUnityAndroidStartPurchaseHandler, IUnityAndroidGetPurchasesHandler {
        final List<String> calls = new ArrayList<>();

        public void setupFinished(int code, String message) { calls.add("setup " + code); }
        public void disconnected() { calls.add("disconnected"); }
        public void purchasesUpdated(int code, String message, String json) { calls.add("updated " + code + " " + json); }
        public void skuDetailsError(int code, String message) { calls.add("detailsError " + code); }
        public void skuDetailsResponse(String json) { calls.add("details " + json); }
        public void startInAppPurchaseError(int code, String message) { calls.add("startError " + code + " " + message); }
        public void startInAppPurchaseSuccess() { calls.add("started"); }
        public void queryPurchasesError(int code, String message) { calls.add("purchasesError " + code); }
        public void queryPurchasesResult(String json) { calls.add("purchases " + json); }
    }

    private final Game game = new Game();
    private BillingManager billing;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        billing = new BillingManager(game);
    }

    private static ProductDetails product(String id) throws Exception {
        Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        return c.newInstance("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"title\":\"Gems\",\"name\":\"Gems\","
                + "\"description\":\"A bag\",\"skuDetailsToken\":\"t\",\"oneTimePurchaseOfferDetails\":"
                + "{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"EUR\",\"formattedPrice\":\"0,99 €\"}}");
    }

    @Test
    public void connectReportsTheStoreUnavailableAndQueriesFail() {
        billing.connect();
        ShadowLooper.idleMainLooper();
        assertEquals(1, game.calls.size());
        assertTrue(game.calls.get(0).startsWith("setup "));
        assertNotEquals("setup 0", game.calls.get(0));
        assertTrue(!billing.isReady());

        new GetSkuDetailsCommand(billing, game).querySkuDetailsAsync(GetSkuDetailsCommand.SKU_TYPE_INAPP, "gems_1\ngems_2");
        new GetPurchasesCommand(billing, game).queryInAppPurchases();
        ShadowLooper.idleMainLooper();
        assertTrue(game.calls.toString(), game.calls.get(1).startsWith("detailsError "));
        assertTrue(game.calls.toString(), game.calls.get(2).startsWith("purchasesError "));
    }

    @Test
    public void productDetailsFillTheCacheAndOnlyCachedProductsStartAPurchase() throws Exception {
        billing.connect();
        ShadowLooper.idleMainLooper();
        GetSkuDetailsCommand details = new GetSkuDetailsCommand(billing, game);
        details.onProductDetailsResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(product("gems_1")));
        JSONArray json = new JSONArray(game.calls.get(1).substring("details ".length()));
        assertEquals("gems_1", json.getJSONObject(0).getString("sku"));
        assertEquals(990000, json.getJSONObject(0).getLong("priceAmountMicros"));

        StartPurchaseCommand start = new StartPurchaseCommand(billing, game);
        start.startInAppPurchase("gems_2", "account");
        assertEquals("startError 5 Sku not cached gems_2", game.calls.get(2));

        // Cached (case ignored), but the store isn't there: the flow is refused, nothing is bought.
        start.startInAppPurchase("GEMS_1", "account");
        assertTrue(game.calls.get(3), game.calls.get(3).startsWith("startError "));
    }

    @Test
    public void purchaseUpdatesReachTheGameAsAJsonArray() throws Exception {
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
        billing.onPurchasesUpdated(ok, null);
        assertEquals("updated 0 []", game.calls.get(0));

        Purchase purchase = new Purchase("{\"orderId\":\"o1\",\"packageName\":\"p\",\"productId\":\"gems_1\","
                + "\"purchaseTime\":5,\"purchaseState\":0,\"purchaseToken\":\"tok\",\"quantity\":2}", "sig");
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        JSONArray json = new JSONArray(game.calls.get(1).substring("updated 0 ".length()));
        assertEquals("gems_1", json.getJSONObject(0).getJSONArray("skus").getString(0));
        assertEquals(2, json.getJSONObject(0).getInt("quantity"));
        assertEquals("sig", json.getJSONObject(0).getString("signature"));
    }
}
