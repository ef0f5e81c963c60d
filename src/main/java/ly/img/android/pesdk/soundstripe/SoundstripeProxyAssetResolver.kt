/*
 * Turns a stored song id back into an audio track asset by fetching the song through the proxy API
 * held in the Soundstripe settings and using its first audio file's MP3 version. The id is the
 * resolver's only state: it is exposed through data, written to a Parcel, and rebuilt by CREATOR
 * or createNewResolver. Because createAsset blocks on the network call, callers must run it off
 * the main thread.
 */
package ly.img.android.pesdk.soundstripe

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.AssetResolver
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface
import ly.img.android.pesdk.soundstripe.model.state.SoundstripeSettings
import ly.img.android.pesdk.soundstripe.network.proxy.dao.artists.ArtistDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.file.AudioFileDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.songs.SongDAO
import ly.img.android.pesdk.utils.UriHelper

/**
 * Restores [AudioTrackAsset]s from Soundstripe songs loaded through the proxy API.
 *
 * @property id Soundstripe song id used to resolve the asset.
 */
@Keep
class SoundstripeProxyAssetResolver @Keep constructor(val id: String) : AssetResolver<AudioTrackAsset> {
    override val resolverId = "imgly_soundstripe_proxy"

    override val data: Map<String, String?>
        get() = mapOf("id" to id)

    @Suppress("BlockingMethodInNonBlockingContext")
    @WorkerThread
    override fun createAsset(assetId: String, stateHandler: SettingsHolderInterface): AudioTrackAsset? =
        try {
            // runBlocking makes the suspending API call synchronous, which is why the method is
            // marked for worker threads.
            val song: SongDAO = runBlocking {
                val api = stateHandler[SoundstripeSettings::class.java].proxyApi
                // An empty response throws NullPointerException, which the catch below turns into
                // a null asset.
                api.getSong(id)!!.run {
                    resolveData()
                    data
                }
            }

            // Only the first audio file is used; an empty list or an entry of another type leaves
            // audioFile null, so the let below yields a null asset.
            val audioFile: AudioFileDAO? = song.relationships?.audioFiles?.data?.firstOrNull() as? AudioFileDAO
            val mp3File = audioFile?.attributes?.versions?.mp3

            mp3File?.let {
                val source = AudioSource.create(
                    UriHelper.convertToLocalUri(
                        Uri.parse(it)
                    )
                )
                // The new resolver is built from song.id, so the asset carries its own resolver. A
                // duration of 183.6 becomes 184, and a missing duration becomes -1.
                AudioTrackAsset.createTemporaryAsset(
                    SoundstripeProxyAssetResolver(song.id), assetId, source,
                    song.attributes?.title,
                    (song.relationships?.artists?.data?.firstOrNull() as? ArtistDAO)?.attributes?.name,
                    audioFile?.attributes?.duration?.roundToInt() ?: -1
                )
            }
        } catch (e: Exception) {
            // Any failure, such as a network error or a missing song, gives a null asset instead
            // of propagating.
            null
        }

    override fun createNewResolver(data: Map<String, String?>): SoundstripeProxyAssetResolver {
        // A map without an "id" entry throws NullPointerException here.
        val id: String = data["id"]!!
        return SoundstripeProxyAssetResolver(id)
    }

    override fun describeContents(): Int = 0

    /**
     * Only id is written; createFromParcel reads back exactly this one string, so the two must
     * stay in step.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    companion object {
        /**
         * A helper resolver which can be used to register this AssetResolver.
         */
        @JvmField
        val REGISTER_RESOLVER = SoundstripeProxyAssetResolver("REGISTER_RESOLVER")

        @JvmField
        val CREATOR: Parcelable.Creator<SoundstripeProxyAssetResolver> =
            object : Parcelable.Creator<SoundstripeProxyAssetResolver> {
                override fun createFromParcel(source: Parcel): SoundstripeProxyAssetResolver =
                    SoundstripeProxyAssetResolver(source.readString()!!)

                override fun newArray(size: Int): Array<SoundstripeProxyAssetResolver?> = arrayOfNulls(size)
            }
    }
}
