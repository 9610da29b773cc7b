package rating

import android.widget.RatingBar
import com.gartebex.ui.main.rating.RatingFragment

/** Stars the user sets go to the rating presenter. */
class RatingBarChangeListener(private val fragment: RatingFragment) : RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        if (fromUser) fragment.presenter.setRating(rating.toInt())
    }
}
