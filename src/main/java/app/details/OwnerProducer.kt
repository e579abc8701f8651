package app.details

import androidx.lifecycle.ViewModelStoreOwner

// A producer of a details page's view model store owner; PageProvider kind 1 invokes it.
fun interface OwnerProducer : () -> ViewModelStoreOwner
