package app.channels

import androidx.appcompat.app.p
import app.permission.AppUtils

class StartupContinuation(val owner: ProgramSync, val block: Function1<*, *>, val mode: Int) {
    suspend fun run(): Any? {
        val dataStore = AppUtils.getDataStore(owner.channelIdHolder())
        // Mode 0 discards the result of dataStore.p and returns Unit; any other mode returns that
        // result.
        return if (mode == 0) {
            dataStore.p(StartupAction(block, null, 0))
            Unit
        } else {
            dataStore.p(StartupAction(block, null, 1))
        }
    }
}
