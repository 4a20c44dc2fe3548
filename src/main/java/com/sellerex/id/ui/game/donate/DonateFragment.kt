/*
 * Shows the friends who are connected to the current game system, each with a button to donate
 * that game's season pass to them, and is reached through a back-stack entry that carries the
 * system. The shop and friends services push data through onShopChange and onFriendsChange into
 * shopResult and friendsResult. Each setter calls updateRows, which builds a list only once both
 * values are present; the rows setter then toggles the progress bar and hands the list to
 * DonateAdapter. The callbacks are registered in onViewCreated and removed in onDestroyView,
 * because the setters call requireView. DonateAdapter binds header, friend and error rows, and
 * stores update closures that read the latest shop data whenever they run.
 */
package com.sellerex.id.ui.game.donate

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdSystem
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInLandscapeHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.game.filterPasses
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.addDividers
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.util.dp
import com.sellerex.id.util.initSingleSubPageTabButton
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.then
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.setPaddingInsetUpdater
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.SubPageTabLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference
import java.util.Locale

import kotlinx.coroutines.CompletableDeferred

import kotlin.math.roundToInt

class DonateFragment : BaseFragment() {

    /**
     * Back-stack entry that opens this fragment; system is its only state and is the only value
     * written to and read from the parcel.
     */
    data class BackStackEntry(
            val system: IdSystem?
    ) :
            BackStack.Entry(),
            KParcelable {
        override val slideOnEnter: Boolean = true

        override val isSocialContent: Boolean = true

        override val bodyFragmentClass: Class<out BaseFragment> = DonateFragment::class.java

        /**
         * Reads the parcel in the same order writeToParcel writes it: a single IdSystem, which may
         * be null.
         */
        constructor(parcel: Parcel) : this(parcel.readParcelable<IdSystem>(IdSystem::class.java.classLoader))

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            // The blue head gradient is shown everywhere except in mobile landscape.
            return !isMobileLandscape(mainActivity.resources)
        }

        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int): Int {
            return LoggedInLandscapeHeadFragment.panelLeftMargin(rootWidth, leftInset, rightInset)
        }

        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
            // Height is the top inset plus a fixed head height, narrow on small screens and wide
            // otherwise.
            return topInset + if (isSmallScreen(mainActivity.resources)) {
                HeadFragments.narrowHeight.roundToInt()
            } else {
                HeadFragments.wideHeight.roundToInt()
            }
        }

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
            return LoggedInLandscapeHeadFragment.headWidth(contentAreaWidth, startInset, endInset)
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            // Mobile landscape gets the landscape back navigation; every other layout gets the
            // regular one.
            return if (isMobileLandscape(mainActivity.resources)) {
                LandscapeBackNavigationFragment::class.java
            } else {
                BackNavigationFragment::class.java
            }
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            // Landscape is checked first, so a small screen in mobile landscape still gets the
            // landscape head.
            return when {
                isMobileLandscape(mainActivity.resources) -> LoggedInLandscapeHeadFragment::class.java
                isSmallScreen(mainActivity.resources) -> LoggedInNarrowHeadFragment::class.java
                else -> LoggedInHeadFragment::class.java
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(system, flags)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * The setter rebuilds the rows and also notifies the adapter, so friend rows that are already
     * bound can refresh their donate state without a new row list.
     */
    private var shopResult: ShopData? = null
        set(value) {
            field = value
            updateRows()

            (requireView()
                    .findViewById<RecyclerView>(R.id.friendsList)
                    ?.adapter as? DonateAdapter)
                    ?.notifyObservers()
        }

    /**
     * Left holds friend rows and Right holds a load error; null means friends have not arrived
     * yet.
     */
    internal var friendsResult: Either<List<FriendRow>, NormalizedError>? = null
        set(value) {
            field = value
            updateRows()
        }

    /**
     * Null means loading: the list is hidden and the progress bar is shown. Any list, even an
     * empty one, shows the list and hides the progress bar.
     */
    private var rows: List<Row>? = null
        set(value) {
            field = value

            if (value == null) {
                requireView().findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
            }

            (requireView()
                    .findViewById<RecyclerView>(R.id.friendsList)
                    ?.adapter as? DonateAdapter)
                    ?.update(value ?: emptyList())
        }

    override val toolbar: View get() = requireView().findViewById(R.id.toolbar_wrapper)
    override val recyclerView: RecyclerView get() = requireView().findViewById(R.id.friendsList)
    /**
     * The toolbar background fades in over the first 20 dp of scrolling.
     */
    override val toolbarBackgroundFadeInScrollDistance: Float = 20.dp

    /**
     * Resolved once from this fragment's back-stack entry and null if the entry has no system.
     */
    internal val system: IdSystem? by lazy {
        backStackEntry<BackStackEntry>()?.system
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_donate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a system the view is left with no adapter and no subscriptions; onResume then
        // shows an error popup and goes back.
        val system = system ?: return

        // Tab title key built from the system name and the lowercased season pass type value, for
        // example account_donate_title_<name>_<type>.
        requireView()
                .findViewById<SubPageTabLayout>(R.id.toolbar_tabs)
                .initSingleSubPageTabButton("account_donate_title_${system.name}_${IdShopItem.Type.SEASON_PASS.value.toLowerCase(Locale.ENGLISH)}")

        // Runs before the adapter exists, so the rows setter only sets visibility here; the
        // adapter below is then built from whatever rows resulted.
        updateRows()

        requireView().findViewById<RecyclerView>(R.id.friendsList).setHasFixedSize(true)

        requireView().findViewById<RecyclerView>(R.id.friendsList).layoutManager = LinearLayoutManagerWrapper(context)
        requireView().findViewById<RecyclerView>(R.id.friendsList).adapter = DonateAdapter(this, rows ?: listOf(), system)

        // Both subscriptions are undone in onDestroyView, before the view they write to is gone.
        SupercellId.sharedServices.shop.onNextUi(onShopChange)

        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)

        loadContent()
    }

    override fun onResume() {
        super.onResume()

        val system = system
        // A missing system is reported with the generic error popup, whose dismissal navigates
        // back.
        if (system == null) {
            getMainActivity()?.showErrorMessagePopup("generic") {
                getMainActivity()?.backAction()
            }
        } else {
            SupercellId.sharedServices.analytics.trackView("Donate ${system.analyticsName}")
        }
    }

    override fun onDestroyView() {
        // Unsubscribed before super.onDestroyView so no callback reaches the setters once the view
        // is released.
        SupercellId.sharedServices.shop.unsubscribeOnNext(onShopChange)

        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)

        super.onDestroyView()
    }

    /**
     * A null shop result clears shopResult, which makes rows null and brings back the progress
     * bar.
     */
    private val onShopChange: (ShopData?) -> Unit = onChange@{ result ->
        val system = system ?: return@onChange
        val name = system.name ?: return@onChange
        // Non-null data is narrowed by filterPasses using the system name.
        shopResult = if (result == null) {
            null
        } else {
            filterPasses(result, name)
        }
    }

    /**
     * Null results are ignored here, unlike the shop callback, so the current friend rows stay on
     * screen.
     */
    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = onChange@{ result ->
        result?.let { result ->
            val system = system ?: return@onChange
            val name = system.name ?: return@onChange
            when (result) {
                is Either.Left -> result.value.friends
                        .filter { it.connectedSystems.contains(name) }
                        .let { friends ->
                            // Show the friends right away while their public profiles are loading
                            if (friendsResult?.left.isNullOrEmpty()) {
                                friendsResult = Either.Left(createFriendRows(friends, emptyList(), name))
                            }

                            // The final rows come from the profile lookup through
                            // friendResultSwitchMapper. If the lookup fails, the rows are rebuilt
                            // with no profiles, so a failed lookup still produces a Left and never
                            // an error row.
                            friendResultSwitchMapper.next(
                                SupercellId.sharedServices.socialApi
                                        .getProfiles(friends)
                                        .then { profiles ->
                                            Either.Left(createFriendRows(friends, profiles, name))
                                        }
                                        .mapFail {
                                            // Without profiles every gameNickname is null, so all
                                            // rows fall into the nickname-less group.
                                            Either.Left(createFriendRows(friends, emptyList(), name))
                                        }
                            )
                        }
                is Either.Right -> friendResultSwitchMapper.next(
                        CompletableDeferred(result)
                )
            }
        }
    }

    internal val friendResultSwitchMapper =
            SwitchMapper<Either<List<FriendRow>, NormalizedError>>(
                    // A result that lands after the view is gone is dropped: the setter calls requireView.
                    { if (view != null) friendsResult = it }, { }
            )

    /**
     * Builds one FriendRow per friend, filling gameNickname from the matching profile's connected
     * system for this game. Rows with a nickname come first, and within each group rows are sorted
     * by name or tag.
     */
    internal fun createFriendRows(
            friends: List<IdFriendInfo>,
            profiles: List<IdPublicProfile>,
            game: String
    ): List<FriendRow> {
        // Profiles keyed by scid; if two profiles share an scid, the later one wins.
        val scidToProfile = profiles
            .associateByTo(mutableMapOf()) { it.scid }

        return friends
            .map {
                FriendRow(
                    it.scid,
                    it.name,
                    it.image, it.relationship,
                    scidToProfile[it.scid]?.connectedSystems
                        ?.firstOrNull { it.game == game }
                        ?.username
                )
            }
            .sortedWith(
                    compareBy(SupercellId.sharedServices.configuration.collator) {
                        // Friends without a name sort by their tag, which is also what the adapter
                        // shows for them in grey.
                        it.name ?: it.tag
                    }
            )
            .sortedWith(
                    Comparator { first, second ->
                        (first.gameNickname == null).compareTo(second.gameNickname == null)
                    }
            )
    }

    private fun updateRows() {
        val friendsResult = friendsResult
        val shopResult = shopResult
        // Both inputs are needed. A friends error wins over a shop error, and each yields a single
        // ErrorRow; otherwise the list is HeaderRow followed by the friend rows passed through
        // addDividers.
        rows = if (friendsResult != null && shopResult != null) {
            if (friendsResult is Either.Right) {
                listOf(
                        ErrorRow(friendsResult.value)
                )
            } else if (shopResult.shopItems is Either.Right) {
                listOf(
                        ErrorRow((shopResult.shopItems as Either.Right).value)
                )
            } else {
                listOf<Row>(HeaderRow) + (friendsResult.left ?: emptyList()).addDividers()
            }
        } else {
            null
        }
    }

    /**
     * Both values are discarded, so these lines matter only for what the property getters do. The
     * donate error path and the retry button call this to reload.
     */
    private fun loadContent() {
        SupercellId.sharedServices.shop.shopItems

        SupercellId.sharedServices.friends.friends
    }

    /**
     * Returns silently if there is no system name.
     */
    private fun donate(scid: String) {
        val name = system?.name ?: return

        // The error handler receives the fragment as a parameter rather than capturing it. It
        // shows the error and then reloads the shop and friends data.
        failUiWith(
                SupercellId.sharedServices.shop.donate(
                        name, IdShopItem.Type.SEASON_PASS, scid
                ),
                this
        ) { fragment: DonateFragment, error: Exception ->
            fragment.getMainActivity()?.showErrorMessagePopup(error) {}

            fragment.loadContent()
        }
    }

    /**
     * Binds the three row kinds. Header and friend rows store an onUpdate closure that reads
     * fragment.shopResult each time it runs, so re-running it reflects the latest shop data.
     */
    class DonateAdapter(fragment: DonateFragment, data: List<Row>, val system: IdSystem) :
            FragmentRowAdapter<DonateFragment>(fragment, data) {
        /**
         * Drawables are fetched by asset key from local assets and held in a VariantCache.
         */
        private val iconCache = VariantCache<Drawable> { key, callback ->
            SupercellId.sharedServices.localAssets.getDrawable(key) { drawable, _ -> callback(drawable) }
        }

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val containerView = holder.containerView

            // Falls back to an empty name when the fragment has no system, which still produces
            // string and asset keys.
            val name = fragment.system?.name ?: ""

            // Header key by count: 0 selects the no_more key, 1 the count_one key, and 2 or more
            // the plain count key, with the number passed as the count argument.
            if (item == HeaderRow) {
                holder.onUpdate = { _, _ ->
                    val passesToDonate = fragment.shopResult?.passesToDonate(name) ?: 0

                    val headerStringKey = when (passesToDonate) {
                        0 ->
                            "account_donate_no_more_${name}_${IdShopItem.Type.SEASON_PASS.value.toLowerCase(Locale.ENGLISH)}"
                        1 ->
                            "account_donate_count_one_${name}_${IdShopItem.Type.SEASON_PASS.value.toLowerCase(Locale.ENGLISH)}"
                        else ->
                            "account_donate_count_${name}_${IdShopItem.Type.SEASON_PASS.value.toLowerCase(Locale.ENGLISH)}"
                    }

                    containerView.findViewById<TextView>(R.id.donateLabel).setTextKey(
                            headerStringKey,
                            "count" to passesToDonate.toString()
                    )
                }
                // Runs the stored closure once now for the first bind.
                holder.onUpdate?.invoke(null, null)
            } else if (item is FriendRow) {
                // Top and bottom corners are rounded according to the row's position in the
                // adapter's data.
                containerView.findViewById<LinearLayout>(R.id.friendContainer)
                        .updateBackgroundAndShadow(
                                data.roundTopCorners(position),
                                data.roundBottomCorners(position),
                                0, 0)

                containerView.findViewById<ImageView>(R.id.friendImageView).apply {
                    setProfileImage(item.image)
                }

                containerView.findViewById<TextView>(R.id.friendNameLabel).apply {
                    text = item.name ?: item.tag
                }

                // Grey marks a friend shown by tag because it has no name; named friends are
                // black.
                containerView.findViewById<TextView>(R.id.friendNameLabel).setTextColor(
                        ContextCompat.getColor(
                                containerView.context,
                                when (item.name) {
                                    null -> R.color.gray40
                                    else -> R.color.black
                                }
                        )
                )

                // Recycled views can carry an earlier state, so the nickname container is set to
                // VISIBLE or GONE on every bind.
                item.gameNickname?.let { nickname ->
                    val weakHolder = WeakReference(holder)

                    // The icon arrives in a callback. It is applied only while the holder is still
                    // referenced and the item still has a nickname.
                    iconCache.get("AppIcon_${system.name}.png") { drawable ->
                        if (weakHolder.get() != null && item.gameNickname != null) {
                            containerView.findViewById<TextView>(R.id.friendPlayingNameLabel)
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                        }
                    }

                    containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).text = nickname
                    containerView.findViewById<LinearLayout>(R.id.gameNameContainer)
                            .visibility = View.VISIBLE
                } ?: run {
                    containerView.findViewById<LinearLayout>(R.id.gameNameContainer)
                            .visibility = View.GONE
                }

                // Opens the friend's public profile, passing the known scid, name, image and
                // relationship, with the remaining arguments set to null or false.
                containerView.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                    fragment.getMainActivity()?.push(
                            PublicProfileFragment.BackStackEntry(
                                    null,
                                    item.scid,
                                    item.name,
                                    item.image,
                                    item.relationship,
                                    null,
                                    false,
                                    null
                            )
                    )
                }

                // Logs the click under the system's analytics name before starting the donation.
                containerView.findViewById<Button>(R.id.donateButton).setOnClickListener {
                    SupercellId.sharedServices.analytics
                            .trackEvent(
                                    "Donate ${system.analyticsName}",
                                    "click", "Donate", null
                            )
                    fragment.donate(item.scid)
                }

                containerView.findViewById<ImageView>(R.id.donatePendingIcon).apply {
                    setSrcKey("pass_${name}.png")
                }

                // Button state comes from shop data, and is false when there is none. A donation
                // that is sent or in progress hides the button and separator and shows the pending
                // text and pass icon instead.
                holder.onUpdate = { _, _ ->
                    val enabled = fragment.shopResult?.canDonate(name) ?: false

                    val sentOrInProgress = fragment.shopResult?.donationSentOrInProgress(
                            name, item.scid
                    ) ?: false

                    containerView.findViewById<Button>(R.id.donateButton)
                            .isEnabled = enabled

                    containerView.findViewById<Button>(R.id.donateButton).visibility = when {
                        sentOrInProgress -> View.GONE
                        else -> View.VISIBLE
                    }

                    containerView.findViewById<View>(R.id.buttonSeparator).visibility = when {
                        sentOrInProgress -> View.GONE
                        else -> View.VISIBLE
                    }

                    containerView.findViewById<TextView>(R.id.donatePending).visibility = when {
                        sentOrInProgress -> View.VISIBLE
                        else -> View.GONE
                    }

                    containerView.findViewById<ImageView>(R.id.donatePendingIcon).visibility = when {
                        sentOrInProgress -> View.VISIBLE
                        else -> View.GONE
                    }
                }
                holder.onUpdate?.invoke(null, null)
            } else if (item is ErrorRow) {
                // Error rows get a 12-unit inset padding, no top margin, and a bottom margin equal
                // to the list's horizontal padding.
                containerView.setPaddingInsetUpdater(12, false, R.id.body)

                containerView.findViewById<LinearLayout>(R.id.errorContainer).apply {
                    marginLayoutParams?.topMargin = 0

                    marginLayoutParams?.bottomMargin =
                            context.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)

                    requestLayout()
                }

                // Retry logs the click and reloads both data sources through loadContent.
                containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                    SupercellId.sharedServices.analytics
                            .trackEvent(
                                    "Donate ${system.analyticsName}",
                                    "click", "Retry", null
                            )
                    fragment.loadContent()
                }
            }
        }
    }
}
