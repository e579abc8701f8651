package app.tags

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.b1_2
import androidx.lifecycle.n0_2
import app.filter.FilterQueryFunction

class TagsViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * List of tag UUIDs, which MatchedTagsFragment sets from its arguments.
     */
    @JvmField
    val tagsInput = n0_2<List<String>>()

    @JvmField
    val matchedTags = b1_2.l(tagsInput, FilterQueryFunction(app, 1))

}
