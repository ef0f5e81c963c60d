package ly.img.android.pesdk.soundstripe.network.proxy.dao.songs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import ly.img.android.pesdk.soundstripe.network.proxy.dao.DataDAO

/**
 * Data model class for json conversion
 */
@Keep
data class ArtistsDAO(
    @SerializedName("data")
    var data: ArrayList<DataDAO> = ArrayList()
)
