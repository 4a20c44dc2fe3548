// Stands in for the SDK's server (the game's sign-in and social service): the accounts, PIN codes,
// profiles, friends, requests, invites, items and settings it keeps in memory from what it is sent,
// and the answers in the envelope the SDK's BaseApiClient reads. Not a rebuild.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** All calls are synchronized on this object: one request changes the state at a time. */
public final class IdBackend {
    private static final long PIN_LIFETIME = 10 * 60 * 1000L;
    private static final String[] MARKETING_SCOPES = {"game_news", "events"};
    private static final String[] MARKETING_SCOPE_NAMES = {"Game news", "Events"};

    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> scidTokens = new LinkedHashMap<>();
    private final Map<String, Pin> pins = new LinkedHashMap<>();
    private final Map<String, String> gameOfBearer = new LinkedHashMap<>();
    private final Set<String> games = new LinkedHashSet<>();
    private final Map<String, String> notificationTokens = new LinkedHashMap<>();
    private final List<String> acknowledgements = new ArrayList<>();
    private final List<String> reports = new ArrayList<>();
    private final Map<String, String> failures = new LinkedHashMap<>();
    private final Map<String, List<IdServer.Connection>> sockets = new LinkedHashMap<>();
    private JSONObject remoteConfiguration;
    private int nextId = 1;

