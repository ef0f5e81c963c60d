package ly.img.android.pesdk.soundstripe.network.proxy.dao.file

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import ly.img.android.pesdk.soundstripe.network.proxy.dao.DataDAO

/**
 * Data model class for json conversion
 */
@Keep
class AudioFileDAO(
    @SerializedName("attributes")
    var attributes: AudioFileAttributesDAO? = null
) : DataDAO()

/**
 * The duration in seconds and the URLs of the file's formats.
 */
@Keep
data class AudioFileAttributesDAO(
    @SerializedName("duration")
    var duration: Double? = null,
    @SerializedName("versions")
    var versions: VersionsDAO? = null
)

/**
 * The URL of the file's MP3 version; null when the answer has no "mp3" entry.
 */
@Keep
data class VersionsDAO(
    @SerializedName("mp3")
    var mp3: String? = null
)
