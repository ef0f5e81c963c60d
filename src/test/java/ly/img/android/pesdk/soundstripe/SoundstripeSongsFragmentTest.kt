/*
 * Drives SoundstripeSongsFragment in a Robolectric activity against a local proxy process. It
 * reuses SoundstripeExample's helpers to show the fragment, run the main looper until a condition
 * holds, and read the bound rows. The tests cover the trending list, the delayed search, paging,
 * the empty and error views with retry, selection through UiStateAudio, the case with no proxy,
 * and a custom paging source. Checks read either the adapter's snapshot of assets, by id, or the
 * text of the rows that are laid out.
 */
package ly.img.android.pesdk.soundstripe

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.PagingState
import java.time.Duration
import kotlinx.coroutines.launch
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.soundstripe.SoundstripeExample.Companion.list
import ly.img.android.pesdk.soundstripe.SoundstripeExample.Companion.rows
import ly.img.android.pesdk.soundstripe.SoundstripeExample.Companion.show
import ly.img.android.pesdk.soundstripe.SoundstripeExample.Companion.shown
import ly.img.android.pesdk.soundstripe.SoundstripeExample.Companion.waitUntil
import ly.img.android.pesdk.soundstripe.feed.SoundstripePagingSource
import ly.img.android.pesdk.soundstripe.feed.SoundstripeSongsFragment
import ly.img.android.pesdk.soundstripe.model.state.SoundstripeSettings
import ly.img.android.pesdk.ui.model.state.UiStateAudio
import ly.img.android.pesdk.ui.soundstripe.R
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SoundstripeSongsFragmentTest {
    /**
     * A new proxy for each test instance; stopProxy ends it after the test.
     */
    private val proxy = ProxyStub()
    private val stateHandler = StateHandler().apply { this[SoundstripeSettings::class].proxySourceUri = proxy.baseUrl }
    /**
     * Song ids with an MP3, in feed order; songs without one, such as 104, never reach the list.
     */
    private val withMp3 = listOf("101", "102", "103", "105", "106", "107", "109", "110", "111", "113", "114")

    @After
    fun stopProxy() = proxy.close()

    /**
     * Ids of every item loaded so far, including items not yet laid out, with the asset id prefix
     * removed; the !! fails on a placeholder.
     */
    private fun SoundstripeSongsFragment.ids() = adapter.snapshot().map { it!!.id.removePrefix("imgly_soundstripe_") }

    private fun SoundstripeSongsFragment.search() = requireView().findViewById<EditText>(R.id.search)

    /**
     * Moves the main looper's clock forward by the given time and runs whatever falls due, so the
     * tests can time the search delay.
     */
    private fun idle(milliseconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds))

    /**
     * Has the adapter reload its list, and waits until that reload has finished and the condition holds.
     */
    private fun SoundstripeSongsFragment.refreshUntil(condition: () -> Boolean) {
        val refreshStates = mutableListOf<LoadState>()
        // Collects in the fragment's lifecycleScope so that every refresh state is recorded from
        // before the refresh starts.
        lifecycleScope.launch { adapter.loadStateFlow.collect { refreshStates += it.refresh } }
        adapter.refresh()
        // Requiring a Loading first keeps the wait from passing on the NotLoading left over from
        // the first load.
        waitUntil { LoadState.Loading in refreshStates && refreshStates.last() is LoadState.NotLoading && condition() }
    }

    @Test
    fun trendingFeedListsTheSongsThatHaveAnMp3() {
        val fragment = show(stateHandler)
        // The row count also waits for layout, since the snapshot fills before rows are bound.
        waitUntil { fragment.ids() == withMp3 && rows(fragment).size > 2 }
        assertEquals("", fragment.search().text.toString())
        assertTrue(fragment.search().isShown)
        assertEquals(
            listOf("Sunrise Drive | Amber Coast | 2:15", "Midnight Tram | Night Owls | 3:21", "Paper Boats | Paper Lanterns | 0:59"),
            rows(fragment).take(3)
        )
        val list = fragment.list()
        // Covers of the first two rows: song 101 shows an image served by the proxy, while song
        // 102 gets the placeholder drawable.
        val covers = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<ImageSourceView>(R.id.image).source }
        assertEquals(proxy.baseUrl + "files/ar1.png", covers[0]?.uri.toString())
        assertEquals(ImageSource.create(R.drawable.imgly_placeholder_album_cover), covers[1])
    }

    @Test
    fun searchListsTheMatchesHalfASecondAfterTheLastKeyAndClearingListsTrendingAgain() {
        val fragment = show(stateHandler)
        waitUntil { fragment.ids() == withMp3 }
        // Types "c" and then "calm" 300 ms later, and waits 400 ms more: that is 700 ms after the
        // first key but only 400 ms after the last one.
        fragment.search().setText("c")
        idle(300)
        fragment.search().setText("calm")
        idle(400)
        // The trending list still shows, so each key restarts the half-second wait.
        assertEquals(withMp3, fragment.ids())
        // Only these three songs match "calm".
        waitUntil { fragment.ids() == listOf("102", "105", "109") }
        fragment.search().setText("")
        waitUntil { fragment.ids() == withMp3 }

        // Closing the panel clears the query, so the next fragment on the same StateHandler starts
        // with an empty field.
        fragment.search().setText("calm")
        fragment.onAudioPanelClosed()
        assertEquals("", show(stateHandler).search().text.toString())
    }

    @Test
    fun scrollingLoadsEachPageOnceUntilTheLastOne() {
        // At four songs a page, the full list needs several appends.
        stateHandler[SoundstripeSettings::class].paginationLimit = 4
        val fragment = show(stateHandler)
        val list = fragment.list()
        waitUntil {
            // Scrolling to the end on each check asks for the next page until the last one.
            list.scrollToPosition(fragment.adapter.itemCount - 1)
            // Exact equality also fails if a page loads twice, because its ids would repeat.
            fragment.ids() == withMp3
        }

        fragment.refreshUntil {
            list.scrollToPosition(0)
            fragment.ids() == withMp3
        }
    }

    @Test
    fun aQueryThatMatchesNothingShowsTheEmptyViewNamingIt() {
        val fragment = show(stateHandler)
        // No proxy song matches "polka", so the empty view appears and names the query.
        fragment.search().setText("polka")
        waitUntil { fragment.shown(R.id.emptyView) }
        assertEquals("No songs found for \"polka\"", fragment.requireView().findViewById<TextView>(R.id.emptyText).text)

        // Refreshing an empty result keeps the empty view shown.
        fragment.refreshUntil { fragment.shown(R.id.emptyView) }
    }

    @Test
    fun aFailedLoadShowsTheErrorViewAndRetryLoadsAgain() {
        // Stopping the proxy before the fragment shows makes the first load fail.
        proxy.close()
        val fragment = show(stateHandler)
        waitUntil { fragment.shown(R.id.errorView) }
        // A new proxy on the old port, so the URI in the settings works again without any change.
        ProxyStub(proxy.port).use {
            // Retry must load again and hide the error view once the songs arrive.
            fragment.requireView().findViewById<Button>(R.id.retry).performClick()
            waitUntil { fragment.ids() == withMp3 && !fragment.shown(R.id.errorView) }
        }
    }

    @Test
    fun tappingASongSelectsItInTheHostAndTappingItAgainClearsIt() {
        val fragment = show(stateHandler)
        waitUntil { rows(fragment).size > 2 }
        val list = fragment.list()
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)?.itemView
        // The fragment reports selections to the host through UiStateAudio in the shared
        // StateHandler.
        val uiStateAudio = stateHandler.retrieve<UiStateAudio>()

        row(1)!!.performClick()
        // Asset ids are the song id with the imgly_soundstripe_ prefix.
        assertEquals("imgly_soundstripe_102", uiStateAudio.selectedAudioTrackAsset?.id)
        // A selected row is marked as selected, and its play/pause icon is enabled.
        assertTrue(row(1)!!.isSelected && row(1)!!.findViewById<View>(R.id.play_pause_icon).isEnabled)
        // A second tap on the selected row clears the selection.
        row(1)!!.performClick()
        assertNull(uiStateAudio.selectedAudioTrackAsset)
        assertFalse(row(1)!!.isSelected)

        // After the host selects item 2 itself, onReleaseSelectionRequested brings the rows in
        // line with UiStateAudio: row 2 becomes marked and row 1 does not.
        uiStateAudio.selectedAudioTrackAsset = fragment.adapter.snapshot()[2]
        fragment.onReleaseSelectionRequested()
        waitUntil { row(2)?.isSelected == true }
        assertFalse(row(1)!!.isSelected)
    }

    @Test
    fun withoutAProxyTheNoticeIsLoggedAndTheSearchFieldIsHidden() {
        // This StateHandler has no proxySourceUri, so the fragment logs an error under IMGLY and
        // hides the search field.
        val fragment = show(StateHandler())
        assertEquals(View.GONE, fragment.search().visibility)
        assertTrue(ShadowLog.getLogsForTag("IMGLY").any { it.type == Log.ERROR })
    }

    @Test
    fun aCustomPagingSourceServesTrendingAndSearch() {
        val settings = stateHandler[SoundstripeSettings::class]
        // The fragment builds its sources from this class: the no-argument constructor for
        // trending, and the query constructor for search.
        settings.pagingSourceClass = EchoPagingSource::class.java
        val fragment = show(stateHandler)
        waitUntil { rows(fragment) == listOf("trending | Echo | 0:01") }
        fragment.search().setText("jazz")
        waitUntil { rows(fragment) == listOf("jazz | Echo | 0:01") }
    }

    /**
     * A caller's own paging source: one song, named after the query.
     */
    class EchoPagingSource(private val query: String) : SoundstripePagingSource<Int>() {
        /**
         * Used for the trending feed, so its song is named "trending".
         */
        constructor() : this("trending")

        override fun onCreate(context: Context) {}

        /**
         * Always returns one song of one second with no previous or next key, so the list never
         * appends.
         */
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AudioTrackAsset> = LoadResult.Page(
            listOf(
                AudioTrackAsset.createTemporaryAsset(
                    SoundstripeProxyAssetResolver(query), query, AudioSource.create(Uri.EMPTY), query, "Echo", 1
                )
            ), null, null
        )

        /**
         * Any key would do, since load ignores its params.
         */
        override fun getRefreshKey(state: PagingState<Int, AudioTrackAsset>): Int = 0
    }
}
