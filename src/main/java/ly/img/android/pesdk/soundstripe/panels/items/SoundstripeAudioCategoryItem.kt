/*
 * Defines an audio category that always passes the fixed ID and SoundstripeSongsFragment to
 * CustomAudioTrackCategoryItem, along with a label and a preview image. The label is a string
 * resource or a plain string, and objects are rebuilt from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.soundstripe.panels.items

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.soundstripe.feed.SoundstripeSongsFragment
import ly.img.android.pesdk.ui.panels.item.CustomAudioTrackCategoryItem
import ly.img.android.pesdk.ui.soundstripe.R

class SoundstripeAudioCategoryItem : CustomAudioTrackCategoryItem {
  @JvmOverloads
  constructor(
    @StringRes name: Int,
    previewSource: ImageSource? = ImageSource.create(R.drawable.imgly_soundstripe_icon)
  ) : super(ID, SoundstripeSongsFragment::class.java, name, previewSource)

  /**
   * Because name also has a default, Java callers get a no-argument constructor labelled
   * "Soundstripe" with the bundled icon.
   */
  @JvmOverloads
  constructor(
    name: String = "Soundstripe",
    previewSource: ImageSource? = ImageSource.create(R.drawable.imgly_soundstripe_icon)
  ) : super(ID, SoundstripeSongsFragment::class.java, name, previewSource)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    const val ID = "imgly_audio_category_soundstripe"
    // @JvmField makes CREATOR a static field, which Android's Parcelable lookup requires.
    @JvmField
    val CREATOR: Parcelable.Creator<SoundstripeAudioCategoryItem> =
      object : Parcelable.Creator<SoundstripeAudioCategoryItem> {
        override fun createFromParcel(source: Parcel) =
          SoundstripeAudioCategoryItem(source)

        override fun newArray(size: Int) =
          arrayOfNulls<SoundstripeAudioCategoryItem>(size)
      }
  }
}
