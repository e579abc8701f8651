package app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import java.time.LocalDateTime

class StatusViewModel(app: Application) : AndroidViewModel(app) {

    var title: String? = null
    var loading: Boolean = false

    val mutableStatus = MutableLiveData<StatusData>()
    /**
     * status is the same object as mutableStatus, so both allow writes.
     */
    val status: MutableLiveData<StatusData> = mutableStatus

    /**
     * Both dates may be null independently.
     */
    val mutableFileDates = MutableLiveData<kotlin.Pair<LocalDateTime?, LocalDateTime?>>()
    val fileDates: MutableLiveData<kotlin.Pair<LocalDateTime?, LocalDateTime?>> = mutableFileDates

    var fileName: String = ""
}
