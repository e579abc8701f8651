/*
 * Base for screens whose toolbar menu leads to a confirm step. Subclasses supply onConfirm and
 * call showConfirmDialog, which shows at most one SaveConfirmDialogFragment, or a subclass's
 * replacement, at a time.
 */
package app.ui

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.permission.BaseViewModelFragment
import com.google.android.material.appbar.MaterialToolbar
import obvirel.TVGuide.R

abstract class BaseConfirmFragment(@LayoutRes layoutId: Int) : BaseViewModelFragment(layoutId) {

    abstract fun onConfirm()

    /**
     * Overrides must call super. The layout must contain a MaterialToolbar with the id toolbar, or
     * this lookup fails.
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialToolbar>(R.id.toolbar).setOnMenuItemClickListener(
                ConfirmMenuListener(this)
        )
    }

    open protected fun createConfirmDialog(allowSaveAction: Boolean): DialogFragment =
            SaveConfirmDialogFragment().apply {
                arguments = bundleOf("allowSaveAction" to allowSaveAction)
            }

    protected fun showConfirmDialog(allowSaveAction: Boolean) {
        val fm = childFragmentManager
        // The tag check stops repeated taps from stacking dialogs in the child fragment manager.
        if (fm.findFragmentByTag("ConfirmAlertDialog") == null) {
            createConfirmDialog(allowSaveAction).show(fm, "ConfirmAlertDialog")
        }
    }
}
