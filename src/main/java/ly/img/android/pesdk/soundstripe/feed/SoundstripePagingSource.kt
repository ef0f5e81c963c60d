/*
 * Declares the shape of a paged source of audio tracks: subclasses supply the Paging library's
 * load and getRefreshKey, get a setup call with a Context through onCreate, and receive the state
 * handler through StateHandlerBindable.
 */
package ly.img.android.pesdk.soundstripe.feed

import android.content.Context
import androidx.paging.PagingSource
import androidx.paging.PagingState
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerBindable

abstract class SoundstripePagingSource<KeyClass : Any> : PagingSource<KeyClass, AudioTrackAsset>(),
    StateHandlerBindable {

    /**
     * Late-initialised, so reading it before it is assigned throws.
     */
    override lateinit var stateHandler: StateHandler

    abstract fun onCreate(context: Context)
    abstract override suspend fun load(params: LoadParams<KeyClass>): LoadResult<KeyClass, AudioTrackAsset>
    abstract override fun getRefreshKey(state: PagingState<KeyClass, AudioTrackAsset>): KeyClass? // key used when the data is reloaded, null for the initial one

}
