/*
 * Bridges a Unity game and the identity SDK in both directions. Game-side calls in the lower
 * section are posted to the UI thread of Unity's current activity and forwarded to the SDK's
 * INSTANCE. The SDK's delegate callbacks in the upper section are handed to a single
 * SupercellIdListener, with some null inputs replaced by empty strings or arrays. The shared state
 * is the lazily built singleton and that listener; until setListener is called, queries get null,
 * false or empty results and notifications are dropped. getInstance must come first, because it
 * runs init, which registers this object as the SDK's delegate and blocks until that setup has
 * run. Presence, invite, connected-game, profile and shop callbacks are only logged.
 */
package com.sellerex.id.unity;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sellerex.id.IdAccount;
import com.sellerex.id.IdConfiguration;
import com.sellerex.id.IdConnectedGame;
import com.sellerex.id.IdFriend;
import com.sellerex.id.IdIngameFriend;
import com.sellerex.id.IdPresence;
import com.sellerex.id.IdShopClaimInProgress;
import com.sellerex.id.IdShopDonation;
import com.sellerex.id.IdShopProduct;
import com.sellerex.id.SupercellIdDelegate;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.concurrent.Semaphore;

/**
 * The SDK calls this class back through SupercellIdDelegate, and the game's calls in the "Unity
 * internal" section are forwarded to com.sellerex.id.SupercellId.INSTANCE.
 */
@SuppressWarnings("unused")
public final class SupercellId implements SupercellIdDelegate {

    /**
     * Lazily created singleton; it is assigned only after init has returned, so a non-null value
     * means setupWithDelegate has already run on the UI thread, unless init was interrupted.
     */
    private static SupercellId instance;

    /**
     * Builds the instance on first use and runs init before publishing it; later calls return the
     * stored object without touching the SDK again.
     */
    public static SupercellId getInstance() {
        if (instance == null) {
            SupercellId id = new SupercellId();
            id.init();
            instance = id;
        }

        return instance;
    }

    /**
     * Game-side receiver of the delegate callbacks: each query and event that this class forwards
     * reaches one of these members, with some string and array arguments already made non-null.
     */
    public interface SupercellIdListener {

        IdConfiguration getConfig();

        void windowDidDismiss();

        void bindAccount(@Nullable String preferredGame, @Nullable String preferredPlatform,
                         @Nullable String scidGlobalId, @Nullable String accountEmail,
                         boolean supportAccountSelected);

        void loadAccount(@NonNull String accountGlobalId, @NonNull String accountEmail,
                         @NonNull String accountPhoneNumberE164, boolean accountConnected);

        void logOut();

        /**
         * May return null; getIngameFriends in the outer class turns that into an empty array
         * before the SDK sees it.
         */
        @Nullable IdIngameFriend[] getIngameFriends();

        boolean isSelfHelpPortalAvailable();

        void openSelfHelpPortal();

        void avatarImageData(@NonNull AvatarImageData avatarImageData);

        void friends(IdFriend[] friends);

        void friendsChanged(IdFriend[] friends);

        void friendsFailed();

        void setNotificationBadge(boolean showBadge, int badgeCount);

        boolean isIngameFriendsEnabled();

        boolean isPersonalisedOffersEnabled();
    }

    private static final String TAG = "SupercellId";
    private static final int SCID_MAX_NUM_ACCOUNTS = 50;

    /**
     * Stays null until setListener is called; every forwarding method checks it, so callbacks that
     * arrive earlier are either answered with defaults or silently ignored.
     */
    private SupercellIdListener listener;

    private SupercellId() {
    }

    /**
     * Replaces any previous listener; passing null switches all callbacks back to their default
     * answers.
     */
    public void setListener(SupercellIdListener listener) {
        this.listener = listener;
    }

