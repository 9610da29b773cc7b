/*
 * Shows a list of payment methods for an order and passes every user action to a Moxy-injected
 * PaymentSelectionPresenter, which calls back through the PaymentSelectionView methods here.
 * Arguments read in onCreate start the load, and the presenter answers with showPaymentMethods,
 * which builds the list adapter. Tapping an item goes to the presenter, which may open the options
 * dialog or the debt dialog. Each dialog dismisses itself before forwarding the chosen action.
 */
package com.gartebex.ui.main.paymentMethods.selection

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gartebex.client.millenium.R
import extensions.onClick
import extensions.setVisible
import extensions.showToast
import payment.PaymentMethods.DebtPaymentMethod
import payment.PaymentMethods.DetailedPaymentMethod
import payment.PaymentMethods.PaymentMethod
import kotlinx.android.synthetic.main.dialog_options_payment.view.*
import kotlinx.android.synthetic.main.dialog_pay_for_debt.view.*
import kotlinx.android.synthetic.main.fragment_payment_selection.*
import moxy.presenter.InjectPresenter
import base.BaseFragment

class PaymentSelectionFragment : BaseFragment(), PaymentSelectionView {
    @InjectPresenter
    lateinit var presenter: PaymentSelectionPresenter

    override val layoutId = R.layout.fragment_payment_selection

    private lateinit var paymentRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments no load is started. A missing key makes getLong return 0 and
        // getBoolean return false.
        arguments?.let {
            val orderId = it.getLong("orderId")
            presenter.loadPayments(orderId, it.getBoolean("fromMenu"))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(toolbar, View.OnClickListener { presenter.onBackPressed() })

        // Cached here because selectPosition and showPaymentMethods use this field, so neither may
        // run before onViewCreated or lateinit access throws.
        paymentRecyclerView = paymentSelectionRecyclerView

        paymentSelectionAddTextView.onClick { presenter.onAddPaymentClick() }
        // The spinner started by this swipe keeps running until the presenter calls
        // hideRefreshing.
        paymentSelectionSwipeLayout.setOnRefreshListener { presenter.onRefresh() }
    }

    override fun hideRefreshing() {
        paymentSelectionSwipeLayout.isRefreshing = false
    }

    override fun onBackPressed(): Boolean {
        presenter.onBackPressed()
        // Returning true marks the back press as consumed, so the presenter alone decides what
        // happens next.
        return true
    }

    override fun showAddPaymentOption() {
        paymentSelectionDivideAddView.setVisible(true)
        paymentSelectionAddImageView.setVisible(true)
        paymentSelectionAddTextView.setVisible(true)
    }

    /**
     * The cast needs an adapter already set by showPaymentMethods. With none set, the null adapter
     * fails the cast.
     */
    override fun selectPosition(position: Int) =
            (paymentRecyclerView.adapter as PaymentSelectionAdapter).setSelectedPosition(position)

    override fun showPaymentOptionsDialog(paymentMethod: PaymentMethod) {
        // A detached fragment has no context, so the dialog is quietly not shown.
        val context = context ?: return
        val dialog = BottomSheetDialog(context)
        val dialogView = layoutInflater.inflate(R.layout.dialog_options_payment, null)
        dialogView.parent?.let {
            (it as ViewGroup).removeAllViews()
        }
        dialogView.paymentOptionTypeDismissImageView.onClick { dialog.dismiss() }
        dialogView.paymentOptionTypeUseForPayView.onClick {
            // Each action closes the sheet first, so a presenter call that opens another dialog
            // never stacks it on this one.
            dialog.dismiss()
            presenter.usePaymentMethod(paymentMethod)
        }
        dialogView.paymentOptionDeletePaymentMethodView.onClick {
            dialog.dismiss()
            presenter.deletePaymentMethod(paymentMethod.id)
        }
        // Other method types keep the layout's default title and icon.
        if (paymentMethod is DetailedPaymentMethod) {
            dialogView.paymentOptionTypeTitleTextView.text = paymentMethod.title
            dialogView.paymentOptionTypeAdditionalTitleTextView.text = paymentMethod.additionalTitle
            dialogView.paymentOptionTypeIconImageView.setImageResource(paymentMethod.iconResId)
        }
        dialog.setContentView(dialogView)
        // After setContentView the parent is the bottom sheet container. Clearing its background
        // lets the layout's own background show.
        dialogView.parent?.let {
            (it as ViewGroup).setBackgroundColor(Color.TRANSPARENT)
        }
        dialog.show()
    }

    override fun showPayDebtDialog(paymentMethod: PaymentMethod) {
        val context = context ?: return
        val dialog = BottomSheetDialog(context)
        val dialogView = layoutInflater.inflate(R.layout.dialog_pay_for_debt, null)
        dialogView.parent?.let {
            (it as ViewGroup).removeAllViews()
        }
        dialogView.payForDebtDismissImageView.onClick { dialog.dismiss() }
        dialogView.payForDebtDeletePaymentMethodView.onClick {
            dialog.dismiss()
            presenter.deletePaymentMethod(paymentMethod.id)
        }
        dialogView.payForDebtTopUpPersonalAccountView.onClick {
            dialog.dismiss()
            // For a method that is not a DebtPaymentMethod, this button only closes the sheet.
            if (paymentMethod is DebtPaymentMethod) {
                presenter.topUpPersonalAccount(paymentMethod)
            }
        }

        if (paymentMethod is DetailedPaymentMethod) {
            dialogView.payForDebtTitleTextView.text = paymentMethod.title
            dialogView.payForDebtAdditionalTitleTextView.text = paymentMethod.additionalTitle
            dialogView.payForDebtIconImageView.setImageResource(paymentMethod.iconResId)
        }
        dialog.setContentView(dialogView)
        dialogView.parent?.let {
            (it as ViewGroup).setBackgroundColor(Color.TRANSPARENT)
        }
        dialog.show()
    }

    override fun showPaymentMethods(paymentMethodList: List<PaymentMethod>) {
        // A fresh adapter is built on each call, so any earlier selected position is lost until
        // selectPosition is called again.
        paymentRecyclerView.adapter = PaymentSelectionAdapter(paymentMethodList) { paymentMethod ->
            presenter.onPaymentMethodClick(paymentMethod)
        }
    }

    override fun showNetworkError() = showToast(R.string.error_network)

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
