/*
 * Shows the accounts the player can switch to, plus rows for logging in with another account or
 * registering, in one of two modes chosen from the back stack entry. In social mode, loadProfiles
 * and loadSharedProfiles fill three profile lists from storage, the social API and the shared
 * services. Each arrival calls updateRows, which builds a row list and hands a diff task to
 * rowsUpdater. In v1 mode, setupProfileStackV1 builds the rows from the saved accounts at once.
 * The rowsUpdater callback applies a diff only while the rows it started from are still current,
 * then feeds AccountsAdapter, whose clicks lead to the login flows or to the forget and logout
 * dialogs that drop rows through removeAccountRow.
 */
package com.sellerex.id.ui.profileselector

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.ParcelCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.sellerex.id.IdAccount
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.model.IdAccountProfile
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.IdSharedAccountProfile
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.LogoutConfirmDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.messages.SectionHeaderRow
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.tokenlogin.TokenLoginFlowFragment
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.PhoneNumberUtil
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.alwaysUi
import com.sellerex.id.util.getDp
import com.sellerex.id.util.initSingleTabButton
import com.sellerex.id.util.successUi
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.task
import com.sellerex.id.util.storage.ProfileStorage
import com.sellerex.id.view.WidthAdjustingMultilineButton

import kotlin.math.absoluteValue
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.max

/**
 * Returns the largest element by compareTo, or null when the iterable is empty. Only a strictly
 * greater element replaces the current maximum, so among equal maxima the first is kept: for [3,
 * 7, 7, 2] the result is the first 7. updateRows uses it to find the widest score.
 */
fun <T : Comparable<T>> Iterable<T>.maxOrNull(): T? {
    val iterator = iterator()
    if (!iterator.hasNext()) return null
    var max = iterator.next()
    while (iterator.hasNext()) {
        val e = iterator.next()
        if (max < e) max = e
    }
    return max
}

/**
 * Two accounts match by account id when this account has a non-empty one, otherwise by email. Only
 * the receiver's id chooses the branch, so a.isTheSame(b) and b.isTheSame(a) can differ when one
 * id is empty.
 */
private fun IdAccount.isTheSame(other: IdAccount): Boolean =
        if (supercellId.isNotEmpty()) {
            supercellId == other.supercellId
        } else {
            email == other.email
        }

/**
 * Shared profiles match by scid when this profile has a non-empty one. Otherwise their first
 * accounts are compared with IdAccount.isTheSame, called on the other profile's first account, so
 * that account's id chooses between id and email comparison. When either profile has no accounts
 * the result is false.
 */
private fun IdSharedAccountProfile.isTheSame(other: IdSharedAccountProfile): Boolean =
        if (scid.isNotEmpty()) {
            scid == other.scid
        } else {
            accounts.firstOrNull()?.let { account -> other.accounts.firstOrNull()?.isTheSame(account) } ?: false
        }

class ProfileSelectorFragment : BaseFragment() {
    /**
     * The list the adapter shows. It stays null until the first diff is applied in social mode,
     * which keeps the list hidden behind the progress bar; v1 mode sets it directly. Otherwise it
     * changes only in the rowsUpdater callback. The field outlives the view, so a recreated view
     * starts from the last rows.
     */
    private var rows: List<Row>? = null
    /**
     * Both flags are set by profilesUpdated and never reset. Both must be true before the
     * empty-list redirect is checked; after that, every further report checks it again.
     */
    private var sharedProfilesLoaded = false
    private var localProfilesLoaded = false
    /**
     * Copied from the back stack entry in onViewCreated. It turns the guest check off and is
     * passed into the login flows.
     */
    private var isForcedLogin: Boolean = false

    /**
     * Shared profiles not bound to this game whose scid was absent from localProfiles when the
     * shared result arrived. They are shown in the connect section for guests only.
     */
    private var notBoundSharedProfiles: List<IdSharedAccountProfile> = emptyList()
    /**
     * Shared profiles bound to this game, filtered the same way. updateRows filters them again
     * against the current local profiles.
     */
    private var boundSharedProfiles: List<IdSharedAccountProfile> = emptyList()
    /**
     * Profiles from storage or the social API; updateLocalProfiles is their only writer.
     */
    private var localProfiles: List<IdAccountProfile> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSingleTabButton(
            requireView().findViewById<View>(R.id.saved_logins),
            "switch_heading", "tab_icon_id.png", "tab_icon_gear.png"
        )
        val adapter = AccountsAdapter(this)
        // A missing entry counts as not forced.
        isForcedLogin = backStackEntry<BackStackEntry>()?.isForcedLogin ?: false


        // Social mode only starts the loads, and the rows stay as they were until the callbacks
        // run updateRows. The v1 branch sets rows before the visibility check below, so that list
        // shows without a spinner.
        if (backStackEntry<BackStackEntry>()?.isSocialContent == true) {
            loadProfiles()
            loadSharedProfiles()
        } else {
            setupProfileStackV1()
        }

