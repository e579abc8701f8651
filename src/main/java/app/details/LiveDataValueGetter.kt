/*
 * Resolves a view model store owner lazily and reads one of two things from it: its
 * ViewModelStore, or the default CreationExtras it offers. The owner comes from valueHolder. kind
 * alone picks the result: kinds 0 through 28 alternate between the store and the extras, and every
 * other kind falls through to the extras read.
 */
package app.details

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

// Even kinds read the owner's view model store, odd kinds its default creation extras.
class LiveDataValueGetter(
    val valueHolder: Lazy<*>,
    val kind: Int
) : Lambda<Any>(0), () -> Any {

    /**
     * Each call goes through valueHolder.value, so building this getter does not force the Lazy;
     * the first invoke does, if nothing else has already.
     */
    override fun invoke(): Any {
        return when (kind) {
            // The holder's value must be a ViewModelStoreOwner or the cast throws
            // ClassCastException; a null value also fails, because the cast target is non-null.
            0 -> (valueHolder.value as ViewModelStoreOwner).viewModelStore
            // An owner that does not implement HasDefaultViewModelProviderFactory gives null from
            // the safe cast, and the elvis then returns CreationExtras.Empty, so this branch never
            // returns null.
            1 -> ((valueHolder.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
            // From here up to 28 the same two reads repeat, so kind 4 behaves exactly like kind 0
            // and kind 5 exactly like kind 1.
            2 -> (valueHolder.value as ViewModelStoreOwner).viewModelStore
            3 -> ((valueHolder.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
            4 -> (valueHolder.value as ViewModelStoreOwner).viewModelStore
            5 -> ((valueHolder.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
            6 -> (valueHolder.value as ViewModelStoreOwner).viewModelStore
            7 -> ((valueHolder.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
            8 -> (valueHolder.value as ViewModelStoreOwner).viewModelStore
            9 -> ((valueHolder.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
            10 -> (valueHolder.value as ViewModelStoreOwner).viewModelStore
            11 -> ((valueHolder.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
            12 -> (valueHolder.value as ViewModelStoreOwner).viewModelStore
            13 -> ((valueHolder.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
            14 -> (valueHolder.value as ViewModelStoreOwner).viewModelStore
            15 -> ((valueHolder.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
            16 -> (valueHolder.value as ViewModelStoreOwner).viewModelStore
            17 -> ((valueHolder.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
            18 -> (valueHolder.value as ViewModelStoreOwner).viewModelStore
            19 -> ((valueHolder.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
            20 -> (valueHolder.value as ViewModelStoreOwner).viewModelStore
            21 -> ((valueHolder.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
            22 -> (valueHolder.value as ViewModelStoreOwner).viewModelStore
            23 -> ((valueHolder.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
            24 -> (valueHolder.value as ViewModelStoreOwner).viewModelStore
            25 -> ((valueHolder.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
            26 -> (valueHolder.value as ViewModelStoreOwner).viewModelStore
            27 -> ((valueHolder.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
            // Kind 28 is the last explicit store read; kind 29, any larger kind and every negative
            // kind, even ones such as -2, reach else and return extras.
            28 -> (valueHolder.value as ViewModelStoreOwner).viewModelStore
            else -> ((valueHolder.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        }
    }
}
