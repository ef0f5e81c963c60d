package ly.img.android.pesdk.soundstripe.network.proxy.dao

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * An entry of a JSON:API answer. Its type names the DAO that it is parsed as (see
 * SoundstripeProxyDataSerializer); a reference in a relationship holds just the type and the id.
 */
@Keep
open class DataDAO(
    @SerializedName("id")
    var id: String = "",
    @SerializedName("type")
    var type: String = ""
)
