// Stands in for the game's own scripts, which are not part of this project: one short example that
// sets the SDK's Java facade listener and calls the facade as a game would.
package game;

import android.util.Base64;

import com.alteza.sharedpayments.BillingManager;
import com.alteza.sharedpayments.GetSkuDetailsCommand;
import com.alteza.sharedpayments.IUnityAndroidBillingHandler;
import com.alteza.sharedpayments.IUnityAndroidSkuDetailsHandler;
import com.alteza.utils.AndroidSetDisplayRefreshRate;
import com.alteza.utils.CheckApplicationExitReason;
import com.alteza.vibrate.SAVibrate;
import com.sellerex.id.IdConfiguration;
import com.sellerex.id.IdFriend;
import com.sellerex.id.IdIngameFriend;
import com.sellerex.id.unity.AvatarImageData;
import com.sellerex.id.unity.SupercellId;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;

/**
 * Usage: {@code new GameExample("gameA", "prod", "player-1").play()} from a thread other than the
 * UI thread, once the engine's activity (UnityPlayer.currentActivity) exists; the facade's
 * getInstance blocks until the SDK is set up on the UI thread.
 */
public final class GameExample implements SupercellId.SupercellIdListener {
    private final IdConfiguration config;
    private IdFriend[] friends = new IdFriend[0];

    public GameExample(String game, String environment, String playerId) {
        // The game's own server would issue this token; the SDK reads pid and pt from its body.
        String body = "{\"pid\":\"" + playerId + "\",\"pt\":\"" + game + "\"}";
        String gameAccountToken = encode("{\"alg\":\"none\"}") + "." + encode(body) + ".";
        config = new IdConfiguration(gameAccountToken, "Player " + playerId, "", 0L, 0L, false, false,
                "EN", game, environment, null, null, false, true, true, "", false);
    }

    /** Sets up the SDK, fetches its assets, opens its window and asks for the player's friends. */
    public SupercellId play() {
        SupercellId id = SupercellId.getInstance();
        id.setListener(this);
        log("SDK version " + id.getVersionString());
        id.preload();
        // A running game is online: live notifications come over the websocket then.
        UnityPlayer.currentActivity.runOnUiThread(() -> com.sellerex.id.SupercellId.INSTANCE.setOnline(true));
        id.setNotificationsAllowed(true);
        id.openWindow(null, null);
        id.requestFriends();
        return id;
    }

    /** The device helpers and the store, as the game calls them; no store runs here, so it answers unavailable. */
    public void deviceAndStore() {
        log("refresh rate " + AndroidSetDisplayRefreshRate.GetDisplayRefreshRate()
                + ", last exit reason " + CheckApplicationExitReason.GetExitReason());
        SAVibrate.vibrate(100, 128);
        SAVibrate.stop();
        Store store = new Store();
        store.billing.connect();
    }

    /** The game's billing handlers: asks for its products once the store connection is set up. */
    private static final class Store implements IUnityAndroidBillingHandler, IUnityAndroidSkuDetailsHandler {
        final BillingManager billing = new BillingManager(this);

        public void setupFinished(int code, String message) {
            log("store setup " + code + " " + message);
            new GetSkuDetailsCommand(billing, this).querySkuDetailsAsync(GetSkuDetailsCommand.SKU_TYPE_INAPP, "gems_1");
        }
        public void disconnected() { log("store disconnected"); }
        public void purchasesUpdated(int code, String message, String json) { log("purchases " + code + " " + json); }
        public void skuDetailsError(int code, String message) { log("products failed " + code + " " + message); }
        public void skuDetailsResponse(String json) { log("products " + json); }
    }

    /** A push notification the game received, handed to the SDK. */
    public void pushReceived(SupercellId id, String payload) {
        id.handleNotification(payload);
    }

    public IdFriend[] getFriends() {
        return friends;
    }

    @Override
    public IdConfiguration getConfig() {
        return config;
    }

    @Override
    public void windowDidDismiss() {
        log("window closed");
    }

    /** The SDK hands over a bind token; the game binds it to the player on its server, then says so. */
    @Override
    public void bindAccount(String preferredGame, String preferredPlatform, String scidGlobalId,
                            String accountEmail, boolean supportAccountSelected) {
        log("bind account " + scidGlobalId);
        SupercellId.getInstance().accountBound(preferredGame, preferredPlatform, scidGlobalId, accountEmail,
                supportAccountSelected);
    }

    @Override
    public void loadAccount(String accountGlobalId, String accountEmail, String accountPhoneNumberE164,
                            boolean accountConnected) {
        log("load account " + accountGlobalId + accountEmail);
        // The game goes on with the loaded account's data.
        SupercellId.getInstance().requestFriends();
    }

    @Override
    public void logOut() {
        log("logged out");
    }

    @Override
    public IdIngameFriend[] getIngameFriends() {
        return new IdIngameFriend[0];
    }

    @Override
    public boolean isSelfHelpPortalAvailable() {
        return false;
    }

    @Override
    public void openSelfHelpPortal() {
    }

    @Override
    public void avatarImageData(AvatarImageData avatarImageData) {
        log("avatar " + avatarImageData.getAvatarString() + " " + avatarImageData.getWidth() + "x" + avatarImageData.getHeight());
    }

    @Override
    public void friends(IdFriend[] friends) {
        this.friends = friends;
        log("friends: " + friends.length);
    }

    @Override
    public void friendsChanged(IdFriend[] friends) {
        this.friends = friends;
        log("friends changed: " + friends.length);
    }

    @Override
    public void friendsFailed() {
        log("friends failed");
    }

    @Override
    public void setNotificationBadge(boolean showBadge, int badgeCount) {
        log("badge " + showBadge + " " + badgeCount);
    }

    @Override
    public boolean isIngameFriendsEnabled() {
        return true;
    }

    @Override
    public boolean isPersonalisedOffersEnabled() {
        return false;
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static void log(String line) {
        System.out.println("[game] " + line);
    }
}
