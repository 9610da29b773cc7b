package com.gartebex.ui.main.slidingMenu

import android.content.Context
import app.slidingmenu.SlidingMenuView
import bus.RxBusCommon
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.CallDispatcherRequest
import com.gartebex.ui.navigation.AboutAppScreen
import com.gartebex.ui.navigation.BonusesRegistrationScreen
import com.gartebex.ui.navigation.PromoScreen
import domain.AppInfoProvider
import enums.LoyaltyProgramType
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import model.LoyaltyProgram
import model.StartupData
import models.MenuItemModel
import moxy.InjectViewState
import moxy.MvpPresenter
import payment.PaymentMethods
import ru.terrakok.cicerone.Router
import timber.log.Timber

/**
 * The drawer's presenter. Client data comes with the [StartupData] that SplashPresenter posts; the menu
 * rows (icon, title, URL) and the app version are local. SlidingMenuView's command names don't say what
 * they do: hideCallDispatcher shows the client rows, hideLoader the guest ones (promo),
 * hideBonusBlock / showLoader show / hide hitchhiking, hidePayPrefer shows the support header, showError
 * opens the share sheet. Skip commands are sent again on every attach.
 */
@InjectViewState
class SlidingMenuPresenter(
    private val router: Router,
    private val rxBus: RxBusCommon,
    appInfo: AppInfoProvider,
    private val context: Context
) : MvpPresenter<SlidingMenuView>() {

    private val menuItems = listOf(
        MenuItemModel(android.R.drawable.ic_menu_help, R.string.sliding_menu_item_help, "$SITE/help.html"),
        MenuItemModel(android.R.drawable.ic_menu_info_details, R.string.sliding_menu_item_rules, "$SITE/rules.html"))
    private var data: StartupData? = null
    private val subscription = CompositeDisposable()

    init {
        // First: showClientName is SingleState and would drop commands queued before it.
        viewState.showClientName(appInfo.getAppVersion())
        subscription.addAll(rxBus.observe(StartupData::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show(it) }, { Timber.e(it) }),
            // The method made preferred through the drawer's payment row (PaymentSelectionPresenter).
            rxBus.observe(PaymentMethods.PaymentMethod::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ viewState.showPaymentDialog(it) }, { Timber.e(it) }))
    }

    override fun attachView(view: SlidingMenuView) {
        super.attachView(view)
        showRows()
    }

    /** No real loyalty program: share an invitation; else the client's bonus card. */
    fun onClientBonusClick() {
        if (hasProgram(data?.loyaltyProgram)) router.navigateTo(BonusesRegistrationScreen())
        else viewState.showError(context.getString(R.string.sliding_menu_share_message, "$SITE/app"))
    }

    /** MainPresenter shows the confirm dialog (MainView). */
    fun onCallDispatcherClick() = rxBus.post(CallDispatcherRequest)

    fun onAboutAppClick() = router.navigateTo(AboutAppScreen())

    fun onPromoClick() = router.navigateTo(PromoScreen())

    override fun onDestroy() = subscription.dispose()

    private fun show(startupData: StartupData) {
        data = startupData
        viewState.showClientInfo(startupData.clientInfo)
        startupData.loyaltyProgram?.let { viewState.showLoyaltyProgram(it) }
        showRows()
    }

    private fun showRows() {
        viewState.showMenuItems(menuItems)
        if (menuItems.isNotEmpty()) viewState.hidePayPrefer()
        val d = data ?: return
        if (d.isRegistered) {
            viewState.hideCallDispatcher()
            viewState.hideBonusBlock()
            val program = d.loyaltyProgram
            if (program == null) viewState.hideProfileRow() else viewState.showProfileRow()
            // Same texts as LoyaltyBonusRunnable; NONE/UNDEFINE keep its "invite friends".
            if (program?.type == null) viewState.setBonusVisible(true)
            else if (hasProgram(program)) viewState.setBonusVisible(false)
        } else {
            viewState.hideLoader()
            viewState.showLoader()
        }
    }

    private fun hasProgram(program: LoyaltyProgram?): Boolean {
        val type = program?.type ?: return false
        return type != LoyaltyProgramType.NONE.lpType && type != LoyaltyProgramType.UNDEFINE.lpType
    }

    private companion object {
        const val SITE = "http://company.example"
    }
}
