/*
 * Handles keyboard actions for several dialogs and a search field, choosing the behavior by a type
 * code. Codes 0 to 3 save and dismiss the matching dialog on Done; any other code runs a search on
 * the Search action. The fragment must be the dialog class that matches its code, or the cast
 * throws.
 */
package app.ui

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import app.channels.MainViewModel
import app.util.hideKeyboard
import androidx.fragment.app.activityViewModels
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EditorActionHandler(private val type: Int, private val fragment: Fragment) :
        TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return when (type) {
            0 -> {
                val saveHandled = actionId == EditorInfo.IME_ACTION_DONE
                val that: AddChannelDialog = fragment as AddChannelDialog
                if (saveHandled) {
                    that.saveChannel()
                    that.dismiss()
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after saving.
                false
            }
            1 -> {
                val saveHandled = actionId == EditorInfo.IME_ACTION_DONE
                val that: SearchAddChannelDialog = fragment as SearchAddChannelDialog
                if (saveHandled) {
                    that.saveChannel()
                    that.dismiss()
                }
                false
            }
            2 -> {
                val saveHandled = actionId == EditorInfo.IME_ACTION_DONE
                val that: ChannelNumberDialog = fragment as ChannelNumberDialog
                if (saveHandled) {
                    that.saveChannelNumber()
                    that.dismiss()
                }
                false
            }
            3 -> {
                val saveHandled = actionId == EditorInfo.IME_ACTION_DONE
                val that: RenameDialogFragment = fragment as RenameDialogFragment
                if (saveHandled) {
                    that.saveName()
                    that.dismiss()
                }
                false
            }
            else -> {
                // Only the Search action starts a search.
                val performSearch: Boolean = when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        true
                    }
                    else -> {
                        false
                    }
                }

                val that = fragment
                if (performSearch) {
                    val searchText = view.text.toString()

                    // Resolves the activity-scoped MainViewModel, the same instance the activity's
                    // other fragments get.
                    val appSearch = that.activityViewModels<MainViewModel>().value
                    appSearch.query = searchText
                    // The query is stored before the search is launched. The search runs on the IO
                    // dispatcher inside the view model's scope.
                    view.windowToken.also(that::hideKeyboard)

                    appSearch.viewModelScope.launch(Dispatchers.IO) {
                        appSearch.searchQuery(searchText)
                    }
                }

                // Every action is consumed here, including those that did not start a search.
                true
            }
        }
    }
}
