package ly.img.android.pesdk.soundstripe.network.proxy.dao.tags

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Api Data class for a list of tag.
 */
@Keep
data class TagsDAO(
    /**
     * Tag names with attributes for example an name and category.
     */
    @SerializedName(value = "data")
    var data: ArrayList<TagDAO> = ArrayList()
)
