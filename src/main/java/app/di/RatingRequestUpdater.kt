package app.di

import x0.a_2
import x0.e_2

class RatingRequestUpdater(private val ratingRequestState: Int, private val lastRequestTime: Long) :
    (a_2) -> Unit {

    override fun invoke(snapshot: a_2) {
        // Stores one above the state passed in; for example, 2 is saved as 3.
        snapshot.d(a.a_2.y("rating_request_state"), ratingRequestState + 1)
        snapshot.d(e_2("rating_request_last"), lastRequestTime)
    }
}
