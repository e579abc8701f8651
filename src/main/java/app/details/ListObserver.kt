package app.details

/** An observer that passes each value to a function: FunctionObserver (the kind changes nothing). */
typealias ListObserver = FunctionObserver
