package ui.bonuspayment

import app.data.repository.ActiveOrderStore
import app.data.repository.LoyaltyRepository
import bus.BonusesChosenEvent
import bus.RxBusCommon
import com.gartebex.client.millenium.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.math.BigDecimal
import model.BonusBalance
import timber.log.Timber

/**
 * Bonus payment sheet: loads the client's bonus balance, keeps the amount to pay within [min, max] and
 * applies it to the order draft (or continues without bonuses). Not a Moxy presenter: the fragment
 * attaches and detaches it itself, in onAttach, before its views exist, so view calls wait for the load.
 */
class BonusPaymentPresenter(
    private val loyaltyRepository: LoyaltyRepository,
    private val activeOrderStore: ActiveOrderStore,
    private val rxBus: RxBusCommon
) {
    var view: BonusPaymentView? = null
        private set

    private var balance: BonusBalance? = null
    private var amount: BigDecimal = BigDecimal.ZERO
    private var loading: Disposable? = null

    fun attachView(view: BonusPaymentView) {
        this.view = view
        val onResult = PresenterResultListener(this)
        val onError = PresenterErrorListener(this)
        // The result is delivered through the main looper, so it arrives after the sheet has its views.
        loading = loyaltyRepository.getLoyaltyStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onResult(it) }, { onError(it) })
    }

    fun detachView() {
        loading?.dispose()
        view = null
    }

    fun onBonusBalanceLoaded(bonusBalance: BonusBalance) {
        balance = bonusBalance
        view?.run {
            setupBonusViews()
            setupButtonClicks()
            showBalance(bonusBalance.balance)
            showMinimumValue(bonusBalance.min)
            showMaximumValue(bonusBalance.max)
        }
        setAmount(bonusBalance.max)
    }

    fun onLoadError(error: Throwable) {
        Timber.e(error)
        view?.showMessage(R.string.error_network)
    }

    fun onPlusBonusClick() = setAmount(amount + BigDecimal.ONE)

    fun onMinusBonusClick() = setAmount(amount - BigDecimal.ONE)

    fun onSetMinBonusClick() = balance?.let { setAmount(it.min) }

    fun onSetMaxBonusClick() = balance?.let { setAmount(it.max) }

    /** Clears the amount: using the sheet then continues without bonuses. */
    fun onEraseBonusClick() {
        amount = BigDecimal.ZERO
        view?.showBalanceForPay(amount)
        updateButtons()
    }

    /** "0" or nothing continues without bonuses; any other amount must lie within [min, max]. */
    fun onUseBonusesClick(text: String?) {
        PresenterHideAction(this)()
        val bounds = balance
        val value = text?.filter { it.isDigit() || it == '.' || it == ',' }?.replace(',', '.')?.toBigDecimalOrNull()
            ?: BigDecimal.ZERO
        if (value.signum() == 0 || bounds == null) {
            activeOrderStore.clearBalance()
        } else if (value < bounds.min || value > bounds.max) {
            view?.showMessage(R.string.bonus_payment_out_of_range)
            return
        } else {
            activeOrderStore.setBalance(value.toLong())
        }
        rxBus.post(BonusesChosenEvent())
        view?.closeDialog()
    }

    private fun setAmount(value: BigDecimal) {
        val bounds = balance ?: return
        amount = value.max(bounds.min).min(bounds.max)
        view?.showBalanceForPay(amount)
        updateButtons()
    }

    private fun updateButtons() {
        val bounds = balance ?: return
        view?.setMinusBonusVisible(amount > bounds.min)
        view?.setPlusBonusVisible(amount < bounds.max)
    }
}
