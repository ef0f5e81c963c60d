// Stand-in for the host editor SDK (not its code): what the editor hands its state to.
package ly.img.android.pesdk.ui.activity

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

interface StateHandlerAware {
    val stateHandler: StateHandler
}

/**
 * Takes the settings or state class from the [StateHandlerAware.stateHandler] when first read.
 */
inline fun <reified T : Any> StateHandlerAware.stateHandlerResolve(): Lazy<T> = lazy { stateHandler[T::class.java] }
