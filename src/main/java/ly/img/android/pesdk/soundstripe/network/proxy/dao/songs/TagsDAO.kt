package ly.img.android.pesdk.soundstripe.network.proxy.dao.songs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Api Data class for a list of relationship tags.
 */
@Keep
data class TagsDAO(
    /**
     * Tag names with mood as category.
     */
    @SerializedName(value = "mood")
    var mood: ArrayList<String> = ArrayList(),
    /**
     * Tag names with genre as category.
     */
    @SerializedName(value = "genre")
    var genre: ArrayList<String> = ArrayList(),
    /**
     * Tag names with instrument as category.
     */
    @SerializedName(value = "instrument")
    var instrument: ArrayList<String> = ArrayList(),
    /**
     * Tag names with characteristic as category.
     */
    @SerializedName(value = "characteristic")
    var characteristic: ArrayList<String> = ArrayList()
)
