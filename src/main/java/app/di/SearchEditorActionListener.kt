/*
 * Handles the search field's IME action. On the search action it sets the typed text as the view
 * model's program query, hides the soft keyboard, and runs a SearchTask for that text on the IO
 * dispatcher.
 */
package app.di

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import app.channels.MainViewModel
import app.channels.SearchTask
import com.zalnotix.tvguide.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchEditorActionListener(private val viewModel: MainViewModel, private val activity: MainActivity) :
    TextView.OnEditorActionListener {

    override fun onEditorAction(
        textView: TextView,
        actionId: Int,
        event: KeyEvent?,
    ): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                val query = textView.text.toString()
                viewModel.setProgramQuery(query)

                // A null window token means the view is not attached, so the keyboard step is
                // skipped.
                textView.windowToken?.let { windowToken ->
                    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                        windowToken,
                        0,
                    )
                }

                // The search runs in viewModelScope, so it outlives the activity but is cancelled
                // when the view model is cleared.
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    SearchTask(viewModel, query, 1).run()
                }
            }
        }
        // Returns true for every action id, not only search, so the editor's default handling
        // never runs.
        return true
    }
}
