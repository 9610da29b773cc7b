package support

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.geocoding.GeocodingFragment
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import com.gartebex.ui.navigation.OrderProcessingScreen
import dto.OrderRequest
import injection.AppGraph
import com.sun.net.httpserver.HttpServer
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import taxiservice.TaxiService
import ui.bonuspayment.BonusPaymentFragment
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The taxi-service stand-in for one test class: `@ClassRule @JvmField val service = Service()`; orders move on every [pollsPerStep] polls. */
class Service(private val pollsPerStep: Int = 2) : ExternalResource() {
    private lateinit var server: HttpServer
    override fun before() { // waits while another run holds the port
        repeat(600) { try { server = TaxiService.start(8089, pollsPerStep); return } catch (e: java.net.BindException) { Thread.sleep(500) } }
        server = TaxiService.start(8089, pollsPerStep)
    }
    override fun after() = server.stop(0)
}

/** Runs the main looper until [get] gives a value (network answers arrive on Rx threads). */
fun <T : Any> waitFor(what: String, get: () -> T?): T {
    repeat(800) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        Thread.sleep(25)
    }
    throw AssertionError("timed out: $what")
}

/** MainActivity as the host starts it, with optional notification extras. */
fun launchMain(vararg extras: Pair<String, String>): MainActivity {
    val intent = Intent(Intent.ACTION_MAIN).apply { extras.forEach { putExtra(it.first, it.second) } }
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

inline fun <reified F : Fragment> FragmentActivity.shown(): F? =
    supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.isResumed }

inline fun <reified F : Fragment> FragmentActivity.awaitScreen(): F = waitFor(F::class.java.simpleName) { shown<F>() }

fun <V : View> Fragment.find(id: Int): V = requireView().findViewById(id)

/** An order placed on the stand-in: Lenina Street, 10 → Railway Station, with a comment. */
fun placedOrder(): Long {
    val repo = AppGraph.orderRepository
    val (from, to) = listOf(54.9701 to 73.3801, 54.9397 to 73.3869).map { repo.findAddresses(it.first, it.second).blockingGet().first() }
    val tariff = repo.getTariffs(listOf(from.point.position!!, to.point.position!!)).blockingGet().tariffs.first()
    return repo.createOrder(OrderRequest(from, listOf(to.point), tariff.id, tariff.price!!, null, "at the gate", null, 0)).blockingGet()
}

/** The main activity showing the placed order in progress, and the order's id. */
fun openPlacedOrder(): Pair<MainActivity, Long> {
    val activity = launchMain()
    activity.awaitScreen<DepartureMapFragment>()
    val id = placedOrder()
    AppGraph.router.navigateTo(OrderProcessingScreen(id))
    return activity to id
}

/** Runs the main looper [ms] on: past setSafeOnClickListener's 500 ms guard by default. */
fun idle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun Fragment.tap(id: Int) { idle(); find<View>(id).performClick() }

/** Taps the toolbar's navigation icon (menu or back). */
fun Toolbar.tapNavigation() = (0 until childCount).map(::getChildAt).first { it is ImageButton }.performClick()

/** Taps [id] in the dialog shown last (android.R.id.button1 is the positive button), once its show listeners ran. */
fun tapInDialog(id: Int) { idle(); ShadowDialog.getLatestDialog().findViewById<View>(id).performClick() }

/** The order creation screen, reached from the departure map with the pin's address. */
fun orderCreation(mode: String = "SIMPLE"): Pair<MainActivity, OrderCreationMapFragment> {
    val activity = launchMain()
    activity.getSharedPreferences("app", 0).edit().putString("orderMode", mode).commit()
    val departure = activity.awaitScreen<DepartureMapFragment>()
    val line = departure.find<TextView>(R.id.departureMapFragmentAddressTextView)
    waitFor("pin address") { line.text.takeIf { it.isNotEmpty() && it != activity.getString(R.string.point_to_maps) } }
    departure.find<View>(R.id.departureMapFragmentAcceptImageView).performClick()
    return activity to activity.awaitScreen()
}

/** Adds a destination, waits for the route, taps the order button: the bonus sheet it offers, with its balance. */
fun OrderCreationMapFragment.bonusSheet(): BonusPaymentFragment {
    AppGraph.activeOrderStore.addDestination(AppGraph.orderRepository.findAddresses(54.985, 73.40).blockingGet().first())
    presenter.updateOnResume()
    waitFor("route distance") { find<TextView>(R.id.fragmentOrderCreationRouteInformationTextView).text.takeIf { it.isNotEmpty() } }
    tap(R.id.fragmentOrderCreationButtonLinearLayout)
    val sheet = waitFor("bonus sheet") { childFragmentManager.fragments.filterIsInstance<BonusPaymentFragment>().firstOrNull() }
    waitFor("bonus balance") { sheet.view?.findViewById<TextView>(R.id.bonusPaymentIntPartOfBalanceTextView)?.text?.takeIf { it.isNotEmpty() } }
    return sheet
}

/** On the geocoding screen: types [query] and picks the first result. */
fun GeocodingFragment.pick(query: String) {
    find<EditText>(R.id.geocodingSearchEditText).setText(query)
    val results = find<ListView>(R.id.geocodingResultsListView)
    waitFor("results for $query") { results.adapter?.takeIf { it.count > 0 && it.getItem(0).toString().startsWith(query) } }
    results.performItemClick(null, 0, 0)
}

/** The stand-in's answer to GET [path], or to POST [body] there. */
fun service(path: String, body: String? = null): String = (URL("http://127.0.0.1:8089/$path").openConnection() as HttpURLConnection).run {
    if (body != null) { requestMethod = "POST"; doOutput = true; outputStream.use { it.write(body.toByteArray()) } }
    inputStream.bufferedReader().readText()
}

/** Robolectric draws no frames: the drawer's slide runs to its end as frames would run it (computeScroll). */
fun DrawerLayout.settle() = repeat(40) { idle(20); computeScroll() }

/** A finger put on [view]'s centre, moved by (dx, dy) in ten steps and lifted. */
fun swipe(view: View, dx: Float, dy: Float) {
    val at = IntArray(2).also(view::getLocationInWindow); val t = SystemClock.uptimeMillis()
    for (i in 0..11) {
        val f = minOf(i, 10) / 10f
        val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 11 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        MotionEvent.obtain(t, t + i * 20L, action, at[0] + view.width / 2f + dx * f, at[1] + view.height / 2f + dy * f, 0).also { view.rootView.dispatchTouchEvent(it) }.recycle()
        idle(20)
    }
    idle(1000)
}

/** The placed order, polled until it is completed (status 5). */
fun completedOrder(): Long {
    val id = placedOrder()
    waitFor("order completed") { AppGraph.orderRepository.getOrderInfo(id).blockingGet().status.takeIf { it == 5 } }
    return id
}
