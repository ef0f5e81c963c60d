// Stand-in for the host editor SDK (not its code): an ImageView that shows an ImageSource.
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import ly.img.android.pesdk.backend.decoder.ImageSource

class ImageSourceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    var source: ImageSource? = null
        private set

    fun setImageSource(imageSource: ImageSource?) {
        source = imageSource
        val uri = imageSource?.uri
        if (uri != null) setImageURI(uri) else setImageResource(imageSource?.resourceId ?: 0)
    }
}