    /**
     * @return Activity to show widget on, Unity's UnityPlayer returns the current activity
     */
    @NonNull
    @Override
    public Activity presentingActivity() {
        // Unity's current activity serves both as the window host for the SDK and as the target of
        // every runOnUiThread call below, so it must be set before any of them run.
        return UnityPlayer.currentActivity;
    }

    @Nullable
    public IdAccount getCurrentAccount() {
        // Runs on the caller's thread, not posted to the UI thread, and returns whatever account
        // the SDK holds, or null.
        return com.sellerex.id.SupercellId.INSTANCE.getCurrentAccount();
    }

    public int getAccountsCount() {
        // Counts the array returned by the SDK's getAccounts on the caller's thread; an empty
        // array gives 0.
        return com.sellerex.id.SupercellId.INSTANCE.getAccounts().length;
    }

    @Override
    public @Nullable IdConfiguration getConfig() {
        // With no listener the SDK receives a null configuration.
        return this.listener != null ? this.listener.getConfig() : null;
    }

    @Override
    public void windowDidDismiss() {
        if (this.listener != null) {
            this.listener.windowDidDismiss();
        }
    }

    @Override
    public boolean isIngameFriendsEnabled() {
        // Short-circuits to false when no listener is set, so in-game friends stay disabled by
        // default.
        return this.listener != null
                && this.listener.isIngameFriendsEnabled();
    }

    @Override
    public boolean isPersonalisedOffersEnabled() {
        // Same default as above: personalised offers are off until a listener says otherwise.
        return this.listener != null
                && this.listener.isPersonalisedOffersEnabled();
    }

    @Override
    public void bindAccount(@Nullable String preferredGame, @Nullable String preferredPlatform,
                            @Nullable String scidGlobalIdRaw, @Nullable String accountEmailRaw,
                            boolean supportAccountSelected) {
        if (this.listener != null) {
            // Only the global ID and email are defaulted to the empty string; preferredGame and
            // preferredPlatform reach the listener unchanged, possibly null, and nothing is done
            // at all without a listener.
            final String scidGlobalId = scidGlobalIdRaw != null ? scidGlobalIdRaw : "";
            final String accountEmail = accountEmailRaw != null ? accountEmailRaw : "";
            this.listener.bindAccount(preferredGame, preferredPlatform, scidGlobalId, accountEmail,
                    supportAccountSelected);
        }
    }

    @Override
    public void loadAccount(@NonNull String accountGlobalIdRaw,
                            @Nullable String accountEmailRaw,
                            @NonNull String accountPhoneNumberE164,
                            boolean accountConnected) {
        if (this.listener != null) {
            // The global ID is also checked for null despite its annotation, so the listener
            // always gets non-null ID and email strings; the phone number is passed through as
            // received.
            final String accountGlobalId = (accountGlobalIdRaw != null) ? accountGlobalIdRaw : "";
            final String accountEmail = (accountEmailRaw != null) ? accountEmailRaw : "";
            this.listener.loadAccount(accountGlobalId, accountEmail, accountPhoneNumberE164,
                    accountConnected);
        }
    }

    @Override
    public void logOut() {
        if (this.listener != null) {
            this.listener.logOut();
        }
    }

    @Override
    public boolean consumeLink(@NonNull String url) {
        // Returns false for every url, so this delegate never takes over a link.
        return false;
    }

    @NonNull
    @Override
    public IdIngameFriend[]  getIngameFriends() {
        if (this.listener != null) {
            // The listener may answer null; that case and the no-listener case both fall through
            // to a fresh empty array, keeping the non-null contract of this method.
            IdIngameFriend[] ingameFriends = this.listener.getIngameFriends();
            if (ingameFriends != null) {
                return ingameFriends;
            }
        }
        return new IdIngameFriend[0];
    }

    @Override
    public boolean isSelfHelpPortalAvailable() {
        // False without a listener, so the portal is reported unavailable by default.
        return this.listener != null && this.listener.isSelfHelpPortalAvailable();
    }

