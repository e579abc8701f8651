package app.channels

class ScheduleUpdateAction(
    val st: ChannelStore,
    val arg: ArrayList<*>,
    val others: ArrayList<*>,
    val kind: Int
) : (b2.a_2) -> Unit {

    override fun invoke(pt: b2.a_2) {
        when (kind) {
            0 -> {
                // ChannelListQuery kind 5 runs on arg before replaceChannels stores others.
                a.a_2.B(st.database, false, true, ChannelListQuery(st, arg, 5))
                st.replaceChannels(others)
            }

            else -> {
                val database = st.database
                // Each entry pairs a uuid with a value.
                for (pair in arg as Iterable<aa.i<*, *>>) {
                    val uuid = pair.b as String
                    val value = (pair.c as Number).toInt()
                    a.a_2.B(database, false, true, UpdateQuery(value, uuid, 4))
                }
                for (pair in others as Iterable<aa.i<*, *>>) {
                    val uuid = pair.b as String
                    val value = (pair.c as Number).toInt()
                    a.a_2.B(database, false, true, UpdateQuery(value, uuid, 3))
                }
            }
        }
    }
}
