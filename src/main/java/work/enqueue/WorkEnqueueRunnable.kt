/*
 * Rewrites one work spec in the WorkDatabase. A copy of newSpec that takes several fields from
 * currentSpec, with t raised by one, is passed through y2.f_2.d with the schedulers and stored via
 * workSpecDao. Then dependencyDao handles workSpecId and the tags are written.
 */
package work.enqueue

import androidx.work.impl.WorkDatabase
import app.main.WorkIdAction

class WorkEnqueueRunnable(
  val workDatabase: WorkDatabase,
  val currentSpec: x2.m_2,
  val newSpec: x2.m_2,
  val schedulers: List<Any>,
  val workSpecId: String,
  val tags: Set<Any>,
  val reschedule: Boolean,
) : Runnable {

  override fun run() {
    val workSpecDao = workDatabase.x()
    val dependencyDao = workDatabase.y()
    val oldWorkSpec = currentSpec
    // Copy of the new spec that keeps the run state of the current one
    var newWorkSpec = x2.m_2.b(
      newSpec,
      null,
      oldWorkSpec.b,
      null,
      null,
      oldWorkSpec.k,
      oldWorkSpec.n,
      oldWorkSpec.s,
      oldWorkSpec.t + 1,
      oldWorkSpec.u,
      oldWorkSpec.v,
      29613053,
    )
    // When newSpec.v is 1, the copy takes u from newSpec and its v goes up by one.
    if (newSpec.v == 1) {
      newWorkSpec.u = newSpec.u
      newWorkSpec.v++
    }
    newWorkSpec = y2.f_2.d(schedulers, newWorkSpec)
    a.a_2.B(workSpecDao.a_5, false, true, x2.o_2(workSpecDao, newWorkSpec, 1))
    a.a_2.B(dependencyDao.a_5, false, true, x2.n_2(workSpecId, 8))
    dependencyDao.a(workSpecId, tags)
    // Only when reschedule is false does workSpecDao.e get -1 and the WorkIdAction run.
    if (!reschedule) {
      workSpecDao.e(workSpecId, -1L)
      val cleanupDao = workDatabase.w()
      a.a_2.B(cleanupDao.a, false, true, WorkIdAction(workSpecId, 26))
    }
  }
}
