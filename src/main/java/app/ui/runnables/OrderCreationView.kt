/*
 * Moxy view contract for the order creation map screen. Commands default to AddToEndSingle: the
 * view state keeps the latest call of each and replays them when a view attaches again. Those
 * marked SkipStrategy are one-shot and reach only a view attached at that moment. The error pair
 * shares a tag, so only its latest member survives.
 */
package app.ui.runnables

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import app.osm.map.MapScreenView
import payment.PaymentMethods
import model.AddressItem2
import model.Driver
import models.GpsPosition
import banner.BannerConfig

@StateStrategyType(AddToEndSingleStrategy::class)
interface OrderCreationView : MapScreenView, MvpView {

    fun showTitle(text: String)

    fun showTitleRes(@StringRes resId: Int)

    fun showPrice(text: String)

    fun setColor(@ColorRes colorId: Int)

    @StateStrategyType(SkipStrategy::class)
    fun showSuccess()

    /**
     * Kept under the same tag as hideError, so a recreated view shows the last error only while
     * no hideError followed it.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "error")
    fun showError()

    @StateStrategyType(SkipStrategy::class)
    fun showNotification(id: Int, text: String)

    @StateStrategyType(SkipStrategy::class)
    fun showBanner(config: BannerConfig)

    fun showCounter(current: Int, total: Int)

    @StateStrategyType(SkipStrategy::class)
    fun openRoute()

    @StateStrategyType(SkipStrategy::class)
    fun closeRoute()

    @StateStrategyType(SkipStrategy::class)
    fun clearRoute()

    @StateStrategyType(SkipStrategy::class)
    fun hideSheet()

    /**
     * Skipped, so route lines drawn here are not redrawn on a recreated view.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showRoutes(routes: List<GpsPosition>, points: List<GpsPosition>)

    @StateStrategyType(SkipStrategy::class)
    fun showDrawer()

    @StateStrategyType(SkipStrategy::class)
    fun hideMap()

    /**
     * Stored while hideMap is skipped: after hideMap, a newly attached view still gets the last
     * showMap replayed.
     */
    fun showMap()

    fun setButtonEnabled(value: Boolean)

    @StateStrategyType(SkipStrategy::class)
    fun showToast(text: String)

    fun clearFields()

    @StateStrategyType(SkipStrategy::class)
    fun showStep(target: Int)

    fun setCheckboxState(checked: Boolean)

    @StateStrategyType(SkipStrategy::class)
    fun showTariffs(target: Int, items: List<*>)

    @StateStrategyType(SkipStrategy::class)
    fun showOptions(target: Int, items: List<*>)

    /**
     * Takes no argument, so a replay just calls it once more on the new view.
     */
    fun updateTotal()

    @StateStrategyType(SkipStrategy::class)
    fun hideDialog()

    fun showCarList(items: List<Driver>)

    /**
     * Replaces a stored showError, so a view that attaches later shows no error.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "error")
    fun hideError()

    fun hideOptions()

    @StateStrategyType(SkipStrategy::class)
    fun showRetry()

    @StateStrategyType(SkipStrategy::class)
    fun hideRetry()

    fun showAddress(text: String)

    @StateStrategyType(SkipStrategy::class)
    fun showOrder(order: AddressItem2, isActive: Boolean)

    fun setVisible(visible: Boolean)

    /**
     * Stored like showPaymentSheet, so a recreated view is shown this dialog again for the last
     * method passed.
     */
    fun showDialog(method: PaymentMethods.PaymentMethod)

    fun showPaymentSheet()

    /**
     * showHint and hideHint are stored separately and replayed in the order of their latest calls;
     * after showHint then hideHint, a replay shows the hint and then hides it.
     */
    fun showHint(text: String)

    fun hideHint()

    fun showPhone(text: String)

    @StateStrategyType(SkipStrategy::class)
    fun resetForm()

    @StateStrategyType(SkipStrategy::class)
    fun hideLoader()

    @StateStrategyType(SkipStrategy::class)
    fun showEmpty()

    @StateStrategyType(SkipStrategy::class)
    fun showLoader()

    @StateStrategyType(SkipStrategy::class)
    fun showEmptyState()

    fun refreshList()
}
