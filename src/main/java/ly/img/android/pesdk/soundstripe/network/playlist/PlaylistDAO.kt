package ly.img.android.pesdk.soundstripe.network.playlist

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import ly.img.android.pesdk.soundstripe.network.proxy.dao.DataDAO

/**
 * Data model class for json conversion
 */
@Keep
class PlaylistDAO(
    @SerializedName("attributes")
    var attributes: PlaylistAttributesDAO? = null,
    @SerializedName("relationships")
    var relationships: PlaylistRelationshipsDAO? = null
) : DataDAO()

/**
 * The songs of a playlist and the categories it is in.
 */
@Keep
data class PlaylistRelationshipsDAO(
    @SerializedName("songs")
    var songs: SongsDAO? = null,
    @SerializedName("categories")
    var categories: PlaylistCategoriesDAO? = null
)
