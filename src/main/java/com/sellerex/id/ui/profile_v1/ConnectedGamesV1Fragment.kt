/*
 * Shows the account's games as a vertical list, with connected games first and then the rest, each
 * group in case-insensitive name order. When the view is created, info cached in shared
 * preferences is rendered, then fresh info is fetched from the server, rendered and written back
 * to the cache. Every render goes through onInfoChange and then updateUI, which finds the
 * container's existing rows and spacers by their tags and reuses them by position. updateUI then
 * inflates any missing rows and removes the extras. Each row's labels, icon and click actions are
 * filled in asynchronously from local assets.
 */
package com.sellerex.id.ui.profile_v1

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdInfo
import com.sellerex.id.model.IdSystem
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.remoteassets.AssetLocation
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.getDp
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.task
import com.sellerex.id.util.thenAsync
import com.sellerex.id.view.ProgressBar
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

import org.json.JSONObject

internal class ConnectedGamesV1Fragment : ViewPagerPageFragment() {

    /**
     * A null info, such as from an empty or unreadable cache, keeps the spinner visible and the
     * list hidden. Otherwise the list is rebuilt and shown. The work is posted to the main thread
     * because it touches views.
     */
    private val onInfoChange = { info: IdInfo? ->
        runInMainThread {
            if (info == null) {
                requireView().findViewById<LinearLayout>(R.id.connectedGamesView)?.visibility = View.INVISIBLE
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            } else {
                updateUI(info.connectedSystems, info.availableSystems)
                requireView().findViewById<LinearLayout>(R.id.connectedGamesView)?.visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * attachToRoot is false because the fragment's container adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_profile_v1_connected_games, container, false)
    }

    /**
     * The list starts hidden behind the spinner. The server request is chained after the cache
     * task, so cached data, if any, appears first and is then replaced by the server result.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<LinearLayout>(R.id.connectedGamesView).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // Show the cached info first, then refresh it from the server.
        loadSystemsFromCache()
                .successUiWith(this) { info ->
                    onInfoChange(info)
                }
                .thenAsync { SupercellId.sharedServices.settingsApi.getInfo() }
                .subscribeUiWith(this, { info ->
                    onInfoChange(info)
                    // Saved only after a successful fetch, so the next opening of this page can
                    // render this result before the network answers.
                    saveSystemsToCache(info)
                }, { error ->
                    getMainActivity()?.showErrorMessagePopup(error)
                })
    }

    override fun onTabSelected() {
        // Records a view event with analytics each time this tab is selected.
        SupercellId.sharedServices.analytics.trackView("Connected Games")
    }

    private fun updateUI(connectedSystems: List<String>, availableSystems: List<IdSystem>) {
        // Results arrive asynchronously, so the view may already be gone.
        view ?: return

        // When this remote flag is true, games that are not connected are filtered out entirely.
        val hideNotConnectedGames = SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.HIDE_NOT_CONNECTED_GAMES)
        val spacers = findSpacers()
        val systemRows = findSystemRows()

        val systems = availableSystems
                .filter { !hideNotConnectedGames || connectedSystems.contains(it.name) }
                .sortedWith(Comparator { lhs, rhs ->
                    val lhsConnected = lhs.name in connectedSystems
                    // Connected games sort first, and ties are ordered by comparableName ignoring
                    // case. Example: connected "b", unconnected "a" and connected "c" sort as b,
                    // c, a.
                    val rhsConnected = rhs.name in connectedSystems

                    when {
                        lhsConnected && !rhsConnected -> -1
                        // Reached only when both games are connected or both are not connected,
                        // because the connected/unconnected case was handled above.
                        lhsConnected || !rhsConnected -> lhs.comparableName.compareTo(rhs.comparableName, true)
                        else -> 1
                    }
                })

        // Update (move) system rows and spacers.
        systems.forEachIndexed { index, system ->
            if (index > 0) {
                val spacer = if (index - 1 in spacers.indices) spacers[index - 1] else newSpacer()
            }

            // Rows are reused by position. Any row beyond those already present is inflated and
            // appended to the end of the container.
            val systemRow = if (index in systemRows.indices) systemRows[index] else newSystemRow()

            val drawableId = when {
                // A single game gets the fully rounded background. Otherwise the first row gets
                // the top background and the last row the bottom one. For example, 3 games give
                // top, middle, bottom.
                index == 0 -> if (index == systems.size - 1) R.drawable.list_button else R.drawable.list_button_top
                index == systems.size - 1 -> R.drawable.list_button_bottom
                else -> R.drawable.list_button_middle
            }
            updateSystemRow(systemRow, system, system.name in connectedSystems, drawableId)
        }

        // Remove unneeded spacers and system rows.

        spacers.drop(maxOf(0, systems.size - 1)).forEach { requireView().findViewById<LinearLayout>(R.id.connectedGamesView).removeView(it) }
        // With the spacer line above, this removes leftovers. For example, with 5 existing rows
        // and 3 games, the last 2 rows are removed. maxOf keeps the spacer drop count at 0 when
        // there are no games.
        systemRows.drop(systems.size).forEach { requireView().findViewById<LinearLayout>(R.id.connectedGamesView).removeView(it) }
    }

    /**
     * Collects the spacer children in their order in the container, identified by the identity of
     * their tag object.
     */
    private fun findSpacers(): List<View> {
        val connectedGamesView = requireView().findViewById<LinearLayout>(R.id.connectedGamesView)
        val result: MutableList<View> = mutableListOf()

        for (i in 0 until connectedGamesView.childCount) {
            val child = connectedGamesView.getChildAt(i)

            if (child.tag == SPACER_TAG) {
                result.add(child)
            }
        }

        return result
    }

    /**
     * Appends a 1 dp gray divider line to the end of the container.
     */
    private fun newSpacer() {
        val connectedGamesView = requireView().findViewById<LinearLayout>(R.id.connectedGamesView)
        val view = View(context)
        view.tag = SPACER_TAG
        view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.gray95))
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDp(1).roundToInt())
        connectedGamesView.addView(view)
    }

    /**
     * Collects the row children in container order, in the same way as findSpacers.
     */
    private fun findSystemRows(): List<View> {
        val connectedGamesView = requireView().findViewById<LinearLayout>(R.id.connectedGamesView)
        val result: MutableList<View> = mutableListOf()

        for (i in 0 until connectedGamesView.childCount) {
            val child = connectedGamesView.getChildAt(i)

            if (child.tag == SYSTEM_ROW_TAG) {
                result.add(child)
            }
        }

        return result
    }

    /**
     * Inflating with the parent supplies its layout params, and the row is then added explicitly
     * and tagged so that findSystemRows finds it on later renders.
     */
    private fun newSystemRow(): View {
        val connectedGamesView = requireView().findViewById<LinearLayout>(R.id.connectedGamesView)
        val view = LayoutInflater.from(connectedGamesView.context).inflate(R.layout.fragment_profile_v1_list_item_game, requireView().findViewById<LinearLayout>(R.id.connectedGamesView), false)
        view.tag = SYSTEM_ROW_TAG
        connectedGamesView.addView(view)
        return view
    }

    /**
     * Rows are reused across renders, so every call sets each visibility, color and listener in
     * both branches. This overwrites whatever state a previous game left on the row.
     */
    private fun updateSystemRow(gameRow: View, system: IdSystem, connected: Boolean, background: Int): View {

        // name
        gameRow.findViewById<TextView>(R.id.systemNameLabel).setTextKey("game_name_${system.name}")

        // status color, checkmark and install button
        if (connected) {
            gameRow.findViewById<TextView>(R.id.systemStatusLabel).setTextColor(ContextCompat.getColor(gameRow.context, R.color.accent_green))

            gameRow.findViewById<ImageView>(R.id.checkmark).visibility = View.VISIBLE
            gameRow.findViewById<WidthAdjustingMultilineButton>(R.id.installButton).visibility = View.GONE
        } else {
            gameRow.findViewById<TextView>(R.id.systemStatusLabel).setTextColor(ContextCompat.getColor(gameRow.context, R.color.gray60))

            gameRow.findViewById<ImageView>(R.id.checkmark).visibility = View.GONE
            gameRow.findViewById<WidthAdjustingMultilineButton>(R.id.installButton).visibility = View.VISIBLE

            // With no store link, the listener is cleared so a reused row cannot open the previous
            // game's link.
            system.appStoreLink?.let { appStoreLink ->
                gameRow.findViewById<WidthAdjustingMultilineButton>(R.id.installButton).setOnClickListener {
                    getMainActivity()?.openUrl(appStoreLink)
                    SupercellId.sharedServices.analytics.trackEvent("Connected Games", "click", "Install ${system.analyticsName}")
                }
            } ?: gameRow.findViewById<WidthAdjustingMultilineButton>(R.id.installButton).setOnClickListener(null)
        }

        // The row is enabled only for a connected game that has a deep link.
        gameRow.findViewById<LinearLayout>(R.id.systemRowView).isEnabled = connected && system.deepLink != null

        // background depends on the position in the list
        ViewCompat.setBackground(gameRow.findViewById<LinearLayout>(R.id.systemRowView), ContextCompat.getDrawable(gameRow.context, background))

        // click listener
        if (system.deepLink != null) {
            // Tapping records an analytics event, then opens the game's deep link.
            gameRow.findViewById<LinearLayout>(R.id.systemRowView).setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Connected Games", "click", system.analyticsName)
                getMainActivity()?.openUrl(system.deepLink)
            }
        } else {
            gameRow.findViewById<LinearLayout>(R.id.systemRowView).setOnClickListener(null)
        }

        // no click sound
        gameRow.findViewById<LinearLayout>(R.id.systemRowView).isSoundEffectsEnabled = false

        // loading localized texts and game logo

        val weakGameRow = WeakReference(gameRow)
        // The weak reference means a pending asset callback does not keep the row alive. The
        // callback does nothing if the row has already been collected.
        SupercellId.sharedServices.localAssets.getString(if (connected) "account_games_info_connected" else "account_games_info_not_connected") { text: String ->
            weakGameRow.get()?.findViewById<TextView>(R.id.systemStatusLabel)?.text = text
        }
        SupercellId.sharedServices.localAssets.getDrawable("AppIcon_${system.name}.png") { drawable: Drawable, location: AssetLocation ->
            weakGameRow.get()?.findViewById<ImageView>(R.id.systemImageView)?.apply {
                setImageDrawable(drawable)

                // Only icons coming from the EXTERNAL location fade in, from alpha 0 to 1 over 300
                // ms.
                if (location == AssetLocation.EXTERNAL) {
                    alpha = 0f
                    animate().alpha(1f).setDuration(300).start()
                }
            }
        }

        return gameRow
    }

    private fun saveSystemsToCache(info: IdInfo) {
        // Runs in a task. The preferences file is cleared first so that only the latest info
        // remains. Nothing is written if the fragment has no context.
        task {
            with(context?.getSharedPreferences(sharedPreferencesNameSystems, Context.MODE_PRIVATE)?.edit()) {
                this?.also {
                    it.clear()
                    it.putString(preferenceKeyInfo, info.toJSONObject().toString(0))

                    it.apply()
                }
            }
        }
    }

    /**
     * Yields null when there is no context, no stored info, or the stored JSON fails to parse.
     * That null keeps the spinner showing until the server answers.
     */
    private fun loadSystemsFromCache() = task {
        try {
            context?.getSharedPreferences(sharedPreferencesNameSystems, Context.MODE_PRIVATE)?.run {
                getString(preferenceKeyInfo, null)?.let {
                    // Returns from the task lambda itself, skipping the null at the end.
                    return@task IdInfo(JSONObject(it))
                }
            }
        } catch (e: Exception) {
            // an unreadable cache is treated as empty
        }

        return@task null
    }

    companion object {
        /**
         * Plain objects used as tags are equal only to themselves, so these tags match only views
         * that this class has tagged.
         */
        private val SPACER_TAG = Any()
        private val SYSTEM_ROW_TAG = Any()

        private const val preferenceKeyInfo = "info"

        /**
         * Name of the preferences file that holds the cached info under preferenceKeyInfo.
         */
        const val sharedPreferencesNameSystems = "SupercellIdSystems"
    }
}
