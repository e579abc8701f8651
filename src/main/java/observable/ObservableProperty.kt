package observable

import com.yandex.mobile.ads.impl.er1
import va.h_2

abstract class ObservableProperty (value: er1) : PropertyDelegate {
    private var value: Any? = value

    override fun getValue(thisRef: Any?, property: h_2): Any? {
        return value
    }

    override fun setValue(thisRef: Any?, property: h_2, value: Any?) {
        val oldValue = this.value
        // A false result vetoes the change: the value stays and afterChange is not called.
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        this.value = value
        // Runs after the field is updated, with the previous value still passed in.
        afterChange(property, oldValue, value)
    }

    open fun beforeChange(property: h_2, oldValue: Any?, newValue: Any?): Boolean = true

    abstract fun afterChange(property: h_2, oldValue: Any?, newValue: Any?)

    override fun toString(): String {
        return "ObservableProperty(value=$value)"
    }
}
