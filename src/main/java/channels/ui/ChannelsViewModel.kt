/*
 * Each query posted to channelQuery is mapped through FilterQueryFunction, and switchMap then
 * observes only the LiveData that ChannelLambdas returns for the latest query.
 */
package channels.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.filter.FilterQueryFunction

class ChannelsViewModel(app: Application) : AndroidViewModel(app) {
    val channelQuery = MutableLiveData<String>()
    val programs =
        channelQuery.map(FilterQueryFunction(app, 2)).switchMap(ChannelLambdas<LiveData<Pair<List<Any>, Int>>>(2))
}
