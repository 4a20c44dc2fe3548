/*
 * Keeps an ordered list of Entry objects and shows the top one as three fragments in
 * MainActivity's navigation, head and body containers. push, pop, replace and resetTo swap the
 * list and pass the old and new lists to handleBackStackStateChange. In one transaction, that
 * method removes the fragments of dropped entries, detaches those of buried entries, and attaches
 * or adds the new top's fragments, reusing any fragment already registered under the same tag.
 * When animating, a TransitionCoordinator starts the enter animations once the new views are laid
 * out and runs exit animations on the old fragments. After both halves, hidePreviousFragments
 * detaches or removes the old fragments. Only one coordinator is kept; each new change cancels the
 * one still held.
 */
package com.sellerex.id.ui

import android.os.Parcelable
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sellerex.id.R
import com.sellerex.id.util.addArgument
import com.sellerex.id.util.all
import com.sellerex.id.util.always
import com.sellerex.id.util.both
import com.sellerex.id.util.dp
import com.sellerex.id.util.dropLast
import com.sellerex.id.util.plus
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.success
import com.sellerex.id.util.successUiWith
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Stack of [Entry]s. The top entry is shown as a navigation, head and body fragment in the
 * corresponding containers of the [MainActivity].
 */
class BackStack(
    private val mainActivity: MainActivity,
    private val supportFragmentManager: FragmentManager,
    private val animateChangeCallback: () -> Unit,
    vararg entries: Entry
) {
    companion object {
        const val KEY = "backstack"
    }

    /**
     * The list is replaced on every change rather than edited from outside, so
     * handleBackStackStateChange can compare the list held before the change with the new one. The
     * last element is the visible entry.
     */
    internal var entries = arrayListOf(*entries); private set
    /**
     * Coordinator of the latest animated change, or null after a change that set none. It is
     * cancelled and cleared at the start of every non-trivial change, so at most one transition is
     * tracked.
     */
    private var transitionCoordinator: TransitionCoordinator? = null

    /**
     * Call this once after construction. It drops container fragments whose tags match no current
     * entry, then shows the top entry without animation, reattaching any fragment already present
     * under its tag instead of creating a new one.
     */
    fun initialize() {
        cleanUpInvalidFragments(entries)
        // The previous state is empty, so previous is null and the old-fragment animation and
        // cleanup branch is skipped.
        handleBackStackStateChange(emptyList(), entries, true, animate = false)
    }

    /**
     * Push an entry to the top of the backstack.
     */
    fun push(entry: Entry, coordinator: TransitionCoordinator? = null) {
        // Fragment transactions committed after the state is saved would throw, so every mutating
        // call checks isStateSaved first and leaves the list untouched if it is set.
        if (supportFragmentManager.isStateSaved) {
            Log.w(this::class.java.canonicalName, "Cannot push because state is already saved")
            return
        }

        val previousState = entries
        entries = previousState + entry
        // pushOperation=true makes the slide choice and the animateIn/animateOut direction follow
        // the pushed entry. Without a caller coordinator, a fresh DefaultTransitionCoordinator is
        // used.
        handleBackStackStateChange(previousState, entries, pushOperation = true, animate = true, coordinator ?: DefaultTransitionCoordinator())
    }

    /**
     * Remove the top of the backstack and show the second [Entry] from the top.
     *
     * If the backstack has only one element, nothing changes and false is returned.
     */
    fun pop(): Boolean =
        if (entries.size > 1) {
            // Even when the state is saved and nothing changes, the result is true, because the
            // size check alone decides the return value.
            if (supportFragmentManager.isStateSaved) {
                Log.w(this::class.java.canonicalName, "Cannot pop because state is already saved")
            } else {
                val previousState = entries
                // Example: [A, B, C] becomes [A, B], and B's fragments, which were detached while
                // C was on top, are attached again by tag.
                entries = previousState.dropLast(1)
                handleBackStackStateChange(previousState, entries, pushOperation = false, animate = true)
            }
            true
        } else {
            false
        }

    /**
     * Swaps the top entry for the given one. It returns false only for an empty stack, and true
     * whenever an entry exists, even if the saved state blocks the change.
     */
    fun replace(entry: Entry): Boolean =
        if (entries.size > 0) {
            if (supportFragmentManager.isStateSaved) {
                Log.w(this::class.java.canonicalName, "Cannot replace because state is already saved")
            } else {
                val previousState = entries
                entries = previousState.dropLast(1) + entry
                // Treated as a push, so the incoming entry's slideOnEnter decides whether the body
                // slides.
                handleBackStackStateChange(previousState, entries, pushOperation = true, animate = true)
            }
            true
        } else {
            false
        }

    /**
     * Returns null when the stack is empty, which makes animateEnter and animateExit do nothing.
     */
    fun peek(): Entry? {
        return entries.lastOrNull()
    }

    /**
     * The stack must not be empty: handleBackStackStateChange reads newState.last(), which throws
     * on an empty list. Entries left out of the new stack lose their fragments. Those equal to an
     * entry in the new stack keep theirs, detached.
     */
    fun resetTo(vararg stack: Entry) {
        if (supportFragmentManager.isStateSaved) {
            Log.w(this::class.java.canonicalName, "Cannot reset because state is already saved")
        } else {
            val previousState = entries
            entries = arrayListOf(*stack)
            // pushOperation=false, so slide and direction are chosen from the outgoing top entry,
            // as for a pop.
            handleBackStackStateChange(previousState, entries, pushOperation = false, animate = true)
        }
    }

    /**
     * Whether a transition started by a change of the backstack is currently in progress or not.
     */
    val transitionInProgress: Boolean
        get() {
            // False when no coordinator is held, e.g. right after a non-animated change. Otherwise
            // it follows the coordinator's own inProgress.
            return transitionCoordinator?.inProgress ?: false
        }

    /**
     * Remove fragments in the navigation, head and body containers whose tags belong to no entry in [currentState].
     */
    private fun cleanUpInvalidFragments(currentState: ArrayList<Entry>) {
        // Only fragments placed in these three containers are checked; fragments in other
        // containers are never touched here.
        val viewIds = setOf(
            R.id.navigation,
            R.id.head,
            R.id.body
        )

        // Flattened set of every tag any current entry would use. Entries sharing a fragment class
        // share its tag, so the set can be smaller than three tags per entry.
        val activeFragmentTags = currentState
            .flatMap { setOf(it.getNavigationTag(), it.getHeadTag(), it.bodyFragmentTag) }
            .toSet()

        // Fragment.id is the id of the container the fragment was added to, so this picks
        // container fragments whose tag belongs to no entry.
        val staleFragments = supportFragmentManager.fragments
            .filter { viewIds.contains(it.id) && it.tag !in activeFragmentTags }

        if (staleFragments.isNotEmpty()) {
            // commitNow applies the removals before handleBackStackStateChange looks fragments up
            // by tag.
            supportFragmentManager.beginTransaction()
                .disallowAddToBackStack()
                .apply {
                    staleFragments.forEach { remove(it) }
                }
                .commitNow()
        }
    }

    /**
     * Replaces the fragments of the top entry of [previousState] with those of the top entry of
     * [newState], animating between them when [animate] is set.
     */
    private fun handleBackStackStateChange(
        previousState: List<Entry>,
        newState: List<Entry>,
        pushOperation: Boolean,
        animate: Boolean,
        coordinator: TransitionCoordinator = DefaultTransitionCoordinator()
    ) {
        // Null only when previousState is empty, as in initialize.
        val previous: Entry? = previousState.lastOrNull()
        // newState must not be empty; last() throws otherwise.
        val next: Entry = newState.last()

        // If the top entry is unchanged there is nothing to do.
        if (next == previous) {
            // Because the check uses Entry equality, an equal but distinct entry also counts as
            // unchanged, and its fragments stay as they are.
            return
        }

        // Popping back to the entry below while its transition has not started yet needs no animation.
        val noNeedToAnimatePop = !pushOperation &&
            previousState.takeLast(2).firstOrNull() == next &&
            transitionCoordinator?.startTransition?.isActive == true
        // The running coordinator is cancelled before the new one starts, so its deferreds fail
        // and the hidePreviousFragments registered on its transitionDone still runs.
        transitionCoordinator?.cancel()
        transitionCoordinator = null

        // Should we animate?
        val shouldAnimate = animate && !noNeedToAnimatePop
        // previousToAnimate is null when no animation is wanted, so the previous top's fragments
        // are then treated as any other buried or dropped entry: they are detached or removed in
        // the transaction below, right away.
        val previousToAnimate = if (shouldAnimate) previous else null

        // On a push, the entry coming in decides. On a pop or reset, the entry going out decides,
        // but only if the old stack had more than one entry. Example: if B slides on enter,
        // pushing B onto [A] slides it in and popping back to [A] slides it out.
        val shouldAnimateSlideODrawer = when {
            pushOperation -> next.slideOnEnter
            else -> previousToAnimate?.slideOnEnter == true && previousState.size > 1
        }
        // Tags default to fragment class names, so two entries with the same navigation class
        // share one fragment. That fragment then gets PAGE_CHANGED and is not animated out or
        // hidden.
        val hasNavigationFragmentChanges =
            next.getNavigationTag() != previousToAnimate?.getNavigationTag()
        // Only ids both the incoming and outgoing navigation fragment classes declare count as
        // shared. With no outgoing entry, the set is empty.
        val navigationSharedElements = next.getNavigationSharedElements()
            .intersect(previousToAnimate?.getNavigationSharedElements() ?: emptySet())
        val hasHeadFragmentChanges =
            next.getHeadTag() != previousToAnimate?.getHeadTag()
        val headSharedElements = next.getHeadSharedElements()
            .intersect(previousToAnimate?.getHeadSharedElements() ?: emptySet())

        // remove the fragments of entries no longer in the stack, except those of the next and previous entry.
        supportFragmentManager.beginTransaction()
            .disallowAddToBackStack()
            .apply {
                // The outgoing entry's fragments are spared here so they can still animate out;
                // hidePreviousFragments removes them afterwards.
                val currentEntryFragmentTags = previousToAnimate?.getFragmentTags() ?: emptySet()
                // Example: pop from [A, B, C] to [A] with animation. B is dropped, so its tags are
                // removed unless A or C, the one animating out, uses the same tag.
                previousState
                    .subtract(newState)
                    .flatMap { it.getFragmentTags() }
                    .subtract(next.getFragmentTags())
                    .subtract(currentEntryFragmentTags)
                    .forEach { tag ->
                        supportFragmentManager.findFragmentByTag(tag)?.let { remove(it) }
                    }
            }
            .apply {
                // detach the fragments of the other entries still in the stack.
                val currentEntryFragmentTags = previousToAnimate?.getFragmentTags() ?: emptySet()
                // Buried entries keep their fragments detached so they can be reattached by tag
                // later. Example: pushing C onto [A, B] detaches B's fragments unless B is the
                // entry animating out, and skips any already detached.
                newState
                    .flatMap { it.getFragmentTags() }
                    .subtract(next.getFragmentTags())
                    .subtract(currentEntryFragmentTags)
                    .forEach { tag ->
                        supportFragmentManager.findFragmentByTag(tag)
                            ?.takeIf { !it.isDetached }
                            ?.let { detach(it) }
                    }
            }
            .apply {
                // Lookup by tag reuses a fragment that already exists, whether it is attached,
                // detached or shared with the outgoing entry. A new fragment is created only when
                // the tag is unknown, and it carries the entry as its argument.
                val navigationFrag =
                    supportFragmentManager.findFragmentByTag(next.getNavigationTag())
                        // If we already added the navigation fragment -> attach it
                        ?.apply { if (this.isDetached) attach(this) }
                        // Else -> add it
                        ?: next.createNavigationFragment()
                            .apply { add(R.id.navigation, this, next.getNavigationTag()) }

                val headFrag = supportFragmentManager.findFragmentByTag(next.getHeadTag())
                    // If we previously detached the head fragment because we have hidden it -> attach it
                    ?.apply { if (this.isDetached) attach(this) }
                    // Otherwise create & add it
                    ?: next.createHeadFragment()
                        .apply { add(R.id.head, this, next.getHeadTag()) }

                val bodyFrag = supportFragmentManager.findFragmentByTag(next.bodyFragmentTag)
                    // If we previously detached the body fragment because we have hidden it -> attach it
                    ?.apply { if (this.isDetached) attach(this) }
                    // Otherwise create & add it
                    ?: next.createBodyFragment()
                        .apply { add(R.id.body, this, next.bodyFragmentTag) }

                // The coordinator is stored only when animating, so transitionInProgress stays
                // false for non-animated changes.
                if (shouldAnimate) {
                    listOf(navigationFrag, headFrag, bodyFrag).filterIsInstance(BaseFragment::class.java).let {
                        // startTransition completes once every new BaseFragment view is laid out,
                        // which lets animations wait for real layout.
                        coordinator.onCreate(it)
                        transitionCoordinator = coordinator
                    }

                    // A navigation fragment that changed fades in. One reused from the outgoing
                    // entry gets PAGE_CHANGED. The head follows the same rule.
                    val inNavTransition = if (hasNavigationFragmentChanges) {
                        BaseFragment.EnterTransition.FADE_IN
                    } else {
                        BaseFragment.EnterTransition.PAGE_CHANGED
                    }
                    val inHdTransition = if (hasHeadFragmentChanges) {
                        BaseFragment.EnterTransition.FADE_IN
                    } else {
                        BaseFragment.EnterTransition.PAGE_CHANGED
                    }
                    val inBdTransition = if (shouldAnimateSlideODrawer) {
                        BaseFragment.EnterTransition.SLIDE_IN
                    } else {
                        BaseFragment.EnterTransition.FADE_IN
                    }

                    // Animations that yield null are dropped from the list. The block passed to
                    // always marks the enter half done, so transitionDone can complete.
                    all(
                        listOfNotNull(
                            navigationFrag.animateIn(
                                inNavTransition,
                                pushOperation,
                                coordinator,
                                navigationSharedElements
                            ),
                            headFrag.animateIn(
                                inHdTransition,
                                pushOperation,
                                coordinator,
                                headSharedElements
                            ),
                            bodyFrag.animateIn(
                                inBdTransition,
                                pushOperation,
                                coordinator
                            )
                        )
                    ).always { coordinator.onAnimateInDone() }
                } else {
                    // Without animation, the enter half is marked done at once. If there is also
                    // no previous entry to animate out, the out half is marked done below, so
                    // transitionDone still completes.
                    coordinator.onAnimateInDone()
                }
            }
            .commitNow()

        // Old fragments are looked up only after commitNow, so they are found in the manager even
        // if they share a tag with the new top entry.
        if (previousToAnimate != null) {
            // An unchanged navigation or head fragment is the same instance now shown for the new
            // top, so it must not animate out.
            val outNavFrag = if (hasNavigationFragmentChanges) {
                supportFragmentManager.findFragmentByTag(previousToAnimate.getNavigationTag())
            } else {
                null
            }

            val outHdFrag = if (hasHeadFragmentChanges) {
                supportFragmentManager.findFragmentByTag(previousToAnimate.getHeadTag())
            } else {
                null
            }

            // The body is always animated out, because body tags are compared nowhere. If the body
            // tag is shared, the same fragment gets both animateIn and animateOut.
            val outBdFrag = supportFragmentManager.findFragmentByTag(previousToAnimate.bodyFragmentTag)

            val outNavTransition = BaseFragment.ExitTransition.FADE_OUT
            val outHdTransition = BaseFragment.ExitTransition.FADE_OUT
            val outBdTransition = if (shouldAnimateSlideODrawer) {
                BaseFragment.ExitTransition.SLIDE_OUT
            } else {
                BaseFragment.ExitTransition.FADE_OUT
            }

            all(
                listOfNotNull(outNavFrag?.let {
                    it.animateOut(
                        outNavTransition,
                        pushOperation,
                        coordinator,
                        navigationSharedElements
                    )
                }, outHdFrag?.let {
                    it.animateOut(
                        outHdTransition,
                        pushOperation,
                        coordinator,
                        headSharedElements
                    )
                }, outBdFrag?.let {
                    it.animateOut(
                        outBdTransition,
                        pushOperation,
                        coordinator
                    )
                })
            ).always { coordinator.onAnimateOutDone() }

            // Once both halves settle, the outgoing fragments are detached or removed. The same
            // handler is passed for both callbacks of subscribeUiWith, so the cleanup runs
            // whichever way transitionDone ends.
            coordinator.transitionDone.subscribeUiWith(
                this,
                { stack, _ ->
                    stack.hidePreviousFragments(newState, previousToAnimate, hasNavigationFragmentChanges, hasHeadFragmentChanges)
                },
                { stack, _ ->
                    stack.hidePreviousFragments(newState, previousToAnimate, hasNavigationFragmentChanges, hasHeadFragmentChanges)
                }
            )
        } else {
            // With no outgoing entry, there is nothing to animate out, so that half is marked done
            // at once.
            coordinator.onAnimateOutDone()
        }

        if (animate) {
            // animateChangeCallback runs on the UI only after startTransition succeeds. That
            // happens when onCreate has seen every new view laid out, which only the animated path
            // triggers.
            coordinator.startTransition.successUiWith(this) { stack, _ -> stack.animateChangeCallback() }
        }
    }

    /**
     * Used to hide the 'previous' fragments in the backstack when they are no longer needed.
     * Those would be the navigation, head, and body fragments of the old entry.
     */
    internal fun hidePreviousFragments(newState: List<Entry>, previous: Entry, hasNavigationFragmentChanges: Boolean, hasHeadFragmentChanges: Boolean) {
        // This runs after the transition, possibly after the state was saved.
        // commitNowAllowingStateLoss does not throw in that case, unlike the commitNow used
        // elsewhere.
        supportFragmentManager.beginTransaction()
            .disallowAddToBackStack()
            .apply {
                // An entry still in the stack, as after a push or replace of a buried entry, is
                // only detached so it can come back. An entry no longer in the stack has its
                // fragments removed.
                if (newState.contains(previous)) {
                    // hide all fragment until next use.
                    if (hasNavigationFragmentChanges) {
                        supportFragmentManager.findFragmentByTag(previous.getNavigationTag())?.let { frag ->
                            if (!frag.isDetached) detach(frag)
                        }
                    }

                    if (hasHeadFragmentChanges) {
                        supportFragmentManager.findFragmentByTag(previous.getHeadTag())?.let { frag ->
                            if (!frag.isDetached) detach(frag)
                        }
                    }

                    supportFragmentManager.findFragmentByTag(previous.bodyFragmentTag)?.let { frag ->
                        if (!frag.isDetached) detach(frag)
                    }
                } else {
                    // remove all fragments as they aren't in use anymore.
                    if (hasNavigationFragmentChanges) {
                        supportFragmentManager.findFragmentByTag(previous.getNavigationTag())?.let { frag ->
                            remove(frag)
                        }
                    }

                    if (hasHeadFragmentChanges) {
                        supportFragmentManager.findFragmentByTag(previous.getHeadTag())?.let { frag ->
                            remove(frag)
                        }
                    }

                    supportFragmentManager.findFragmentByTag(previous.bodyFragmentTag)?.let { frag ->
                        remove(frag)
                    }
                }
            }
            .commitNowAllowingStateLoss()
    }

    /**
     * Plays the ENTER animation on the top entry's BaseFragments once all their views are laid
     * out. Fragments of other types are filtered out.
     */
    fun animateEnter() {
        peek()?.let { next ->
            val listeners = listOfNotNull(
                supportFragmentManager.findFragmentByTag(next.getNavigationTag()),
                supportFragmentManager.findFragmentByTag(next.getHeadTag()),
                supportFragmentManager.findFragmentByTag(next.bodyFragmentTag)
            ).filterIsInstance(BaseFragment::class.java)
            // Starts the transition once all fragment views are laid out.
            val coordinator = object : BaseFragment.TransitionCoordinator {
                // Completes once every listed view is laid out. With no listeners, this depends on
                // how all treats an empty list.
                override val startTransition = CompletableDeferred<Unit>().apply {
                    all(listeners.map { it.viewLaidOut }).success { complete(Unit) }
                }
            }
            listeners.forEach {
                it.animateIn(BaseFragment.EnterTransition.ENTER, true, coordinator)
            }
        }
    }

    /**
     * Plays EXIT on all found fragments of the top entry at once, with pushOperation=false.
     */
    fun animateExit() {
        peek()?.let { next ->
            val listeners = listOfNotNull(
                supportFragmentManager.findFragmentByTag(next.getNavigationTag()),
                supportFragmentManager.findFragmentByTag(next.getHeadTag()),
                supportFragmentManager.findFragmentByTag(next.bodyFragmentTag)
            )
            val coordinator = object : BaseFragment.TransitionCoordinator {
                // CompletableDeferred(Unit) is created already completed, so the exit animations
                // are not held back waiting for layout.
                override val startTransition = CompletableDeferred(Unit)
            }
            listeners.forEach {
                it.animateOut(BaseFragment.ExitTransition.EXIT, false, coordinator)
            }
        }
    }

    override fun toString(): String {
        return entries.joinToString(", ")
    }

    /**
     * Describes one screen: which fragment classes fill the three containers, plus sizing and
     * display flags. It is Parcelable so it can be passed as each fragment's BACK_STACK_ENTRY
     * argument. Equality decides whether two states share a top and which entries were dropped.
     */
    abstract class Entry : Parcelable {
        abstract fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int

        open fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
            return defaultHeadWidth(contentAreaWidth, startInset, endInset)
        }

        /**
         * Defaults to the class name, so entries using the same head class share one head
         * fragment.
         */
        open fun headFragmentTag(mainActivity: MainActivity): String {
            return headFragmentClass(mainActivity).name
        }

        /**
         * Key of the head background image, or null to draw no image.
         */
        open fun headBackgroundImageSrcKey(mainActivity: MainActivity): String? {
            return null
        }

        open fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return true
        }

        open fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean {
            return false
        }

        open fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return NavigationFragment::class.java
        }

        /**
         * Not open: the navigation tag is always the navigation class name.
         */
        fun navigationFragmentTag(mainActivity: MainActivity): String {
            return navigationFragmentClass(mainActivity).name
        }

        abstract fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment>

        /**
         * Like the head tag, this defaults to the class name, so entries with the same body class
         * reuse one body fragment unless they override it.
         */
        open val bodyFragmentTag: String
            get() {
                return bodyFragmentClass.name
            }

        abstract val bodyFragmentClass: Class<out BaseFragment>

        abstract val slideOnEnter: Boolean

        open val shouldDelayBodyAnimation: Boolean
            get() {
                return false
            }

        open val isFullWidthOnTablet: Boolean
            get() {
                return false
            }

        open val isSocialContent: Boolean
            get() {
                return false
            }

        open val isShownOnMaintenanceMode: Boolean
            get() {
                return false
            }

        open fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int): Int {
            return 0
        }

        open fun panelTopMargin(mainActivity: MainActivity, rootHeight: Int, topInset: Int, bottomInset: Int): Int {
            return 0
        }

        fun newNavigationFragment(mainActivity: MainActivity): NavigationBaseFragment {
            // Created by class name through Fragment.instantiate, which needs a public no-argument
            // constructor. The cast fails if the class is not a NavigationBaseFragment.
            return Fragment.instantiate(mainActivity, navigationFragmentClass(mainActivity).name) as NavigationBaseFragment
        }

        open fun newHeadFragment(mainActivity: MainActivity): BaseFragment {
            return Fragment.instantiate(mainActivity, headFragmentClass(mainActivity).name) as BaseFragment
        }

        open fun newBodyFragment(mainActivity: MainActivity): BaseFragment {
            return Fragment.instantiate(mainActivity, bodyFragmentClass.name) as BaseFragment
        }

        companion object {
            const val BACK_STACK_ENTRY = "backStackEntry"

            /**
             * Returns the inset plus the head width, measured from the start edge, rather than the
             * head width alone.
             */
            fun defaultHeadWidth(contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
                // Example: width 1000 with startInset 40 and endInset 0 gives an inner width of
                // 960, and 45 % of that is 432 before clamping.
                val innerContentAreaWidth = contentAreaWidth - startInset - endInset

                // Let it take 45 % of the inner width...
                var headWidth = innerContentAreaWidth * 0.45f

                // But place some constraints on it.
                val minimumHeadWidth = 180.dp
                val maxmimumHeadWidth = innerContentAreaWidth - 300.dp
                // when applies only the first matching bound. If the minimum exceeds the maximum
                // on a narrow area, a width below the minimum is raised to the minimum even though
                // that is above the maximum.
                when {
                    headWidth < minimumHeadWidth -> headWidth = minimumHeadWidth
                    headWidth > maxmimumHeadWidth -> headWidth = maxmimumHeadWidth
                }

                // Example: 432 is kept if it lies within both bounds, and 40 + 432 = 472 is
                // returned.
                return startInset + headWidth.roundToInt()
            }
        }
    }

    private fun Entry.createNavigationFragment(): NavigationBaseFragment {
        // The entry is stored as an argument, so the fragment can read which entry it belongs to.
        return newNavigationFragment(mainActivity).addArgument(Entry.BACK_STACK_ENTRY, this)
    }

    private fun Entry.createHeadFragment(): BaseFragment {
        return newHeadFragment(mainActivity).addArgument(Entry.BACK_STACK_ENTRY, this)
    }

    private fun Entry.createBodyFragment(): BaseFragment {
        return newBodyFragment(mainActivity).addArgument(Entry.BACK_STACK_ENTRY, this)
    }

    private fun Entry.getNavigationTag(): String {
        return navigationFragmentTag(mainActivity)
    }

    private fun Entry.getHeadTag(): String {
        return headFragmentTag(mainActivity)
    }

    /**
     * Duplicate tags collapse in the set, so an entry can have fewer than three tags.
     */
    private fun Entry.getFragmentTags(): Set<String> {
        return setOf(getNavigationTag(), getHeadTag(), bodyFragmentTag)
    }

    private fun Entry.getNavigationSharedElements(): Set<Int> {
        return navigationFragmentClass(mainActivity).getSharedElements()
    }

    private fun Entry.getHeadSharedElements(): Set<Int> {
        return headFragmentClass(mainActivity).getSharedElements()
    }

    /**
     * Life cycle of one animated change. onCreate runs once the new fragments are in the
     * transaction. onAnimateInDone and onAnimateOutDone mark the two halves. transitionDone
     * reflects both. cancel ends a transition that a later change replaced.
     */
    interface TransitionCoordinator : BaseFragment.TransitionCoordinator {
        fun onCreate(newFragments: List<BaseFragment>)

        fun onAnimateInDone()
        fun onAnimateOutDone()

        val transitionDone: Deferred<*>

        fun cancel()
        val inProgress: Boolean
    }

    private class DefaultTransitionCoordinator : TransitionCoordinator {
        override val startTransition: CompletableDeferred<Unit> = CompletableDeferred()
        private val animateInDone: CompletableDeferred<Unit> = CompletableDeferred()
        private val animateOutDone: CompletableDeferred<Unit> = CompletableDeferred()
        /**
         * Completes only after both halves have completed; if cancel fails either half, it ends as
         * failed.
         */
        override val transitionDone: Deferred<Pair<Unit, Unit>> = both(animateInDone, animateOutDone)
        override val inProgress: Boolean
            get() {
                return transitionDone.isActive
            }

        override fun onCreate(newFragments: List<BaseFragment>) {
            // startTransition is completed only when every new view's viewLaidOut succeeds.
            all(newFragments.map { it.viewLaidOut })
                .success { startTransition.complete(Unit) }
        }

        override fun onAnimateInDone() {
            animateInDone.complete(Unit)
        }

        override fun onAnimateOutDone() {
            animateOutDone.complete(Unit)
        }

        /**
         * Every deferred is failed with CancellationException. completeExceptionally has no effect
         * on deferreds that already completed, so halves that finished stay finished.
         */
        override fun cancel() {
            startTransition.completeExceptionally(CancellationException())
            animateInDone.completeExceptionally(CancellationException())
            animateOutDone.completeExceptionally(CancellationException())
        }
    }
}
