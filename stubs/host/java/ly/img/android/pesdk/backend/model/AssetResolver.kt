// Stand-in for the host editor SDK (not its code): what restores a saved asset.
package ly.img.android.pesdk.backend.model

import android.os.Parcelable
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface

interface AssetResolver<T> : Parcelable {
    /**
     * Saved with an asset, to find its resolver again.
     */
    val resolverId: String

    /**
     * Saved with an asset and handed to [createNewResolver] when it is restored.
     */
    val data: Map<String, String?>

    fun createAsset(assetId: String, stateHandler: SettingsHolderInterface): T?

    fun createNewResolver(data: Map<String, String?>): AssetResolver<T>
}
