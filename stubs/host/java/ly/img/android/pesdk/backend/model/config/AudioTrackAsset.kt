// Stand-in for the host editor SDK (not its code): an audio track that the audio panel offers.
package ly.img.android.pesdk.backend.model.config

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.AssetResolver

/**
 * Two assets are equal when their contents are; the [resolver] does not count.
 */
data class AudioTrackAsset(
    val id: String,
    val audioSource: AudioSource,
    val title: String?,
    val artist: String?,
    private val duration: Int,
    private val cover: ImageSource?
) {
    lateinit var resolver: AssetResolver<AudioTrackAsset>
        private set

    fun fetchCoverImageSource(): ImageSource? = cover

    /**
     * @return the duration in seconds.
     */
    fun fetchDuration(): Int = duration

    companion object {
        @JvmStatic
        @JvmOverloads
        fun createTemporaryAsset(
            resolver: AssetResolver<AudioTrackAsset>,
            id: String,
            audioSource: AudioSource,
            title: String?,
            artist: String?,
            duration: Int,
            cover: ImageSource? = null
        ) = AudioTrackAsset(id, audioSource, title, artist, duration, cover).also { it.resolver = resolver }
    }
}