    IdBackend(String base) {
        this.base = base;
        try {
            remoteConfiguration = new JSONObject()
                    .put("webSocket", true).put("webSocketNotifications", true)
                    .put("smsLogin", true).put("ssoLogin", true)
                    .put("nameLengthLimits", new JSONArray().put(2).put(16))
                    // Avatar names in the order of the cells of the bundled atlas (assets/portraits.png)
                    .put("names", new JSONArray().put("archer").put("knight").put("wizard").put("miner").put("healer").put("builder"))
                    .put("gradients", new JSONArray().put(new JSONArray().put("#E53935").put("#FFB300"))
                            .put(new JSONArray().put("#1E88E5").put("#00ACC1")).put(new JSONArray().put("#43A047").put("#C0CA33"))
                            .put(new JSONArray().put("#8E24AA").put("#F06292")))
                    // Phone regions in the order of the cells of the bundled flag atlas (assets/regionFlags.png)
                    .put("smsRegions", new JSONArray(Arrays.asList(("AE AR AT AU BD BE BG BR CA CH CL CN CO CZ DE DK EE EG ES FI "
                            + "FR GB GR HK HR HU ID IE IL IN IS IT JP KE KR LT LU LV MA MX MY NG NL NO NZ PH PK PL PT RO SA SE SG SI SK TH TR UA US VN").split(" "))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static final class Account {
        final String scid;
        final String profileId;
        String email, phone, name, avatarImage, imageUrl, lastGame, lastEnvironment, pid, pt;
        boolean youngPlayer, forcedOfflineStatus, blockIncomingFriendRequests, emailMarketing;
        final Map<String, Boolean> scopeConsents = new LinkedHashMap<>();
        /** Connected games by name, each as the connected system the clients read. */
        final Map<String, JSONObject> systems = new LinkedHashMap<>();
        /** Other accounts by scid: FRIENDS, REQUEST_SENT or REQUEST_RECEIVED, and since when. */
        final Map<String, Relation> relations = new LinkedHashMap<>();
        /** Friend requests to in-game accounts that have no scid: app account to app ("game-env"). */
        final Map<String, Relation> appAccountRequests = new LinkedHashMap<>();
        /** Invites to play received, by inviter scid. */
        final Map<String, Long> invitesFrom = new LinkedHashMap<>();
        final List<Item> items = new ArrayList<>();
        final List<String> pushTokens = new ArrayList<>();

        Account(String scid, String profileId) {
            this.scid = scid;
            this.profileId = profileId;
        }
    }

    static final class Relation {
        final String status;
        final long timestamp;

        Relation(String status, long timestamp) {
            this.status = status;
            this.timestamp = timestamp;
        }
    }

    static final class Item {
        final String id, productId, type;
        final List<String> applications = new ArrayList<>();
        String status = "AVAILABLE";
        String receiver, donator, claimToken;
        long timestamp;

        Item(String id, String productId, String type) {
            this.id = id;
            this.productId = productId;
            this.type = type;
        }
    }

    static final class Pin {
        final String pin;
        final long expires;
        final String game, environment, bearer;
        final boolean create, youngPlayer, acceptMarketing;

        Pin(String pin, String game, String environment, String bearer, boolean create, boolean youngPlayer, boolean acceptMarketing) {
            this.pin = pin;
            this.expires = System.currentTimeMillis() + PIN_LIFETIME;
            this.game = game;
            this.environment = environment;
            this.bearer = bearer;
            this.create = create;
            this.youngPlayer = youngPlayer;
            this.acceptMarketing = acceptMarketing;
        }
    }

    /** A failed call, answered as {"": false, "error": key}. */
    static final class Failure extends Exception {
        final String key;

        Failure(String key) {
            super(key);
            this.key = key;
        }
    }

    // region for tests and the start command

    /** Gives an account an item, as a purchase in the game's shop would. */
    public synchronized String addItem(String scid, String productId, String application) {
        Item item = new Item(newId("item"), productId, "SEASON_PASS");
        item.applications.add(application);
        account(scid).items.add(item);
        return item.id;
    }

    /** The push notification tokens made for an account, oldest first. */
    public synchronized List<String> pushTokens(String scid) {
        return new ArrayList<>(account(scid).pushTokens);
    }

    /** The scid of the account with this email or phone number, or null. */
    public synchronized String scidOf(String emailOrPhone) {
        Account account = byContact(emailOrPhone);
        return account == null ? null : account.scid;
    }

    /** The PIN last sent to this email or phone number (what the mail or text message carries), or null. */
    public synchronized String pin(String emailOrPhone) {
        Pin pin = pins.get(emailOrPhone.contains("@") ? emailOrPhone.toLowerCase(java.util.Locale.ROOT) : emailOrPhone);
        return pin == null ? null : pin.pin;
    }

    /** Whether the account has a websocket open. */
    public synchronized boolean online(String scid) {
        return sockets.containsKey(scid);
    }

    /** The name reports received, as "scid reported scid for the name name". */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    /** Makes the next call whose path ends with this operation (e.g. "v1/friends.acceptRequest") fail with the error key. */
    public synchronized void failNext(String operation, String key) {
        failures.put(operation, key);
    }

    public synchronized void setRemoteConfiguration(JSONObject configuration) {
        remoteConfiguration = configuration;
    }

    synchronized String remoteConfiguration() {
        return remoteConfiguration.toString();
    }

    // endregion

    /** Answers one POST by its path, or null when no endpoint has that path. */
    synchronized String handle(String path, Map<String, String> form, String bearer) {
        for (String operation : failures.keySet()) {
            if (path.endsWith("/" + operation)) return failure(failures.remove(operation)).toString();
        }
        try {
            JSONObject data;
            if (path.startsWith("/api/ingame/account/")) {
                data = account(path.substring("/api/ingame/account/".length()), form, bearer);
            } else if (path.equals("/api/event/v1/notification.ack")) {
                data = acknowledge(form);
            } else if (path.startsWith("/api/social/")) {
                data = social(path.substring("/api/social/".length()), form, authorized(bearer));
            } else if (path.startsWith("/api/inventory/")) {
                data = inventory(path.substring("/api/inventory/".length()), form, authorized(bearer));
            } else {
                return null;
            }
            return data == null ? null : success(data).toString();
        } catch (Failure failure) {
            return failure(failure.key).toString();
        } catch (JSONException e) {
            IdServer.log("bad request " + path + ": " + e);
            return failure("generic").toString();
        }
    }

    private static JSONObject success(JSONObject data) throws JSONException {
        return new JSONObject().put("", true).put("data", data).put("warnings", new JSONArray());
    }

    private static JSONObject failure(String key) {
        try {
            return new JSONObject().put("", false).put("error", key);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // region account: login, token login, create, info and settings

    private JSONObject account(String operation, Map<String, String> form, String bearer) throws Failure, JSONException {
        switch (operation) {
            case "login": {
                String contact = contact(form);
                Account account = byContact(contact);
                if (account == null) throw new Failure("account_not_found");
                if (bool(form, "young_player") && !account.youngPlayer) throw new Failure("account_not_found");
                String game = form.get("game");
                if (game != null && !game.isEmpty()) {
                    games.add(game);
                    if (bearer != null) gameOfBearer.put(bearer, game);
                }
                sendPin(contact, new Pin(newPin(), game, form.get("env"), bearer, false, false, false));
                return new JSONObject();
            }
            case "login.validate": {
                String contact = contact(form);
                checkPin(contact, form.get("pin"), false);
                Account account = byContact(contact);
                if (account == null) throw new Failure("account_not_found");
                return validation(account, pins.get(contact).game);
            }
            case "login.confirm": {
                String contact = contact(form);
                Pin pin = checkPin(contact, form.get("pin"), false);
                pins.remove(contact);
                Account account = byContact(contact);
                if (account == null) throw new Failure("account_not_found");
                return connect(account, pin.game, pin.environment, pin.bearer);
            }
            case "tokenLogin.validate": {
                Account account = accountOfToken(form.get("scid_token"));
                return validation(account, bearer == null ? null : gameOfBearer.get(bearer));
            }
            case "tokenLogin.confirm": {
                Account account = accountOfToken(form.get("scid_token"));
                String game = bearer == null ? null : gameOfBearer.get(bearer);
                return connect(account, game, account.lastEnvironment, bearer);
            }
            case "create": {
                String contact = contact(form);
                if (byContact(contact) != null) throw new Failure("account_already_exists");
                sendPin(contact, new Pin(newPin(), null, null, bearer, true, bool(form, "young_player"), bool(form, "accept_marketing")));
                return new JSONObject();
            }
            case "create.confirm": {
                String contact = contact(form);
                Pin pin = checkPin(contact, form.get("pin"), true);
                pins.remove(contact);
                if (byContact(contact) != null) throw new Failure("account_already_exists");
                Account account = new Account(newId("scid"), newId("p"));
                if (contact.contains("@")) account.email = contact; else account.phone = contact;
                account.youngPlayer = pin.youngPlayer;
                account.emailMarketing = pin.acceptMarketing;
                accounts.put(account.scid, account);
                IdServer.log("account " + account.scid + " created for " + contact);
                // The app names no game on create: it is the game token's (its pt claim).
                JSONObject gameToken = bearer == null ? null : jwtBody(bearer);
                String game = gameToken == null ? null : gameToken.optString("pt", null);
                return connect(account, game, null, bearer);
            }
            case "info.get": {
                Account account = authorized(bearer);
                return new JSONObject().put("connectedSystems", new JSONArray(account.systems.keySet()))
                        .put("availableSystems", availableSystems(account));
            }
            case "settings.get":
                return subscriptions(authorized(bearer));
            case "settings.set": {
                Account account = authorized(bearer);
                account.emailMarketing = bool(form, "accept_marketing");
                return subscriptions(account);
            }
            case "settings.setConsent": {
                Account account = authorized(bearer);
                String scope = form.get("marketing_scope");
                if (!List.of(MARKETING_SCOPES).contains(scope)) throw new Failure("marketing_scope_not_found");
                if (!account.emailMarketing) throw new Failure("marketing_not_allowed");
                account.scopeConsents.put(scope, bool(form, "marketing_scope_consent"));
                return scope(account, scope);
            }
            default:
                return null;
        }
    }

    private String contact(Map<String, String> form) throws Failure {
        String email = form.get("email");
        if (email != null) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Failure("invalid_email_address");
            return email.toLowerCase(java.util.Locale.ROOT);
        }
        String phone = form.get("phone");
        if (phone != null) {
            if (!phone.matches("\\+[1-9][0-9]{6,14}")) throw new Failure("invalid_phone_number");
            return phone;
        }
        throw new Failure("missing_required_data");
    }

    private Account byContact(String contact) {
        for (Account account : accounts.values()) {
            if (contact.equalsIgnoreCase(account.email) || contact.equals(account.phone)) return account;
        }
        return null;
    }

    /** Makes a PIN and shows it on this server's output, as a mail or a text message would. */
    private void sendPin(String contact, Pin pin) {
        pins.put(contact, pin);
        IdServer.log("PIN for " + contact + ": " + pin.pin);
    }

    private String newPin() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private Pin checkPin(String contact, String given, boolean create) throws Failure {
        Pin pin = pins.get(contact);
        if (pin == null || pin.create != create) throw new Failure("invalid_pin");
        if (pin.expires < System.currentTimeMillis()) {
            pins.remove(contact);
            throw new Failure("pin_expired");
        }
        if (!pin.pin.equals(given)) throw new Failure("invalid_pin");
        return pin;
    }

    private JSONObject validation(Account account, String game) throws JSONException {
        JSONObject system = game == null ? null : account.systems.get(game);
        return new JSONObject().put("bound", system != null).putOpt("system", system);
    }

    /** A confirmed login: a new scid token, and a bind token for the game, which is connected. */
    private JSONObject connect(Account account, String game, String environment, String bearer) throws JSONException {
        if (game != null) {
            games.add(game);
            account.lastGame = game;
            account.lastEnvironment = environment;
            if (!account.systems.containsKey(game)) account.systems.put(game, new JSONObject().put("system", game));
        }
        JSONObject gameToken = bearer == null ? null : jwtBody(bearer);
        if (gameToken != null) {
            account.pid = gameToken.optString("pid", null);
            account.pt = gameToken.optString("pt", null);
        }
        String scidToken = jwt(new JSONObject().put("scid", account.scid).put("iat", System.currentTimeMillis() / 1000)
                .put("jti", newId("t")));
        scidTokens.put(scidToken, account.scid);
        return new JSONObject().put("token", newId("bind")).put("scidToken", scidToken);
    }

    private Account accountOfToken(String scidToken) throws Failure {
        String scid = scidToken == null ? null : scidTokens.get(scidToken);
        if (scid == null) throw new Failure("login_expired");
        return accounts.get(scid);
    }

    private Account authorized(String bearer) throws Failure {
        return accountOfToken(bearer);
    }

    /** The games this server has seen, and every game the account connected. */
    private JSONArray availableSystems(Account account) throws JSONException {
        Set<String> names = new LinkedHashSet<>(games);
        names.addAll(account.systems.keySet());
        JSONArray systems = new JSONArray();
        for (String game : names) systems.put(new JSONObject().put("name", game));
        return systems;
    }

    private JSONObject subscriptions(Account account) throws JSONException {
        JSONArray scopes = new JSONArray();
        for (String scope : MARKETING_SCOPES) scopes.put(scope(account, scope));
        return new JSONObject().put("hasEmailMarketingPermission", account.emailMarketing)
                .put("marketingScopeConsents", scopes);
    }

    private JSONObject scope(Account account, String scope) throws JSONException {
        return new JSONObject().put("id", scope).put("localizedName", MARKETING_SCOPE_NAMES[List.of(MARKETING_SCOPES).indexOf(scope)])
                .put("hasConsent", account.scopeConsents.getOrDefault(scope, false));
    }

    // endregion

    // region event

    private JSONObject acknowledge(Map<String, String> form) throws Failure {
        String token = form.get("token");
        if (token == null || !notificationTokens.containsKey(token)) throw new Failure("invalid_token");
        acknowledgements.add(form.get("event") + " " + token);
        IdServer.log("notification " + token + " acknowledged: " + form.get("event"));
        return new JSONObject();
    }

    // endregion

    // region social: profiles and friends

    private JSONObject social(String operation, Map<String, String> form, Account me) throws Failure, JSONException {
        switch (operation) {
            case "v1/profile.get": {
                if (form.containsKey("scid")) return publicProfile(me, find(form.get("scid")));
                if (form.containsKey("profileId")) {
                    Account account = withProfileId(form.get("profileId"));
                    if (account == null) throw new Failure("profile_not_found");
                    return publicProfile(me, account);
                }
                return ownProfile(me);
            }
            case "v1/profile.set": {
                String name = form.get("name");
                if (name != null) {
                    checkName(name.trim());
                    me.name = name.trim();
                }
                if (form.containsKey("avatarImage")) me.avatarImage = form.get("avatarImage");
                if (form.containsKey("forcedOfflineStatus")) me.forcedOfflineStatus = bool(form, "forcedOfflineStatus");
                if (form.containsKey("blockIncomingFriendRequests")) me.blockIncomingFriendRequests = bool(form, "blockIncomingFriendRequests");
                return ownProfile(me);
            }
            case "v1/profile.validate":
                checkName(form.getOrDefault("name", "").trim());
                return new JSONObject();
            case "v1/profile.report":
                find(form.get("scid"));
                reports.add(me.scid + " reported " + form.get("scid") + " for the name " + form.get("name"));
                IdServer.log(me.scid + " reported the name of " + form.get("scid"));
                return new JSONObject();
            case "v1/profile.info":
                return profileInfo(me);
            case "v1/profiles.list": {
                JSONArray profiles = new JSONArray();
                String format = form.get("format");
                for (String scid : strings(form.get("scids"))) {
                    Account account = accounts.get(scid);
                    if (account == null) continue;
                    JSONObject profile = publicProfile(me, account);
                    if ("SYSTEM_PROGRESS".equals(format) && me.lastGame != null) profile.putOpt("connectedSystem", account.systems.get(me.lastGame));
                    profiles.put(profile);
                }
                return new JSONObject().put("profiles", profiles);
            }
            case "v2/friends.list":
                return friendsList(me, form.containsKey("scid") ? find(form.get("scid")) : me);
            case "v2/friends.createRequest":
                return createRequests(me, strings(form.get("scids")), strings(form.get("appAccounts")));
            case "v1/friends.acceptRequest": {
                JSONObject results = new JSONObject();
                for (String scid : strings(form.get("scids"))) {
                    try {
                        Account other = find(scid);
                        if (!is(me, scid, "REQUEST_RECEIVED")) throw new Failure("friend_request_not_found");
                        befriend(me, other);
                        results.put(scid, success(publicProfile(me, other)));
                    } catch (Failure failure) {
                        results.put(scid, failure(failure.key));
                    }
                }
                return results;
            }
            case "v2/friends.cancelRequest": {
                if (form.containsKey("appAccount")) {
                    if (me.appAccountRequests.remove(form.get("appAccount") + " " + form.get("app")) == null) {
                        throw new Failure("friend_request_not_found");
                    }
                    return new JSONObject();
                }
                Account other = find(form.get("scid"));
                if (!is(me, other.scid, "REQUEST_SENT")) throw new Failure("friend_request_not_found");
                unrelate(me, other);
                IdNotifications.friendRequestCancelled(this, other, me);
                return new JSONObject();
            }
            case "v1/friends.rejectRequest": {
                Account other = find(form.get("scid"));
                if (!is(me, other.scid, "REQUEST_RECEIVED")) throw new Failure("friend_request_not_found");
                unrelate(me, other);
                IdNotifications.friendRequestRejected(this, other, me);
                return new JSONObject();
            }
            case "v1/friends.remove": {
                Account other = find(form.get("scid"));
                if (!is(me, other.scid, "FRIENDS")) throw new Failure("not_friends");
                unrelate(me, other);
                IdNotifications.friendRemoved(this, other, me);
                return new JSONObject();
            }
            case "v2/friends.sendInviteToPlay": {
                JSONObject results = new JSONObject();
                for (String scid : strings(form.get("scids"))) {
                    try {
                        Account other = find(scid);
                        if (!is(me, scid, "FRIENDS")) throw new Failure("not_friends");
                        if (me.lastGame == null) throw new Failure("game_not_connected");
                        other.invitesFrom.put(me.scid, System.currentTimeMillis());
                        IdNotifications.inviteToPlay(this, other, me, form.get("inviteType"), form.get("invitePayload"));
                        results.put(scid, success(new JSONObject()));
                    } catch (Failure failure) {
                        results.put(scid, failure(failure.key));
                    }
                }
                return results;
            }
            case "v2/friends.rejectInviteToPlay": {
                Account inviter = find(form.get("scid"));
                if (me.invitesFrom.remove(inviter.scid) == null) throw new Failure("invite_not_found");
                IdNotifications.inviteToPlayRejected(this, inviter, me);
                return new JSONObject();
            }
            default:
                return null;
        }
    }

    private void checkName(String name) throws Failure {
        JSONArray limits = remoteConfiguration.optJSONArray("nameLengthLimits");
        int min = limits == null ? 1 : limits.optInt(0, 1);
        int max = limits == null ? Integer.MAX_VALUE : limits.optInt(1, Integer.MAX_VALUE);
        if (name.isEmpty() || name.length() < min) throw new Failure("profile_name_too_short");
        if (name.length() > max) throw new Failure("profile_name_too_long");
    }

    private JSONObject createRequests(Account me, List<String> scids, List<String> appAccounts) throws JSONException {
        JSONObject scidResults = new JSONObject();
        for (String scid : scids) {
            try {
                Account other = find(scid);
                if (other == me) throw new Failure("friend_request_self");
                if (is(me, scid, "REQUEST_RECEIVED")) {
                    befriend(me, other);
                } else if (!me.relations.containsKey(scid)) {
                    if (other.blockIncomingFriendRequests) throw new Failure("friend_request_blocked");
                    long now = System.currentTimeMillis();
                    me.relations.put(scid, new Relation("REQUEST_SENT", now));
                    other.relations.put(me.scid, new Relation("REQUEST_RECEIVED", now));
                    IdNotifications.friendRequestCreated(this, other, me);
                }
                scidResults.put(scid, success(new JSONObject()));
            } catch (Failure failure) {
                scidResults.put(scid, failure(failure.key));
            }
        }
        JSONObject appAccountResults = new JSONObject();
        for (String appAccount : appAccounts) {
            if (me.lastGame == null) {
                appAccountResults.put(appAccount, failure("game_not_connected"));
                continue;
            }
            String app = me.lastGame + "-" + (me.lastEnvironment == null ? "prod" : me.lastEnvironment);
            me.appAccountRequests.putIfAbsent(appAccount + " " + app, new Relation("REQUEST_SENT", System.currentTimeMillis()));
            appAccountResults.put(appAccount, success(new JSONObject()));
        }
        return new JSONObject().put("scids", scidResults).put("appAccounts", appAccountResults);
    }

    private void befriend(Account me, Account other) {
        long now = System.currentTimeMillis();
        me.relations.put(other.scid, new Relation("FRIENDS", now));
        other.relations.put(me.scid, new Relation("FRIENDS", now));
        IdNotifications.friendRequestAccepted(this, other, me);
    }

    private static void unrelate(Account me, Account other) {
        me.relations.remove(other.scid);
        other.relations.remove(me.scid);
    }

    private static boolean is(Account me, String scid, String status) {
        Relation relation = me.relations.get(scid);
        return relation != null && relation.status.equals(status);
    }

    private Account find(String scid) throws Failure {
        Account account = scid == null ? null : accounts.get(scid);
        if (account == null) throw new Failure("profile_not_found");
        return account;
    }

    private JSONObject ownProfile(Account me) throws JSONException {
        long now = System.currentTimeMillis();
        JSONObject profile = new JSONObject().put("scid", me.scid)
                .put("universalLink", universalLink(me))
                .put("qrCodeURL", qrCodeUrl(me))
                .put("forcedOfflineStatus", me.forcedOfflineStatus)
                .put("blockIncomingFriendRequests", me.blockIncomingFriendRequests)
                .put("availableSystems", availableSystems(me))
                .put("connectedSystems", new JSONArray(me.systems.values()))
                .put("supportTier", 1);
        if (me.name != null) profile.put("name", new JSONObject().put("name", me.name).put("changeAllowed", now));
        if (me.avatarImage != null) profile.put("avatarImage", new JSONObject().put("image", me.avatarImage).put("changeAllowed", now));
        if (me.imageUrl != null) profile.put("imageURL", new JSONObject().put("URL", me.imageUrl).put("changeAllowed", now));
        return profile;
    }

    private JSONObject profileInfo(Account me) throws JSONException {
        JSONObject info = ownProfile(me);
        JSONArray friends = new JSONArray();
        int received = 0;
        for (Map.Entry<String, Relation> entry : me.relations.entrySet()) {
            if (entry.getValue().status.equals("FRIENDS")) friends.put(image(new JSONObject(), accounts.get(entry.getKey())));
            if (entry.getValue().status.equals("REQUEST_RECEIVED")) received++;
        }
        return info.put("friends", friends).put("incomingFriendRequestsCount", received).put("items", items(me));
    }

    /** Another account as the viewer sees it. */
    JSONObject publicProfile(Account viewer, Account account) throws JSONException {
        JSONObject profile = image(new JSONObject(), account)
                .put("universalLink", universalLink(account))
                .put("qrCodeURL", qrCodeUrl(account))
                .put("relationship", relationship(viewer, account))
                .put("availableSystems", availableSystems(account))
                .put("connectedSystems", new JSONArray(account.systems.values()))
                .put("blockIncomingFriendRequests", account.blockIncomingFriendRequests);
        return profile.putOpt("presence", presence(account));
    }

    /** scid, name and images, under the keys every profile shape uses. */
    JSONObject image(JSONObject json, Account account) throws JSONException {
        return json.put("scid", account.scid).putOpt("name", account.name)
                .putOpt("avatarImage", account.avatarImage).putOpt("imageURL", account.imageUrl);
    }

    private JSONObject relationship(Account viewer, Account account) throws JSONException {
        Relation relation = viewer == account ? null : viewer.relations.get(account.scid);
        if (relation == null) return new JSONObject().put("status", "STRANGERS");
        return new JSONObject().put("status", relation.status).put("timestamp", relation.timestamp);
    }

    /** The game an account plays while its websocket is open and it doesn't appear offline. */
    private JSONObject presence(Account account) throws JSONException {
        if (account.forcedOfflineStatus || account.lastGame == null || !sockets.containsKey(account.scid)) return null;
        JSONObject system = account.systems.get(account.lastGame);
        return new JSONObject().put("system", account.lastGame).putOpt("username", system == null ? null : system.opt("username"));
    }

    private Account withProfileId(String profileId) {
        for (Account account : accounts.values()) {
            if (account.profileId.equals(profileId)) return account;
        }
        return null;
    }

    /** The universal link of the account with this profile id, which its QR code holds; null if none. */
    synchronized String universalLink(String profileId) {
        Account account = withProfileId(profileId);
        return account == null ? null : universalLink(account);
    }

    private String universalLink(Account account) {
        return base + "/p?p=" + account.profileId;
    }

    private String qrCodeUrl(Account account) {
        return base + "/qr?p=" + account.profileId;
    }

    private JSONObject friendsList(Account viewer, Account owner) throws JSONException {
        JSONArray friends = new JSONArray();
        for (Map.Entry<String, Relation> entry : owner.relations.entrySet()) {
            if (owner != viewer && !entry.getValue().status.equals("FRIENDS")) continue;
            Account other = accounts.get(entry.getKey());
            // The viewer isn't among another player's friends as it sees them.
            if (other == viewer) continue;
            JSONObject friend = image(new JSONObject(), other)
                    .put("relationship", relationship(viewer, other))
                    .put("mutualFriends", mutualFriends(viewer, other))
                    .put("blockIncomingFriendRequests", other.blockIncomingFriendRequests)
                    .put("connectedSystems", new JSONArray(other.systems.keySet()));
            friends.put(friend.putOpt("presence", presence(other)));
        }
        if (owner == viewer) {
            for (Map.Entry<String, Relation> entry : owner.appAccountRequests.entrySet()) {
                String[] appAccountAndApp = entry.getKey().split(" ", 2);
                friends.put(new JSONObject().put("appAccount", appAccountAndApp[0]).put("app", appAccountAndApp[1])
                        .put("relationship", new JSONObject().put("status", entry.getValue().status).put("timestamp", entry.getValue().timestamp)));
            }
        }
        return new JSONObject().put("friends", friends);
    }

    private int mutualFriends(Account viewer, Account other) {
        int count = 0;
        for (Map.Entry<String, Relation> entry : viewer.relations.entrySet()) {
            if (entry.getValue().status.equals("FRIENDS") && is(other, entry.getKey(), "FRIENDS")) count++;
        }
        return count;
    }

    // endregion

    // region inventory: items, claims and donations

    private JSONObject inventory(String operation, Map<String, String> form, Account me) throws Failure, JSONException {
        switch (operation) {
            case "v1/items.list":
                return new JSONObject().put("items", items(me));
            case "v1/items.claim": {
                Item item = null;
                for (Item candidate : me.items) {
                    boolean owned = candidate.status.equals("AVAILABLE") || candidate.status.equals("RECEIVE_COMPLETE");
                    if (owned && candidate.productId.equals(form.get("productId"))) {
                        item = candidate;
                        break;
                    }
                }
                if (item == null) throw new Failure("shop_item_not_found");
                item.status = "CLAIM_IN_PROGRESS";
                item.claimToken = newId("claim");
                return new JSONObject().put("item", item(item));
            }
            case "v1/items.claimComplete": {
                Item item = null;
                for (Item candidate : me.items) {
                    if (candidate.status.equals("CLAIM_IN_PROGRESS") && candidate.claimToken.equals(form.get("claimToken"))) item = candidate;
                }
                if (item == null) throw new Failure("shop_item_not_found");
                me.items.remove(item);
                IdServer.log(me.scid + " claimed " + item.productId);
                return new JSONObject();
            }
            case "v1/items.donate": {
                Account receiver = find(form.get("scid"));
                if (!is(me, receiver.scid, "FRIENDS")) throw new Failure("not_friends");
                Item item = null;
                for (Item candidate : me.items) {
                    if (candidate.status.equals("AVAILABLE") && candidate.type.equals(form.get("itemType"))
                            && candidate.applications.contains(form.get("application"))) {
                        item = candidate;
                        break;
                    }
                }
                if (item == null) throw new Failure("shop_item_not_found");
                item.status = "DONATE_PENDING";
                item.receiver = receiver.scid;
                Item received = new Item(item.id, item.productId, item.type);
                received.applications.addAll(item.applications);
                received.status = "RECEIVE_PENDING";
                received.donator = me.scid;
                received.timestamp = System.currentTimeMillis();
                receiver.items.add(received);
                IdNotifications.donationReceived(this, receiver, received);
                return new JSONObject().put("item", item(item));
            }
            case "v1/items.accept":
            case "v1/items.reject": {
                Item item = null;
                for (Item candidate : me.items) {
                    if (candidate.status.equals("RECEIVE_PENDING") && candidate.id.equals(form.get("itemId"))) item = candidate;
                }
                if (item == null) throw new Failure("shop_item_not_found");
                Account donator = accounts.get(item.donator);
                Item sent = null;
                for (Item candidate : donator.items) {
                    if (candidate.id.equals(item.id)) sent = candidate;
                }
                boolean accept = operation.equals("v1/items.accept");
                if (accept) {
                    item.status = "RECEIVE_COMPLETE";
                    if (sent != null) donator.items.remove(sent);
                    IdNotifications.donationAccepted(this, donator, item.id);
                    return new JSONObject().put("item", item(item));
                }
                me.items.remove(item);
                if (sent != null) {
                    sent.status = "AVAILABLE";
                    sent.receiver = null;
                }
                IdNotifications.donationRejected(this, donator, item.id);
                return new JSONObject();
            }
            default:
                return null;
        }
    }

    private JSONArray items(Account account) throws JSONException {
        JSONArray items = new JSONArray();
        for (Item item : account.items) items.put(item(item));
        return items;
    }

    JSONObject item(Item item) throws JSONException {
        JSONObject status = new JSONObject().put("status", item.status);
        if (item.receiver != null) status.put("receiverAccountId", item.receiver);
        if (item.claimToken != null && item.status.equals("CLAIM_IN_PROGRESS")) status.put("claimToken", item.claimToken);
        if (item.donator != null) {
            Account donator = accounts.get(item.donator);
            status.put("donatorAccountId", donator.scid).putOpt("donatorProfileName", donator.name)
                    .putOpt("donatorProfileAvatarImage", donator.avatarImage).putOpt("donatorProfileImageURL", donator.imageUrl)
                    .put("timestamp", item.timestamp);
        }
        return new JSONObject().put("id", item.id).put("productId", item.productId).put("type", item.type)
                .put("applications", new JSONArray(item.applications)).put("status", status);
    }

    // endregion

    // region websocket and push notifications

    /** The scid of a websocket's client token (base64url ClientToken), or null when it isn't one of ours. */
    String socketAccount(String clientToken) {
        String token = clientToken == null ? null : IdNotifications.clientTokenValue(clientToken);
        synchronized (this) {
            return token == null ? null : scidTokens.get(token);
        }
    }

    synchronized void socketOpened(String scid, IdServer.Connection connection) {
        sockets.computeIfAbsent(scid, key -> new ArrayList<>()).add(connection);
        IdServer.log("websocket open for " + scid);
    }

    synchronized void socketClosed(String scid, IdServer.Connection connection) {
        List<IdServer.Connection> open = sockets.get(scid);
        if (open != null && open.remove(connection) && open.isEmpty()) sockets.remove(scid);
    }

    synchronized void closeSockets() {
        for (List<IdServer.Connection> open : sockets.values()) {
            for (IdServer.Connection connection : open) connection.close();
        }
        sockets.clear();
    }

    /**
     * Tells an account that something happened: a push token (a JWT whose payload has the type and
     * data the SDK's handleNotification reads) is kept and shown on this server's output, and a
     * frame goes to each of its open websockets.
     */
    void notify(Account to, String type, JSONObject data, byte[] frame, String token) {
        notificationTokens.put(token, to.scid);
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject body = new JSONObject().putOpt("pid", to.pid).putOpt("pt", to.pt)
                    .put("iat", now).put("exp", now + 86400)
                    .put("payload", new JSONObject().put("type", type).put("data", data));
            if (to.pid == null && to.pt == null) body.put("pid", to.scid);
            String push = jwt(body);
            to.pushTokens.add(push);
            IdServer.log("push to " + to.scid + " (" + type + "): " + push);
        } catch (JSONException e) {
            IdServer.log("push failed: " + e);
        }
        List<IdServer.Connection> open = sockets.get(to.scid);
        if (open != null && frame != null) {
            for (IdServer.Connection connection : new ArrayList<>(open)) connection.sendBinary(frame);
        }
    }

    String newId(String prefix) {
        return prefix + "-" + (nextId++) + "-" + Integer.toHexString(random.nextInt(0x10000));
    }

    String lastGame(Account account) {
        return account.lastGame == null ? null : account.lastGame + "-" + (account.lastEnvironment == null ? "prod" : account.lastEnvironment);
    }

    // endregion

    private Account account(String scid) {
        Account account = accounts.get(scid);
        if (account == null) throw new IllegalArgumentException("no account " + scid);
        return account;
    }

    private static boolean bool(Map<String, String> form, String key) {
        return "true".equals(form.get(key));
    }

    private static List<String> strings(String jsonArray) throws JSONException {
        List<String> values = new ArrayList<>();
        if (jsonArray == null) return values;
        JSONArray array = new JSONArray(jsonArray);
        for (int i = 0; i < array.length(); i++) values.add(array.getString(i));
        return values;
    }

    private String jwt(JSONObject body) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        byte[] signature = new byte[16];
        random.nextBytes(signature);
        return encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(body.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(signature);
    }

    private static JSONObject jwtBody(String token) {
        String[] parts = token.split("\\.");
        if (parts.length < 2) return null;
        try {
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
