package app.details

/*
 * Names the details code uses for classes that stand under another name here.
 */

/** LiveData observers wrapping a function (FunctionObserver under the names its callers use). */
typealias ObserverAdapter = FunctionObserver
typealias ObserverWrapper = FunctionObserver
typealias DispatchObserver = FunctionObserver

/**
 * The activity's details model: the program a list opened and the programs of that list
 * (DetailsViewModel, activity scope).
 */
typealias DetailsNavViewModel = DetailsViewModel
typealias ShelfViewModel = DetailsViewModel

/** The directors toggle: its key is DetailsViewModel.prefKey. */
typealias PrefToggle = DetailsViewModel

/** Holder of the program loaded for a detail page (programLive). */
typealias UuidListener = ProgramDetailsViewModel
