/*
 * Serves as the lookup function for LiveData switchMap and picks a data access object by `kind`.
 * Kind 0 queries a filter by an Int id, kind 1 queries tags sorted by a list of UUIDs, and any
 * other kind queries programs by a filter string. The input has to match the kind's cast.
 */
package app.filter

import android.app.Application
import com.zalnotix.tvguide.TVGuideApplication
import java.util.UUID

class FilterQueryFunction(val app: Application, val kind: Int) : (Any?) -> Any {
    override fun invoke(input: Any?) = when (kind) {
        0 -> (app as TVGuideApplication).calendarSyncManager.userDataDao.queryFiltersByIds(input as Int)
        1 -> {
            val list = input as List<UUID>
            (app as TVGuideApplication).calendarSyncManager.userDataDao.sortedQueryTagsByUuid(list)
        }
        else -> {
            val filter = input as String
            (app as TVGuideApplication).calendarSyncManager.programsDao.getProgramsByFilter(filter)
        }
    }
}
