/*
 * Shows a bottom-sheet dialog where the user picks how many bonus points to spend, with the
 * balance, the minimum and maximum, and an amount field. Taps on the minus, plus, min, max, erase
 * and confirm controls go to BonusPaymentPresenter, which answers through the BonusPaymentView
 * methods here to fill in values, toggle the steppers or close the sheet. The presenter is
 * attached in onAttach, after injection, and detached in onDetach, so it can reach the view only
 * while the fragment is attached.
 */
package ui.bonuspayment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import com.gartebex.client.millenium.R

import dagger.android.DispatchingAndroidInjector

import di.ChildInjectorProvider

import extensions.focus
import extensions.format
import extensions.gone
import extensions.hideKeyboard
import extensions.invisible
import extensions.onClick
import extensions.onTextChanged
import extensions.setEnabledState
import extensions.showToast
import extensions.visible

import injection.FragmentInjector

import kotlinx.android.synthetic.main.fragment_bonus_payment.*

import java.math.BigDecimal

class BonusPaymentFragment : BottomSheetDialogFragment(), BonusPaymentView, ChildInjectorProvider {

    companion object {
        const val DEFAULT_STYLE = BottomSheetDialogFragment.STYLE_NORMAL
    }

    private val bottomSheetCallback = HideKeyboardBottomSheetCallback()

    /**
     * Must be set before onAttach calls attachView, otherwise that access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: BonusPaymentPresenter

    override lateinit var childFragmentInjector: DispatchingAndroidInjector<Any>

    override fun hideKeyboard() {
        view?.hideKeyboard()
    }

    override fun showBalance(balance: BigDecimal) {
        bonusPaymentIntPartOfBalanceTextView.text = balance.format()
    }

    override fun showBalanceForPay(balanceForPay: BigDecimal) {
        bonusPaymentBonusForPayEditText.apply {
            setText(balanceForPay.format())
            // Puts the cursor after the new text; without it, the cursor would not follow the
            // replaced value.
            setSelection(text.length)
        }
    }

    override fun showMaximumValue(maximumValue: BigDecimal) {
        bonusPaymentSetMaxBonusTextView.text = maximumValue.format()
    }

    override fun showMessage(@StringRes messageRes: Int) {
        showToast(messageRes)
    }

    override fun showMinimumValue(minimumValue: BigDecimal) {
        bonusPaymentSetMinBonusTextView.text = minimumValue.format()
    }

    override fun closeDialog() {
        dismiss()
    }

    override fun setMinusBonusVisible(visible: Boolean) {
        if (visible) {
            bonusPaymentMinusBonusImageView.visible()
        } else {
            bonusPaymentMinusBonusImageView.invisible()
        }
    }

    override fun setPlusBonusVisible(visible: Boolean) {
        if (visible) {
            bonusPaymentPlusBonusImageView.visible()
        } else {
            bonusPaymentPlusBonusImageView.invisible()
        }
    }

    override fun setupButtonClicks() {
        // A null key listener stops the soft keyboard from typing into the field, so the amount
        // changes only through the buttons and setText.
        bonusPaymentBonusForPayEditText.keyListener = null

        bonusPaymentEraseBonusOptionalImageView.onClick { presenter.onEraseBonusClick() }
        bonusPaymentMinusBonusImageView.onClick { presenter.onMinusBonusClick() }
        bonusPaymentPlusBonusImageView.onClick { presenter.onPlusBonusClick() }
    }

    override fun setupBonusViews() {
        bonusPaymentEraseBonusOptionalImageView.setEnabledState(true)
        bonusPaymentMinusBonusImageView.setEnabledState(true)
        bonusPaymentPlusBonusImageView.setEnabledState(true)

        bonusPaymentDivideView.gone()
        bonusPaymentEraseBonusVoluntaryImageView.gone()
        bonusPaymentBonusForPayView.gone()

        // Clears the field, which fires the text watcher from onViewCreated and resets the confirm
        // label.
        bonusPaymentEraseBonusVoluntaryImageView.onClick { bonusPaymentBonusForPayEditText.text.clear() }

        bonusPaymentBonusForPayView.onClick {
            bonusPaymentBonusForPayEditText.run {
                focus()
                setSelection(text.length)
            }
        }
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach and attachView so that the presenter is set by the
        // time it is used.
        FragmentInjector.inject(this)
        super.onAttach(context)
        presenter.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Touches outside the sheet do not dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        // The bottom-sheet view exists only once the dialog is shown, so the behavior is set up in
        // this listener.
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.let { bottomSheet -> bottomSheet.hideKeyboard() }
            val bottomSheetBehavior = BottomSheetBehavior.from<View>(bottomSheet)
            // Opening fully expanded, skipping the collapsed state and using a zero peek height
            // make a downward drag hide the sheet instead of leaving it half-open.
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior.skipCollapsed = true
            bottomSheetBehavior.peekHeight = 0
            bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bonus_payment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        // Detaches before super.onDetach so the presenter stops calling into a view that is
        // leaving.
        presenter.detachView()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val parentView = view.parent as View
        // Makes the sheet's container transparent so only the layout's own background shows.
        parentView.setBackgroundColor(Color.TRANSPARENT)

        bonusPaymentSetMinBonusLinearLayout.onClick { presenter.onSetMinBonusClick() }
        bonusPaymentSetMaxBonusLinearLayout.onClick { presenter.onSetMaxBonusClick() }
        bonusPaymentEraseBonusVoluntaryImageView.onClick { presenter.onEraseBonusClick() }

        bonusPaymentUseBonusesTextView.onClick {
            it.hideKeyboard()
            // Sends the raw text, which may be null or empty; parsing and checking are left to the
            // presenter.
            presenter.onUseBonusesClick(bonusPaymentBonusForPayEditText.text?.toString())
        }

        bonusPaymentBonusForPayEditText.run {
            onTextChanged { s ->
                if (s == "0" || s.isNullOrEmpty()) {
                    bonusPaymentUseBonusesTextView.setText(R.string.next_to_order_without_bonus_pay)
                } else {
                    bonusPaymentUseBonusesTextView.setText(R.string.use_bonuses)
                }
            }

            // Replaces any existing filters on the field with a single BonusPaymentInputFilter
            // that receives this fragment.
            filters = arrayOf<InputFilter>(BonusPaymentInputFilter(this@BonusPaymentFragment))
        }
    }

    private class HideKeyboardBottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // The slide offset is 0 at the collapsed position and falls toward -1 as the sheet
            // hides, so the keyboard closes once a drag passes that point.
            if (slideOffset <= 0) {
                bottomSheet.hideKeyboard()
            }
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
        }

    }
}
