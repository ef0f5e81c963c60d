package ly.img.android.pesdk.soundstripe.network.proxy.dao.artists

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import ly.img.android.pesdk.soundstripe.network.proxy.dao.DataDAO

/**
 * Data model class for json conversion
 */
@Keep
class ArtistDAO(
    @SerializedName("attributes")
    var attributes: ArtistAttributesDAO? = null
) : DataDAO()

/**
 * The artist's name and the URL of its image.
 */
@Keep
data class ArtistAttributesDAO(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("image")
    var image: String? = null
)
