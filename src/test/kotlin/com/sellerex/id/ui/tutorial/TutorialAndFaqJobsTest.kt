/*
 * Walks the tutorial page by page, skips it, and opens an FAQ item's link, all in the panel opened
 * by the shared base. Both tutorial tests first clear SupercellId's tutorial-complete flag so that
 * the panel opens on the tutorial, and then assert that the flag is set once the tutorial is left.
 * The FAQ test writes its own localization text into the local assets before the panel opens, so
 * the FAQ is built from two known items.
 */
package com.sellerex.id.ui.tutorial

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.PanelJobsBase
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.view.ExpandableFrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The tutorial's pages, skip and completion, and the FAQ's items and links. */
class TutorialAndFaqJobsTest : PanelJobsBase() {

    /**
     * Matches the page fragment whose "analyticsName" argument is "Intro N", where N is the
     * pager's zero-based currentItem plus one; item 0 matches "Intro 1". first throws if no page
     * matches.
     */
    private fun currentPage(tutorial: TutorialFragment): TutorialContentPageFragment {
        val pager = tutorial.requireView().findViewById<ViewPager>(R.id.pager)
        return tutorial.childFragmentManager.fragments.filterIsInstance<TutorialContentPageFragment>()
            .first { it.arguments?.getString("analyticsName") == "Intro ${pager.currentItem + 1}" }
    }

    @Test
    fun tutorialPagesCompleteAndShowOnce() {
        SupercellId.clearTutorialComplete()
        openPanel()
        val tutorial = await<TutorialFragment>()
        val pager = tutorial.requireView().findViewById<ViewPager>(R.id.pager)
        // Each page shows its picture (the image pager's page of the same place).
        fun picture(page: Int) = tutorial.childFragmentManager.findFragmentByTag("android:switcher:${R.id.imagePager}:$page")
            ?.view?.findViewById<ImageView>(R.id.image)?.drawable
        // Runs count - 1 times, so with three pages it moves from page 0 to page 2 and stops on
        // the last page, whose button is tapped separately below.
        repeat(pager.adapter!!.count - 1) { page ->
            eventually("picture ${page + 1}") { picture(page) is BitmapDrawable }
            currentPage(tutorial).click(R.id.actionButton)
            eventually("page ${page + 2}") { pager.currentItem == page + 1 }
        }
        eventually("the last picture") { picture(pager.currentItem) is BitmapDrawable }
        // Checked before the last tap, so the test shows that the flag is set by finishing the
        // last page, not by reaching it.
        assertFalse(SupercellId.isTutorialComplete)
        currentPage(tutorial).click(R.id.actionButton)
        eventually("past the tutorial") { top !is TutorialFragment.BackStackEntry }
        assertTrue(SupercellId.isTutorialComplete)

        // Finishing and reopening the panel checks that the flag outlives the panel; the assertion
        // follows openPanel directly, with no eventually.
        panel.finish()
        openPanel()
        assertTrue(top !is TutorialFragment.BackStackEntry)
    }

    @Test
    fun tutorialSkips() {
        SupercellId.clearTutorialComplete()
        openPanel()
        // The toolbar's skip button leaves the tutorial from its first page and must set the same
        // flag as finishing it.
        await<TutorialFragment>().click(R.id.toolbar_skip_button)
        eventually("past the tutorial") { top !is TutorialFragment.BackStackEntry }
        assertTrue(SupercellId.isTutorialComplete)
    }

    @Test
    fun faqItemsExpandAndLinksOpenTheBrowser() {
        // The downloaded localization holds the FAQ; one item has a link.
        val localAssets = SupercellId.sharedServices.localAssets
        // The text goes into the local file for the current language's localization, with its
        // folders created first; only item 2 has a link key.
        val path = localAssets.localizations.getAssetPath(localAssets.language)
        localAssets.getLocalFile(path)!!.apply { parentFile!!.mkdirs() }.writeText("""
            "faq_topics_v2_item_heading_1" = "What is it?";
            "faq_topics_v2_item_description_1" = "An account.";
            "faq_topics_v2_item_heading_2" = "Where is help?";
            "faq_topics_v2_item_description_2" = "Read [the help pages].";
            "faq_topics_v2_item_link_2" = "https://help.example.com/";
        """.trimIndent())
        localAssets.assetsFetched(listOf(path))
        registerWithProfile()
        openPanel()
        push(FaqFragment.BackStackEntry(true))
        val faq = await<FaqFragment>()
        val items = faq.requireView().findViewById<android.view.ViewGroup>(R.id.faq_content)
        // Two items are expected, one per heading and description pair written above.
        eventually("two items") { items.childCount == 2 }

        val second = items.getChildAt(1)
        click(second.findViewById(R.id.titleRow))
        // idleFor runs the main looper's tasks due within one second, so the expansion started by
        // the click has run before its state is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(ExpandableFrameLayout.State.EXPANDED, second.findViewById<ExpandableFrameLayout>(R.id.descriptionContainer).state)

        val description = second.findViewById<TextView>(R.id.descriptionTextView)
        // Waits for the description to become Spanned with a ClickableSpan; single() below then
        // requires exactly one.
        eventually("the link") { (description.text as? Spanned)?.getSpans(0, description.text.length, ClickableSpan::class.java)?.isNotEmpty() == true }
        (description.text as Spanned).getSpans(0, description.text.length, ClickableSpan::class.java).single().onClick(description)
        // The span's click must start an ACTION_VIEW intent whose data is the link written for
        // item 2.
        val opened = shadowOf(panel).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://help.example.com/", opened.dataString)
    }
}
