/*
 * Wraps two platform calls that exist only on recent Android releases, so callers must check the
 * SDK level first.
 */
package com.google.android.material.search;

import android.app.job.JobScheduler;
import android.widget.EditText;

public abstract class c_2 {
    public static JobScheduler a(JobScheduler scheduler) {
        return scheduler.forNamespace("androidx.work.systemjobscheduler");
    }

    public static void c(EditText editText) {
        editText.setIsHandwritingDelegate(true);
    }
}
