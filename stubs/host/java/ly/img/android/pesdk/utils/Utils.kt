// Stand-in for the host editor SDK (not its code): thread, URI and cache helpers.
package ly.img.android.pesdk.utils

import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.URL

object ThreadUtils {
    /**
     * Runs the block at once on the main thread; from any other thread it is posted there.
     */
    @JvmStatic
    fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }
}

object UriHelper {
    /**
     * @return a local file copy of an http(s) URI; any other URI is local already and comes back as it is.
     */
    @JvmStatic
    fun convertToLocalUri(uri: Uri): Uri {
        if (uri.scheme != "http" && uri.scheme != "https") return uri
        val file = File.createTempFile("imgly_", "_" + uri.lastPathSegment)
        URL(uri.toString()).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        return Uri.fromFile(file)
    }
}

/**
 * Keeps one value from its first use until [release].
 */
class ConditionalCache<T : Any> {
    private var value: T? = null

    @Synchronized
    fun useOrCreate(create: () -> T): T = value ?: create().also { value = it }

    @Synchronized
    fun release() {
        value = null
    }
}
