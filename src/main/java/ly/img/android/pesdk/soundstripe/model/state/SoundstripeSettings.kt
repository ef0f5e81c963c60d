package ly.img.android.pesdk.soundstripe.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.soundstripe.feed.SoundstripePagingSource
import ly.img.android.pesdk.soundstripe.network.proxy.SoundstripeProxyApiService
import ly.img.android.pesdk.soundstripe.network.proxy.SoundstripeProxyEndpoints
import ly.img.android.pesdk.soundstripe.network.proxy.SoundstripeProxyPagingSource
import ly.img.android.pesdk.utils.ConditionalCache

class SoundstripeSettings @JvmOverloads constructor(parcel: Parcel? = null) :
    ImglySettings(parcel) {

    /**
     * This property controls which [SoundstripePagingSource] is used.
     */
    var pagingSourceClass: Class<out SoundstripePagingSource<*>> by value<Class<out SoundstripePagingSource<*>>>(SoundstripeProxyPagingSource::class.java)

    /**
     * This property controls the paging limit.
     */
    var paginationLimit: Int by value<Int>(30)

    /**
     * This property controls the proxy source uri which is used by the default network source.
     */
    var proxySourceUri: String?
        get() {
            return proxySourceUriValue
        }
        set(value) {
            proxySourceUriValue = value
            // Any cached endpoint object was built from the old URI, so it is dropped here and the
            // next read of proxyApi rebuilds it.
            proxyApiCache.release()
        }

    private var proxySourceUriValue: String? by value<String?>(null, revertStrategy = RevertStrategy.PRIMITIVE)

    /**
     * This property controls the proxy header which is used by the default network source.
     */
    val proxyHeader: Map<String, String?>
        get() = proxyHeaderValue

    /**
     * Reads share this map through proxyHeader. Changes should go through addHeader and
     * removeHeader so the cached endpoints are released.
     */
    private var proxyHeaderValue: MutableMap<String, String?> by value<MutableMap<String, String?>>(mutableMapOf())

    fun addHeader(name: String, content: String) {
        proxyHeaderValue[name] = content
        // Headers are baked into the cached endpoints when they are created, so a changed header
        // only takes effect after this release.
        proxyApiCache.release()
    }

    fun removeHeader(name: String) {
        // The name stays in the map with a null value instead of being removed, so proxyHeader
        // still lists it.
        proxyHeaderValue[name] = null
        proxyApiCache.release()
    }

    private val proxyApiCache = ConditionalCache<SoundstripeProxyEndpoints>()

    /**
     * The default proxy endpoints which connects to our demo proxy or the users proxy source set by [proxySourceUri].
     * This values are getting cached until [proxySourceUri] or [proxyHeader] change.
     */
    val proxyApi: SoundstripeProxyEndpoints
        get() = proxyApiCache.useOrCreate {
            // Built lazily on first access. When no proxySourceUri is set, it falls back to
            // DEMO_URI.
            SoundstripeProxyApiService(
                proxySourceUri ?: DEMO_URI,
                proxyHeader
            ).getRetrofit().create(SoundstripeProxyEndpoints::class.java)
        }

    /**
     * Internal search text which can be used from any [SoundstripePagingSource] implementation.
     */
    internal var searchText: String = ""

    /**
     * Returns true if the state is default and ui should use demo songs.
     */
    internal fun isDemoMode(): Boolean {
        // Demo mode needs both defaults. Setting a URI or switching to another paging source class
        // turns it off.
        return proxySourceUri == null && pagingSourceClass == SoundstripeProxyPagingSource::class.java
    }

    override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<SoundstripeSettings> {
            // Rebuilds the settings from the parcel through the Parcel constructor.
            override fun createFromParcel(source: Parcel) = SoundstripeSettings(source)

            override fun newArray(size: Int) = arrayOfNulls<SoundstripeSettings>(size)
        }

        private const val DEMO_URI = "https://cdn.example/static/example-assets/soundstripe/"
    }
}
