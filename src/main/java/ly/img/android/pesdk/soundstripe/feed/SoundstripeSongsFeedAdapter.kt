/*
 * Shows paged audio tracks in a RecyclerView and marks the row whose item id matches the selected
 * track held in UiStateAudio. The selection is read from the state handler and is compared with
 * each row's item as the row is bound. Clicks report the chosen track, or null to deselect,
 * through audioSelectedListener and update only the row visuals, because the adapter itself never
 * writes the selection. lastSelectedViewHolder is shared by all view holders, so selecting one row
 * turns off the highlight of the previous one, and refreshSelection rebinds every row.
 */
package ly.img.android.pesdk.soundstripe.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.StateHandlerAware
import ly.img.android.pesdk.ui.audio_composition.R
import ly.img.android.pesdk.ui.model.state.UiStateAudio
import ly.img.android.pesdk.ui.utils.ViewUtils
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import ly.img.android.pesdk.utils.ThreadUtils
import kotlin.math.floor

class SoundstripeSongsFeedAdapter(
    override var stateHandler: StateHandler,
    val audioSelectedListener: (data: AudioTrackAsset?) -> Unit = { }
) : PagingDataAdapter<AudioTrackAsset, SoundstripeSongsFeedAdapter.SoundTrackViewHolder>(
    SOUNDSTRIPE_SOUND_COMPARATOR
),
    StateHandlerAware {

    // Lazy, so the state handler is first queried when a selection is read during a bind or click,
    // not at construction.
    private val uiStateAudio by lazy { stateHandler.retrieve<UiStateAudio>() }

    private val selectedSongId: String?
        get() = uiStateAudio.selectedAudioTrackAsset?.id

    // Holder currently shown as selected, used to clear its highlight when another row becomes
    // selected.
    private var lastSelectedViewHolder: SoundTrackViewHolder? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SoundTrackViewHolder {
        return SoundTrackViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.imgly_list_item_audio_track, parent, false)
        )
    }

    override fun onBindViewHolder(soundstripeViewHolder: SoundTrackViewHolder, position: Int) {
        soundstripeViewHolder.bind(getItem(position))
    }

    fun refreshSelection() {
        // A detached holder reports position -1, so its reference is kept without checking.
        val itemIndex = lastSelectedViewHolder?.bindingAdapterPosition ?: -1
        if (itemIndex >= 0 && getItem(itemIndex)?.id != selectedSongId) {
            lastSelectedViewHolder = null
        }
        // A full rebind lets bind recompute the highlight of each visible row from the current
        // selection, and posting the call to the main thread allows refreshSelection to be called
        // from other threads.
        ThreadUtils.runOnMainThread { notifyDataSetChanged() }
    }

    inner class SoundTrackViewHolder(view: View) :
        RecyclerView.ViewHolder(view),
        View.OnClickListener {

        private val imageView = view.findViewById<ImageSourceView>(R.id.image)
        private val labelTextView = view.findViewById<TextView>(R.id.label)
        private val artistTextView = view.findViewById<TextView>(R.id.artist)
        private val durationTextView = view.findViewById<TextView>(R.id.duration)
        private val playPauseIconView: View? = view.findViewById(R.id.play_pause_icon)
        private val contentHolder: View? = view.findViewById<View>(R.id.contentHolder)?.apply {
            setOnClickListener(this@SoundTrackViewHolder)
        }

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(item: AudioTrackAsset?) {
            imageView.setImageSource(item?.fetchCoverImageSource())

            durationTextView?.apply {
                val audioDuration = item?.fetchDuration() ?: 0
                // Example: a duration of 125 gives minutes = floor(125 / 60) = 2 and seconds = 125
                // - 120 = 5, while a null item shows 0 and 0.
                val minutes: Long = floor(audioDuration / 60F).toLong()
                val seconds: Long = (audioDuration - minutes * 60F).toLong()
                text = resources.getString(R.string.vesdk_audio_composition_track_time, minutes, seconds)
            }
            artistTextView?.text = item?.artist ?: ""
            labelTextView?.text = item?.title ?: ""

            // A null item, such as a placeholder, is marked selected only when no track is
            // selected, because both ids are then null.
            val isSelectedSong = selectedSongId == item?.id
            setSelectedState(isSelectedSong)
        }

        private fun setSelectedState(isSelectedSong: Boolean) {
            // Keeps at most one highlighted holder: the previous holder is turned off before this
            // one takes its place, and passing false leaves the reference untouched.
            if (isSelectedSong && lastSelectedViewHolder != this) {
                lastSelectedViewHolder?.setSelectedState(false)
                lastSelectedViewHolder = this
            }
            contentHolder?.isSelected = isSelectedSong
            playPauseIconView?.isEnabled = isSelectedSong
        }

        override fun onClick(view: View) {
            // A click on a row whose item is not loaded yet does nothing.
            val item = getItem(bindingAdapterPosition) ?: return
            // Clicking the selected row again reports null, which acts as a toggle off.
            if (selectedSongId != item.id) {
                ViewUtils.hideKeyboard(itemView)
                audioSelectedListener(item)
                setSelectedState(true)
            } else {
                audioSelectedListener(null)
                setSelectedState(false)
            }
        }
    }
    companion object {
        val SOUNDSTRIPE_SOUND_COMPARATOR = object : DiffUtil.ItemCallback<AudioTrackAsset>() {
            // Rows are matched by id, so an update to a track with the same id rebinds its row
            // rather than replacing it.
            override fun areItemsTheSame(oldItem: AudioTrackAsset, newItem: AudioTrackAsset): Boolean =
                oldItem.id == newItem.id

            // Uses the asset's equals, so any field that equals compares triggers a rebind.
            override fun areContentsTheSame(
                oldItem: AudioTrackAsset,
                newItem: AudioTrackAsset
            ): Boolean =
                oldItem == newItem
        }
    }
}
