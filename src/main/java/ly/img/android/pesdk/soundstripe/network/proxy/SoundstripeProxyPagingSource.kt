/*
 * Loads pages of audio tracks for a search query from the proxy song-listing endpoint, keyed by
 * page number, and turns each song into a temporary audio track asset. onCreate must run before
 * load, since it reads the endpoints from the SoundstripeSettings state that load then calls. Each
 * load asks for one page and calls resolveData on the response. It then skips songs without an mp3
 * version and returns a page, or returns an error result for any exception.
 */
package ly.img.android.pesdk.soundstripe.network.proxy

import android.content.Context
import android.net.Uri
import androidx.annotation.Keep
import androidx.paging.PagingSource
import androidx.paging.PagingState
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.soundstripe.SoundstripeProxyAssetResolver
import ly.img.android.pesdk.soundstripe.feed.SoundstripePagingSource
import ly.img.android.pesdk.soundstripe.model.state.SoundstripeSettings
import ly.img.android.pesdk.soundstripe.network.proxy.dao.artists.ArtistDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.file.AudioFileDAO
import ly.img.android.pesdk.ui.audio_composition.R
import kotlin.math.roundToInt

class SoundstripeProxyPagingSource @Keep constructor(
  private val query: String = "",
) : SoundstripePagingSource<Int>() {

  private val defaultCover = ImageSource.create(R.drawable.imgly_placeholder_album_cover)

  /**
   * Set in onCreate; a load before that throws when reading it, and the catch in load turns that
   * into LoadResult.Error.
   */
  private lateinit var endpoints: SoundstripeProxyEndpoints

  override fun onCreate(context: Context) {
    val settings = stateHandler[SoundstripeSettings::class]
    endpoints = settings.proxyApi
  }

  override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AudioTrackAsset> {
    // A null key, as on the first load, means page 0.
    val offset = params.key ?: 0

    return try {
      // Every request asks for one page of paginationLimit songs, whatever the pager's load size, so
      // the page numbers stay in step.
      val songsResponse = endpoints.listSongs(query, stateHandler[SoundstripeSettings::class].paginationLimit, offset)

      songsResponse.resolveData()

      val items = songsResponse.data
      // Loading stops on an empty page or a missing next link; page 2 with a next link gives key
      // 3.
      val nextKey = if (items.isEmpty() || songsResponse.links.next == null) null else offset + 1

      val nativeAssets = items
        .mapNotNull { song ->
          val audioFile = song.relationships?.audioFiles?.data?.firstOrNull() as? AudioFileDAO
          val songUri = audioFile?.attributes?.versions?.mp3 ?: return@mapNotNull null

          AudioTrackAsset.createTemporaryAsset(
            SoundstripeProxyAssetResolver(song.id),
            "imgly_soundstripe_${song.id}",
            AudioSource.create(Uri.parse(songUri)),
            song.attributes?.title,
            (song.relationships?.artists?.data?.firstOrNull() as? ArtistDAO)?.attributes?.name,
            audioFile.attributes?.duration?.roundToInt() ?: -1,
            (song.relationships?.artists?.data?.firstOrNull() as? ArtistDAO)?.attributes?.image?.let {
              ImageSource.create(Uri.parse(it))
            } ?: defaultCover
          )
        }

      LoadResult.Page(
        data = nativeAssets,
        // A reload may start at a later page, so the pages before it can still be loaded.
        prevKey = if (offset > 0) offset - 1 else null,
        nextKey = nextKey
      )

    } catch (e: Exception) {
      LoadResult.Error(e)
    }
  }

  /**
   * A closest page with prevKey 2 gives 3; a first page with prevKey null and nextKey 1 gives 0.
   */
  override fun getRefreshKey(state: PagingState<Int, AudioTrackAsset>): Int? {
    // Initial key for reloads: the page that holds the anchor item, or the first page while there is none
    return state.anchorPosition?.let { state.closestPageToPosition(it) }?.let { it.prevKey?.plus(1) ?: it.nextKey?.minus(1) }
  }
}
