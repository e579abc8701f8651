/*
 * Loads one channel set's programs into a flat list for display. fetchData finds the set by
 * programId and loads its programs, limited to those not yet stopped unless isOld is set. It marks
 * premieres, inserts a ProgramDate header wherever the date label changes, and posts a
 * ProgramsUpdate to dataSource. programs switch-maps sourceLiveData through DispatchLambda2 and
 * maps the result with LambdaDispatcher(0).
 */
package app.details

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.channels.DispatchLambda2
import app.program.Program
import app.program.ProgramDate
import app.program.ProgramStatus
import app.programs.ReminderStatus
import app.programs.getChannelSetByUuid
import app.programs.ProgramsUpdate
import app.programs.ProgramsViewModel
import app.repository.RepositoryUtils
import java.util.ArrayList
import java.util.Date
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

class ProgramListViewModel(app: Application) : ProgramsViewModel(app) {

    /**
     * Must be set before fetchData; while null, fetchData returns and posts nothing.
     */
    var programId: String? = null
    val sourceLiveData = MutableLiveData<Any?>()
    val programs = sourceLiveData.switchMap { DispatchLambda2(8, this).invoke(it) as LiveData<Any?> }.map(LambdaDispatcher(0))

    override suspend fun fetchData(params: Map<String, Any?>?) {
        val id = programId ?: return
        val programSet = repository.getChannelSetByUuid(id) ?: return
        val result = ArrayList<Any>()
        var selectedIndex: Int? = null
        val selections = ArrayList<String>()
        val isOld = params?.get("isOld") as? Boolean ?: false
        // Without isOld, only programs whose stop time is still ahead are loaded.
        if (!isOld) selections.add("stop > " + System.currentTimeMillis())
        // Checks for cancellation between costly steps, so a cancelled load stops with a
        // CancellationException instead of posting stale data.
        coroutineContext.ensureActive()
        val filteredSelections = selections.filter { it.isNotEmpty() }
        val programList = ArrayList<Program>(programSet.loadPrograms(filteredSelections, repository))
        coroutineContext.ensureActive()
        val currentTags = RepositoryUtils.loadPremiereIds(repository, listOf(programSet.bothId()))
        if (!currentTags.isNullOrEmpty()) {
            coroutineContext.ensureActive()
            for (program in programList) {
                val index = currentTags.indexOf(program.id)
                if (index != -1) {
                    program.premiere = true
                    // Removing the matched id means each premiere id marks at most one program.
                    currentTags.removeAt(index)
                }
            }
        }
        coroutineContext.ensureActive()
        val status = if (isOld) ProgramStatus.HIDE else ProgramStatus.OPEN
        val now = Date()
        var lastLabel: String? = ""
        var previous: Program? = null
        for (program in programList) {
            val label = program.dateLabel
            var header: ProgramDate? = null
            if (lastLabel != label) {
                header = ProgramDate(label)
                result.add(header)
            }
            // programs up to the first one still running get the status
            if (selectedIndex == null) {
                // Worked example: at 10:30, with programs ending 10:00 and 11:00, the first is
                // marked live, and the second sets selectedIndex to its own position. Both get the
                // status; a header gets it only if it was created in that same iteration.
                if (program.stop < now) program.live = true
                else selectedIndex = result.size
                program.type = status
                header?.type = status
            }
            // A gap or overlap between the previous program's stop and this one's start marks the
            // previous program as watched.
            if (program.start != previous?.stop && previous != null) previous.watched = true
            result.add(program)
            lastLabel = label
            previous = program
        }
        // The last program is always marked watched.
        previous?.watched = true
        coroutineContext.ensureActive()
        val update = ProgramsUpdate(result, selectedIndex, ReminderStatus.READY)
        dataSource.value = update
    }
}
