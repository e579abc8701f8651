package app.main

import app.channels.ServiceFactory

/**
 * Callbacks without arguments that capture nothing (kind 10 of the ServiceFactory bundle, called
 * as () -> Unit): the channel preview's "early" date button, which does nothing there.
 */
class ProgramCallbacks(val kind: Int) : () -> Unit {
    override fun invoke() {
        ServiceFactory(kind).invoke()
    }
}
