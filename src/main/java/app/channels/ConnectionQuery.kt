package app.channels

import app.model.FilterEntity

// kind 0 sets every tag's active flag, kinds 1 and 2 load a filter by id,
// any other kind loads the work specs that may still be scheduled.
class ConnectionQuery(val arg: Int, val kind: Int) : (Any) -> Any? {

    /**
     * The pt argument must be a b2.a_2 connection for every kind; any other type throws
     * ClassCastException at the cast.
     */
    override fun invoke(pt: Any): Any? = when (kind) {
        0 -> {
            val conn = pt as b2.a_2
            // Each branch closes its statement in finally, so it is released even when a bind,
            // step or column read throws.
            val st = conn.W("update TagCD set isActive = ?")
            try {
                // Parameter indices start at 1; the single ? takes arg widened to a Long.
                st.b(1, arg.toLong())
                // One step runs the update. It has no WHERE clause, so every TagCD row gets the
                // same isActive value.
                st.step()
            } finally {
                st.close()
            }
            // Kind 0 returns Unit rather than a row count, so callers learn nothing about how many
            // rows changed.
            Unit
        }

        1 -> {
            val conn = pt as b2.a_2
            val st = conn.W("select * from FilterCD where id = ?")
            try {
                st.b(1, arg.toLong())
                // Column indices are looked up by name, so the order of columns returned by select
                // * does not matter to the reads below.
                val col0 = com.google.android.gms.internal.auth.f_2.s(st, "id")
                val col1 = com.google.android.gms.internal.auth.f_2.s(st, "name")
                val col2 = com.google.android.gms.internal.auth.f_2.s(st, "mondayStart")
                val col3 = com.google.android.gms.internal.auth.f_2.s(st, "mondayStop")
                val col4 = com.google.android.gms.internal.auth.f_2.s(st, "tuesdayStart")
                val col5 = com.google.android.gms.internal.auth.f_2.s(st, "tuesdayStop")
                val col6 = com.google.android.gms.internal.auth.f_2.s(st, "wednesdayStart")
                val col7 = com.google.android.gms.internal.auth.f_2.s(st, "wednesdayStop")
                val col8 = com.google.android.gms.internal.auth.f_2.s(st, "thursdayStart")
                val col9 = com.google.android.gms.internal.auth.f_2.s(st, "thursdayStop")
                val col10 = com.google.android.gms.internal.auth.f_2.s(st, "fridayStart")
                val col11 = com.google.android.gms.internal.auth.f_2.s(st, "fridayStop")
                val col12 = com.google.android.gms.internal.auth.f_2.s(st, "saturdayStart")
                val col13 = com.google.android.gms.internal.auth.f_2.s(st, "saturdayStop")
                val col14 = com.google.android.gms.internal.auth.f_2.s(st, "sundayStart")
                val col15 = com.google.android.gms.internal.auth.f_2.s(st, "sundayStop")
                // Only the first row is read. If no filter has this id, the result is null rather
                // than an exception.
                var _result: FilterEntity?
                if (st.step()) {
                    // Integer columns are read as Long and narrowed with toInt(), which keeps only
                    // the low 32 bits of values outside the Int range.
                    val _tmpId = st.getLong(col0).toInt()
                    val _tmpName = st.J(col1)
                    val _tmpMondayStart = st.getLong(col2).toInt()
                    val _tmpMondayStop = st.getLong(col3).toInt()
                    val _tmpTuesdayStart = st.getLong(col4).toInt()
                    val _tmpTuesdayStop = st.getLong(col5).toInt()
                    val _tmpWednesdayStart = st.getLong(col6).toInt()
                    val _tmpWednesdayStop = st.getLong(col7).toInt()
                    val _tmpThursdayStart = st.getLong(col8).toInt()
                    val _tmpThursdayStop = st.getLong(col9).toInt()
                    val _tmpFridayStart = st.getLong(col10).toInt()
                    val _tmpFridayStop = st.getLong(col11).toInt()
                    val _tmpSaturdayStart = st.getLong(col12).toInt()
                    val _tmpSaturdayStop = st.getLong(col13).toInt()
                    val _tmpSundayStart = st.getLong(col14).toInt()
                    val _tmpSundayStop = st.getLong(col15).toInt()
                    // Arguments follow the constructor order: id, name, then a start and a stop
                    // for each day from Monday to Sunday.
                    _result = FilterEntity(_tmpId, _tmpName, _tmpMondayStart, _tmpMondayStop,
                            _tmpTuesdayStart, _tmpTuesdayStop, _tmpWednesdayStart, _tmpWednesdayStop,
                            _tmpThursdayStart, _tmpThursdayStop, _tmpFridayStart, _tmpFridayStop,
                            _tmpSaturdayStart, _tmpSaturdayStop, _tmpSundayStart, _tmpSundayStop)
                } else {
                    _result = null
                }
                _result
            } finally {
                st.close()
            }
        }

        // Kind 2 runs the same query and mapping as kind 1. A change to one copy has to be made in
        // the other as well.
        2 -> {
            val conn = pt as b2.a_2
            val st = conn.W("select * from FilterCD where id = ?")
            try {
                st.b(1, arg.toLong())
                val col0 = com.google.android.gms.internal.auth.f_2.s(st, "id")
                val col1 = com.google.android.gms.internal.auth.f_2.s(st, "name")
                val col2 = com.google.android.gms.internal.auth.f_2.s(st, "mondayStart")
                val col3 = com.google.android.gms.internal.auth.f_2.s(st, "mondayStop")
                val col4 = com.google.android.gms.internal.auth.f_2.s(st, "tuesdayStart")
                val col5 = com.google.android.gms.internal.auth.f_2.s(st, "tuesdayStop")
                val col6 = com.google.android.gms.internal.auth.f_2.s(st, "wednesdayStart")
                val col7 = com.google.android.gms.internal.auth.f_2.s(st, "wednesdayStop")
                val col8 = com.google.android.gms.internal.auth.f_2.s(st, "thursdayStart")
                val col9 = com.google.android.gms.internal.auth.f_2.s(st, "thursdayStop")
                val col10 = com.google.android.gms.internal.auth.f_2.s(st, "fridayStart")
                val col11 = com.google.android.gms.internal.auth.f_2.s(st, "fridayStop")
                val col12 = com.google.android.gms.internal.auth.f_2.s(st, "saturdayStart")
                val col13 = com.google.android.gms.internal.auth.f_2.s(st, "saturdayStop")
                val col14 = com.google.android.gms.internal.auth.f_2.s(st, "sundayStart")
                val col15 = com.google.android.gms.internal.auth.f_2.s(st, "sundayStop")
                var _result: FilterEntity?
                if (st.step()) {
                    val _tmpId = st.getLong(col0).toInt()
                    val _tmpName = st.J(col1)
                    val _tmpMondayStart = st.getLong(col2).toInt()
                    val _tmpMondayStop = st.getLong(col3).toInt()
                    val _tmpTuesdayStart = st.getLong(col4).toInt()
                    val _tmpTuesdayStop = st.getLong(col5).toInt()
                    val _tmpWednesdayStart = st.getLong(col6).toInt()
                    val _tmpWednesdayStop = st.getLong(col7).toInt()
                    val _tmpThursdayStart = st.getLong(col8).toInt()
                    val _tmpThursdayStop = st.getLong(col9).toInt()
                    val _tmpFridayStart = st.getLong(col10).toInt()
                    val _tmpFridayStop = st.getLong(col11).toInt()
                    val _tmpSaturdayStart = st.getLong(col12).toInt()
                    val _tmpSaturdayStop = st.getLong(col13).toInt()
                    val _tmpSundayStart = st.getLong(col14).toInt()
                    val _tmpSundayStop = st.getLong(col15).toInt()
                    _result = FilterEntity(_tmpId, _tmpName, _tmpMondayStart, _tmpMondayStop,
                            _tmpTuesdayStart, _tmpTuesdayStop, _tmpWednesdayStart, _tmpWednesdayStop,
                            _tmpThursdayStart, _tmpThursdayStop, _tmpFridayStart, _tmpFridayStop,
                            _tmpSaturdayStart, _tmpSaturdayStop, _tmpSundayStart, _tmpSundayStop)
                } else {
                    _result = null
                }
                _result
            } finally {
                st.close()
            }
        }

        else -> {
            val conn = pt as b2.a_2
            // Rows are picked oldest last_enqueue_time first. The LIMIT is arg minus the number of
            // rows that already have schedule_requested_at set, no content URI triggers and a
            // state outside 2, 3 and 5, and it never goes below 0. For example, with arg 20 and 15
            // such rows, at most 5 rows come back; with 25 such rows the limit is 0 and the list
            // is empty.
            val st = conn.W("SELECT * FROM workspec WHERE state=0 AND schedule_requested_at=-1 ORDER BY last_enqueue_time LIMIT (SELECT MAX(?-COUNT(*), 0) FROM workspec WHERE schedule_requested_at<>-1 AND LENGTH(content_uri_triggers)=0 AND state NOT IN (2, 3, 5))")
            try {
                // This binds the only placeholder, the ? inside the LIMIT subquery.
                st.b(1, arg.toLong())
                val col0 = com.google.android.gms.internal.auth.f_2.s(st, "id")
                val col1 = com.google.android.gms.internal.auth.f_2.s(st, "state")
                val col2 = com.google.android.gms.internal.auth.f_2.s(st, "worker_class_name")
                val col3 = com.google.android.gms.internal.auth.f_2.s(st, "input_merger_class_name")
                val col4 = com.google.android.gms.internal.auth.f_2.s(st, "input")
                val col5 = com.google.android.gms.internal.auth.f_2.s(st, "output")
                val col6 = com.google.android.gms.internal.auth.f_2.s(st, "initial_delay")
                val col7 = com.google.android.gms.internal.auth.f_2.s(st, "interval_duration")
                val col8 = com.google.android.gms.internal.auth.f_2.s(st, "flex_duration")
                val col9 = com.google.android.gms.internal.auth.f_2.s(st, "run_attempt_count")
                val col10 = com.google.android.gms.internal.auth.f_2.s(st, "backoff_policy")
                val col11 = com.google.android.gms.internal.auth.f_2.s(st, "backoff_delay_duration")
                val col12 = com.google.android.gms.internal.auth.f_2.s(st, "last_enqueue_time")
                val col13 = com.google.android.gms.internal.auth.f_2.s(st, "minimum_retention_duration")
                val col14 = com.google.android.gms.internal.auth.f_2.s(st, "schedule_requested_at")
                val col15 = com.google.android.gms.internal.auth.f_2.s(st, "run_in_foreground")
                val col16 = com.google.android.gms.internal.auth.f_2.s(st, "out_of_quota_policy")
                val col17 = com.google.android.gms.internal.auth.f_2.s(st, "period_count")
                val col18 = com.google.android.gms.internal.auth.f_2.s(st, "generation")
                val col19 = com.google.android.gms.internal.auth.f_2.s(st, "next_schedule_time_override")
                val col20 = com.google.android.gms.internal.auth.f_2.s(st, "next_schedule_time_override_generation")
                val col21 = com.google.android.gms.internal.auth.f_2.s(st, "stop_reason")
                val col22 = com.google.android.gms.internal.auth.f_2.s(st, "trace_tag")
                val col23 = com.google.android.gms.internal.auth.f_2.s(st, "backoff_on_system_interruptions")
                val col24 = com.google.android.gms.internal.auth.f_2.s(st, "required_network_type")
                val col25 = com.google.android.gms.internal.auth.f_2.s(st, "required_network_request")
                val col26 = com.google.android.gms.internal.auth.f_2.s(st, "requires_charging")
                val col27 = com.google.android.gms.internal.auth.f_2.s(st, "requires_device_idle")
                val col28 = com.google.android.gms.internal.auth.f_2.s(st, "requires_battery_not_low")
                val col29 = com.google.android.gms.internal.auth.f_2.s(st, "requires_storage_not_low")
                val col30 = com.google.android.gms.internal.auth.f_2.s(st, "trigger_content_update_delay")
                val col31 = com.google.android.gms.internal.auth.f_2.s(st, "trigger_max_content_delay")
                val col32 = com.google.android.gms.internal.auth.f_2.s(st, "content_uri_triggers")
                val dest = ArrayList<x2.m_2>()
                // Every row is read, so an empty result set gives an empty list rather than null.
                while (st.step()) {
                    val tmpId = st.J(col0)
                    // State, backoff policy, out-of-quota policy and network type are stored as
                    // integers and converted back through the f_2 helpers.
                    val tmpState = com.google.android.gms.internal.auth.f_2.B(st.getLong(col1).toInt())
                    val tmpWorkerClassName = st.J(col2)
                    val tmpInputMergerClassName = st.J(col3)
                    val tmp_input = st.getBlob(col4)
                    val tmpInput = t1.y_2.l(tmp_input)
                    val tmp_output = st.getBlob(col5)
                    val tmpOutput = t1.y_2.l(tmp_output)
                    val tmpInitialDelay = st.getLong(col6)
                    val tmpIntervalDuration = st.getLong(col7)
                    val tmpFlexDuration = st.getLong(col8)
                    val tmpRunAttemptCount = st.getLong(col9).toInt()
                    val tmpBackoffPolicy = com.google.android.gms.internal.auth.f_2.y(st.getLong(col10).toInt())
                    val tmpBackoffDelayDuration = st.getLong(col11)
                    val tmpLastEnqueueTime = st.getLong(col12)
                    val tmpMinimumRetentionDuration = st.getLong(col13)
                    val tmpScheduleRequestedAt = st.getLong(col14)
                    val _tmp = st.getLong(col15).toInt()
                    // Any nonzero stored value reads as true; only 0 reads as false.
                    val tmpRunInForeground = _tmp != 0
                    val tmpOutOfQuotaPolicy = com.google.android.gms.internal.auth.f_2.A(st.getLong(col16).toInt())
                    val tmpPeriodCount = st.getLong(col17).toInt()
                    val tmpGeneration = st.getLong(col18).toInt()
                    val tmpNextScheduleTimeOverride = st.getLong(col19)
                    val tmpNextScheduleTimeOverrideGeneration = st.getLong(col20).toInt()
                    val tmpStopReason = st.getLong(col21).toInt()
                    val tmpTraceTag: String?
                    if (st.isNull(col22)) {
                        tmpTraceTag = null
                    } else {
                        tmpTraceTag = st.J(col22)
                    }
                    val _tmp_1: Int?
                    if (st.isNull(col23)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = st.getLong(col23).toInt()
                    }
                    val tmpBackoffOnSystemInterruptions: Boolean?
                    if (_tmp_1 == null) {
                        tmpBackoffOnSystemInterruptions = null
                    } else {
                        tmpBackoffOnSystemInterruptions = _tmp_1 != 0
                    }
                    val tmpRequiredNetworkType = com.google.android.gms.internal.auth.f_2.z(st.getLong(col24).toInt())
                    val tmp_required_network_request = st.getBlob(col25)
                    val tmpRequiredNetworkRequest = com.google.android.gms.internal.auth.f_2.S(tmp_required_network_request)
                    val _tmp_2 = st.getLong(col26).toInt()
                    val tmpRequiresCharging = _tmp_2 != 0
                    val _tmp_3 = st.getLong(col27).toInt()
                    val tmpRequiresDeviceIdle = _tmp_3 != 0
                    val _tmp_4 = st.getLong(col28).toInt()
                    val tmpRequiresBatteryNotLow = _tmp_4 != 0
                    val _tmp_5 = st.getLong(col29).toInt()
                    val tmpRequiresStorageNotLow = _tmp_5 != 0
                    val tmpTriggerContentUpdateDelay = st.getLong(col30)
                    val tmpTriggerMaxContentDelay = st.getLong(col31)
                    val tmp_content_uri_triggers = st.getBlob(col32)
                    val tmpContentUriTriggers = com.google.android.gms.internal.auth.f_2.d(tmp_content_uri_triggers)
                    // The network, charging, idle, battery, storage and content-trigger columns
                    // are grouped into one p2.e_2 instead of being passed to x2.m_2 one by one.
                    val _tmp_6 = p2.e_2(tmpRequiredNetworkRequest, tmpRequiredNetworkType,
                        tmpRequiresCharging, tmpRequiresDeviceIdle, tmpRequiresBatteryNotLow,
                        tmpRequiresStorageNotLow, tmpTriggerContentUpdateDelay,
                        tmpTriggerMaxContentDelay, tmpContentUriTriggers)
                    // Argument order must match the x2.m_2 constructor; the grouped _tmp_6 goes
                    // between flexDuration and runAttemptCount.
                    dest.add(x2.m_2(tmpId, tmpState, tmpWorkerClassName, tmpInputMergerClassName,
                            tmpInput, tmpOutput, tmpInitialDelay, tmpIntervalDuration, tmpFlexDuration,
                            _tmp_6, tmpRunAttemptCount, tmpBackoffPolicy, tmpBackoffDelayDuration,
                            tmpLastEnqueueTime, tmpMinimumRetentionDuration, tmpScheduleRequestedAt,
                            tmpRunInForeground, tmpOutOfQuotaPolicy, tmpPeriodCount, tmpGeneration,
                            tmpNextScheduleTimeOverride, tmpNextScheduleTimeOverrideGeneration,
                            tmpStopReason, tmpTraceTag, tmpBackoffOnSystemInterruptions))
                }
                dest
            } finally {
                st.close()
            }
        }
    }
}
