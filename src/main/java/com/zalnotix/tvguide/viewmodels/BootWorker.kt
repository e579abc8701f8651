/*
 * Runs as WorkManager work whose result future comes from CallbackToFutureAdapter, driven by a
 * CallbackDispatcher built with 0 and this worker. Sibling workers differ only in that number.
 */
package com.zalnotix.tvguide.viewmodels

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import app.channels.CallbackDispatcher
import com.google.common.util.concurrent.ListenableFuture

class BootWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {
    override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture(CallbackDispatcher(0, this))
    }
}
