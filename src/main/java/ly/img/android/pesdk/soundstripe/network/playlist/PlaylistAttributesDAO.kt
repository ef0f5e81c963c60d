package ly.img.android.pesdk.soundstripe.network.playlist

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Attributes of a playlist; the attribute schema unique for the playlist
 */
@Keep
data class PlaylistAttributesDAO(

    /**
     * The name of the playlist
     */
    @SerializedName("name")
    var name: String? = null,

    /**
     * The (short) description of the playlist
     */
    @SerializedName("description")
    var description: String? = null,

    /**
     * The url to the image for this playlist
     */
    @SerializedName("image")
    var image: String? = null,

    /**
     * The duration of the playlist
     */
    @SerializedName("duration")
    var duration: Int? = null
)
