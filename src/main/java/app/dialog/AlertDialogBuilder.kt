package app.dialog

import android.content.Context
import android.view.View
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

    /** Title and view return this builder, so the buttons above can follow in one chain. */
    override fun setTitle(@StringRes titleId: Int): AlertDialogBuilder {
        super.setTitle(titleId)
        return this
    }

    override fun setView(view: View?): AlertDialogBuilder {
        super.setView(view)
        return this
    }

    /** A cancel button that only dismisses the dialog. */
    fun setNegativeButton(@StringRes textId: Int): AlertDialogBuilder {
        setNegativeButton(textId, null)
        return this
    }

    fun setDismissButton(@StringRes textId: Int): AlertDialogBuilder {
        setPositiveButton(textId, null)
        return this
    }
}
