/*
 * Follows the rating screen opened from an order-completed notification. The number of stars
 * decides which suggestions load, and a failed load is seen through the log. A comment dialog and
 * a tick go with the rating, and Ready sends it and returns to the departure map. The failure is
 * forced by pointing ApiEndpoint at an unknown path, and the endpoint is restored before the real
 * loads.
 */
package com.gartebex.ui.main.rating

import android.widget.EditText
import app.net.ApiEndpoint
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import injection.AppGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import support.*
import timber.log.Timber

/** Stars load that rating's suggestions (again after a failed load); ticks and a comment go with the rating; then the main screen. */
@RunWith(RobolectricTestRunner::class)
class RatingTest {
    companion object { @ClassRule @JvmField val service = Service() }

    @Test
    fun starsSuggestionsCommentAndSend() {
        // Set to 0 first so no earlier rating prefills the bar; after the send, the storage is
        // expected to hold no rating at all.
        AppGraph.ratingStorage.setRating(0)
        val id = completedOrder()
        // These extras mimic an order-completed notification, which routes the app to
        // RatingFragment for that order.
        val activity = launchMain("kind" to "order-completed", "orderId" to "$id")
        val rating = activity.awaitScreen<RatingFragment>()
        val bar = rating.find<RatingBar>(R.id.ratingBar)
        val question = rating.find<TextView>(R.id.ratingSuggestionsLabelTextView)
        val rows = rating.find<RecyclerView>(R.id.ratingSuggestionsRecyclerView)
        fun stars(n: Float, label: String, count: Int) {
            // Calls the listener directly with fromUser true, as a user's drag would; the helper
            // then waits for the label and the row count that belong to that star count.
            bar.onRatingBarChangeListener.onRatingChanged(bar, n, true)
            waitFor("suggestions for $n") { question.text.takeIf { it == label } }
            waitFor("rows") { rows.takeIf { it.childCount == count } }
        }
        // Flags any logged failure whose message mentions the suggestions path; this is how the
        // test knows the offline load was tried and failed.
        val failed = object : Timber.Tree() {
            var seen = false
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { if (t?.message?.contains("rating/suggestions") == true) seen = true }
        }
        val endpoint = ApiEndpoint.endpoint!!
        // The "offline/" prefix sends the 3-star suggestions request to a path that fails, which
        // the next wait checks for.
        Timber.plant(failed); ApiEndpoint.configure(endpoint.url + "offline/", endpoint.client)
        bar.onRatingBarChangeListener.onRatingChanged(bar, 3f, true)
        waitFor("failed suggestions") { true.takeIf { failed.seen } }
        // Endpoint and logging are restored before the next load, so 5 stars then loads its
        // suggestions normally.
        ApiEndpoint.configure(endpoint.url, endpoint.client); Timber.uproot(failed)
        stars(5f, "What did you like?", 5)
        // The fifth row opens a comment dialog; its first EditText receives the text and the
        // positive button keeps it.
        rows.getChildAt(4).performClick()
        val dialog = waitFor("comment dialog") { ShadowDialog.getLatestDialog() as AlertDialog? }
        dialog.window!!.decorView.getFocusables(android.view.View.FOCUS_DOWN).filterIsInstance<EditText>().first().setText("Thanks")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Switching to 4 stars loads a different question and list; the comment typed earlier is
        // still sent along with the tick placed next.
        stars(4f, "What could be better?", 4)
        rows.getChildAt(0).performClick()
        rating.find<TextView>(R.id.ratingReadyTextView).performClick()
        activity.awaitScreen<DepartureMapFragment>()
        val sent = service("orders/$id")
        // sent is passed as the assertion message, so a failed match prints the whole order the
        // service holds.
        assertTrue(sent, sent.contains("\"rating\":{\"rating\":4,\"comment\":\"Thanks\",\"suggestions\":[\"Music\"]}"))
        assertEquals(null, AppGraph.ratingStorage.getRating())
    }
}
