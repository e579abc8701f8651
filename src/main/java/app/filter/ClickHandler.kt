/*
 * Reacts to clicks in the filter and tag screens, choosing one of four actions by `kind` and
 * casting `target` and `payload` to the types that action expects. Kind 0 flips one category
 * toggle in the filter view model, kind 1 asks for confirmation before deleting a tag, kind 2
 * passes a channel to the adapter's first handler, and any other kind adds the given tags to a
 * person. A mismatched target or payload fails with a cast exception only when clicked.
 */
package app.filter

import android.view.View
import app.program.Channel
import app.program.TagItem
import app.programs.SuggestionsSource
import app.tags.TagEditorFragment
import app.ui.ActionClickListener
import app.dialog.AlertDialogBuilder
import app.ui.adapters.SwitchingAdapter
import app.util.RepositoryUtils
import obvirel.TVGuide.R

class ClickHandler(val target: Any?, val kind: Int, val payload: Any?) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val t = target as BaseFilterFragment
                val categoryName = payload as String
                val vm = t.getFilterViewModel()
                // Copies the toggles into a new map so the LiveData receives a different instance.
                // The `!!` throws if the category was never put into the map, so every clickable
                // category must already have an entry.
                val toggles = vm.toggles.value ?: emptyMap<String, Boolean>()
                val newMap = HashMap<String, Boolean>(toggles)
                val b = newMap[categoryName]!!
                newMap[categoryName] = !b
                vm.toggles.value = newMap
            }
            1 -> {
                val t = target as TagEditorFragment
                val tagId = payload as String
                // When the fragment has no context, `alertDialog` stays null and no dialog
                // appears.
                val alertDialog = t.context?.let {
                    AlertDialogBuilder(it)
                        .setMessage(t.getString(R.string.delete_tag_message))
                        .setPositiveButton(R.string.delete_tag_title, ActionClickListener(t, tagId, 2))
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                }
                alertDialog?.show()
            }
            2 -> {
                val t = target as SwitchingAdapter
                val channel = payload as Channel
                (t.firstHandler as (Any?) -> Unit)(channel)
            }
            else -> {
                val t = target as SuggestionsSource
                val list = payload as List<TagItem>
                // Without a "personName" argument the click does nothing.
                val personName = t.arguments?.getString("personName") ?: return
                val activity = t.requireActivity()
                list.map { it.name }.also { categories ->
                    RepositoryUtils.addPersonTags(activity, personName, 1, null, categories)
                }
            }
        }
    }
}
