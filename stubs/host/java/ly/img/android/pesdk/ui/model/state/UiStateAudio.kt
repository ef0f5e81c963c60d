// Stand-in for the host editor SDK (not its code): the audio panel's state.
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.config.AudioTrackAsset

class UiStateAudio {
    var selectedAudioTrackAsset: AudioTrackAsset? = null
}
