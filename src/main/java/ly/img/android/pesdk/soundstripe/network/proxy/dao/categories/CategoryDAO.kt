/*
 * Holds a parsed JSON:API category entry: its id and type come from DataDAO, plus its name.
 */
package ly.img.android.pesdk.soundstripe.network.proxy.dao.categories

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import ly.img.android.pesdk.soundstripe.network.proxy.dao.DataDAO

/**
 * Data model class for json conversion
 */
@Keep
class CategoryDAO(
    @SerializedName("attributes")
    var attributes: CategoryAttributesDAO? = null
) : DataDAO()

/**
 * Category attributes; name is null when the answer omits it.
 */
@Keep
data class CategoryAttributesDAO(
    @SerializedName("name")
    var name: String? = null
)
