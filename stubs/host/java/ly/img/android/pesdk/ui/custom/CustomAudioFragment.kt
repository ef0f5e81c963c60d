// Stand-in for the host editor SDK (not its code): the screen of a custom audio panel category.
package ly.img.android.pesdk.ui.custom

import androidx.fragment.app.Fragment
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.StateHandlerAware
import ly.img.android.pesdk.ui.model.state.UiStateAudio

abstract class CustomAudioFragment : Fragment(), StateHandlerAware {
    /**
     * Handed in by the host before the fragment is shown.
     */
    override lateinit var stateHandler: StateHandler

    /**
     * Selects the track in the audio panel; null clears the selection.
     */
    @Suppress("UNUSED_PARAMETER")
    fun selectAudio(audioTrackAsset: AudioTrackAsset?, play: Boolean) {
        stateHandler.retrieve<UiStateAudio>().selectedAudioTrackAsset = audioTrackAsset
    }

    abstract fun onPauseRequested()

    abstract fun onReleaseSelectionRequested()

    abstract fun onAudioPanelClosed()
}
