/*
 * Tests the plug-in's network and model layer against a local proxy process that ProxyStub starts
 * for each test instance. The tests cover several areas: JSON:API parsing and resolving of
 * included entries, parcel round trips of the category item, the settings and the asset resolver,
 * header and URI changes on the proxy API, and page loading by the paging source. Every test
 * reaches the proxy through one StateHandler whose SoundstripeSettings point at it, and stopProxy
 * closes that process after each test. Titles, ids and names in the assertions are the proxy's
 * data.
 */
package ly.img.android.pesdk.soundstripe

import android.os.Parcel
import android.os.Parcelable
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import com.google.gson.GsonBuilder
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.soundstripe.feed.SoundstripeSongsFragment
import ly.img.android.pesdk.soundstripe.model.state.SoundstripeSettings
import ly.img.android.pesdk.soundstripe.network.proxy.SoundstripeProxyApiService.SoundstripeProxyDataSerializer
import ly.img.android.pesdk.soundstripe.network.proxy.SoundstripeProxyPagingSource
import ly.img.android.pesdk.soundstripe.network.proxy.dao.DataDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.artists.ArtistDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.categories.CategoryDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.file.AudioFileDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.songs.SongDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.songs.SongsDAO
import ly.img.android.pesdk.soundstripe.panels.items.SoundstripeAudioCategoryItem
import ly.img.android.pesdk.ui.soundstripe.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class SoundstripePluginTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own proxy on a free port.
     */
    private val proxy = ProxyStub()
    private val stateHandler = StateHandler()
    /**
     * Setting proxySourceUri here, before any call, makes this proxy the target of
     * settings.proxyApi and of the paging source.
     */
    private val settings = stateHandler[SoundstripeSettings::class].apply { proxySourceUri = proxy.baseUrl }

    @After
    fun stopProxy() = proxy.close()

    /**
     * Writes the value into a fresh Parcel and reads it back through the creator, as Android does
     * when it saves and restores state; the result is a new object, so comparisons check only what
     * the parcel kept.
     */
    private fun <T : Parcelable> Parcelable.Creator<T>.roundTrip(value: T): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Rewinds to the start; without this, createFromParcel would read from the end of the
        // written data.
        parcel.setDataPosition(0)
        return createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun resolveDataReplacesReferencesByTheirIncludedEntries() {
        // Song 1 refers to artist a, which is included, artist gone, which is not, and audio file
        // f, which is included.
        val json = """{"data": [{"type": "songs", "id": "1", "relationships": {
            "artists": {"data": [{"type": "artists", "id": "a"}, {"type": "artists", "id": "gone"}]},
            "audio_files": {"data": [{"type": "audio_files", "id": "f"}]}}}],
          "included": [{"type": "artists", "id": "a", "attributes": {"name": "A"}},
            {"type": "audio_files", "id": "f", "attributes": {"duration": 1.5, "versions": {"mp3": "f.mp3"}}}],
          "links": {}}"""
        // The serializer is registered for DataDAO so that each entry is parsed as the DAO its
        // type names, which the casts below rely on.
        val songs = GsonBuilder().registerTypeAdapter(DataDAO::class.java, SoundstripeProxyDataSerializer()).create()
            .fromJson(json, SongsDAO::class.java)
        // Swaps each reference for the included entry with the same type and id.
        songs.resolveData()
        val relationships = songs.data[0].relationships!!
        assertEquals("A", (relationships.artists!!.data[0] as ArtistDAO).attributes?.name)
        // A reference with no included match is kept, with its type and id unchanged.
        assertEquals(listOf("artists", "gone"), relationships.artists!!.data[1].let { listOf(it.type, it.id) })
        assertEquals("f.mp3", (relationships.audioFiles!!.data[0] as AudioFileDAO).attributes?.versions?.mp3)
    }

    @Test
    fun theCategoryNamesTheSongsScreenAndSurvivesAParcel() {
        // One item uses the default name and the other a string resource; the loop checks that
        // both behave alike.
        val byName = SoundstripeAudioCategoryItem()
        val byRes = SoundstripeAudioCategoryItem(R.string.vesdk_soundstripe_no_result)
        for (item in listOf(byName, byRes)) {
            assertEquals(SoundstripeSongsFragment::class.java, item.fragmentClass)
            assertEquals(ImageSource.create(R.drawable.imgly_soundstripe_icon), item.previewSource)
            val restored = SoundstripeAudioCategoryItem.CREATOR.roundTrip(item)
            assertEquals(
                listOf(item.id, item.fragmentClass, item.name, item.nameRes, item.previewSource),
                listOf(restored.id, restored.fragmentClass, restored.name, restored.nameRes, restored.previewSource)
            )
        }
        // The default item is named Soundstripe, and the other keeps the resource id it was given.
        assertEquals(listOf("Soundstripe", R.string.vesdk_soundstripe_no_result), listOf(byName.name, byRes.nameRes))
    }

    @Test
    fun headersAndTheProxyUriApplyFromTheNextRequest() = runBlocking {
        // A second proxy that, as the assertions show, answers 401 unless the request carries
        // X-Api-Key: secret.
        ProxyStub(0, "--require-header", "X-Api-Key", "secret").use { guarded ->
            settings.proxySourceUri = guarded.baseUrl
            // Turns the outcome into a status: 200 when the call returns, or the code of the
            // HttpException that Retrofit throws for a non-2xx answer.
            suspend fun status() = try {
                settings.proxyApi.listSongs("", 1, 0)
                200
            } catch (e: HttpException) {
                e.code()
            }
            assertEquals(401, status())
            // The header added here must reach the very next request, with no rebuild by the test.
            settings.addHeader("X-Api-Key", "secret")
            assertEquals(200, status())
            // Once the header is removed, the 401 comes back, so the removed header is not sent
            // again.
            settings.removeHeader("X-Api-Key")
            assertEquals(401, status())
            // Back on the open proxy, the same call succeeds without any header, so the URI also
            // applies from the next request.
            settings.proxySourceUri = proxy.baseUrl
            assertEquals(200, status())
        }
    }

    @Test
    fun everyRequestAsksForOnePageOfPaginationLimitSongs() = runBlocking {
        settings.paginationLimit = 2
        // Bound to this test's StateHandler, so it reads paginationLimit 2 and the proxy URI, then
        // created the way the host creates it.
        val source = SoundstripeProxyPagingSource().apply {
            stateHandler = this@SoundstripePluginTest.stateHandler
            onCreate(RuntimeEnvironment.getApplication())
        }
        // The refresh asks for 6 songs, yet the page holds 2, because paginationLimit decides the
        // size; the next key is page 1.
        val first = source.load(LoadParams.Refresh(null, 6, false)) as LoadResult.Page
        assertEquals(listOf("Sunrise Drive", "Midnight Tram", 1), first.data.map { it.title } + first.nextKey)
        // The second page holds songs 103 and 104, and 104 has no MP3.
        val second = source.load(LoadParams.Append(1, 2, false)) as LoadResult.Page
        // Dropping 104 leaves one song, but the key still moves on by one page, so the number of
        // songs shown does not drive paging.
        assertEquals(listOf("Paper Boats", 2), second.data.map { it.title } + second.nextKey)
    }

    @Test
    fun theSettingsSurviveAParcel() {
        settings.paginationLimit = 7
        settings.pagingSourceClass = SoundstripeSongsFragmentTest.EchoPagingSource::class.java
        settings.addHeader("X-Api-Key", "secret")
        // ImglySettings writes its values in declaration order and reads them back in that order,
        // so each field must come back in its own slot.
        val restored = SoundstripeSettings.CREATOR.roundTrip(settings)
        assertEquals(
            listOf(proxy.baseUrl, 7, SoundstripeSongsFragmentTest.EchoPagingSource::class.java, mapOf("X-Api-Key" to "secret")),
            listOf(restored.proxySourceUri, restored.paginationLimit, restored.pagingSourceClass, restored.proxyHeader)
        )
    }

    @Test
    fun theResolverRestoresASavedSongWithALocalCopyOfItsMp3() {
        // Built from the data saved with an asset (id 102) and sent through a parcel, the way the
        // host restores it.
        val resolver = SoundstripeProxyAssetResolver.CREATOR.roundTrip(
            SoundstripeProxyAssetResolver.REGISTER_RESOLVER.createNewResolver(mapOf("id" to "102"))
        )
        // Fetches song 102 from the proxy in the settings; the asset keeps the id it is given, not
        // the song's id.
        val asset = resolver.createAsset("saved", stateHandler)!!
        // 201 seconds is the 3:21 that the list shows for Midnight Tram.
        assertEquals(listOf("saved", "Midnight Tram", "Night Owls", 201), listOf(asset.id, asset.title, asset.artist, asset.fetchDuration()))
        assertEquals("file", asset.audioSource.uri.scheme)
        // The local file holds exactly the proxy's MP3 bytes for song 102.
        assertArrayEquals(URL(proxy.baseUrl + "files/102.mp3").readBytes(), File(asset.audioSource.uri.path!!).readBytes())

        // For an id that the proxy doesn't know, createAsset gives null instead of throwing.
        assertNull(resolver.createNewResolver(mapOf("id" to "999")).createAsset("unknown", stateHandler))
        // With the proxy stopped, the fetch fails, and createAsset returns null again.
        proxy.close()
        assertNull(resolver.createAsset("offline", stateHandler))
    }

    @Test
    fun catalogueCallsParseEachEntryAsTheDaoOfItsType() = runBlocking {
        val api = settings.proxyApi
        val playlists = api.getPlaylistsList("songs", false, "pc3", 10, 0)!!.data
        assertEquals(listOf("pl1" to "Morning Energy"), playlists.map { it.id to it.attributes?.name })
        val playlist = api.getPlaylist("pl1", "songs", false, 2, 1)!!
        // The song references come back as SongDAO, which the cast relies on.
        assertEquals(listOf("110", "113"), playlist.relationships!!.songs!!.data.map { (it as SongDAO).id })
        // The categories in the relationship come back as CategoryDAO too.
        assertTrue(playlist.relationships!!.categories!!.data.all { it is CategoryDAO })
        assertEquals(
            listOf("Moods", "Genres", "Occasions"),
            api.getPlaylistCategories()!!.data.map { (it as CategoryDAO).attributes?.name }
        )
        assertEquals("Genres", api.getPlaylistCategory("pc2")!!.attributes?.name)
        assertEquals(listOf("calm", "dark", "energetic", "happy"), api.listTags("mood")!!.data.map { it.attributes?.name })
    }
}
