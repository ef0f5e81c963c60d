/*
 * Turns a single-song response whose artist and audio-file relationships hold only type and id
 * references into one holding the full entries from the included list. resolveData indexes the
 * included entries by type, then id, and swaps matches into the relationship lists in place, once
 * per instance.
 */
package ly.img.android.pesdk.soundstripe.network.proxy.dao.songs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import java.util.LinkedHashMap
import ly.img.android.pesdk.soundstripe.network.proxy.dao.DataDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.links.LinkDAO

/**
 * Data model class for json conversion
 */
@Keep
class SingeSongDAO(
    @SerializedName("data")
    var data: SongDAO,
    @SerializedName("links")
    var links: LinkDAO,
    @SerializedName("included")
    var included: ArrayList<DataDAO> = ArrayList()
) {

    /**
     * Set by the first resolveData call so later calls return without rebuilding the index or
     * rescanning the lists.
     */
    private var isDataResolved: Boolean = false

    fun resolveData() {
        if (isDataResolved.not()) {
            isDataResolved = true

            // Index the included entries by type and id
            val resolvedDataMap = LinkedHashMap<String, LinkedHashMap<String, DataDAO>>()
            for (dataDao in included) {
                val typeMap = resolvedDataMap.getOrPut(dataDao.type) {
                    LinkedHashMap()
                }

                // If two included entries share a type and id, the later one overwrites the
                // earlier.
                typeMap[dataDao.id] = dataDao
            }


            // Replace each reference with its full included entry, if present
            fun resolveArray(resolvedDataMap: Map<String, Map<String, DataDAO>>, array: ArrayList<DataDAO>?) {
                if (array == null) return
                for (i in array.indices) {
                    // References with no included entry of the same type and id are left
                    // unchanged.
                    resolvedDataMap[array[i].type]?.get(array[i].id)?.let {
                        array[i] = it
                    }
                }
            }

            // A null relationships or artists value skips this list.
            data.relationships?.artists?.let { artistsDAO ->
                resolveArray(resolvedDataMap, artistsDAO.data)
            }

            data.relationships?.audioFiles?.let { audioFilesDAO ->
                resolveArray(resolvedDataMap, audioFilesDAO.data)
            }
        }
    }
}
