package ly.img.android.pesdk.soundstripe.network.proxy.dao.playlist

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import ly.img.android.pesdk.soundstripe.network.playlist.PlaylistDAO

/**
 * Data model class for json conversion
 */
@Keep
data class PlaylistsDAO(
    @SerializedName("data")
    var data: ArrayList<PlaylistDAO> = ArrayList()
)
