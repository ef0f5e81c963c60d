// Stand-in for the host editor SDK (not its code): the audio and image sources that the plug-in creates.
package ly.img.android.pesdk.backend.decoder

import android.net.Uri
import androidx.annotation.DrawableRes

/**
 * An audio file, by its URI.
 */
data class AudioSource(val uri: Uri) {
    companion object {
        @JvmStatic
        fun create(uri: Uri) = AudioSource(uri)
    }
}

/**
 * An image, from a drawable resource or from a URI.
 */
data class ImageSource(val resourceId: Int = 0, val uri: Uri? = null) {
    companion object {
        @JvmStatic
        fun create(@DrawableRes resourceId: Int) = ImageSource(resourceId = resourceId)

        @JvmStatic
        fun create(uri: Uri) = ImageSource(uri = uri)
    }
}
