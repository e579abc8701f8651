package app.programs

/**
 * A page of RepeatFragment: the showings of the program's title (argument "all" false: on the
 * program's channel; true: on every channel of the current set).
 */
class RepeatSearchPage : BaseSearchFragment() {
    override fun loadChannel(channelUuid: String?) {
        val search = getViewModel() as SearchViewModel2
        search.channelUuid = channelUuid
        if (arguments?.getBoolean("all") == true) search.programs = mainViewModel.channelLiveData.value
    }
}
