/*
 * Builds a Retrofit client for the Soundstripe proxy: its OkHttp stack applies 30-second connect,
 * read and write timeouts and rewrites each outgoing request with the configured headers, while
 * its Gson converter sends every DataDAO value through a custom deserializer. That deserializer
 * reads the JSON "type" string and hands the object to the matching concrete DAO class. Callers
 * take the instance from getRetrofit and create endpoint interfaces from it. The uri is read once,
 * at construction, but header is read on every request, so reassigning it affects later calls.
 */
package ly.img.android.pesdk.soundstripe.network.proxy

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.soundstripe.network.playlist.PlaylistDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.DataDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.artists.ArtistDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.categories.CategoryDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.file.AudioFileDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.songs.SongDAO
import ly.img.android.pesdk.soundstripe.network.proxy.dao.tags.TagDAO
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SoundstripeProxyApiService(var uri: String, var header: Map<String, String?>) {
    companion object {
        /**
         * Seconds, used for all three OkHttp timeouts.
         */
        private const val TIME_OUT = 30L
    }

    private val client: OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
        .readTimeout(TIME_OUT, TimeUnit.SECONDS)
        .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
        .addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val original: Request = chain.request()
                val builder: Request.Builder = original.newBuilder()
                    .method(original.method(), original.body())
                // Any existing value is removed first, so the configured value replaces it rather
                // than adding a duplicate; a null value only removes the header, e.g.
                // {"Authorization": null} strips it.
                for ((key, value) in header) {
                    builder.removeHeader(key)
                    if (value != null) {
                        builder.addHeader(key, value)
                    }
                }
                val request: Request = builder.build()
                return chain.proceed(request)
            }
        })

    /**
     * Endpoint paths such as "v1/playlists" are relative, so a base of ".../api/" resolves to
     * ".../api/v1/playlists"; Retrofit rejects a base URL whose path does not end in "/".
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(uri)
        .addConverterFactory(
            GsonConverterFactory.create(
                GsonBuilder()
                    .registerTypeAdapter(DataDAO::class.java, SoundstripeProxyDataSerializer())
                    .create()
            )
        )
        .client(client.build())
        .build()

    /**
     * Gets [Retrofit] instance
     *
     * @return [Retrofit]
     */
    fun getRetrofit(): Retrofit = retrofit

    /**
     * A deserializer class specifically to parse [DataDAO] from JSON
     */
    class SoundstripeProxyDataSerializer :
        JsonDeserializer<DataDAO> {
        /**
         * Each branch deserializes into a concrete class, not DataDAO, so the call does not come
         * back into this adapter.
         */
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext
        ): DataDAO? {
            val dataObj = json?.asJsonObject ?: return null
            when (dataObj.getAsJsonPrimitive("type").asString) {
                "playlists" -> return context.deserialize<PlaylistDAO>(
                    json,
                    PlaylistDAO::class.java
                )
                "playlist_categories" -> return context.deserialize<CategoryDAO>(
                    json,
                    CategoryDAO::class.java
                )
                "artists" -> return context.deserialize<ArtistDAO>(json, ArtistDAO::class.java)
                "tags" -> return context.deserialize<TagDAO>(json, TagDAO::class.java)
                "songs" -> return context.deserialize<SongDAO>(json, SongDAO::class.java)
                "audio_files" -> return context.deserialize<AudioFileDAO>(
                    json,
                    AudioFileDAO::class.java
                )
            }
            // An unrecognised "type" gives a null entry rather than an error.
            return null
        }
    }
}
