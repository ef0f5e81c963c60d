package ly.img.android.pesdk.soundstripe.network.proxy.dao.tags

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Api Data class for a tag name and category.
 */
@Keep
data class TagAttributesDAO(
    /**
     * Name of the tag for example "rock".
     */
    @SerializedName(value = "name")
    var name: String? = null,
    /**
     * Category of the tag for example "genre"
     */
    @SerializedName(value = "category")
    var category: String? = null
)
