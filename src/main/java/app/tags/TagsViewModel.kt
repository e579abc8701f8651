/*
 * Turns a list of tag ID strings into matched tags. Each new tagsInput value makes switchMap run a
 * fresh FilterQueryFunction(app, 1) query and switch matchedTags to that result.
 */
package app.tags

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import app.filter.FilterQueryFunction

class TagsViewModel(app: Application) : AndroidViewModel(app) {
    @JvmField
    val tagsInput = MutableLiveData<List<String>>()

    @JvmField
    val matchedTags = tagsInput.switchMap { FilterQueryFunction(app, 1).invoke(it) as LiveData<Any?> }

}
