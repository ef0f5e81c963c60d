package ly.img.android.pesdk.soundstripe.network.proxy.dao.tags

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import ly.img.android.pesdk.soundstripe.network.proxy.dao.DataDAO

/**
 * Data model class for json conversion
 */
@Keep
class TagDAO(
    @SerializedName("attributes")
    var attributes: TagAttributesDAO? = null
) : DataDAO()
