package domain

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import models.RatingSubmitRequest
import models.SuggestionsResponse

interface FlowConfig {
    /** The one-screen order flow instead of departure map → order creation (a setting, default false). */
    fun isOneScreenFlow(): Boolean
}

/** The rating of the last completed order: the stars kept locally, suggestions and sending through the service. */
interface RatingStorage {
    /** Null when no rating is kept (0 counts as none). */
    fun getRating(): Int?
    fun setRating(rating: Int)
    /** Suggestions for a star count. */
    fun submitRating(rating: Int): Single<List<SuggestionsResponse>>
    fun sendRating(orderId: Long, body: RatingSubmitRequest): Completable
}
