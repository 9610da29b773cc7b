/*
 * Shows the details of one past order. onCreate hands the ShortOrderInfo from the arguments to the
 * presenter, which then calls the OrdersView methods here to fill in the date, addresses, payment,
 * receipt, comment and map. Child fragments for the address list, the receipt and the map are
 * swapped into their containers, and their data travels through Bundle arguments under string
 * keys. The dialog field is shared between the companion's showDeleteDialog and onDestroyView.
 */
package com.gartebex.ui.main.history.historyDetails

import android.os.Bundle
import android.view.View
import android.widget.Toast
import base.BaseFragment
import calendar.MonthName
import com.google.gson.Gson
import com.gartebex.client.millenium.R
import com.gartebex.ui.common.map.mapImplementation.MapImplementationFragment
import com.gartebex.ui.common.widgetListAddress.WidgetListAddressFragment
import com.gartebex.ui.common.widgetOrderCheck.WidgetOrderCheckFragment
import customization.ErrorInfo
import dialogs.AlertDialogHolder
import dialogs.ConfirmDialogBuilder
import extensions.makeVisible
import extensions.setSafeOnClickListener
import extensions.showToast
import kotlinx.android.synthetic.main.fragment_history_detalies.*
import model.AddressItem2
import models.CourierItem
import model.OrderStatus
import model.ShortOrderInfo
import moxy.presenter.InjectPresenter
import java.util.Locale

