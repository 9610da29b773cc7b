/*
 * Shows a star rating and a list of suggestions for an order, passing user input to
 * RatingPresenter and getting results back through the RatingView callbacks. onCreate hands the
 * order id and navigation type from the arguments to the presenter, which later calls showRating
 * and showSuggestions. showSuggestions builds a RatingAdapter whose callbacks report selection
 * changes and open a comment dialog. A comment submitted in that dialog is written into the
 * adapter's last item and then sent to the presenter, and the Ready text view asks the presenter
 * to send the rating.
 */
package com.gartebex.ui.main.rating

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.gartebex.client.millenium.R
import models.Suggestion
import moxy.presenter.InjectPresenter
import rating.RatingAdapter
import rating.RatingBarChangeListener
import rating.RatingDialog
import rating.RatingView
import utils.ViewUtils

class RatingFragment : BaseFragment(), RatingView {

    override val layoutId = R.layout.fragment_rating

    /**
     * Holds the text most recently submitted from the dialog; submitComment copies it into both
     * the list and the presenter.
     */
    private var comment: String = ""

    /**
     * A single dialog instance is kept for the fragment, so the checks in showRatingDialog always
     * test the same object.
     */
    private val ratingDialog = RatingDialog()

    @InjectPresenter
    lateinit var presenter: RatingPresenter

    override fun showRating(rating: Int) {
        view!!.findViewById<AppCompatRatingBar>(R.id.ratingBar).rating = rating.toFloat()
    }

    override fun showSuggestions(question: String, suggestions: List<Suggestion>) {
        // The first callback forwards a suggestion to the presenter; the second opens the comment
        // dialog.
        val adapter = RatingAdapter(suggestions, { suggestion -> presenter.updateSuggestion(suggestion) }, { showRatingDialog() })
        view?.findViewById<TextView>(R.id.ratingSuggestionsLabelTextView)?.let{
            // Each deferred block looks the view up again from the fragment's current view instead
            // of reusing the captured one.
            ViewUtils.runWhenLaidOut(it) {
                view?.findViewById<TextView>(R.id.ratingSuggestionsLabelTextView)?.text = question
            }
        }
        view?.findViewById<RecyclerView>(R.id.ratingSuggestionsRecyclerView)?.let {
            ViewUtils.runWhenLaidOut(it) {
                view?.findViewById<RecyclerView>(R.id.ratingSuggestionsRecyclerView)?.adapter = adapter
            }
        }
        // The callback is registered again on every showSuggestions call; it stores the new text
        // and then pushes it into the list.
        ratingDialog.setOnCommentSubmitted { newComment ->
            comment = newComment
            submitComment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Bundle.getLong returns 0 when the key is absent.
            val orderId = it.getLong("orderId")
            // Without a navigation type, the presenter takes the regular branch, which goes back
            // with backTo instead of replacing the root.
            val navigationType = arguments?.getString("navigationType") ?: "regularNavigation"
            presenter.setOrderInfo(orderId, navigationType)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(view.findViewById<Toolbar>(R.id.toolbar), R.drawable.ic_arrow_back, { presenter.exit() })

        view.findViewById<AppCompatRatingBar>(R.id.ratingBar).onRatingBarChangeListener = RatingBarChangeListener(this)
        view!!.findViewById<TextView>(R.id.ratingReadyTextView).setOnClickListener { presenter.sendRating() }
        ViewUtils.scrollToTop(view.findViewById<NestedScrollView>(R.id.ratingNestedScrollView))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showRatingDialog() {
        // The dialog opens at most once: it is skipped while added or visible, and the flag is set
        // before show so a second tap is ignored.
        if (!ratingDialog.isAdded && !ratingDialog.isVisible && !ratingDialog.isRatingShown) {
            ratingDialog.isRatingShown = true
            ratingDialog.show(childFragmentManager, null)
        }
    }

    // The comment entry is the last item of the adapter
    private fun submitComment() {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.ratingSuggestionsRecyclerView)
        val adapter = recyclerView.adapter as RatingAdapter
        // An empty list is ignored; otherwise only the last row gets the comment and is rebound.
        if(adapter.getItems().isNotEmpty()) {
            val index = adapter.getItems().size - 1
            adapter.getItems()[index].text = comment
            adapter.notifyItemChanged(index)
            presenter.updateComment(comment)
        }
    }

    companion object {
        const val DEFAULT_INT = 0
    }
}
