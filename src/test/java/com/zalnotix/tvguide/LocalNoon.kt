package com.zalnotix.tvguide

import java.util.TimeZone
import kotlin.math.abs
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Runs each test JVM (surefire's listener) in a time zone where it is about noon when its tests start.
 * The tests place programs hours before and after "now" and read the guide's days: at noon those
 * programs fall on one day, whatever the hour CI runs at.
 */
class LocalNoon : RunListener() {
    override fun testRunStarted(description: Description?) {
        val offset = 12 * 60 - ((System.currentTimeMillis() / 60_000) % (24 * 60)).toInt()
        val sign = if (offset < 0) "-" else "+"
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%s%02d:%02d".format(sign, abs(offset) / 60, abs(offset) % 60)))
    }
}
