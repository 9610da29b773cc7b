package com.gartebex.ui.main

import android.net.Uri
import app.data.repository.LocationSource
import app.data.repository.OrderRepository
import app.data.room.ChatNotificationDao
import bus.RxBusCommon
import com.gartebex.ui.main.splash.SplashPresenter
import com.gartebex.ui.navigation.BonusesRegistrationScreen
import com.gartebex.ui.navigation.ChatScreen
import com.gartebex.ui.navigation.DepartureMapScreen
import com.gartebex.ui.navigation.OneScreenOrderCreation
import com.gartebex.ui.navigation.OrderBonusesScreen
import com.gartebex.ui.navigation.OrderProcessingScreen
import com.gartebex.ui.navigation.RatingScreen
import domain.LocationProvider
import domain.FlowConfig
import entities.AddressEntityOld
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.terrakok.cicerone.Router
import timber.log.Timber
import views.MainView

/** Posted on the RxBusCommon by the sliding menu: MainActivity asks to confirm a dispatcher call. */
object CallDispatcherRequest

/**
 * MainActivity's presenter: routes the start, notification and dynamic-link intents to their screens
 * (the main screen stays under them, so back and RatingPresenter's backTo reach it), runs location
 * updates, the dispatcher call and the start-up load ([SplashPresenter]).
 */
@InjectViewState
class MainPresenter(
    private val router: Router,
    private val flowConfig: FlowConfig,
    private val locationProvider: LocationProvider,
    private val locationSource: LocationSource,
    private val orderRepository: OrderRepository,
    private val chatNotifications: ChatNotificationDao,
    private val rxBus: RxBusCommon,
    private val splash: SplashPresenter
) : MvpPresenter<MainView>() {

    private val disposables = CompositeDisposable()
    private val chatLocations = HashMap<Long, String?>()
    private var lastLink: Uri? = null
    private var started = false

    init {
        disposables.add(rxBus.observe(CallDispatcherRequest::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ viewState.showCallDispatcherDialog() }, { Timber.e(it) }))
        splash.onChatPending = { viewState.showChatMessageView() }
    }

    /** Starts the start-up load once per presenter (the activity calls it on every onCreate). */
    fun init() {
        if (started) return
        started = true
        splash.start()
    }

    fun openMainScreen() {
        router.newRootScreen(mainScreen())
        viewState.onMainScreenReady()
    }

    /** The main screen is shown: refresh loaded client data, check the active order's chat requests. */
    fun onMainScreenReady() {
        if (splash.isLoaded) splash.loadStartupData(true)
        splash.loadChatNotifications()
    }

    fun openOrder(orderId: Long) = openOverMain(OrderProcessingScreen(orderId))

    /** Records the chat-join request (Room) and keeps its location for the chat screen. */
    fun onChatJoinRequest(orderId: Long, location: String?) {
        chatLocations[orderId] = location
        disposables.add(io.reactivex.rxjava3.core.Completable
            .fromAction { chatNotifications.insert(AddressEntityOld(orderId, orderId)) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Timber.e(it) }))
    }

    fun openChat(orderId: Long) = openOverMain(ChatScreen(orderId, chatLocations[orderId]))

    fun openCompletedOrder(orderId: Long) = openOverMain(RatingScreen(orderId))

    fun openOrderBonuses(orderId: Long) = openOverMain(OrderBonusesScreen(orderId))

    /** A link with an order id (?orderId=N or …/order/N) opens that order, any other the main screen. */
    fun onDynamicLinkReceived(uri: Uri) {
        if (uri == lastLink) return // the activity asks again on every resume
        lastLink = uri
        val segments = uri.pathSegments
        val orderId = uri.getQueryParameter("orderId")?.toLongOrNull()
            ?: segments.takeIf { it.size >= 2 && it[it.size - 2] == "order" }?.last()?.toLongOrNull()
        if (orderId != null) openOrder(orderId) else openMainScreen()
    }

    fun startLocationUpdates() = locationProvider.startUpdates { locationSource.updateLocation(it) }

    fun stopLocationUpdates() = locationProvider.stopUpdates()

    fun isLocationEnabled(): Boolean = locationProvider.isLocationEnabled()

    /** Asks the service for a dispatcher call back; the view shows success or error. */
    fun callDispatcher() {
        disposables.add(orderRepository.requestDispatcherCall()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ viewState.showCallDispatcherSuccess() }) {
                Timber.e(it)
                viewState.showCallDispatcherError()
            })
    }

    /** The activity is finishing: stop location updates and all loads. */
    fun release() {
        locationProvider.stopUpdates()
        splash.release()
        disposables.clear()
    }

    override fun onDestroy() {
        release()
        disposables.dispose()
    }

    private fun mainScreen() = if (flowConfig.isOneScreenFlow()) OneScreenOrderCreation() else DepartureMapScreen()

    private fun openOverMain(screen: ru.terrakok.cicerone.android.support.SupportAppScreen) {
        router.newRootScreen(mainScreen())
        router.navigateTo(screen)
    }
}