        val profileList = requireView().findViewById<RecyclerView>(R.id.profileList)
        val progressBar = requireView().findViewById<View>(R.id.progressBar)
        // Null rows mean nothing has been applied yet, so the spinner shows. Rows kept from an
        // earlier view of this instance are shown at once.
        if (rows == null) {
            profileList.visibility = View.INVISIBLE
            progressBar.visibility = View.VISIBLE
        } else {
            profileList.visibility = View.VISIBLE
            progressBar.visibility = View.INVISIBLE
        }

        profileList.setHasFixedSize(true)
        // The adapter starts with the current rows. Later changes reach it through rowsUpdater,
        // which finds it again through the view.
        adapter.setData(rows.orEmpty())
        profileList.layoutManager = LinearLayoutManagerWrapper(context)
        profileList.adapter = adapter
    }

    override fun onResume() {
        super.onResume()

        // Logs a view event on every resume, including returns from pushed screens.
        SupercellId.sharedServices.analytics.trackView("Saved Credentials")
    }

    private fun loadProfiles() {
        // Without a context no load starts, and the local side is never marked loaded.
        context?.let {
            ProfileStorage.getAccountProfiles(it).successUiWith(this) { fragment, profiles ->
                // Stored profiles only fill an empty list and never replace fresher server
                // profiles that arrived first.
                if (fragment.localProfiles.isNotEmpty() || profiles.isEmpty()) return@successUiWith
                fragment.updateLocalProfiles(profiles)
            }
            // Stored profiles are shown first, and the social API result, when not in maintenance
            // mode, always replaces them, even when empty. Each arrival rebuilds rows and reports the local side as
            // loaded.
            getMainActivity()?.takeIf { !it.maintenanceMode }?.let {
                SupercellId.sharedServices.socialApi.accountProfiles.successUiWith(this) { fragment, profiles ->
                    fragment.updateLocalProfiles(profiles)
                }
            }
        }
    }

    private fun loadSharedProfiles() {
        if (getMainActivity()?.maintenanceMode == true) {
            // in maintenance mode the shared profiles count as loaded right away (sets sharedProfilesLoaded to true)
            profilesUpdated(isLocal = false)
        }
        // The request also runs in maintenance mode; its alwaysUi then reports the shared side a
        // second time, which only repeats the redirect check.
        SupercellId.sharedServices.sharedAccountProfiles
            .successUi { sharedAccountProfiles ->
                val currentAccounts = localProfiles.map { acc -> acc.account.supercellId }
                val newSharedAccountProfiles = sharedAccountProfiles.filter {
                    it.scid !in currentAccounts
                }
                // Splits the remaining profiles by isBoundToThisGame into the connect list and the
                // switch list.
                notBoundSharedProfiles = newSharedAccountProfiles.filterNot { it.isBoundToThisGame() }
                boundSharedProfiles = newSharedAccountProfiles.filter { it.isBoundToThisGame() }
                // Rows are rebuilt on success only.
                updateRows()
            }
            .alwaysUi {
                // Runs on both success and failure, so a failed request still marks the shared
                // side loaded instead of leaving the redirect check waiting.
                profilesUpdated(isLocal = false)
            }
    }

    private fun setupProfileStackV1() {
        // The v1 list is a header, one AccountRow per saved account, then either the guest footer
        // or the normal footer. Rows are assigned directly with no diff, since no adapter exists
        // yet.
        rows = listOf(HeaderRow) +
                SupercellId.accounts.map { AccountRow(it) } +
                (if (isPlayingWithoutSupercellId()) PlayingWithoutSupercellIdFooterRow else FooterRow)
        // Debug log of the shared and local account ids.
        Log.d("SCID", "shared: ${SupercellId.sharedServices.sharedAccounts.map { "${it.supercellId} " }} local: ${SupercellId.accounts.map { "${it.supercellId} " }}")
    }

    private fun updateLocalProfiles(profiles: List<IdAccountProfile>) {
        // updateRows runs before profilesUpdated so that the redirect check sees the new list.
        localProfiles = profiles
        updateRows()
        profilesUpdated(isLocal = true)
    }

    private fun updateRows() {
        // The largest absolute score among the local profiles' connected systems and the bound
        // shared profiles' system for this game, or null when no profile has a score.
        val integer = (
                localProfiles.mapNotNull { it.connectedSystem?.score?.absoluteValue } +
                        boundSharedProfiles.mapNotNull { it.connectedSystems.firstOrNull { connectedSystem -> connectedSystem.game == SupercellId.sharedServices.configuration.game }?.score?.absoluteValue }
                ).maxOrNull()
        // The number of decimal digits in that score, at least 1, or 0 when there are no scores.
        // For example, scores 42 and -120 give 120; log10(121) ≈ 2.08, which rounds up to 3. A
        // largest score of 99 gives log10(100) = 2, so 2 digits. A score of 0 gives log10(1) = 0,
        // which is raised to 1.
        val scoreDigits = integer?.let { max(1, ceil(log10(it.toDouble() + 1)).toInt()) } ?: 0

        // Row order: an optional connect section, an optional switch section, then the
        // other-accounts header, the login row and, for guests only, the register row.
        val rows: List<Row> = buildList {
            // The connect section appears only for a guest with unbound shared profiles, and it
            // also switches the tab title.
            if (isPlayingWithoutSupercellId() && notBoundSharedProfiles.isNotEmpty()) {
                this += HeaderFirstItemRow("switch_heading_connect")
                this += notBoundSharedProfiles.map(::NotBoundProfileRow)
                this += SpaceRow

                // Updates the tab title as a side effect while the list is built; nothing happens
                // when the view is gone.
                view?.findViewById<View>(R.id.saved_logins)?.findViewById<TextView>(R.id.tab_title)
                    ?.setTextKey("switch_heading_connect")

            } else {
                view?.findViewById<View>(R.id.saved_logins)?.findViewById<TextView>(R.id.tab_title)
                    ?.setTextKey("switch_heading_switch")
            }
            if (boundSharedProfiles.isNotEmpty() || localProfiles.isNotEmpty()) {
                // Only the first section gets HeaderFirstItemRow, so when the connect section
                // comes first, the switch section uses a section header.
                if (isPlayingWithoutSupercellId() && notBoundSharedProfiles.isNotEmpty()) {
                    this += SectionHeaderRow("switch_switch_heading")
                } else {
                    this += HeaderFirstItemRow("switch_heading_switch")
                }
                // remove all bound profiles which are already in this device
                this += boundSharedProfiles.filter { profile -> localProfiles.all { it.account.supercellId != profile.scid } }
                    .map { ProfileRow(it, scoreDigits) }
                // Bound shared rows come before local rows. Every ProfileRow gets the same
                // scoreDigits so the score columns line up.
                this += localProfiles.map { ProfileRow(it, scoreDigits) }
                this += SpaceRow
            }
            this += SectionHeaderRow("switch_other_accounts_heading")
            this += LoginRow
            if (isPlayingWithoutSupercellId()) {
                this += RegisterRow
            }
        }
        // The diff is taken against this snapshot. If rows change before the result arrives,
        // rowsUpdater drops it.
        val oldRows = this.rows
        rowsUpdater.next(task { diffRows(oldRows, rows) })
    }

    private fun profilesUpdated(isLocal: Boolean) {
        // Guards the flag pair; the redirect below runs outside the lock.
        synchronized(this) {
            if (isLocal) {
                localProfilesLoaded = true
            } else {
                sharedProfilesLoaded = true
            }

            if (!(localProfilesLoaded && sharedProfilesLoaded)) {
                return
            }
        }

        // With both sides loaded and nothing to switch to, a guest without unbound shared profiles
        // goes to authentication, and a non-guest goes to the login flow with the forced flag. A
        // guest with unbound profiles stays here to connect one. For example, no local or bound
        // profiles and no guest state replaces this screen with the login flow.
        if (localProfiles.isEmpty() && boundSharedProfiles.isEmpty()) {
            if (isPlayingWithoutSupercellId() && notBoundSharedProfiles.isEmpty()) {
                getMainActivity()?.replace(AuthenticationFragment.BackStackEntry())
            } else if (!isPlayingWithoutSupercellId()) {
                getMainActivity()?.let {
                    it.replace(it.loginFlowBackStackEntry(forcedLogin = isForcedLogin))
                }
            }
        }
    }

    /**
     * Guest check: a game account token is configured, there is no current account or it cannot
     * show its profile, and login is not forced. It is evaluated on each call, so its answer
     * follows the current account.
     */
    private fun isPlayingWithoutSupercellId(): Boolean {
        return SupercellId.sharedServices.configuration.hasGameAccountToken &&
                (SupercellId.sharedServices.currentAccount?.canShowProfile != true) &&
                !isForcedLogin
    }

    // region row updates

    private val rowsUpdater = SwitchMapper<RowDiffUtilResult>(
        { result ->
            if (rows == result.oldRows) {
                // The result applies only when the current rows still equal the list the diff was
                // computed from. A result computed from an older list is dropped, because its
                // updates would not match the adapter's contents.
                rows = result.newRows
                // New rows are null only when the diff started from null rows, such as a
                // removeAccountRow call before anything was applied, so the spinner stays.
                if (rows == null) {
                    view?.findViewById<RecyclerView>(R.id.profileList)?.let { it.visibility = View.INVISIBLE }
                    view?.findViewById<View>(R.id.progressBar)?.let { it.visibility = View.VISIBLE }
                } else {
                    view?.findViewById<RecyclerView>(R.id.profileList)?.let { it.visibility = View.VISIBLE }
                    view?.findViewById<View>(R.id.progressBar)?.let { it.visibility = View.INVISIBLE }
                }
                (view?.findViewById<RecyclerView>(R.id.profileList)?.adapter as? AccountsAdapter)?.let { adapter ->
                    adapter.setData(rows ?: emptyList())
                    // The adapter received the new list just above, so the notifications
                    // dispatched here bind against it.
                    result.result.dispatchUpdatesTo(adapter)
                }
            }
        },
        { error ->
            getMainActivity()?.showErrorMessagePopup(error)
        }
    )

    // Compares the old and the new rows with the rows' own identity and content checks
    private fun diffRows(oldRows: List<Row>?, newRows: List<Row>?): RowDiffUtilResult {
        // Null lists diff as empty, while the result keeps the nullable originals so the callback
        // can compare and restore them.
        val oldList = oldRows.orEmpty()
        val newList = newRows.orEmpty()
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldList.size

            override fun getNewListSize(): Int = newList.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList[oldItemPosition].isTheSame(newList[newItemPosition])

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList[oldItemPosition].areContentsTheSame(newList[newItemPosition])
        })
        return RowDiffUtilResult(oldRows, newRows, result)
    }

    // endregion

    // region dialogs

    private fun removeAccountRow(account: IdAccount) {
        // Removes every AccountRow or ProfileRow whose account equals the given one and keeps all
        // other rows; null rows stay null. It goes through rowsUpdater like updateRows, so the
        // stale-result check applies here too.
        val oldRows = rows
        rowsUpdater.next(task {
            diffRows(oldRows, oldRows?.filterNot { row ->
                (row is AccountRow && row.account == account) || (row is ProfileRow && row.profile.account == account)
            })
        })
    }

    /**
     * Confirming removes the shared profile and the saved account for this id and email, then
     * drops the row locally without reloading. Nothing is shown when no main activity is attached.
     */
    fun showForgetAccountDialogPopup(account: IdAccount) {
        getMainActivity()?.let {
            val forgetAccountDialogFragment = ConfirmDialogFragment.Builder(
                "switch_forget_confirm_heading",
                "switch_forget_confirm_btn_confirm",
                "switch_forget_confirm_btn_cancel"
            )
                .textKey("switch_forget_confirm_description")
                .build()
                .apply {
                    setOnConfirmListener {
                        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Confirm forget saved credentials")
                        SupercellId.sharedServices.removeSharedAccountProfile(account.supercellId)
                        SupercellId.forgetAccount(account.supercellId, account.email)
                        removeAccountRow(account)
                    }
                }
            it.showPopupDialog(forgetAccountDialogFragment)
        }
    }

    /**
     * Same confirm steps as the forget dialog, with logout texts and a different dialog class; the
     * adapter opens it only for the current account.
     */
    fun showLogoutDialogPopup(account: IdAccount) {
        getMainActivity()?.let {
            val logoutDialogFragment = LogoutConfirmDialogFragment.newInstance(
                "account_confirm_heading",
                "account_confirm_description",
                "account_confirm_btn_confirm",
                "account_confirm_btn_cancel"
            )
                .apply {
                    setOnConfirmListener {
                        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Confirm logout", null, true)
                        SupercellId.sharedServices.removeSharedAccountProfile(account.supercellId)
                        SupercellId.forgetAccount(account.supercellId, account.email)
                        removeAccountRow(account)
                    }
                }
            it.showPopupDialog(logoutDialogFragment)
        }
    }

    // endregion

    // region fragments

    class HeadFragment : BaseFragment() {
        /**
         * Head part of this screen, named by BackStackEntry.headFragmentClass.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_profile_selector_head, container, false)
        }
    }

    // endregion

    // region list

    internal class AccountsAdapter(val fragment: ProfileSelectorFragment) : RowAdapter() {
        /**
         * One-entry cache of a digit count and its measured pixel width, shared by all score rows.
         * The initial (0, 0) answers 0 digits with width 0 without measuring. The width comes from
         * the paint of the first text view that asks, and later views reuse it for the same digit
         * count.
         */
        private var cachedScoreWidth: Pair<Int, Int> = Pair(0, 0)
        /**
         * Minimum width that fits scoreDigits characters: a string of that many zeros is measured
         * with the view's paint and rounded up. For example, 3 digits measure "000".
         */
        private fun getScoreMinWidth(
            textView: TextView,
            scoreDigits: Int
        ): Int {
            if (cachedScoreWidth.first == scoreDigits) {
                return cachedScoreWidth.second
            }

            val paint = textView.paint
            val text = getSampleIntOfLength(digits = scoreDigits)

            val width = ceil(paint.measureText(text).toDouble()).toInt()

            cachedScoreWidth = scoreDigits to width

            return cachedScoreWidth.second
        }

        /**
         * Zero digits give an empty string.
         */
        private fun getSampleIntOfLength(digits: Int): String {
            return (0 until digits).map { "0" }.joinToString(separator = "")
        }

        /**
         * Without a stored token, or for a young player, this opens the normal login flow
         * prefilled with email or phone and remember set. Otherwise it opens token login and tells
         * it whether the shared profile is bound to this game.
         */
        private fun loginWithSharedCredentials(account: IdAccount, sharedProfile: IdSharedAccountProfile) {
            SupercellId.sharedServices.analytics.trackEvent("Shared Credentials", "click", "Login with shared credentials")
            if (account.scidToken.isEmpty() || SupercellId.sharedServices.configuration.isYoungPlayer) {
                fragment.getMainActivity()?.let {
                    it.push(it.loginFlowBackStackEntry(
                        IdLoginDetails(
                            account.email,
                            account.phone,
                            remember = true,
                            loginRequestSent = false
                        )
                    ))
                }
            } else {
                fragment.getMainActivity()?.let {
                    it.push(
                        TokenLoginFlowFragment.BackStackEntry(
                            account.email,
                            account.phone,
                            account.scidToken,
                            bound = sharedProfile.isBoundToThisGame()
                        )
                    )
                }
            }
        }

        /**
         * Logs in directly only when the account has no error and has a token: the account is
         * loaded and the screen dismissed. Otherwise it shows the expired-login message and opens
         * the login flow prefilled, keeping the account's remember choice.
         */
        private fun loginWithSavedCredentials(account: IdAccount) {
            SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Login with saved credentials")
            if (account.error.isNullOrEmpty() && account.scidToken.isNotEmpty()) {
                SupercellId.loadAccount(account.email, account.phone, account.scidToken, true)
                SupercellId.dismiss()
            } else {
                fragment.getMainActivity()?.showErrorMessagePopup("login_expired")
                fragment.getMainActivity()?.let {
                    it.push(
                        it.loginFlowBackStackEntry(
                            IdLoginDetails(
                                account.email,
                                account.phone,
                                account.rememberMe,
                                loginRequestSent = false
                            )
                        )
                    )
                }
            }
        }

        /**
         * Views are recycled, so each branch sets or clears everything it uses. Object rows are
         * matched by equality in the when.
         */
        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            holder.containerView.run {
                when (item) {
                    PlayingWithoutSupercellIdFooterRow -> {
                        // Sets the button text from its key; the lambda returns the text
                        // unchanged.
                        findViewById<TextView>(R.id.authentication).setTextKey("switch_another_account_btn") { _, text -> text }
                        findViewById<TextView>(R.id.authentication).setOnClickListener {
                            SupercellId.sharedServices.analytics.trackEvent(
                                "Saved Credentials",
                                "click",
                                "Create / Log in with other ID"
                            )
                            fragment.getMainActivity()?.let {
                                it.push(AuthenticationFragment.BackStackEntry(true))
                            }
                        }
                    }
                    FooterRow -> {
                        findViewById<WidthAdjustingMultilineButton>(R.id.loginWithAnotherIdButton).setOnClickListener {
                            SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Log in with other ID")
                            fragment.getMainActivity()?.let {
                                // Always opens the login flow as forced.
                                it.push(it.loginFlowBackStackEntry(forcedLogin = true))
                            }
                        }
                    }
                    is AccountRow -> {
                        val account = item.account
                        // Shows the email, else the formatted phone, else no text.
                        findViewById<TextView>(R.id.accountEmailViewV1).text = account.email
                            ?: account.phone?.let { PhoneNumberUtil.formatPhoneNumber(it) }

                        with(findViewById<TextView>(R.id.accountPlayerIdViewV1)) {
                            // The app account label is hidden when there is none.
                            val hasAppAccount = !account.appAccount.isNullOrEmpty()
                            text = if (hasAppAccount) account.appAccount else null
                            isVisible = hasAppAccount
                        }

                        findViewById<FrameLayout>(R.id.profileAccountViewV1).setOnClickListener {
                            loginWithSavedCredentials(account)
                        }

                        findViewById<ImageView>(R.id.deleteAccountButtonV1).setOnClickListener {
                            // The current account gets the logout dialog; any other account gets
                            // the forget dialog.
                            if (account == SupercellId.sharedServices.currentAccount) {
                                SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Log out")
                                fragment.showLogoutDialogPopup(account)
                            } else {
                               SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Forget saved credentials")
                                fragment.showForgetAccountDialogPopup(account)
                            }
                        }
                    }
                    is SectionHeaderRow -> {
                        findViewById<TextView>(R.id.title).setTextKey(item.titleKey)
                    }
                    is HeaderFirstItemRow -> {
                        (this as? TextView)?.setTextKey(item.titleKey)
                    }
                    is LoginRow -> {
                        // LoginRow and RegisterRow share one layout, so each sets its own icon,
                        // label and click handler, plus a tag on the button under its own id.
                        findViewById<ImageView>(R.id.iconView).setSrcKey("account_switcher_icon_login.png")
                        findViewById<TextView>(R.id.labelView).setTextKey("switch_other_accounts_login")
                        findViewById<ConstraintLayout>(R.id.buttonView).setOnClickListener {
                            SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Login with another account")
                            fragment.getMainActivity()?.let {
                                // Passes no details and the screen's forced flag.
                                it.push(it.loginFlowBackStackEntry(null, fragment.isForcedLogin))
                            }
                        }
                        findViewById<ConstraintLayout>(R.id.buttonView).setTag(R.id.loginButton, Unit)
                    }
                    is RegisterRow -> {
                        findViewById<ImageView>(R.id.iconView).setSrcKey("account_switcher_icon_register.png")
                        findViewById<TextView>(R.id.labelView).setTextKey("switch_other_accounts_register")
                        findViewById<ConstraintLayout>(R.id.buttonView).setOnClickListener {
                            SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Register a new account")
                            fragment.getMainActivity()?.let {
                                it.push(it.registerFlowBackStackEntry(null))
                            }
                        }
                        findViewById<ConstraintLayout>(R.id.buttonView).setTag(R.id.register, Unit)
                    }
                    is NotBoundProfileRow -> {
                        val profile = item.profile
                        // A shared profile here must hold at least one account, since first()
                        // throws on an empty list.
                        val account = profile.accounts.first()
                        val game = SupercellId.sharedServices.configuration.game

                        // The avatar is set only while the view has a context with resources.
                        if (context != null && context.resources != null) {
                            findViewById<ImageView>(R.id.sharedAvatarImageView).setProfileImage(profile.image)
                        }

                        val displayName = account.email ?: account.phone?.let { PhoneNumberUtil.formatPhoneNumber(it) }
                        val myGameName = profile.name
                        // The profile name wins over the contact text. The tag label then shows
                        // the contact, and it is hidden when there is no name.
                        findViewById<TextView>(R.id.sharedProfileName).text = myGameName
                            ?: displayName

                        findViewById<TextView>(R.id.tagLabel).isVisible = myGameName != null

                        findViewById<TextView>(R.id.tagLabel).clearPendingTextKey()
                        findViewById<TextView>(R.id.tagLabel).text = displayName

                        // Size of each game icon, also used for newly created icons.
                        val dimensionPixelSize = context.resources.getDimensionPixelSize(R.dimen.ingame_friend_list_game_icon_size)

                        val gameIcons = findViewById<LinearLayout>(R.id.gameIcons)
                        // ImageView children already in the icon row from an earlier bind.
                        val imageViewsList =
                            (0 until gameIcons.childCount).mapNotNull { gameIcons.getChildAt(it) }.filterIsInstance<ImageView>()

                        // One icon per connected game other than this one. Existing views are
                        // reused by index, and missing ones are created square with a 4 dp start
                        // margin and added. For example, 3 other games and 1 existing view reuse
                        // that view and add 2; 0 other games and 2 existing views remove both
                        // below.
                        profile.connectedSystems
                            .filter { it.game != game }
                            .forEachIndexed { index, s ->
                                val imageView = imageViewsList.getOrNull(index) ?: run {
                                    ImageView(this.context).apply {
                                        layoutParams = ViewGroup.MarginLayoutParams(dimensionPixelSize, dimensionPixelSize).apply {
                                            MarginLayoutParamsCompat.setMarginStart(this, getDp(4).toInt())
                                        }
                                    }.also {
                                        gameIcons.addView(it)
                                    }
                                }
                                imageView.setSrcKey("AppIcon_${s.game}.png")
                            }

                        // Icons beyond the other games' count are left over from an earlier bind.
                        imageViewsList.drop(profile.connectedSystems.count { it.game != game })
                            .forEach { gameIcons.removeView(it) }


                        findViewById<ConstraintLayout>(R.id.sharedProfileAccountView).setOnClickListener {
                            loginWithSharedCredentials(account, profile)
                        }
                    }
                    is ProfileRow -> {
                        val game = SupercellId.sharedServices.configuration.game
                        val account = item.profile.account

                        findViewById<ImageView>(R.id.avatarImageView).setProfileImage(item.image)
                        // Shows the name, else the tag, in gray when no name is set.
                        findViewById<TextView>(R.id.profileName).text = item.name ?: item.tag
                        findViewById<TextView>(R.id.profileName).setTextColor(ContextCompat.getColor(context, if (item.name == null) R.color.gray40 else R.color.black))

                        // The username comes from the connected system, else from a non-empty app
                        // account; a blank result hides the nickname row.
                        val username: String? = item.username ?: account.appAccount.takeUnless { it.isNullOrEmpty() }
                        findViewById<LinearLayout>(R.id.systemNicknameContainer).isVisible = !username.isNullOrBlank()

                        findViewById<ImageView>(R.id.gameIconView).setSrcKey("AppIcon_$game.png")
                        findViewById<TextView>(R.id.systemNicknameLabel).text = username

                        val systemLevelLabel = findViewById<TextView>(R.id.systemLevelLabel)
                        // Progress shows only when there is a username. Its values become
                        // replacements keyed "1", "2" and so on; for example, ["12", "Gold"] gives
                        // 1→12 and 2→Gold. Without progress or a username, the label is cleared
                        // and hidden.
                        item.progress
                            ?.takeIf { !username.isNullOrBlank() }
                            ?.mapIndexed { index, value -> (index + 1).toString() to value }
                            ?.toMap()
                            ?.let {
                                systemLevelLabel.isVisible = true
                                systemLevelLabel.setTextKey("player_level_info_$game", replacements = it)
                            } ?: run {
                            systemLevelLabel.clearPendingTextKey()
                            systemLevelLabel.text = null
                            systemLevelLabel.isVisible = false
                        }

                        findViewById<ConstraintLayout>(R.id.profileAccountView).setOnClickListener {
                            // Rows built from a shared profile log in through the shared path.
                            if (item.sharedProfile != null) {
                                loginWithSharedCredentials(account, item.sharedProfile)
                            } else {
                                loginWithSavedCredentials(account)
                            }
                        }

                        findViewById<ImageView>(R.id.deleteAccountCross).setImageDrawable(PathDrawable.newDeleteRowButton(context))
                        findViewById<ImageView>(R.id.deleteAccountButton).setOnClickListener {
                            // The current account gets the logout dialog; others get the forget
                            // dialog, logged as shared or saved.
                            if (account == SupercellId.sharedServices.currentAccount) {
                                SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Log out")
                                fragment.showLogoutDialogPopup(account)
                            } else {
                               if (item.sharedProfile != null) {
                                    SupercellId.sharedServices.analytics.trackEvent("Shared Credentials", "click", "Forget shared credentials")
                                } else {
                                    SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Forget saved credentials")
                                }
                                fragment.showForgetAccountDialogPopup(account)
                            }

                        }

                        // The score shows with a minimum width for the row's digit count so scores
                        // line up; without a score, the container is set to gone.
                        val systemScore = item.profile.connectedSystem?.score

                        if (systemScore != null) {
                            findViewById<TextView>(R.id.scoreTextView).setText(systemScore.toString())
                            findViewById<TextView>(R.id.scoreTextView).minimumWidth = getScoreMinWidth(findViewById(R.id.scoreTextView), item.scoreDigits)
                            findViewById<ImageView>(R.id.scoreIconView).setSrcKey("score_icon_$game.png")
                            findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Row for a shared profile not bound to this game. Identity and contents both use
     * profile.isTheSame, so the same profile never counts as changed content.
     */
    internal data class NotBoundProfileRow internal constructor(val profile: IdSharedAccountProfile) : Row {
        override val layoutResId: Int
            get() = R.layout.fragment_profile_selector_not_bound_profile_row_view

        override fun isTheSame(other: Row): Boolean {
            return other is NotBoundProfileRow && other.profile.isTheSame(this.profile)
        }

        override fun areContentsTheSame(other: Row): Boolean {
            if (other !is NotBoundProfileRow) {
                return false
            }

            return this.profile.isTheSame(other.profile)
        }
    }

    /**
     * Row for a profile that can be switched to. sharedProfile is set when the row comes from a
     * bound shared profile, which changes the login and forget paths.
     */
    internal data class ProfileRow(
        val profile: IdAccountProfile,
        val scoreDigits: Int,
        val sharedProfile: IdSharedAccountProfile? = null
    ) : Row {

        /**
         * Builds the profile from a shared one: its first account (or an account with empty fields
         * when it has none), plus the connected system for this game. The empty placeholder id
         * makes identity fall back to email.
         */
        constructor(sharedProfile: IdSharedAccountProfile, scoreDigits: Int) : this(
            IdAccountProfile(
                sharedProfile.accounts.firstOrNull() ?: IdAccount("", null, null, null, ""),
                sharedProfile.name,
                sharedProfile.image,
                sharedProfile.connectedSystems
                    .firstOrNull { it.game == SupercellId.sharedServices.configuration.game }
            ),
            scoreDigits,
            sharedProfile
        )

        /**
         * Computed from the account id on every access.
         */
        val tag: String
            get() = HashTagCodeGenerator.toCode(profile.account.supercellId)

        val name: String?
            get() = profile.name

        val image: IdImage?
            get() = profile.image

        val username: String?
            get() = profile.connectedSystem?.username

        val progress: List<String>?
            get() = profile.connectedSystem?.progress

        override val layoutResId: Int
            get() = R.layout.fragment_profile_selector_profile_row_view

        /**
         * Identity follows the account, so changed profile data on the same account counts as a
         * content change.
         */
        override fun isTheSame(other: Row): Boolean {
            return other is ProfileRow && other.profile.account.isTheSame(this.profile.account)
        }

        override fun areContentsTheSame(other: Row): Boolean {
            if (other !is ProfileRow) {
                return false
            }

            // Contents compare name, image, username, progress, score and score digit count.
            return this.name == other.name
                    && this.image == other.image
                    && this.username == other.username
                    && this.progress == other.progress
                    && this.profile.connectedSystem?.score == other.profile.connectedSystem?.score
                    && this.scoreDigits == other.scoreDigits
        }
    }

    /**
     * Row of the v1 list. Any two rows of this type have equal contents, so a diff never rebinds a
     * kept row.
     */
    data class AccountRow internal constructor(val account: IdAccount) : Row {
        override val layoutResId: Int get() = R.layout.fragment_profile_selector_v1_account_row_view
        override fun isTheSame(other: Row): Boolean {
            return other is AccountRow && other.account.isTheSame(this.account)
        }

        override fun areContentsTheSame(other: Row): Boolean {
            if (other !is AccountRow) {
                return false
            }

            return true
        }
    }

    /**
     * Header for the first section. Identity and contents both use the title key, so switching
     * between the connect and switch headings replaces the row.
     */
    data class HeaderFirstItemRow internal constructor(
        val titleKey: String
    ) : Row {
        override val layoutResId: Int get() = R.layout.fragment_profile_selector_list_header
        override fun isTheSame(other: Row): Boolean {
            return other is HeaderFirstItemRow &&
                    other.titleKey == this.titleKey
        }

        override fun areContentsTheSame(other: Row): Boolean {
            if (other !is HeaderFirstItemRow) {
                return false
            }

            return this.titleKey == other.titleKey
        }
    }

    /**
     * Base for the object rows: identity is equality, which for objects means the same instance,
     * and contents always match. LoginRow and RegisterRow share a layout but stay distinct.
     */
    private abstract class SingletonRow(override val layoutResId: Int) : Row {
        override fun isTheSame(other: Row): Boolean {
            return other == this
        }

        override fun areContentsTheSame(other: Row): Boolean {
            return true
        }
    }

    private object LoginRow : SingletonRow(R.layout.fragment_profile_selector_login_flow_row_view)

    private object RegisterRow : SingletonRow(R.layout.fragment_profile_selector_login_flow_row_view)

    private object PlayingWithoutSupercellIdFooterRow : SingletonRow(R.layout.fragment_profile_selector_list_playing_without_supercell_id_footer)

    private object FooterRow : SingletonRow(R.layout.fragment_profile_selector_list_footer)

    private object HeaderRow : SingletonRow(R.layout.fragment_profile_selector_list_header)

    private object SpaceRow : SingletonRow(R.layout.list_item_space)

    // endregion

    data class BackStackEntry(val isForcedLogin: Boolean = false,
                              override val isSocialContent: Boolean = SupercellId.sharedServices.configuration.socialFeatureEnabled) : BackStack.Entry(), KParcelable {
        /**
         * Reads isForcedLogin and then isSocialContent, the order writeToParcel writes them, so
         * changing either side alone breaks restore. The isSocialContent default is read from the
         * configuration when the entry is constructed.
         */
        private constructor(parcel: Parcel) : this(ParcelCompat.readBoolean(parcel), ParcelCompat.readBoolean(parcel))

        override val slideOnEnter = false

        /**
         * This screen may show during maintenance mode.
         */
        override val isShownOnMaintenanceMode = true
        override val bodyFragmentClass: Class<out BaseFragment> get() = ProfileSelectorFragment::class.java
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = HeadFragment::class.java
        /**
         * The head takes a third of the content area in integer pixels: 900 gives 300, and 1000
         * gives 333.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int) = contentAreaHeight * 1 / 3
        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean = true
        /**
         * Adds "-social" or "-v1" to the base tag, so the two modes get different fragment tags.
         */
        override val bodyFragmentTag: String
            get() = "${super.bodyFragmentTag}-${if (isSocialContent) "social" else "v1"}"

        override fun writeToParcel(dest: Parcel, flags: Int) {
            ParcelCompat.writeBoolean(dest, isForcedLogin)
            ParcelCompat.writeBoolean(dest, isSocialContent)
        }

        companion object {
            /**
             * Exposes CREATOR as the static field that Parcelable requires.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }
}
