package app.ui.callbacks

import android.widget.TextView
import app.ui.callbacks2.FragmentCallbacks
import app.ui.callbacks2.SearchResultCallback
import app.ui.runnables.UiRunnable
import auth.AuthNavigator
import com.gartebex.client.millenium.R
import com.gartebex.ui.customView.tariffDescription.TariffDescriptionView
import com.gartebex.ui.main.orderCreation.TariffItem
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import results.ResultDispatcher
import search.OriginSearchListener
import tasks.TaskResult
import tasks.TaskResultListener
import work.PendingWork

@RunWith(RobolectricTestRunner::class)
class CallbackAdaptersTest {
    @Test
    fun eachCallReachesItsTarget() {
        val seen = ArrayList<Any?>()
        val result = object : OriginSearchListener {}
        assertEquals("done", DelegatingCallback(object : PendingWork { override fun perform() = "done" }).execute())
        DelegatingCallback(object : ResultDispatcher { override fun dispatch(result: OriginSearchListener) { seen.add(result) } }).handleResult(result)
        val latch = CountDownLatch(1)
        DelegatingCallback(latch).releaseLatch(object : load.CommentSelectListener {})
        assertEquals(0L, latch.count)

        val owner = object : TaskResultListener, AuthNavigator, SearchResultCallback {
            override fun onSuccess(result: Any?) { seen.add(result) }
            override fun onFailure(error: Exception?) { seen.add(error) }
            override fun openAuth() { seen.add("auth") }
            override fun onSearchResult(result: OriginSearchListener) { seen.add(result) }
        }
        val failure = IllegalStateException()
        FragmentCallbacks(owner).apply {
            onTaskComplete(TaskResult(true, 5)); onTaskComplete(TaskResult(false, exception = failure)); onAction(); onResult(result)
        }
        assertEquals(listOf(result, 5, failure, "auth", result), seen)

        val description = TariffDescriptionView(RuntimeEnvironment.getApplication())
        UiRunnable(description, listOf(TariffItem(1, "Economy", "150", "4 seats", false)), 0, 0).run()
        assertEquals("Economy", description.findViewById<TextView>(R.id.tariffDescriptionName).text.toString())
    }
}