    @Override
    public void openSelfHelpPortal() {
        if (this.listener != null) this.listener.openSelfHelpPortal();
    }

    //
    // Friends API
    //

    @Override
    public void friends(@NonNull IdFriend[] friends) {
        // The friend array is handed over as received, with no copy or filtering.
        if (this.listener != null) this.listener.friends(friends);
    }

    @Override
    public void friendsChanged(@NonNull IdFriend[] friends) {
        if (this.listener != null) this.listener.friendsChanged(friends);
    }

    @Override
    public void friendsFailed() {
        if (this.listener != null) this.listener.friendsFailed();
    }

    @Override
    public void resetPresences(@NonNull IdPresence[] presences) {
        // Presence resets and updates are only logged; the listener interface has no member for
        // them.
        Log.d(this.getClass().getSimpleName(), "resetPresences");
    }

    @Override
    public void updatePresences(@NonNull IdPresence[] presences) {
        Log.d(this.getClass().getSimpleName(), "updatePresences");
    }

    //
    // Invite to play
    //

    @Override
    public void invitedToPlay(@NonNull String[] scids) {
        // Invites are only logged, never passed to the listener, which has no member for them.
        Log.d(this.getClass().getSimpleName(), "invitedToPlay: " + Arrays.asList(scids));
    }

    @Override
    public void inviteToPlayRejected(@NonNull String scid) {
        Log.d(this.getClass().getSimpleName(), "inviteToPlayRejected: " + scid);
    }

    @Override
    public void inviteToPlayFailed(@NonNull String[] scids) {
        Log.d(this.getClass().getSimpleName(), "inviteToPlayFailed: " + Arrays.asList(scids));
    }

