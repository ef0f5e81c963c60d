// Stand-in for the host editor SDK (not its code): a category of the audio panel.
package ly.img.android.pesdk.ui.panels.item

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.custom.CustomAudioFragment

/**
 * The host shows [fragmentClass] when the category is picked; it is named by [nameRes] or [name].
 */
open class CustomAudioTrackCategoryItem private constructor(
    val id: String,
    val fragmentClass: Class<out CustomAudioFragment>,
    val nameRes: Int,
    val name: String?,
    val previewSource: ImageSource?
) : Parcelable {

    constructor(id: String, fragmentClass: Class<out CustomAudioFragment>, @StringRes name: Int, previewSource: ImageSource?) :
        this(id, fragmentClass, name, null, previewSource)

    constructor(id: String, fragmentClass: Class<out CustomAudioFragment>, name: String, previewSource: ImageSource?) :
        this(id, fragmentClass, 0, name, previewSource)

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        Class.forName(parcel.readString()!!) as Class<out CustomAudioFragment>,
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt().let { resourceId ->
            parcel.readParcelable<Uri>(Uri::class.java.classLoader)?.let { ImageSource.create(it) }
                ?: resourceId.takeIf { it != 0 }?.let { ImageSource.create(it) }
        }
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(fragmentClass.name)
        dest.writeInt(nameRes)
        dest.writeString(name)
        dest.writeInt(previewSource?.resourceId ?: 0)
        dest.writeParcelable(previewSource?.uri, flags)
    }
}
