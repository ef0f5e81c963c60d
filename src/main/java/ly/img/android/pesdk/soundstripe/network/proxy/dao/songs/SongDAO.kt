package ly.img.android.pesdk.soundstripe.network.proxy.dao.songs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import ly.img.android.pesdk.soundstripe.network.proxy.dao.DataDAO

/**
 * Data model class for json conversion
 */
@Keep
class SongDAO(
    @SerializedName("attributes")
    var attributes: AttributesDAO? = null,
    @SerializedName("relationships")
    var relationships: SongRelationshipsDAO? = null
) : DataDAO()

/**
 * The artists and audio files of a song, as references until they are resolved.
 */
@Keep
data class SongRelationshipsDAO(
    @SerializedName("artists")
    var artists: ArtistsDAO? = null,
    @SerializedName("audio_files")
    var audioFiles: AudioFilesDAO? = null
)
