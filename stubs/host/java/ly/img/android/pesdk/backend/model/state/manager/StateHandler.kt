// Stand-in for the host editor SDK (not its code): the editor's state, one instance of each settings or
// state class.
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

interface SettingsHolderInterface {
    operator fun <T : Any> get(type: Class<T>): T
}

interface StateHandlerBindable {
    var stateHandler: StateHandler
}

class StateHandler : SettingsHolderInterface {
    private val instances = HashMap<Class<*>, Any>()

    /**
     * Made with the class's no-argument constructor on first use.
     */
    @Synchronized
    override fun <T : Any> get(type: Class<T>): T =
        type.cast(instances.getOrPut(type) { type.getDeclaredConstructor().newInstance() })

    operator fun <T : Any> get(type: KClass<T>): T = get(type.java)

    inline fun <reified T : Any> retrieve(): T = get(T::class.java)
}

/**
 * Settings whose [value] properties a Parcel keeps: they are written in the order they are declared
 * and read back in that order.
 */
abstract class ImglySettings(parcel: Parcel?) : Parcelable, Cloneable {
    private val parcelled: List<Any?>? = parcel?.readArrayList(javaClass.classLoader)
    private var values = ArrayList<Any?>()

    @Suppress("UNUSED_PARAMETER")
    protected fun <T> value(default: T, revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE) =
        object : ReadWriteProperty<ImglySettings, T> {
            private val index = values.size.also { values.add(if (parcelled != null) parcelled[it] else default) }

            @Suppress("UNCHECKED_CAST")
            override fun getValue(thisRef: ImglySettings, property: KProperty<*>) = thisRef.values[index] as T

            override fun setValue(thisRef: ImglySettings, property: KProperty<*>, value: T) {
                thisRef.values[index] = value
            }
        }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeList(values)

    public override fun clone(): Any = (super.clone() as ImglySettings).also { it.values = ArrayList(values) }
}
