/*
 * Adapts one target object to seven listener interfaces, so a single instance can be registered
 * wherever any of them is expected. Each override casts target to the one type it needs and
 * forwards the event: work execution, search result, latch release, map detach, marker binding,
 * list refresh or image pick. The instance must be registered only for the interface matching its
 * target, since a wrong cast throws ClassCastException when the callback fires.
 */
package app.ui.callbacks

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import load.CommentSelectListener
import load.LoadCallback
import com.gartebex.ui.main.ordersList.OrdersListFragment
import com.gartebex.ui.main.profileScreen.ProfileFragment
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import guard.SyncGuard.ExecutorCallback
import java.util.concurrent.CountDownLatch
import org.osmdroid.views.MapView
import app.osm.map.GoogleMapFragment
import app.osm.map.OsmMapFragment
import results.ResultDispatcher
import search.OriginSearchListener
import search.OriginSearch.ResultListener
import dismiss.DismissHandler.DismissCallback
import marker.OsmMarker
import marker.OsmMarker.MapReadyCallback
import work.PendingWork

/**
 * Single callback object that serves several listener types; each callback casts [target]
 * to the type it expects.
 */
class DelegatingCallback(
    val target: Any,
) : ExecutorCallback,
    ResultListener,
    LoadCallback,
    DismissCallback,
    MapReadyCallback,
    SwipeRefreshLayout.OnRefreshListener,
    ActivityResultCallback<ActivityResult> {

    override fun execute(): Any? = (target as PendingWork).perform()

    override fun handleResult(listener: OriginSearchListener) {
        ResultDispatcher.dispatchResult(target as ResultDispatcher, listener)
    }

    /**
     * The listener argument is ignored; one count of the latch is released so a waiting thread can
     * move on, and null is returned.
     */
    override fun releaseLatch(listener: CommentSelectListener): Any? {
        (target as CountDownLatch).countDown()
        return null
    }

    override fun dismissView() {
        GoogleMapFragment.detachMap(target as GoogleMapFragment)
    }

    override fun onMapReady(
        marker: OsmMarker,
        view: MapView,
    ) {
        OsmMapFragment.bindMarker(target as OsmMapFragment, marker)
    }

    override fun onRefresh() {
        val fragment = target as OrdersListFragment
        fragment.presenter.refresh()
    }

    /**
     * Cropping starts only when the pick succeeded with a readable uri; a fragment with no context
     * stops here, and the oval crop reports back to that fragment.
     */
    override fun onActivityResult(result: ActivityResult) {
        val fragment = target as ProfileFragment
        val context = fragment.context ?: return
        val uri = CropImage.getPickImageResultUri(context, result.data)
        if (uri != null && result.resultCode == Activity.RESULT_OK) {
            val builder = CropImage.activity(uri)
            builder.setCropShape(CropImageView.CropShape.OVAL)
            builder.start(context, fragment)
        }
    }
}
