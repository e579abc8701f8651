package app.common

/** A list page that reacts when its list turns out empty (DispatchLambda2 19: a count of 0). */
interface BaseListPage {
    fun onEmpty()
}
