// Stand-in for the host editor SDK (not its code): how a settings value is reverted.
package ly.img.android.pesdk.backend.model.constant

enum class RevertStrategy {
    PRIMITIVE
}
