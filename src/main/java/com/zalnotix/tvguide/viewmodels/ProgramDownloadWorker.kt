/*
 * startWork returns the future that CallbackToFutureAdapter builds from a CallbackDispatcher given
 * 2 and this worker. Only that number sets it apart from the other workers.
 */
package com.zalnotix.tvguide.viewmodels

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import app.channels.CallbackDispatcher
import com.google.common.util.concurrent.ListenableFuture

class ProgramDownloadWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {
    override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture(CallbackDispatcher(2, this))
    }
}
