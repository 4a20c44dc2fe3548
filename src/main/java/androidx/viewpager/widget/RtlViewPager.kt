/*
 * Makes a ViewPager run its pages right to left under a right-to-left layout while callers keep
 * logical positions. ReversingAdapter sits between the caller's adapter and the pager and mirrors
 * every position it hands over. Each page change listener is wrapped so the positions and offsets
 * it receives are mirrored back. convert maps in both directions, because mirroring twice gives
 * the original position. When the layout direction flips, every page is rebuilt at its mirrored
 * place and the same logical page is selected again.
 */
package androidx.viewpager.widget

import android.content.Context
import android.database.DataSetObserver
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat

/**
 * A [ViewPager] whose pages run right to left under a right-to-left layout: page 0 is the
 * rightmost. Callers see logical positions only, in [getCurrentItem], [setCurrentItem], the
 * adapter they set and their page change listeners.
 */
open class RtlViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /**
     * Null until an adapter is set; reset to null when setAdapter gets null.
     */
    private var reversingAdapter: ReversingAdapter? = null
    /**
     * Keyed by the caller's listener, so removal can find the wrapper that was registered with the
     * pager.
     */
    private val listeners = HashMap<OnPageChangeListener, ReversingOnPageChangeListener>()
    private var layoutRtl = false

    private val isRtl: Boolean
        get() = layoutRtl

    /**
     * Under RTL with 5 pages, 0 becomes 4 and 4 becomes 0. With no adapter, no pages or an LTR
     * layout, the position is returned unchanged.
     */
    private fun convert(position: Int): Int {
        val count = reversingAdapter?.count ?: 0
        return if (isRtl && count > 0) count - 1 - position else position
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        val rtl = layoutDirection == ViewCompat.LAYOUT_DIRECTION_RTL
        // Acts only on a real change of direction.
        if (rtl != layoutRtl) {
            // The logical page stays; every page moves to its mirrored place.
            val item = currentItem
            layoutRtl = rtl
            reversingAdapter?.let {
                // While this flag is set, getItemPosition answers POSITION_NONE, so the pager
                // throws away every page and instantiates it again at its mirrored place. It is
                // cleared right after so later data changes behave normally.
                it.positionsChanged = true
                it.notifyDataSetChanged()
                it.positionsChanged = false
                // With 5 pages, logical page 1 becomes internal page 3 once the layout is RTL.
                super.setCurrentItem(convert(item), false)
            }
        }
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        // Detaches the previous wrapper's observer, so changes in the old adapter no longer reach
        // this pager.
        reversingAdapter?.let { it.delegate.unregisterDataSetObserver(it.observer) }
        reversingAdapter = adapter?.let { ReversingAdapter(it) }
        super.setAdapter(reversingAdapter)
        if (adapter != null) {
            // Starts on logical page 0, which under RTL is the last internal page.
            super.setCurrentItem(convert(0), false)
        }
    }

    /**
     * Returns the caller's adapter, not the wrapper.
     */
    override fun getAdapter(): PagerAdapter? = reversingAdapter?.delegate

    override fun getCurrentItem(): Int = convert(super.getCurrentItem())

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(convert(item))
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(convert(item), smoothScroll)
    }

    override fun addOnPageChangeListener(listener: OnPageChangeListener) {
        val reversing = ReversingOnPageChangeListener(listener)
        listeners[listener] = reversing
        super.addOnPageChangeListener(reversing)
    }

    override fun removeOnPageChangeListener(listener: OnPageChangeListener) {
        listeners.remove(listener)?.let { super.removeOnPageChangeListener(it) }
    }

    override fun clearOnPageChangeListeners() {
        listeners.clear()
        super.clearOnPageChangeListeners()
    }

    private inner class ReversingOnPageChangeListener(private val listener: OnPageChangeListener) : OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // With 5 pages under RTL, internal p = 1 at offset 0.25 is reported as logical page 3
            // at offset 0.75.
            if (isRtl && positionOffset > 0f) {
                // Between pages p and p+1 on screen lie logical pages convert(p+1) and convert(p).
                listener.onPageScrolled(convert(position + 1), 1f - positionOffset, width - positionOffsetPixels)
            } else {
                // With no offset or an LTR layout, only the position needs mirroring.
                listener.onPageScrolled(convert(position), positionOffset, positionOffsetPixels)
            }
        }

        override fun onPageSelected(position: Int) {
            listener.onPageSelected(convert(position))
        }

        override fun onPageScrollStateChanged(state: Int) {
            listener.onPageScrollStateChanged(state)
        }
    }

    /**
     * Hands the pager the pages in mirrored order.
     */
    private inner class ReversingAdapter(val delegate: PagerAdapter) : PagerAdapter() {
        /**
         * True only during the notify in onRtlPropertiesChanged.
         */
        var positionsChanged = false

        /**
         * Passes the caller's data changes on to the pager through the wrapper.
         */
        val observer: DataSetObserver = object : DataSetObserver() {
            override fun onChanged() {
                notifyDataSetChanged()
            }
        }

        init {
            // Registered once at construction; setAdapter unregisters it when the adapter is
            // replaced.
            delegate.registerDataSetObserver(observer)
        }

        override fun getCount(): Int = delegate.count

        override fun isViewFromObject(view: View, `object`: Any): Boolean = delegate.isViewFromObject(view, `object`)

        override fun startUpdate(container: ViewGroup) = delegate.startUpdate(container)

        /**
         * The pager's internal position is turned into the caller's logical position before it
         * reaches the delegate; the next methods do the same.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any = delegate.instantiateItem(container, convert(position))

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = delegate.destroyItem(container, convert(position), `object`)

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) = delegate.setPrimaryItem(container, convert(position), `object`)

        override fun finishUpdate(container: ViewGroup) = delegate.finishUpdate(container)

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE forces each page to be recreated.
            if (positionsChanged) return POSITION_NONE
            val position = delegate.getItemPosition(`object`)
            // Negative answers such as POSITION_NONE and POSITION_UNCHANGED pass through
            // unchanged; real positions are mirrored with the current count.
            return if (position >= 0) convert(position) else position
        }

        override fun getPageTitle(position: Int): CharSequence? = delegate.getPageTitle(convert(position))

        override fun getPageWidth(position: Int): Float = delegate.getPageWidth(convert(position))

        override fun saveState(): Parcelable? = delegate.saveState()

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) = delegate.restoreState(state, loader)
    }
}
