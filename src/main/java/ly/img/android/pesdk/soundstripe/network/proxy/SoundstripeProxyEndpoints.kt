package ly.img.android.pesdk.soundstripe.network.proxy

import ly.img.android.pesdk.soundstripe.network.playlist.PlaylistCategoriesDAO
import ly.img.android.pesdk.soundstripe.network.playlist.PlaylistDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.categories.CategoryDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.playlist.PlaylistsDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.songs.SingeSongDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.songs.SongsDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.tags.TagsDAO
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Interface to all possible endpoints to retrieve Soundstripe content.
 */
interface SoundstripeProxyEndpoints {
    /**
     * @return a PlaylistsDAO containing a list of id and it's corresponding Playlist
     */
    @GET("v1/playlists")
    suspend fun getPlaylistsList(
        @Query("include") include: String,
        @Query("filter[include_alternate_audio_files]") includeAlternateAudioFiles: Boolean,
        @Query("filter[playlist_category_ids]") playlistCategoryIds: String,
        @Query("page[size]") pageCount: Int,
        @Query("page[number]") pageNumber: Int
    ): PlaylistsDAO?

    /**
     * @param playlistId is the [PlaylistDAO].id field
     * @param include the value of the `include` query parameter
     * @return a [PlaylistDAO] corresponding to given ID
     */
    @GET("v1/playlists/{playlist_id}")
    suspend fun getPlaylist(
        @Path("playlist_id") playlistId: String,
        @Query("include") include: String,
        @Query("filter[include_alternate_audio_files]") includeAlternateAudioFiles: Boolean,
        @Query("page[size]") pageSize: Int,
        @Query("page[number]") number: Int
    ): PlaylistDAO?

    /**
     * @return a [PlaylistCategoriesDAO] containing Category [DataDAO]s
     */
    @GET("v1/playlist_categories")
    suspend fun getPlaylistCategories(): PlaylistCategoriesDAO?

    /**
     * @param playlistCategoryId is the [CategoryDAO.id] field
     * @return a [CategoryDAO] corresponding to given ID
     */
    @GET("v1/playlist_categories/{playlist_category_id}")
    suspend fun getPlaylistCategory(@Path("playlist_category_id") playlistCategoryId: String): CategoryDAO?

    /**
     * @return a [TagsDAO] with the tags of the category
     */
    @GET("v1/tags")
    suspend fun listTags(@Query("filter[category]") category: String): TagsDAO?

    /**
     * @param query the term of querying song
     * @param pageCount number of result returned
     * @return a [SongsDAO] that matches search query
     */
    @GET("v1/songs")
    suspend fun listSongs(
        @Query("filter[q]") query: String,
        @Query("page[size]") pageCount: Int,
        @Query("page[number]") pageNumber: Int
    ): SongsDAO

    /**
     * @param soundId the unique id of a sound
     * @return a [SingeSongDAO] or an error
     */
    @GET("v1/songs/{song_id}")
    suspend fun getSong(@Path("song_id") soundId: String): SingeSongDAO?
}