class HistoryDetailsFragment : BaseFragment(), OrdersView {
    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun showDeleteDialog(fragment: HistoryDetailsFragment) {
            fragment.dialog?.dismiss()
            fragment.dialog = ConfirmDialogBuilder(fragment.requireContext()).apply {
                setTitle(fragment.getString(R.string.order_history_delete_dialog_title))
                setMessage(fragment.getString(R.string.order_history_delete_dialog_message))
                setNegativeText(fragment.getString(R.string.no))
                setPositiveText(fragment.getString(R.string.yes))
                setOnPositiveClickListener(DeleteConfirmListener(fragment))
            }.build()
            fragment.dialog?.show()
        }
    }

    /**
     * Set only by showDeleteDialog and dismissed in onDestroyView.
     */
    private var dialog: AlertDialogHolder? = null
    override val layoutId = R.layout.fragment_history_detalies
    /**
     * Created once per fragment instance and reused. It is only placed in the layout by
     * hideProgress.
     */
    private val mapFragment = MapImplementationFragment()

    @InjectPresenter
    lateinit var presenter: HistoryDetailsPresenter

    private var toast: Toast? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        historyDetailsDeleteOrderTextView.setSafeOnClickListener {
            showDeleteDialog(this)
        }
        historyDetailsReversRouteTextView.setSafeOnClickListener {
            presenter.reverseRoute()
        }
        historyDetailsRepeatRouteTextView.setSafeOnClickListener {
            presenter.repeatRoute()
        }

        setupToolbar(toolbar) { requireActivity().onBackPressed() }
    }

    override fun showNotice(dateAndTime: String) {
        historyDetailsTimeAndDateTextView.makeVisible()
        historyDetailsTimeAndDateTextView.apply {
            // Reads fixed character positions: year at 0–3, month at 5–6, day at 8–9, time at
            // 11–15. A string shorter than 16 characters throws here.
            val year = dateAndTime.subSequence(0, 4).toString()
            // Uses the localized month name from MonthName. The fallback is the raw two-digit
            // month at positions 5–6.
            val month = (context.getString(
                MonthName.fromDate(dateAndTime)
                    .run { monthStringResourceWithEnding }
            ) ?: dateAndTime.subSequence(5, 7).toString())
            // A zero-padded day such as "07" is shown as "7". The time keeps only hours and
            // minutes, such as "14:30".
            val day = dateAndTime.subSequence(8, 10).toString().removePrefix("0")
            val time = dateAndTime.subSequence(11, 16).toString()
            text = context.getString(R.string.order_for, "$day $month $year, $time")
        }
    }

    override fun showOrders(addressesList: ArrayList<AddressItem2>) {
        historyDetailsRepeatRouteTextView.makeVisible()
        // The reverse option is shown for every list size except exactly one address.
        if (addressesList.size != 1) historyDetailsReversRouteTextView.makeVisible()

        childFragmentManager.beginTransaction()
            .replace(
                R.id.historyDetailsContainerListAddressFrameLayout,
                WidgetListAddressFragment().apply {
                    arguments = Bundle().apply {
                        // The list is passed as a JSON string under the key "addressesList", so
                        // the child fragment must read that same key.
                        putString("addressesList", Gson().toJson(addressesList))
                    }
                }).commit()
    }

    override fun showOrderDetails(
        status: String?,
        estimate: String?,
        toPay: String
    ) {
        historyDetailsToPayConstraintLayout.makeVisible()
        historyDetailsUsedToPayTextView.text = toPay
    }

    override fun showError(mapCustomizing: ErrorInfo) {
        // This goes through the map fragment's presenter, which hideProgress attaches to the
        // layout.
        mapFragment.presenter.applyCustomization(mapCustomizing)
    }

    override fun hideProgress() {
        // commitNow attaches the map fragment synchronously, so it is in place as soon as this
        // returns.
        childFragmentManager.beginTransaction()
            .replace(R.id.historyDetailsMapsFrameLayout, mapFragment)
            .commitNow()
    }

    override fun showCouriers(checkList: ArrayList<CourierItem>, orderInfoFinished: OrderStatus) {
        val orderSum = orderInfoFinished.orderSum
        val bonusesUsed = orderInfoFinished.usedBonuses

        // Two extra receipt rows are built only when usedBonuses parses to a nonzero number. For
        // "0", additionalItems is null and the null list is put in the bundle. A non-numeric
        // string makes toFloat throw.
        val additionalItems = if (bonusesUsed.toFloat() != 0f) {
            arrayListOf(
                CourierItem(
                    orderSum,
                    getString(R.string.order_sum_title).uppercase(Locale.ROOT)
                ),
                CourierItem(
                    bonusesUsed,
                    getString(R.string.order_used_bonuses_title).uppercase(Locale.ROOT)
                )
            )
        } else {
            null
        }

        historyDetailsSeparatorCheckTop.makeVisible()
        historyDetailsSeparatorCheckBottom.makeVisible()

        childFragmentManager.beginTransaction()
            .replace(
                R.id.historyDetailsContainerShowCheckFrameLayout,
                WidgetOrderCheckFragment().apply {
                    arguments = Bundle().apply {
                        // The two keys must match the ones WidgetOrderCheckFragment reads from its
                        // arguments.
                        putParcelableArrayList("resultCheckItems", checkList)
                        putParcelableArrayList("additionalResultCheckItems", additionalItems)
                    }
                }).commit()
    }

    override fun showMessage(message: String) {
        // Cancelling the previous toast stops messages from queueing, so only the latest one is
        // shown.
        toast?.cancel()
        toast = showToast(message)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments or no "shortOrderInfo" entry, the presenter never receives an order.
        arguments?.let {
            it.getParcelable<ShortOrderInfo>("shortOrderInfo")?.let { orderInfo -> presenter.setOrder(orderInfo) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes the delete dialog so it does not stay open after the fragment's view is
        // destroyed.
        dialog?.dismiss()
    }

    override fun showTitle(comment: String) {
        historyDetailsSeparatorOrderComment.makeVisible()
        historyDetailsOrderComment.text = comment
        historyDetailsOrderComment.makeVisible()
    }

    override fun showLoading() {
        historyDetailsMapsFrameLayout.apply {
            // The map container becomes visible 200 ms after this call.
            postDelayed({
                visibility = View.VISIBLE
            }, 200)
        }
    }

    override fun hideLoading() {
        historyDetailsMapsFrameLayout.visibility = View.INVISIBLE
    }
}
