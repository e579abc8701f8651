/*
 * Holds what a work task needs: application context, processor, foreground processor, task
 * executor, database, work spec and tags. These are kept in untyped public fields. The full
 * constructor fills every field, and the no-argument constructor leaves them all null.
 */
package app.work

import android.content.Context
import androidx.work.impl.WorkDatabase
import androidx.work.WorkerParameters.RuntimeExtras
import androidx.work.impl.Processor
import androidx.work.impl.foreground.ForegroundProcessor
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import java.io.Serializable

class WorkTaskRunner {
    @JvmField
    var appContext: Any? = null
    @JvmField
    var workSpec: Any? = null
    @JvmField
    var tags: Serializable? = null
    @JvmField
    var processor: Any? = null
    @JvmField
    var foregroundProcessor: Any? = null
    @JvmField
    var workTaskExecutor: Any? = null
    @JvmField
    var workDatabase: Any? = null

    constructor(
            context: Context,
            processor: Processor?,
            taskExecutor: TaskExecutor?,
            foregroundProcessor: ForegroundProcessor,
            workDatabase: WorkDatabase?,
            workSpec: WorkSpec?,
            tags: ArrayList<String>?
    ) {
        this.processor = processor
        this.workTaskExecutor = taskExecutor
        this.foregroundProcessor = foregroundProcessor
        this.workDatabase = workDatabase
        this.workSpec = workSpec
        // The ArrayList is stored as a Serializable, which it implements.
        this.tags = tags
        // Stores the application context rather than the context passed in, so the holder does not
        // keep the caller's own context.
        appContext = context.applicationContext
        RuntimeExtras()
    }

    /**
     * Leaves every field null for callers that fill them in later.
     */
    constructor()
}
