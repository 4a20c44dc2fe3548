/*
 * Keeps the signed-in account and the list of remembered accounts, plus pending login, pending
 * registration and tutorial state, as JSON strings in persistent storage under keys scoped to the
 * environment. The login and bind paths parse the account id from a token, merge it with any
 * stored entry, make it current and then persist. Every change to the account state ends in
 * saveAccounts, which writes the current account and the list, then passes the remembered accounts
 * to the shared account storage. loadAccounts must run first to restore the in-memory state from
 * storage.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.Log

import com.sellerex.id.IdAccount
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdAccountStorage

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal open class PersistentAccountStorage(private val context: Context, val environment: String) : SupercellIdAccountStorage {
    private val storagePrefix = "SCID_${environment}"
    /**
     * Keyed by the account id parsed from the token. It holds at most one entry per id, because
     * adding an existing key replaces that entry.
     */
    var storedAccounts: Map<String, IdAccount> = emptyMap()
        private set
    private var currentAccount: IdAccount? = null

    override fun getCurrentAccount(): IdAccount? {
        return currentAccount
    }

    override fun getAccounts(): Array<IdAccount> {
        // Returns a sorted copy each call, so callers cannot change the map through it.
        return storedAccounts.values.sortedBy { it.emailOrPhoneNumber() }.toTypedArray()
    }

    private val maxAccountCount: Long
        get() {
            // A missing, zero or negative configured value falls back to 50.
            return (SupercellId.remoteConfiguration.getLong(RemoteConfiguration.MAX_STORED_ACCOUNTS)?.takeIf { it > 0 }
                ?: 50L)
        }

    /**
     * Full key is the prefix plus the key: environment "prod" and key "accounts" read
     * "SCID_prod_accounts". With an empty environment, storage is switched off: reads give null.
     */
    open fun getString(key: String): String? {
        if (environment.isEmpty()) {
            return null
        }
        return PersistentStorage.getInstance(context).getString("${storagePrefix}_${key}")
    }

    /**
     * With an empty environment, writes are dropped.
     */
    open fun putString(key: String, value: String?) {
        if (environment.isEmpty()) {
            return
        }
        PersistentStorage.getInstance(context).putString("${storagePrefix}_${key}", value)
    }

    private fun setRemember(remember: Boolean, account: IdAccount) {
        // Remembering adds or replaces the entry for the account id. Forgetting removes it, but
        // the account can still be current.
        storedAccounts = if (remember) {
            storedAccounts + mapOf(account.supercellId to account)
        } else {
            storedAccounts - account.supercellId
        }
    }

    fun loadAccount(email: String?, phone: String?, scidToken: String, remember: Boolean) {
        Log.d(TAG, "Load account")
        if (scidToken.isEmpty()) {
            Log.d(TAG, "LoadAccount failed: empty scidToken")
            return
        }
        if (email.isNullOrEmpty() && phone.isNullOrEmpty()) {
            Log.d(TAG, "LoadAccount failed: no email or phone")
            return
        }
        val scid = parseScid(scidToken)
        if (scid.isNullOrEmpty()) {
            Log.d(TAG, "LoadAccount failed: no scid")
            return
        }

        // For an unknown id, the account is remembered only while the list is under the cap: with
        // the cap at 50 and 50 stored, it becomes current but is not stored. A known id keeps its
        // old phone or email when the new value is null, and it is not capped, since replacing a
        // key does not grow the map.
        val account = storedAccounts[scid]
        if (account == null) {
            val shouldRemember = remember && (storedAccounts.size < maxAccountCount)
            IdAccount(
                supercellId = scid,
                appAccount = null,
                email = email,
                scidToken = scidToken,
                error = null,
                rememberMe = shouldRemember,
                phone = phone
            ).also {
                currentAccount = it
                setRemember(shouldRemember, it)
            }
        } else {
            account.copy(
                supercellId = scid,
                phone = if (phone == null) account.phone else phone,
                email = if (email == null) account.email else email,
                scidToken = scidToken,
                error = null,
                rememberMe = remember
            ).also {
                currentAccount = it
                setRemember(remember, it)
            }
        }
        saveAccounts()
    }

    /**
     * Runs the same checks as loadAccount, plus a non-empty bind token, without changing any
     * state.
     */
    fun canBindAccount(token: String, scidToken: String, email: String?, phone: String?): Boolean {
        if (token.isEmpty()) {
            Log.d(TAG, "BindAccount failed: invalid bind token")
            return false
        }
        if (scidToken.isEmpty()) {
            Log.d(TAG, "BindAccount failed: invalid scid token")
            return false
        }
        if (email.isNullOrEmpty() && phone.isNullOrEmpty()) {
            Log.d(TAG, "BindAccount failed: no email or phone")
            return false
        }
        val scid = parseScid(scidToken)
        if (scid.isNullOrEmpty()) {
            Log.d(TAG, "BindAccount failed: no scid")
            return false
        }
        return true
    }

    fun accountBound(scidToken: String, email: String?, phone: String?, remember: Boolean) {
        // Only a null id stops this path. It does not repeat canBindAccount's empty-token and
        // contact checks, so an empty email and phone are stored as given.
        val scid = parseScid(scidToken)
        if (scid == null) {
            Log.d(TAG, "AccountBound failed: invalid scid token")
            return
        }

        val account = storedAccounts[scid]
        if (account == null) {
            val shouldRemember = remember && (storedAccounts.size < maxAccountCount)
            IdAccount(
                supercellId = scid,
                appAccount = null,
                email = email,
                scidToken = scidToken,
                error = null,
                rememberMe = shouldRemember,
                phone = phone
            ).also {
                currentAccount = it
                setRemember(shouldRemember, it)
            }
        } else {
            account.copy(
                supercellId = scid,
                phone = if (phone == null) account.phone else phone,
                email = if (email == null) account.email else email,
                scidToken = scidToken,
                error = null,
                rememberMe = remember
            ).also {
                currentAccount = it
                setRemember(remember, it)
            }
        }
        saveAccounts()
    }

    fun loginFailed(error: String?) {
        // Any error string other than the two known ones only clears the current account and
        // leaves the list unchanged.
        currentAccount?.let {
            currentAccount = null
            // A stored account stays listed, but its scidToken is blanked and error holds the
            // error string. An account that was not stored is not added.
            if (error == LOGIN_ERROR_INVALID_TOKEN) {
                if (storedAccounts.containsKey(it.supercellId)) {
                    storedAccounts = storedAccounts + (it.supercellId to it.copy(error = error, scidToken = ""))
                }
            } else if (error == LOGIN_ERROR_ACCOUNT_NOT_BOUND) {
                // Account-not-bound drops the entry completely.
                storedAccounts = storedAccounts - it.supercellId
            }
            saveAccounts()
        }
    }

    fun logout() {
        currentAccount?.let {
            // A remembered account stays listed after logout. Other accounts are removed.
            if (!it.rememberMe) {
                storedAccounts = storedAccounts - it.supercellId
            }
        }
        currentAccount = null
        saveAccounts()
    }

    fun loadAccounts() {
        // When no account was current, saveAccounts wrote the string "null", which fails to parse
        // here, so currentAccount stays as it was.
        val accountJson = getString(KEY_CURRENT_ACCOUNT)
        if (accountJson != null) {
            try {
                currentAccount = IdAccount(JSONObject(accountJson))
            } catch (e: JSONException) {
            }
        }
        val accountsJson = getString(KEY_ACCOUNTS)
        if (accountsJson != null) {
            try {
                val accountsJsonArray = JSONArray(accountsJson)
                val accounts = arrayListOf<IdAccount>()
                // One bad element aborts the whole array, and the map is assigned only after the
                // loop, so a partial list never replaces the loaded one.
                for (i in 0 until accountsJsonArray.length()) {
                    val account = IdAccount(accountsJsonArray.getJSONObject(i))
                    accounts.add(account)
                }
                storedAccounts = accounts.associateBy(IdAccount::supercellId)
            } catch (e: JSONException) {
            }
        }
    }

    private fun saveAccounts() {
        // The safe call turns a null current account into the string "null".
        putString(KEY_CURRENT_ACCOUNT, currentAccount?.toJsonObject().toString())
        val accountsJsonArray = storedAccounts.values.fold(JSONArray(), { jsonArray, account -> jsonArray.put(account.toJsonObject()) })
        putString(KEY_ACCOUNTS, accountsJsonArray.toString())
        // Only accounts with rememberMe set reach the shared storage.
        SupercellId.sharedServices.sharedAccountStorage.saveAccounts(storedAccounts.values.filter { it.rememberMe })
    }

    override fun forgetAccount(supercellId: String, email: String?) {
        // The account is removed from the list and also stops being current, even if it is signed
        // in.
        if (storedAccounts.containsKey(supercellId)) {
            storedAccounts = storedAccounts - supercellId
        }
        if (currentAccount?.supercellId == supercellId) {
            currentAccount = null
        }
        saveAccounts()
    }

    override fun getPendingRegistration(): IdPendingRegistration? {
        // A missing key and unparsable JSON both give null. Only the parse failure is logged.
        val pendingRegistrationJson = getString(KEY_PENDING_REGISTRATION)
        return if (pendingRegistrationJson != null) {
            try {
                IdPendingRegistration(JSONObject(pendingRegistrationJson))
            } catch (e: JSONException) {
                Log.d(TAG, "Failed to parse pending registration")
                null
            }
        } else {
            null
        }
    }

    override fun setPendingRegistrationWithEmail(email: String, acceptMarketing: Boolean) {
        // A single key holds the pending registration, so a new email or phone registration
        // replaces the previous one.
        putString(KEY_PENDING_REGISTRATION, IdPendingRegistration(email, null, acceptMarketing).toJSONObject().toString())
    }

    override fun setPendingRegistrationWithPhone(phone: String) {
        // Phone registration always records marketing as not accepted.
        putString(KEY_PENDING_REGISTRATION, IdPendingRegistration(null, phone, false).toJSONObject().toString())
    }

    override fun clearPendingRegistration() {
        putString(KEY_PENDING_REGISTRATION, null)
    }

    override fun getPendingLogin(): IdLoginDetails? {
        val pendingLoginJson = getString(KEY_PENDING_LOGIN)
        return if (pendingLoginJson != null) {
            try {
                IdLoginDetails(JSONObject(pendingLoginJson))
            } catch (e: JSONException) {
                Log.d(TAG, "Failed to parse pending login")
                null
            }
        } else {
            null
        }
    }

    override fun setPendingLoginWithEmail(email: String, remember: Boolean) {
        putString(KEY_PENDING_LOGIN, IdLoginDetails(email, null, remember, true).toJSONObject().toString())
    }

    override fun setPendingLoginWithPhone(phone: String, remember: Boolean) {
        putString(KEY_PENDING_LOGIN, IdLoginDetails(null, phone, remember, true).toJSONObject().toString())
    }

    override fun clearPendingLogin() {
        putString(KEY_PENDING_LOGIN, null)
    }

    override fun isTutorialComplete(): Boolean {
        // Only the exact string "true" counts. A missing key, or an empty environment, reads as
        // false.
        return getString(KEY_TUTORIAL_COMPLETE) == "true"
    }

    override fun setTutorialComplete() {
        putString(KEY_TUTORIAL_COMPLETE, "true")
    }

    fun clearTutorialComplete() {
        putString(KEY_TUTORIAL_COMPLETE, null)
    }

    companion object {
        private const val TAG = "AccountStorage"
        private const val KEY_ACCOUNTS = "accounts"
        private const val KEY_CURRENT_ACCOUNT = "currentAccount"
        private const val KEY_PENDING_REGISTRATION = "pendingRegistration"
        private const val KEY_PENDING_LOGIN = "pendingLogin"
        private const val KEY_TUTORIAL_COMPLETE = "tutorialComplete"
        private const val LOGIN_ERROR_ACCOUNT_NOT_BOUND = "login_error_account_not_bound"
        private const val LOGIN_ERROR_INVALID_TOKEN = "login_error_invalid_token"

        /**
         * Reads the "scid" field from the token body. A JSON null or a non-string value gives
         * null, as does a body that cannot be read.
         */
        fun parseScid(scidToken: String): String? {
            val scid = JwtUtil.getBody(scidToken)?.let { jsonObject ->
                jsonObject.opt("scid")?.takeIf { it != JSONObject.NULL } as? String
            }
            return scid
        }
    }
}
