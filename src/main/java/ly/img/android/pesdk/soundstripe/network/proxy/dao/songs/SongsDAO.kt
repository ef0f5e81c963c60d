package ly.img.android.pesdk.soundstripe.network.proxy.dao.songs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import ly.img.android.pesdk.soundstripe.network.proxy.dao.DataDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.links.LinkDAO

/**
 * Api Data class for a list of songs and relationship data.
 */
@Keep
class SongsDAO(
    /**
     * Songs list.
     */
    @field:SerializedName(value = "data")
    var data: ArrayList<SongDAO>,
    /**
     * Links to paged data. Link with "prev" or "next" attribute means next and previous data was available.
     */
    @field:SerializedName(value = "links")
    var links: LinkDAO,
    /**
     * Basically all relationship data. An List that contains all data.
     * Like songs if List has queried artists data or other meta information.
     */
    @field:SerializedName(value = "included")
    var included: ArrayList<DataDAO> = ArrayList()
) {

    /**
     * State if the relationship data is already resolved.
     */
    private var isDataResolved = false

    /**
     * Resolve relationship data.
     */
    fun resolveData() {
        // Resolving mutates the songs' relationship lists in place, so a second pass would only
        // repeat work. The flag makes later calls do nothing.
        if (isDataResolved) {
            return
        }
        isDataResolved = true
        // Sort relationship data in a map like this:
        // { "artists": { "artist-id-1": ArtistDAO, "artist-id-2": ArtistDAO, ...}, "audioFiles": { ... }, ... }
        val resolvedDataMap: LinkedHashMap<String, MutableMap<String, DataDAO>> = LinkedHashMap()
        included.forEach {
            // When two included entries share a type and an id, the later one overwrites the
            // earlier one in the map.
            resolvedDataMap
                .getOrPut(it.type) { LinkedHashMap() }[it.id] = it
        }


        // Iterate over all songs list and resolve relationship data.
        data.forEach {
            // Only artists and audio files are resolved. Other relationship lists keep their
            // original entries.
            resolveArray(resolvedDataMap, it.relationships?.artists?.data)
            resolveArray(resolvedDataMap, it.relationships?.audioFiles?.data)
        }
    }

    /**
     * Resolve relationship data for a list if data is not null.
     * The function override the elements in the array with the relationship data or keep there old value.
     *
     * @param resolvedDataMap The map with all relationship data.
     * @param array The List with entries. This List will be edited and could contain relationship data
     * that does not exist in the map.
     */
    private fun resolveArray(
        resolvedDataMap: Map<String, Map<String, DataDAO>>,
        array: ArrayList<DataDAO>?
    ) {
        // A song whose relationships, artists or audio files are missing passes null here and is
        // skipped.
        if (array == null) {
            return
        }
        (array.indices).forEach { index ->
            resolvedDataMap[array[index].type]?.get(array[index].id)?.let {
                // Replacing in place keeps the original order of the relationship list, so artist
                // order is preserved. An entry with no match in the included map keeps its
                // original value.
                array[index] = it
            }
        }
    }
}
