/*
 * Shows a scrolling, paged list of audio tracks: either a trending feed or the results for the
 * text typed into a search field. The search text lives in the shared settings rather than in the
 * fragment, so it outlives the view. onViewCreated wires up the list, the text listener and the
 * load-state observer, then writes the stored text back into the field, which fires the listener
 * and starts the first feed. Each feed is a coroutine that builds a Pager over a paging source
 * created by reflection from the configured class and submits its pages to the adapter. One job
 * variable holds whichever feed is running, so the next text change can cancel it.
 */
package ly.img.android.pesdk.soundstripe.feed

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.Pager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.soundstripe.model.state.SoundstripeSettings
import ly.img.android.pesdk.ui.activity.stateHandlerResolve
import ly.img.android.pesdk.ui.custom.CustomAudioFragment
import ly.img.android.pesdk.ui.soundstripe.R

class SoundstripeSongsFragment : CustomAudioFragment() {
  companion object {
    /**
     * Quiet time a search waits after a keystroke; another keystroke within 500 ms cancels the
     * waiting job before any request is made.
     */
    const val DEBOUNCE_DELAY_MS = 500L
  }

  private val soundstripeSettings: SoundstripeSettings by stateHandlerResolve()

  /**
   * Assigned only in onViewCreated, so onReleaseSelectionRequested throws if it runs before the
   * view exists.
   */
  lateinit var adapter: SoundstripeSongsFeedAdapter

  /**
   * Has no backing field; every read and write goes through the settings, so the value survives
   * recreation of the view.
   */
  private var searchText: String
    get() = soundstripeSettings.searchText
    set(value) {
      soundstripeSettings.searchText = value
    }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.imgly_fragment_soundstripe_song_list, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val errorView: LinearLayout = view.findViewById(R.id.errorView)
    val emptyView: LinearLayout = view.findViewById(R.id.emptyView)
    val emptyText: TextView = view.findViewById(R.id.emptyText)
    val retry: Button = view.findViewById(R.id.retry)

    adapter = SoundstripeSongsFeedAdapter(stateHandler) {
      selectAudio(it, true)
    }

    // bind RecyclerView
    view.findViewById<RecyclerView>(R.id.list).also { list ->
      list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
      list.adapter = adapter
    }

    val search = view.findViewById<EditText>(R.id.search)
    // In demo mode the notice is logged and the search field is hidden
    search.visibility = if (soundstripeSettings.isDemoMode()) Log.e(
      "IMGLY",
      "-\n" +
        "                  ┌──────────────────────────────────────────────────────────────────────────────────────────────┐\n" +
        "                  | The Soundstripe API is a commercial product. To use it you need to contact the Soundstripe   |\n" +
        "                  | Enterprise Team at: https://app.soundstripe.com/enterprise.                                  |\n" +
        "                  | Because you did not specify a Soundstripe endpoint, the SDK now uses a demo version. For     |\n" +
        "                  | further instructions on how to setup your Soundstripe integration within the SDK, please     |\n" +
        "                  | visit:                                                                                       |\n" +
        "                  | https://sdk-docs.example/guides/audio-overlays/custom-overlays/soundstripe-integration/      |\n" +
        "                  └──────────────────────────────────────────────────────────────────────────────────────────────┘"
    ).let { View.GONE } else View.VISIBLE
    // Shared by both branches of the listener, so at most one feed collector started by the
    // listener stays active.
    var searchJob: Job? = null // For debouncing

    search.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        val textString = s.toString()
        // Whitespace-only input also counts as empty: it loads the trending feed and stores ""
        // instead of the spaces.
        if (textString.trim().isEmpty()) {
          // Show trending songs when search is empty
          val trendingJob = getTrendingFeed()
          searchText = ""
          // Cancelling here stops a pending debounced search, or an earlier trending feed, from
          // replacing the trending feed after the field was cleared.
          searchJob?.cancel()
          searchJob = trendingJob
        } else {
          // Cancel previous search job or trending feed
          searchJob?.cancel()
          // The query is not trimmed, so "rock " and "rock" are different searches.
          val query = s.toString()
          searchText = query

          // Debounce search execution
          searchJob = lifecycleScope.launch {
            delay(DEBOUNCE_DELAY_MS)
            // The factory lambda runs again for each new paging source the Pager needs, so every
            // source gets the state handler and onCreate; activity!! throws if the fragment is
            // detached by then.
            val response = Pager(
              PagingConfig(
                pageSize = soundstripeSettings.paginationLimit,
                enablePlaceholders = false
              ),
            ) {
              createSearchPagingSource(query).let {
                it.stateHandler = this@SoundstripeSongsFragment.stateHandler
                it.onCreate(activity!!)
                it
              } as PagingSource<Any, AudioTrackAsset>
            }.flow
            // collectLatest drops an older page stream when a new one arrives, because submitData
            // suspends until it is replaced.
            response.collectLatest { adapter.submitData(it) }
          }
        }
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }

    })

    // bind load states
    lifecycleScope.launch {
      adapter.loadStateFlow.collectLatest { loadState ->
        // Only shows the empty query message if there's no data to show
        val currentLoadState = loadState.append
        // For example, a search with zero results ends with append NotLoading,
        // endOfPaginationReached true and itemCount 0, so the empty view appears; while items
        // exist, it stays hidden.
        emptyView.isVisible = currentLoadState is LoadState.NotLoading && currentLoadState.endOfPaginationReached && adapter.itemCount < 1
        // Reformatted on every load-state emission, so the message names the field's current text.
        emptyText.text = resources.getString(R.string.vesdk_soundstripe_no_result, search.text.toString())

        // Shows the error state when the refresh failed
        errorView.isVisible = loadState.refresh is LoadState.Error
      }
    }
    retry.setOnClickListener {
      // Retries the load that failed, which clears the error view once refresh leaves the Error
      // state.
      adapter.retry()
    }
    // Must run after the listener is registered, because this is what starts the initial feed.
    search.setText(searchText)
  }

  /**
   * Starts a collector of the trending feed; the caller cancels the returned job before the next feed
   * is shown.
   */
  private fun getTrendingFeed(): Job {
    return lifecycleScope.launch {
      val response = Pager(
        PagingConfig(
          pageSize = soundstripeSettings.paginationLimit,
          enablePlaceholders = false
        ),
      ) {
        createTrendingFeedPagingSource().let {
          it.stateHandler = this@SoundstripeSongsFragment.stateHandler
          it.onCreate(activity!!)
          it
        } as PagingSource<Any, AudioTrackAsset>
      }.flow
      response.collectLatest { adapter.submitData(it) }
    }
  }

  private fun createSearchPagingSource(searchText: String): SoundstripePagingSource<*> {
    val pagingSourceClass = soundstripeSettings.pagingSourceClass

    // Needs a public constructor that takes a single String; if there is none, getConstructor
    // throws NoSuchMethodException inside the feed coroutine.
    return pagingSourceClass
      .getConstructor(String::class.java)
      .newInstance(searchText)
  }

  private fun createTrendingFeedPagingSource(): SoundstripePagingSource<*> {
    // Class.newInstance needs an accessible no-argument constructor on the same configured class.
    return soundstripeSettings.pagingSourceClass
      .newInstance()
  }

  override fun onPauseRequested() {
  }

  override fun onReleaseSelectionRequested() {
    // Lets the adapter redraw its rows so a released selection no longer appears selected.
    adapter.refreshSelection()
  }

  override fun onAudioPanelClosed() {
    // Clears only the stored text, not the visible field, so the next created view starts with the
    // trending feed.
    searchText = ""
  }
}
