package app.channels

import androidx.sqlite.SQLiteConnection
import app.model.ProgramEntry

/** Stores programs, replacing rows with the same id. kind 1 is the only one. */
class ProgramsReplaceBlock(
    private val dao: ProgramDao,
    private val programs: List<ProgramEntry>,
    @Suppress("unused") private val kind: Int,
) : (SQLiteConnection) -> Unit {
    override fun invoke(connection: SQLiteConnection) {
        dao.__upsertionAdapterOfProgramEntry.insert(connection, programs)
    }
}