    @Override
    public void connectedGames(@NonNull IdConnectedGame[] connectedGames) {
        // Joins the games' string forms with ", " and no trailing separator: three games a, b, c
        // give "a, b, c", and an empty array logs "connectedGames: " with nothing after it.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < connectedGames.length; i++) {
            s.append(connectedGames[i]);
            if (i != connectedGames.length - 1) {
                s.append(", ");
            }
        }
        Log.d(this.getClass().getSimpleName(), "connectedGames: " + s);
    }

    @Override
    public void connectedGamesFailed() {
        // A failed connected-games request is only logged; nothing reaches the listener.
        Log.d(this.getClass().getSimpleName(), "connectedGamesFailed");
    }

    //
    // Avatar images
    //

    @Override
    public void avatarImageData(@Nullable byte[] data,
                                int length,
                                int width,
                                int height,
                                @NonNull String avatarString) {
        if (this.listener != null) {
            // Null image data becomes a zero-length array, so the listener always gets a non-null
            // byte array; width, height and the avatar string are wrapped unchanged in
            // AvatarImageData.
            byte[] imageData =
                    (data != null) ? data : new byte[0];
            AvatarImageData avatarImageData = new AvatarImageData(imageData, width, height, avatarString);
            this.listener.avatarImageData(avatarImageData);
        }
    }

    //
    // Notification badge
    //
    @Override
    public void setNotificationBadge(final boolean showBadge,
                                     final int badgeCount) {
        // Badge state and count go straight to the listener; no range check is made on badgeCount.
        if (this.listener != null) this.listener.setNotificationBadge(showBadge, badgeCount);
    }


    //
    // Account profile
    //
    @Override
    public void setProfile(final String userId, final String costumeId,
                           final int currentSupportTier) {
        // Profile data is only logged, under the tag "App" rather than TAG.
        Log.d("App", "Profile name=" + userId +
                " avatarImage=" + costumeId +
                " supportTier=" + currentSupportTier);
    }

    //
    // Shop API
    //
    @Override
    public void setShopItems(IdShopProduct[] inventory, IdShopDonation[] donations,
                             IdShopClaimInProgress[] claimsInProgress) {
        // Each array is wrapped with Arrays.asList so the log shows the elements' own string forms
        // rather than array identities.
        Log.d("App", "Shop inventory " + Arrays.asList(inventory) +
                " donations " + Arrays.asList(donations) +
                " claims " + Arrays.asList(claimsInProgress)
        );
    }

    @Override
    public void claimShopItemResult(@NonNull String itemCode,
                                    @NonNull String itemClaimId,
                                    @NonNull String errorDescription) {
        // Claim, confirm and donation results below are only logged under "App"; none of them
        // reaches the listener.
        Log.d("App", "Shop claim result " + itemCode + " " + itemClaimId + " " + errorDescription);
    }

    @Override
    public void completeClaimShopItemResult(@NonNull String itemCode, @NonNull String claimId) {
        Log.d("App", "Shop confirm claim result " + itemCode + " " + claimId);
    }
    @Override
    public void respondToDonationResult(@NonNull String claimId, @NonNull String errorDescription) {
        Log.d("App", "Shop respond to donation result " + claimId + " " + errorDescription);
    }

    // Notifications about shop events
    @Override
    public void donationReceivedNotification(@NonNull IdShopDonation donation) {
        // Incoming donation and purchase notifications are likewise only logged.
        Log.d("App", "Shop donation received notification " + donation);
    }

    @Override
    public void purchasesReceivedNotification(@NonNull IdShopProduct[] purchases) {
        Log.d("App", "Shop purchases received notification " + Arrays.asList(purchases));
    }

    //
    // Unity internal
    // Calls are forwarded to the UI thread.
    //

    public void init() {
        // The activity is read once and reused inside the runnable, so setup uses the same
        // activity that was posted to.
        final Activity gameApp = presentingActivity();
        // Starts with zero permits, so acquire below blocks until the UI-thread runnable releases
        // one after setupWithDelegate. If init itself runs on the UI thread, runOnUiThread
        // executes the runnable immediately, so the release comes before the acquire.
        final Semaphore mutex = new Semaphore(0);
        final SupercellId supercellId = this;
        gameApp.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "SupercellId.init in java");
                // Registers this bridge as the SDK's delegate; from here on the SDK calls the
                // overridden methods above.
                com.sellerex.id.SupercellId.INSTANCE.setupWithDelegate(gameApp, supercellId, null);
                mutex.release();
            }
        });
        try {
            // On interruption the stack trace is printed and init returns without waiting further,
            // so setup may still be pending when getInstance publishes the instance.
            mutex.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the following game-facing methods post their work to the UI thread and return at
     * once, so the SDK call happens later and no result or error comes back to the caller.
     */
    public void preload() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "SupercellId.preload");
                com.sellerex.id.SupercellId.INSTANCE.preload();
            }
        });
    }

    public void requestFriends() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "SupercellId.requestFriends");
                com.sellerex.id.SupercellId.INSTANCE.requestFriends();
            }
        });
    }

    public void openWindow(final String variant, final String view) {
        // Captured before posting so the window is presented on the same activity whose UI thread
        // runs the call.
        final Activity gameApp = presentingActivity();
        gameApp.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "SupercellId.openWindow(" + variant + ", " + view + ")");
                com.sellerex.id.SupercellId.INSTANCE.present(gameApp, variant, view);
            }
        });
    }

    public void closeWindow() {
        presentingActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "SupercellId.closeWindow()");
                com.sellerex.id.SupercellId.INSTANCE.closeAllWindows();
            }
        });
    }

    /**
     * The reason may be null and is passed to the SDK as is.
     */
    public void loginFailed(@Nullable final String reason) {
        presentingActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "SupercellId.loginFailed(" + reason + ")");
                com.sellerex.id.SupercellId.INSTANCE.loginFailed(reason);
            }
        });
    }

    /**
     * All five values are captured as finals and forwarded unchanged to the SDK's accountBound on
     * the UI thread.
     */
    public void accountBound(final @NonNull String accountGlobalId,
                             final @NonNull String accountScidToken,
                             final @NonNull String accountEmail,
                             final @NonNull String accountPhone,
                             final boolean accountConnected) {
        presentingActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Tokens are not written to the log
                Log.i(TAG, "SupercellId.accountBound(***" +
                        ", ***" +
                        ", " + accountEmail +
                        ", " + accountPhone +
                        ", " + accountConnected +
                        ")");
                // The SDK still receives the real global ID and token; only the log line shows the
                // first two arguments as ***, while email, phone and the connected flag appear in
                // clear.
                com.sellerex.id.SupercellId.INSTANCE.accountBound(
                        accountGlobalId, accountScidToken, accountEmail, accountPhone, accountConnected);
            }
        });
    }

    public void accountAlreadyBound() {
        presentingActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "SupercellId.accountAlreadyBound()");
                com.sellerex.id.SupercellId.INSTANCE.accountAlreadyBound();
            }
        });
    }

    public void accountBindingFailed() {
        presentingActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "SupercellId.accountBindingFailed()");
                com.sellerex.id.SupercellId.INSTANCE.accountBindingFailed();
            }
        });
    }

    /**
     * Forwards to the SDK's logout; this is separate from the logOut delegate callback above,
     * which goes to the listener.
     */
    public void logOutScid() {
        presentingActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "SupercellId.logout()");
                com.sellerex.id.SupercellId.INSTANCE.logout();
            }
        });
    }

    public @NonNull String getVersionString() {
        // Read directly on the caller's thread, like getCurrentAccount, rather than posted to the
        // UI thread.
        return com.sellerex.id.SupercellId.INSTANCE.getVersionString();
    }

    /**
     * The image arrives later through the avatarImageData callback above, wrapped in
     * AvatarImageData for the listener.
     */
    public void requestImageDataForAvatarString(final @NonNull String avatarString) {
        presentingActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "SupercellId.requestImageDataForAvatarString");
                com.sellerex.id.SupercellId.INSTANCE.requestImageDataForAvatarString(avatarString);
            }
        });
    }

    public void handleNotification(final @NonNull String payload) {
        // The activity is captured so the SDK gets it together with the payload on the UI thread.
        final Activity gameApp = presentingActivity();
        gameApp.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "SupercellId.handleNotification(" + payload + ")");
                com.sellerex.id.SupercellId.INSTANCE.handleNotification(gameApp, payload);
            }
        });
    }

    public void setNotificationsAllowed(final boolean allowed) {
        // The same captured activity is passed with the flag to the SDK on the UI thread.
        final Activity gameApp = presentingActivity();
        gameApp.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "SupercellId.setNotificationsAllowed(" + allowed + ")");
                com.sellerex.id.SupercellId.INSTANCE.setNotificationsAllowed(gameApp, allowed);
            }
        });
    }

    /**
     * Each of the clearing methods below only posts its SDK call; nothing signals to the caller
     * when the clearing has finished.
     */
    public void clearCaches() {
        presentingActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "SupercellId.clearCaches()");
                com.sellerex.id.SupercellId.INSTANCE.clearCaches();
            }
        });
    }

    public void clearAssetsFromDisk() {
        presentingActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "SupercellId.clearAssetsFromDisk()");
                com.sellerex.id.SupercellId.INSTANCE.clearAssetsFromDisk();
            }
        });
    }

    public void clearAssetsFromMemoryCache() {
        presentingActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "SupercellId.clearAssetsFromMemoryCache()");
                com.sellerex.id.SupercellId.INSTANCE.clearAssetsFromMemoryCache();
            }
        });
    }

    /**
     * Forwards to the SDK's clearTutorialComplete on the UI thread; like the rest of this section
     * it returns before that call runs.
     */
    public void clearTutorialComplete() {
        presentingActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "SupercellId.clearTutorialComplete()");
                com.sellerex.id.SupercellId.INSTANCE.clearTutorialComplete();
            }
        });
    }
}
