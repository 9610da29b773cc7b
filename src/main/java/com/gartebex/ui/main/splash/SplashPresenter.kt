package com.gartebex.ui.main.splash

import android.net.Uri
import app.data.repository.LoyaltyRepository
import app.data.repository.OrderRepository
import app.data.repository.ProfileStore
import app.data.room.ChatNotificationDao
import bus.RxBusCommon
import domain.UserState
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import model.StartupData
import models.ClientInfo

/**
 * The start-up load MainPresenter starts: client info, loyalty program and registration ([StartupData],
 * posted on the RxBusCommon for the sliding menu) and, when the main screen shows, the active order's
 * recorded chat-join requests.
 * The splash handlers deliver the results to the companion entry points.
 */
class SplashPresenter(
    private val profileStore: ProfileStore,
    private val loyaltyRepository: LoyaltyRepository,
    private val userState: UserState,
    private val orderRepository: OrderRepository,
    private val chatNotifications: ChatNotificationDao,
    private val rxBus: RxBusCommon
) {
    /** Called when the active order has chat-join requests recorded. */
    var onChatPending: (() -> Unit)? = null
    var data: StartupData? = null
        private set
    val isLoaded: Boolean get() = data != null
    private var pendingChats: List<Any?> = emptyList()
    private val disposables = CompositeDisposable()

    fun start() = loadStartupData(false)

    /** forceRefresh = a refresh of data already shown: its errors keep what is shown. */
    fun loadStartupData(forceRefresh: Boolean) {
        disposables.add(loyaltyRepository.getLoyaltyProgram()
            .map { StartupData(clientInfo(), it, userState.isRegistered()) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SplashResultHandler(this, forceRefresh), SplashErrorHandler(this, forceRefresh)))
    }

    fun loadChatNotifications() {
        pendingChats = emptyList()
        disposables.add(Single.fromCallable { orderRepository.getActiveOrderId() }
            .flatMap { chatNotifications.observeOrderIds(it) }
            .toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SplashListHandler(this), SplashFailureHandler(this), SplashCompletionAction(this)))
    }

    fun release() = disposables.clear()

    private fun clientInfo() = ClientInfo(
        profileStore.getName(),
        // The menu shows only a local photo file (ClientInfoRunnable reads it as a file).
        profileStore.getAvatarUrl()?.takeIf { profileStore.hasAvatar() }?.let(Uri::parse)?.takeIf { it.scheme == "file" })

    private fun publish(startupData: StartupData) {
        data = startupData
        rxBus.post(startupData)
    }

    companion object {
        fun onResultReceived(p: SplashPresenter, forceRefresh: Boolean, data: StartupData) = p.publish(data)

        /** A first load that fails still shows the local part (name, photo, registration) without loyalty. */
        fun onResultError(p: SplashPresenter, forceRefresh: Boolean, e: Throwable) {
            SplashErrorLogger(e)
            if (!forceRefresh || p.data == null) p.publish(StartupData(p.clientInfo(), null, p.userState.isRegistered()))
        }

        fun onFailure(p: SplashPresenter, e: Throwable) = SplashErrorLogger(e)

        fun onListReceived(p: SplashPresenter, list: List<Any?>) {
            p.pendingChats = list
        }

        fun onCompleted(p: SplashPresenter) {
            if (p.pendingChats.isNotEmpty()) p.onChatPending?.invoke()
        }
    }
}
