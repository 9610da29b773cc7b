/*
 * Keeps the rating screen's state: the rating in RatingStorage, the loaded suggestions and the
 * comment text. Calls to setRating feed a PublishSubject that is debounced and submitted through
 * ratingStorage.submitRating. The returned suggestions get a type-2 comment entry appended and are
 * shown in the view. updateSuggestion and updateComment change that shared list in place, and
 * sendRating builds the request from it. setOrderInfo has to run first, because without an order
 * id sendRating sends nothing, and a successful send resets the stored rating and navigates away.
 */
package com.gartebex.ui.main.rating

import bus.RatingSentEvent
import bus.RxBusCommon
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.DepartureMapScreen
import com.gartebex.ui.navigation.OneScreenOrderCreation
import domain.FlowConfig
import domain.RatingStorage
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import models.RatingSubmitRequest
import models.Suggestion
import models.SuggestionsResponse
import moxy.InjectViewState
import rating.RatingView
import ru.terrakok.cicerone.Router
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import timber.log.Timber

@InjectViewState
class RatingPresenter(private val router: Router,
                      private val ratingStorage: RatingStorage,
                      private val flowConfig: FlowConfig,
                      private val rxBusCommon: RxBusCommon
) : BasePresenter<RatingView>() {

    private var orderId: Long? = null
    private val ratingSubject = PublishSubject.create<Int>()
    private var suggestions: List<Suggestion> = emptyList()
    private var comment: String = ""
    private var navigationType: String = "regularNavigation"

    fun exit() {
        router.exit()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // With the debounce, moving from 1 to 4 stars within 300 ms submits only 4.
        val disposable = ratingSubject.debounce(300, TimeUnit.MILLISECONDS)
            .flatMap { rating ->
                // A failed request is logged and skipped, so later ratings still load suggestions.
                ratingStorage.submitRating(rating).toObservable()
                    .onErrorResumeNext { error: Throwable -> Timber.e(error); Observable.empty() }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onSuggestionsLoaded) { Timber.e(it) }
        disposables.add(disposable)

        // A stored rating restores the bar and is fed into the subject straight away, so
        // suggestions load for it.
        ratingStorage.getRating()?.let {
            viewState.showRating(it)
            ratingSubject.onNext(it)
        }
    }
    
    private fun finishRating() {
        // The stored rating is reset to 0 and RatingSentEvent is posted before any navigation.
        ratingStorage.setRating(0)
        rxBusCommon.post(RatingSentEvent())
        // "regularNavigation" returns to a screen already in the stack with backTo; any other
        // value replaces the stack with newRootScreen, and isOneScreenFlow picks the target.
        if (navigationType == "regularNavigation") {
            if (flowConfig.isOneScreenFlow()) {
                router.backTo(OneScreenOrderCreation())
            } else {
                router.backTo(DepartureMapScreen())
            }
        } else {
            if (flowConfig.isOneScreenFlow()) {
                router.newRootScreen(OneScreenOrderCreation())
            } else {
                router.newRootScreen(DepartureMapScreen())
    
            }
            
        }
    }

    // A suggestion of type 2 holds the user's free-text comment
    private fun onSuggestionsLoaded(suggestionsResponses: List<SuggestionsResponse>) {
        // Building the entry from the current comment keeps text the user already typed when
        // suggestions reload.
        val commentTemplate = Suggestion(2, comment)
        if (suggestionsResponses.isNotEmpty()) {
            // Only the first response is used, and its own suggestions list gets the comment entry
            // added.
            val response = suggestionsResponses.first()
            val currentSuggestions = response.suggestions
            currentSuggestions.add(commentTemplate)
            suggestions = currentSuggestions
            viewState.showSuggestions(response.question, currentSuggestions)
        }
    }

    fun sendRating() {
        val rating = ratingStorage.getRating() ?: return
        // For example, with A selected, B unselected and a comment "late", this sends suggestions
        // ["A"] and the comment "late".
        val requestSuggestions = suggestions.filter { it.type != 2 && it.selected }.map { it.text }
        val requestComment = suggestions.firstOrNull { it.type == 2 }
        val body = RatingSubmitRequest(rating, requestComment?.text, requestSuggestions)
        // An empty comment is cleared with clearComment instead of being sent as an empty string.
        if (body.comment != null && body.comment!!.isEmpty()) {
            body.clearComment()
        }

        orderId?.let {
            subscribeTo(ratingStorage.sendRating(it, body),
                { finishRating() }
            ) { Timber.e(it) }
        }
    }

    fun updateSuggestion(suggestion: Suggestion) {
        for (item in suggestions) {
            // Items are matched by text, so every item with that text gets the new selected flag.
            if (item.text == suggestion.text) {
                item.selected = suggestion.selected
            }
        }
    }

    fun updateComment(comment: String) {
        for (item in suggestions) {
            // The stored comment changes only if a type-2 item exists, so the text is dropped
            // while no suggestions are loaded.
            if (item.type == 2) {
                item.text = comment
                this.comment = comment
            }
        }
    }

    fun setOrderInfo(orderId: Long?, navigationType: String) {
        this.orderId = orderId
        this.navigationType = navigationType
    }

    fun setRating(rating: Int) {
        ratingStorage.setRating(rating)

        // A positive rating reloads suggestions; 0 or below is stored and then leaves the screen.
        if(rating > 0) {
            ratingSubject.onNext(rating)
        } else {
            exit()
        }
    }
}
