package app.dialog

import android.content.Context
import androidx.annotation.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The app's Material dialog builder: a [MaterialAlertDialogBuilder] with a single closing button
 * for dialogs that only inform (the button dismisses the dialog and does nothing else).
 */
class AlertDialogBuilder(context: Context) : MaterialAlertDialogBuilder(context) {

    fun setCloseButton(@StringRes textId: Int): AlertDialogBuilder {
        setPositiveButton(textId, null)
        return this
    }

    fun setDismissButton(@StringRes textId: Int): AlertDialogBuilder {
        setPositiveButton(textId, null)
        return this
    }
}
