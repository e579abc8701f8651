/*
 * Property delegate that stores one value, lets subclasses veto a write in beforeChange and lets
 * them react to it in afterChange.
 */
package observable

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class ObservableProperty (value: Any?) : ReadWriteProperty<Any?, Any?> {
    private var value: Any? = value

    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        val oldValue = this.value
        // A false from beforeChange keeps the old value and skips afterChange.
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        this.value = value
        afterChange(property, oldValue, value)
    }

    open fun beforeChange(property: KProperty<*>, oldValue: Any?, newValue: Any?): Boolean = true

    /**
     * Runs after the new value is stored, so reading the property here gives newValue.
     */
    abstract fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?)

    override fun toString(): String {
        return "ObservableProperty(value=$value)"
    }
}
