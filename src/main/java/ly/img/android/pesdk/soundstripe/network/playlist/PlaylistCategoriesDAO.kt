package ly.img.android.pesdk.soundstripe.network.playlist

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import ly.img.android.pesdk.soundstripe.network.proxy.dao.DataDAO

/**
 * JSON Data Container
 */

@Keep
data class PlaylistCategoriesDAO(
    /**
     * The contained [DataDAO] entries
     */
    @SerializedName("data")
    var data: ArrayList<DataDAO> = ArrayList()
)
