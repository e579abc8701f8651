/*
 * Runs one of nine actions, chosen by the task number, so a single class can act as a no-argument
 * callback that carries two values. Each branch casts first and second to the types it expects, so
 * a mismatched pair throws ClassCastException when invoked. Tasks 1 and 4 return the value they
 * build, and all other tasks return Unit.
 */
package app.channels

import android.net.ConnectivityManager
import android.util.Log
import androidx.work.impl.WorkDatabase
import app.ui.UiAction
import app.ui.UiViewModel
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class TaskRunner (
    private val first: Any,
    private val task: Int,
    private val second: Any) : () -> Any? {

    /**
     * Only state and fragment are kept, with task 2. entry and navigator are not used.
     */
    constructor(entry: m1.h_2, state: m1.l_2, navigator: o1.f_2, fragment: androidx.fragment.app.a0_2) : this(state, 2, fragment)

    override operator fun invoke(): Any? {
        when(task) {
            0 -> {
                (first as AtomicInteger)
                (second as r.h_2)
                // Only the call that moves the counter to exactly 2 runs the action, so it happens
                // once no matter how many calls follow.
                if (first.incrementAndGet() == 2) {
                    second.a(p2.q_2())
                }
                return Unit
            }
            1 -> {
                (first as nb.y_2)
                (second as String)
                val i: nb.b1_2 = nb.x_2(second, first.a.size)
                for (s in first.a) {
                    i.k(s.name, false)
                }
                return i
            }
            2 -> {
                val b = (first as m1.l_2).f.b
                (second as androidx.fragment.app.a0_2)
                // Passes every entry in the current value of state's f.b to c, logging each one
                // under FragmentNavigator when n() is true.
                for (f in b.value as Iterable<m1.h_2>) {
                    if (o1.f_2.n()) {
                        Log.v("FragmentNavigator", "Marking transition complete for entry $f due to fragment $second viewmodel being cleared")
                    }
                    first.c(f)
                }
                return Unit
            }
            3 -> {
                val first = first as UiViewModel
                (second as UiAction)
                ab.y_2.s(androidx.lifecycle.b1_2.g(first), null, null, ViewModelJob(first, second, null, 13), 3)
                return Unit
            }
            4 -> {
                (first as lb.g)
                (second as ob.c_2)
                val hashMap = LinkedHashMap<String, Int>()
                val config = second.a
                pb.p_2.k(first, second)
                val i = first.f()
                for (i3 in 0 until i) {
                    val o = first.h(i3)
                    val arrayList = ArrayList<Any?>()
                    for (obj in o as Iterable<*>) {
                        if (obj is ob.r_2) {
                            arrayList.add(obj)
                        }
                    }
                    // An element is used only when its list holds exactly one r_2. With zero or
                    // several, the element adds no names.
                    val rVar = (if (arrayList.size == 1) arrayList[0] else null) as ob.r_2?
                    if (rVar != null) {
                        val strArr = rVar.names()
                        if (strArr != null) {
                            for (str in strArr) {
                                val str2 = if (first.e() == lb.i.d) "enum value" else "property"
                                // A name already claimed by any element, including this one,
                                // throws. For example, names ["id"] at index 0 and ["id"] at index
                                // 2 fail at index 2, and the message names both elements.
                                if (hashMap.containsKey(str)) {
                                    throw jb.i("The suggested name '" + str + "' for " + str2 + ' ' + first.g(i3) + " is already one of the names for " + str2 + ' ' + first.g(hashMap.getValue(str)) + " in $first")
                                }
                                hashMap[str] = i3
                            }
                        }
                    }
                }
                return if (hashMap.isEmpty()) emptyMap<String, Int>() else hashMap
            }
            5 -> {
                (first as DispatchingLambda)
                (second as ConnectivityManager)
                synchronized(t2.g.b) {
                    t2.g.c.remove(first)
                    // The removal comes first, so the shared network callback is unregistered and
                    // its fields are reset only when the last entry leaves. All of this happens
                    // under the t2.g.b lock.
                    if (t2.g.c.isEmpty()) {
                        p2.t_2.e().a(t2.j_2.a, "NetworkRequestConstraintController unregister shared callback")
                        second.unregisterNetworkCallback(t2.g.a)
                        t2.g.f = null
                        t2.g.d = null
                        t2.g.e = false
                    }
                }
                return Unit
            }
            6 -> {
                (first as u2.b_2)
                (second as u2.a_2)
                val tracker = first.a
                synchronized(tracker.c) {
                    // d() runs only when this removal actually took something out and left the set
                    // empty, so a repeated removal does not run it again.
                    if (tracker.d.remove(second) && tracker.d.isEmpty()) {
                        tracker.d()
                    }
                }
                return Unit
            }
            7 -> {
                (first as q2.s_2)
                (second as UUID)
                val workDatabase = first.d
                workDatabase.p(RunnableTask(23, androidx.appcompat.app.t_2(first, 11, second)))
                q2.i.b(first.c, first.d, first.f)
                return Unit
            }
            else -> {
                (first as String)
                (second as q2.s_2)
                val workDatabase2: WorkDatabase = second.d
                workDatabase2.p(RunnableTask(23, androidx.fragment.app.d_2(workDatabase2, first, second, 8)))
                q2.i.b(second.c, workDatabase2, second.f)
                return Unit
            }
        }
    }
}
