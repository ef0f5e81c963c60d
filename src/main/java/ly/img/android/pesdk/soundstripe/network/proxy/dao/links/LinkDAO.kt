package ly.img.android.pesdk.soundstripe.network.proxy.dao.links

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Links of a paged answer; [next] is absent on the last page.
 */
@Keep
data class LinkDAO(
    @SerializedName("next")
    var next: String? = null
)
