/*
 * Builds SplashPresenter from AppGraph's shared parts, swapping only the loyalty repository. It
 * checks what the presenter loads, what it keeps when a refresh fails and how it reports pending
 * chat notifications. Both presenters post to the same rxBus, so their posts are counted together.
 */
package com.gartebex.ui.main.splash

import app.data.repository.LoyaltyRepository
import entities.AddressEntityOld
import injection.AppGraph
import io.reactivex.rxjava3.core.Single
import java.io.IOException
import model.StartupData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.Service
import support.waitFor
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class SplashPresenterTest {
    companion object { @ClassRule @JvmField val service = Service() }

    private fun splash(loyalty: LoyaltyRepository) = with(AppGraph) {
        SplashPresenter(profileStore, loyalty, userState, orderRepository, chatNotificationDao, rxBus)
    }

    @Test
    fun loadsStartupDataKeepsShownDataOnRefreshErrorsAndReportsChats() {
        // Subscribed before either presenter starts, so posts from both starts are captured.
        val posted = AppGraph.rxBus.observe(StartupData::class.java).test()
        val ok = splash(AppGraph.loyaltyRepository).apply { start() }
        assertNotNull(waitFor("startup data") { ok.data }.loyaltyProgram)
        // Delegation passes every other call to the real repository; only getLoyaltyProgram fails,
        // with an IOException.
        val failing = splash(object : LoyaltyRepository by AppGraph.loyaltyRepository {
            override fun getLoyaltyProgram() = Single.error<model.LoyaltyProgram>(IOException("offline"))
        }).apply { start() }
        val local = waitFor("local data") { failing.data }
        // The loyalty failure still yields start-up data, only without the loyalty program.
        assertNull(local.loyaltyProgram)
        val refreshErrors = object : Timber.Tree() {
            var count = 0
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { if (t is IOException) count++ }
        }
        Timber.plant(refreshErrors)
        // A forced refresh whose error is only logged, and the logging tree counts it.
        failing.loadStartupData(true)
        waitFor("refresh error") { refreshErrors.count.takeIf { it == 1 } }
        Timber.uproot(refreshErrors)
        // The failed refresh leaves in place the very object from the first load.
        assertSame(local, failing.data)
        // Counts the bus posts from both starts and the refresh together.
        assertEquals(2, posted.values().size)

        val orderId = AppGraph.orderRepository.getActiveOrderId()
        // The insert runs on its own thread and is joined before the check; the row uses the
        // active order id for both fields.
        Thread { AppGraph.chatNotificationDao.insert(AddressEntityOld(orderId, orderId)) }.apply { start(); join() }
        var pending = false
        // Set before loading, so the pending report cannot arrive unobserved.
        ok.onChatPending = { pending = true }
        ok.loadChatNotifications()
        waitFor("chat pending") { pending.takeIf { it } }
    }
}
