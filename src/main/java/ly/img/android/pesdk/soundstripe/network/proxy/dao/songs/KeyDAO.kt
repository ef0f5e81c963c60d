package ly.img.android.pesdk.soundstripe.network.proxy.dao.songs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Data model class for json conversion
 */
@Keep
data class KeyDAO(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("mode")
    var mode: String? = null
)
