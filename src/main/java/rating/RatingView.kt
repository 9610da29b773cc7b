/*
 * Declares the rating screen's view and its hand-built Moxy view state, which forwards each call
 * as a named command.
 */
package rating

import base.CommandViewState
import models.Suggestion
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * With AddToEndSingleStrategy, a re-attached view gets only the latest rating and the latest
 * suggestions.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface RatingView : MvpView {
    fun showRating(rating: Int)
    fun showSuggestions(question: String, suggestions: List<Suggestion>)
}

class RatingViewState : CommandViewState<RatingView>(), RatingView {
    override fun showRating(rating: Int) = command("showRating", AddToEndSingleStrategy::class) { it.showRating(rating) }
    override fun showSuggestions(question: String, suggestions: List<Suggestion>) =
        command("showSuggestions", AddToEndSingleStrategy::class) { it.showSuggestions(question, suggestions) }
}
