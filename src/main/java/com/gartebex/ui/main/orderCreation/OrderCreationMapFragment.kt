/*
 * Shows the order-creation map screen and acts as its OrderCreationMapView, so a presenter drives
 * it through the interface methods here. onViewCreated routes every tap on the layout to the
 * presenter returned by createPresenter(). The presenter then calls back to fill in addresses,
 * tariffs, payment method, timer, route and dialogs. Shared state is small: three dialog holders,
 * one TariffPresenter handed to the tariff widgets, and lastHeight, which updateDetailsHeight uses
 * to push the bottom panel height to the presenter as map padding after layout changes.
 */
package com.gartebex.ui.main.orderCreation

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.osm.map.BaseMapFragment
import ui.bonuspayment.BonusPaymentFragment
import com.gartebex.client.millenium.R
import com.gartebex.ui.customView.tariffDescription.TariffDescriptionView
import com.gartebex.ui.customView.tariffsRecycler.TariffRecycler
import com.gartebex.ui.main.MainActivity
import dialogs.AlertDialogHolder
import dialogs.ConfirmDialogBuilder
import extensions.dpToPx
import extensions.formatOwn
import extensions.getOrdersDate
import extensions.makeVisible
import extensions.pxToDp
import extensions.setComplexClickListener
import extensions.toGone
import extensions.toInvisible
import extensions.toVisible
import model.AddressItem2
import models.GpsPosition
import models.RouteOverlay
import moxy.presenter.InjectPresenter
import payment.PaymentMethods
import tariff.TariffPresenter
import views.OrderCreationMapView

/**
 * Extends BaseMapFragment, typed with this screen's view and presenter, and implements
 * OrderCreationMapView itself, so the presenter's calls land on the methods below.
 */
class OrderCreationMapFragment : BaseMapFragment<OrderCreationMapView, OrderCreationMapPresenter>
    (), OrderCreationMapView {

    /**
     * Injected by Moxy. createPresenter() returns this instance, so every user action in this
     * class reaches the same presenter; reading it before injection throws, as with any lateinit.
     */
    @InjectPresenter
    lateinit var presenter: OrderCreationMapPresenter

    /**
     * One instance is given to the tariff recycler in onViewCreated and given to it again on every
     * showTariffs call.
     */
    var tariffPresenter = TariffPresenter()

    /**
     * Each dialog holder keeps the last dialog built by its show method, so it can be dismissed
     * when replaced or in onDestroyView.
     */
    private var inDebtDialog: AlertDialogHolder? = null
    private var priceChangeDialog: AlertDialogHolder? = null
    private var notEnoughMoneyDialog: AlertDialogHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only when an arguments bundle exists; the previousScreenKey value, null when that
        // key is absent, is assigned to the presenter.
        arguments?.apply {
            getString("previousScreenKey").let {
                createPresenter().previousScreenKey = it
            }
        }
    }

    override val layoutId = R.layout.fragment_order_creation


    /**
     * Wires every clickable part of the layout to a presenter call and attaches callback objects
     * to the tariff widgets; the handlers themselves do no UI work beyond reading the departure
     * text.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(requireView().findViewById<Toolbar>(R.id.toolbar)) {
            createPresenter().onBackPressed()
        }
        // Initial locate-me handler; disableLocateMe and enableLocateMe later replace it on the
        // same view.
        requireView().findViewById<ImageView>(R.id.locateMeImageView).setComplexClickListener {

                createPresenter().onLocateMeClicked()

        }
        requireView().findViewById<ImageView>(R.id.fragmentOrderCreationAddDestinationAddressImageView)
            .setComplexClickListener {

                createPresenter().onAddDestinationClicked()
            }

        requireView().findViewById<LinearLayout>(R.id.fragmentOrderCreationAddressDestinationLinerLayout)
            .setComplexClickListener {

                createPresenter().onDestinationAddressClicked()
            }
        requireView().findViewById<LinearLayout>(R.id.fragmentOrderCreationButtonLinearLayout).setComplexClickListener {

                createPresenter().onOrderButtonClicked()
            }
        requireView().findViewById<ConstraintLayout>(R.id.optionsLinearLayout)
            .setComplexClickListener {

                createPresenter().onOptionsClicked()
            }
        requireView().findViewById<LinearLayout>(R.id.fragmentOrderCreationDepartureAddressLinerLayout)
            .setComplexClickListener {

                // The presenter receives the departure text exactly as currently displayed, as a
                // plain String.
                createPresenter().onDepartureAddressClicked(
                    requireView().findViewById<TextView>(R.id.fragmentOrderCreationAddressNameTextView)
                        .text.toString()
                )
            }

        // bringToFront moves the entrance label to the end of its parent's child order, so it is
        // drawn above overlapping siblings.
        requireView().findViewById<TextView>(R.id.fragmentOrderCreationEntranceTextView).bringToFront()
        requireView().findViewById<TextView>(R.id.fragmentOrderCreationEntranceTextView)
            .setComplexClickListener {

                createPresenter().onEntranceClicked()
            }
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOrderCreationPaymentMethodLinearLayout)
            .setComplexClickListener {

                createPresenter().onPaymentMethodClicked()
            }
        requireView().findViewById<ImageView>(R.id.fragmentOrderCreationTimeOrderImageView)
            .setComplexClickListener {

                createPresenter().onOrderTimeClicked()
            }

        // Same reordering for the timer's close icon, so it stays above the timer panel it sits
        // on.
        requireView().findViewById<ImageView>(R.id.fragmentOrderCreationTimerCloseImageView)
            .bringToFront()
        requireView().findViewById<ImageView>(R.id.fragmentOrderCreationTimerCloseImageView)
            .setComplexClickListener {

                createPresenter().onOrderTimeCancelClicked()
            }
        // The whole timer row and the time icon both open the same time selection.
        requireView().findViewById<LinearLayout>(R.id.fragmentOrderCreationTimerLinerLayout)
            .setComplexClickListener {

                createPresenter().onOrderTimeClicked()
            }


        // The recycler gets the shared tariffPresenter plus two callback objects that hold a
        // reference to this fragment.
        requireView().findViewById<TariffRecycler>(R.id.fragmentOrderCreationTariffsRecyclerView)
            .apply {
                setTariffPresenter(tariffPresenter)
                setCallbacksListener(OrderMapCallbacks(this@OrderCreationMapFragment))
                setTariffSelectionListener(TariffSelectionCallback(this@OrderCreationMapFragment))

            }

        // The description view reports tariff selection and scrolling back through objects built
        // around this fragment.
        requireView().findViewById<TariffDescriptionView>(R.id.fragmentOrderCreationTariffDescriptionView)
            .apply {
                onSelectTariffClick(TariffSelectionLambda(this@OrderCreationMapFragment))
                onScrollView(TariffScrollLambda(this@OrderCreationMapFragment))
            }

    }



    /**
     * Clears the tariff recycler and dismisses whichever of the three dialogs has been created; a
     * holder that is still null is skipped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<TariffRecycler>(R.id.fragmentOrderCreationTariffsRecyclerView)
            .clear()
        inDebtDialog?.dismiss()
        priceChangeDialog?.dismiss()
        notEnoughMoneyDialog?.dismiss()

    }

    override fun onPause() {
        super.onPause()
        createPresenter().onViewPaused()
    }

    /**
     * The presenter is told the view resumed before it is asked to refresh its state.
     */
    override fun onResume() {
        super.onResume()
        createPresenter().onViewResumed()
        createPresenter().updateOnResume()
    }

    override fun createPresenter(): OrderCreationMapPresenter = presenter

    /**
     * Always returns true, so the back event is consumed either way: the open tariff description
     * handles it first, otherwise the presenter does.
     */
    override fun onBackPressed(): Boolean {
        return if (requireView().findViewById<TariffDescriptionView>(R.id.fragmentOrderCreationTariffDescriptionView)
                .isVisible
        ) {
            requireView().findViewById<TariffDescriptionView>(R.id.fragmentOrderCreationTariffDescriptionView)
                .onBackPressed()
            true
        } else {
            createPresenter().onBackPressed()
            true
        }
    }

    override fun setOptionsCount(text: String) {
        requireView().findViewById<TextView>(R.id.fragmentOrderCreationOptionsCountTextView).text =
            text
    }

    override fun hideAddDestinationButton() {
        requireView().findViewById<ImageView>(R.id.fragmentOrderCreationAddDestinationAddressImageView)
            .toInvisible(true)
    }

    /**
     * The distance string is inserted into the f_r_info_km format, and the route row is then made
     * visible.
     */
    override fun showRouteInformation(distance: String) {
        requireView().findViewById<TextView>(R.id.fragmentOrderCreationRouteInformationTextView).text =
            String.format(getString(R.string.f_r_info_km), distance)
        requireView().findViewById<LinearLayout>(R.id.fragmentOrderCreationRouteInformationLinearLayout)
            .toVisible()
    }

    /**
     * Opened as a dialog fragment in the child fragment manager with no tag.
     */
    override fun showBonusPayment() {
        BonusPaymentFragment().show(childFragmentManager, null)
    }

    /**
     * Text and icon come from a different accessor per payment type; branches are checked in
     * order, so an object matching several types takes the first, and one matching none leaves the
     * row unchanged.
     */
    override fun showPaymentMethod(typePaymentMethod: PaymentMethods.PaymentMethod) {
        when (typePaymentMethod) {
            is PaymentMethods.DetailedPaymentMethod -> {
                requireView().findViewById<TextView>(R.id.fragmentOrderCreationPaymentMethodNameTextView).text =
                    typePaymentMethod.displayName()

                requireView().findViewById<ImageView>(R.id.fragmentOrderCreationPaymentMethodImageView)
                    .setImageResource(typePaymentMethod.cardIconRes())
            }
            is PaymentMethods.Card -> {
                requireView().findViewById<TextView>(R.id.fragmentOrderCreationPaymentMethodNameTextView).text =
                    typePaymentMethod.label()

                requireView().findViewById<ImageView>(R.id.fragmentOrderCreationPaymentMethodImageView)
                    .setImageResource(typePaymentMethod.iconRes())
            }
            is PaymentMethods.Titled -> {
                requireView().findViewById<TextView>(R.id.fragmentOrderCreationPaymentMethodNameTextView).text =
                    resources.getText(typePaymentMethod.titleRes()).toString() + " " + typePaymentMethod.getName()

                requireView().findViewById<ImageView>(R.id.fragmentOrderCreationPaymentMethodImageView)
                    .setImageResource(typePaymentMethod.iconRes())
            }
            is PaymentMethods.Wallet -> {
                requireView().findViewById<TextView>(R.id.fragmentOrderCreationPaymentMethodNameTextView).text =
                    typePaymentMethod.walletTitle()

                requireView().findViewById<ImageView>(R.id.fragmentOrderCreationPaymentMethodImageView)
                    .setImageResource(typePaymentMethod.iconRes())
            }
        }
    }

    /**
     * Dims the button to 70% opacity and swaps its handler, so taps report a disabled press
     * instead of starting location lookup.
     */
    override fun disableLocateMe() {
        requireView().findViewById<ImageView>(R.id.locateMeImageView).alpha = .7F
        requireView().findViewById<ImageView>(R.id.locateMeImageView)
            .setComplexClickListener {

                createPresenter().onLocateMeDisabledClicked()
            }
    }

    /**
     * Restores full opacity and the normal locate-me handler, undoing disableLocateMe.
     */
    override fun enableLocateMe() {
        requireView().findViewById<ImageView>(R.id.locateMeImageView).alpha = 1F
        requireView().findViewById<ImageView>(R.id.locateMeImageView)
            .setComplexClickListener {

                createPresenter().onLocateMeClicked()
            }
    }

    /**
     * Assumes the host activity is MainActivity; the cast throws for any other host.
     */
    override fun requestLocationPermission() {
        (activity as MainActivity).requestLocationPermissions(true)
    }

    override fun checkLocationSettings() {
        (activity as MainActivity).checkLocationSettings()
    }

    /**
     * A non-null text shows the second line and sets the button row's weightSum to 10; null hides
     * it and uses 6, so the children's layout weights are shared against a different total.
     */
    override fun setOrderButtonBottomText(text: String?) {
        if (text != null) {
            requireView().findViewById<TextView>(R.id.fragmentOrderCreationButtonOrderBottomTextView).text =
                text
            requireView().findViewById<TextView>(R.id.fragmentOrderCreationButtonOrderBottomTextView)
                .toVisible()
            requireView().findViewById<LinearLayout>(R.id.fragmentOrderCreationButtonLinearLayout).weightSum =
                10f
        } else {
            requireView().findViewById<TextView>(R.id.fragmentOrderCreationButtonOrderBottomTextView)
                .toInvisible(true)
            requireView().findViewById<LinearLayout>(R.id.fragmentOrderCreationButtonLinearLayout).weightSum =
                6f
        }
    }

    override fun setSendButtonText() {
        requireView().findViewById<TextView>(R.id.fragmentOrderCreationButtonToOrderTextView)
            .setText(R.string.fr_send_button_text)
    }

    override fun refreshMap() {

    }

    /**
     * Line colour is colorGrey from resources, or black when the fragment has no context; width is
     * 4 dp converted to pixels. The presenter does the drawing.
     */
    override fun showRoute(route: List<GpsPosition>, addressPositionList: List<GpsPosition>) {
        val lineColor = context?.let { ContextCompat.getColor(it, R.color.colorGrey) } ?: Color.BLACK
        val lineWidth = resources.dpToPx(4f)
        createPresenter().drawRoute(RouteOverlay(lineColor, lineWidth, route), addressPositionList)
    }

    /**
     * Shows the timer panel in place of the time icon, then sets the time and a day label for the
     * given timestamp.
     */
    override fun showOrderTimer(timestamp: String) {
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOrderCreationTimerConstraintLayout)
            .makeVisible()
        requireView().findViewById<ImageView>(R.id.fragmentOrderCreationTimeOrderImageView)
            .toGone()
        requireView().findViewById<TextView>(R.id.fragmentOrderCreationTimerTimeTextView).text =
            timestamp.getOrdersDate()
        val currentTimeMillis = System.currentTimeMillis()
        val orderDay = timestamp.formatOwn()
        requireView().findViewById<TextView>(R.id.fragmentOrderCreationTimerDayTextView).text =
            when {
                // The day label compares formatOwn of the order value with formatOwn of now, now
                // plus one DAY_MS and now plus two, and the first match wins. For example, an
                // order whose formatted day equals that of now plus DAY_MS shows the tomorrow
                // string; no match shows the formatted order value itself.
                currentTimeMillis.toString().formatOwn() == orderDay -> {
                    getString(R.string.today)
                }
                (OrderCreationMapPresenter.DAY_MS + currentTimeMillis).toString().formatOwn() == orderDay -> {
                    getString(R.string.time_picker_tomorrow)
                }
                (currentTimeMillis + 2 * OrderCreationMapPresenter.DAY_MS).toString().formatOwn() == orderDay -> {
                    getString(R.string.after_tomorrow)
                }
                else -> {
                    timestamp.formatOwn()
                }
            }

        // The timer panel changed size, so the map padding is measured again.
        updateDetailsHeight()

    }

    override fun showAddDestinationButton() {
        requireView().findViewById<ImageView>(R.id.fragmentOrderCreationAddDestinationAddressImageView)
            .toVisible()
    }

    /**
     * Reverses showOrderTimer: panel gone, time icon back, padding measured again.
     */
    override fun hideOrderTimer() {
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOrderCreationTimerConstraintLayout)
            .toGone()
        requireView().findViewById<ImageView>(R.id.fragmentOrderCreationTimeOrderImageView)
            .makeVisible()

        updateDetailsHeight()
    }

    override fun hideRouteInformation() {
        requireView().findViewById<LinearLayout>(R.id.fragmentOrderCreationRouteInformationLinearLayout)
            .toInvisible(true)
    }


    /**
     * Does nothing when the fragment has no context.
     */
    override fun showInDebtDialog() {

        val ctx = context ?: return

        // While a debt dialog is showing, later calls return without showing another; a closed
        // one is replaced.
        if (inDebtDialog?.dialog?.isShowing == true) {
            return
        } else {
            inDebtDialog?.dismiss()
        }

        // Closing calls onPaymentDialogClosed, and the pay button calls onPayDebtClicked.
        inDebtDialog = ConfirmDialogBuilder(ctx)
            .apply {
                title(getString(R.string.dialog_alert_in_debt_title))
                message(getString(R.string.dialog_alert_in_debt_info))
                declineText(getString(R.string.dialog_close))
                confirmText(getString(R.string.dialog_pay_for_debt))
                withOnDecline {
                    createPresenter().onPaymentDialogClosed()
                }
                withOnConfirm {
                    createPresenter().onPayDebtClicked()
                }
            }
            .build()
            .apply {
                show()
            }
    }

    /**
     * Once the layout is measured, passes the height of the bottom panels to the presenter
     * as the map's bottom padding.
     */
    private fun updateDetailsHeight() {
        // Each call adds a new listener that removes itself on its first layout pass. Several
        // calls before one layout run one after another, and the lastHeight check makes later ones
        // with the same height do nothing.
        view?.findViewById<ConstraintLayout>(R.id.fragmentOrderCreationMainViewConstraintLayout)
            ?.viewTreeObserver
            ?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val mainView =
                        view?.findViewById<ConstraintLayout>(R.id.fragmentOrderCreationMainViewConstraintLayout)
                            ?: return
                    // Removed before measuring, so one call causes at most one padding update
                    // instead of one on every later layout.
                    mainView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // A pixel sum. For example, 300 px for the main
                    // panel plus 100 px for the details gives 400 px; if pxToDp turns that into
                    // 200, the padding becomes 208.
                    val heightPx = mainView.height +
                            (view?.findViewById<ConstraintLayout>(R.id.fragmentOrderCreationDetailsConstraintLayout)?.height
                                ?: 0)

                    // The presenter is only told when the height differs from the last one sent.
                    // Because lastHeight starts at 0, a first measured total of 0 px sends
                    // nothing.
                    if (lastHeight != heightPx) {
                        lastHeight = heightPx

                        // The pixel total is converted with pxToDp and 8 is added before the
                        // presenter is told to apply it; onMapPaddingChanged follows so it can
                        // react to the new value.
                        createPresenter().setMapBottomPadding(resources.pxToDp(heightPx) + 8f)
                        createPresenter().onMapPaddingChanged()
                    }

                }
            })
    }

    /**
     * Last pixel height sent as map padding; written only by updateDetailsHeight.
     */
    private var lastHeight = 0

    /** The destination line was re-laid out (DestinationSpanListener): its height may have changed. */
    fun onDestinationAddressUpdated() = updateDetailsHeight()

    /**
     * Blank or empty messages are dropped without a toast.
     */
    override fun showMessage(message: String) {
        if (message.isNotBlank()) Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Goes through showMessage with the not_enough_money string, so it appears as a short toast
     * rather than a dialog.
     */
    override fun showBalanceError() = showMessage(getString(R.string.not_enough_money))

    override fun refreshOrderView() = updateDetailsHeight()

    override fun showCityDestinationAddress(text: String) {
        requireView().findViewById<TextView>(R.id.fragmentOrderCreationCityDestinationAddressTextView).text =
            text
        requireView().findViewById<TextView>(R.id.fragmentOrderCreationCityDestinationAddressTextView)
            .toVisible()
    }

    override fun hideCityDestinationAddress() {
        requireView().findViewById<TextView>(R.id.fragmentOrderCreationCityDestinationAddressTextView)
            .toInvisible(true)
    }

    /**
     * Has the same effect as hideCityDestinationAddress.
     */
    override fun hideCityDestination() {
        requireView().findViewById<TextView>(R.id.fragmentOrderCreationCityDestinationAddressTextView)
            .toInvisible(true)
    }

    /**
     * Applied only while a context exists; otherwise the colour is left unchanged.
     */
    override fun setDestinationNameColor(colorRes: Int) {
        context?.let { ctx ->
            requireView().findViewById<TextView>(R.id.fragmentOrderCreationAddressDestinationNameTextView)
                .setTextColor(
                    ContextCompat.getColor(
                        ctx,
                        colorRes
                    )
                )
        }
    }

    /**
     * Sets the text and also resets its colour to text_white (plain white when detached),
     * overriding any colour from setDestinationNameColor.
     */
    override fun setDestinationNameText(nameRes: Int) {
        val textColor = context?.let { ContextCompat.getColor(it, R.color.text_white) } ?: Color.WHITE
        requireView().findViewById<TextView>(R.id.fragmentOrderCreationAddressDestinationNameTextView)
            .apply {
                text = getString(nameRes)
                setTextColor(textColor)
            }
    }

    /**
     * Sets no text directly: a layout listener built with the text and index handles it once the
     * destination label is laid out. Nothing happens when the view is gone.
     */
    override fun showDestinationAddress(index: Int, text: String) {
        view?.findViewById<TextView>(R.id.fragmentOrderCreationAddressDestinationNameTextView)
            ?.viewTreeObserver
            ?.addOnGlobalLayoutListener(DestinationSpanListener(this, text, index))
    }

    /**
     * The first name is shown as the main line; the second is the long form used for the city
     * label and for deciding the layout.
     */
    override fun showDepartureAddress(clientAddress: AddressItem2, isEdit: Boolean) {

        var streetNameData = clientAddress.address.names.first
        var longName = clientAddress.address.names.second
        val cityDepartureTextView = this@OrderCreationMapFragment.requireView().findViewById<TextView>(R.id.fragmentOrderCreationCityDepartureAddressTextView)
        requireView().findViewById<TextView>(R.id.fragmentOrderCreationAddressNameTextView).apply {
            // City label text: in edit mode the long name; otherwise cityName when a city is set,
            // else null.
            val addressName =
                if (isEdit) longName
                else if(clientAddress.address.city!=null)clientAddress.address.cityName else null

            cityDepartureTextView.text = addressName
            // A non-empty long name that differs from the street shows the city label, and the
            // main line gets 2 lines with a city or 1 without. Otherwise the main line gets 2
            // lines and the city label is hidden.
            if (longName.length>0&&longName!=streetNameData){
                cityDepartureTextView.toVisible()
                isSingleLine = false
                ellipsize = TextUtils.TruncateAt.END
                if (clientAddress.address.city!=null){
                    maxLines = 2
                } else {
                    maxLines = 1
                }

            } else {
                isSingleLine = false
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 2
                cityDepartureTextView.toInvisible(true)
            }
            // Checked last so an empty city label stays hidden even in the first branch, for
            // example when not editing and city is null.
            if (cityDepartureTextView.text.isNullOrEmpty()){
                cityDepartureTextView.toInvisible(true)
            }

            text = streetNameData
        }





        // Blank entrance or flat values produce empty strings, and a null comment becomes empty,
        // so each piece can be tested with isNotEmpty.
        val details = clientAddress.details
        val entranceString = if (details.entrance.isNullOrBlank())"" else getString(R.string.order_creation_front_door_acronym, details.entrance)
        val flatString = if (details.flat.isNullOrBlank())"" else getString(R.string.order_creation_flat_acronym, details.flat)
        val commentString = details.comment ?: ""

        requireView().findViewById<TextView>(R.id.fragmentOrderCreationAddressCommentTextView)
            .apply {
                // Pieces join with one trailing space each. Entrance "3", no flat and comment
                // "gate" give the entrance text, a space and "gate"; with the comment empty the
                // text ends in a space, which isNotBlank below still treats as content.
                this.text = buildString {
                    if (entranceString.isNotEmpty()){
                        append("$entranceString ")
                    }
                    if (flatString.isNotEmpty()){
                        append("$flatString ")
                    }
                    if (commentString.isNotEmpty()){
                        append(commentString)
                    }

                }
                // When all three pieces are empty the comment line is hidden.
                if (text.isNotBlank()){
                    toVisible()
                } else {
                    toInvisible(true)
                }
            }
        // Address text and line counts may change the panel height, so the map padding is measured
        // again.
        updateDetailsHeight()
    }

    /**
     * Unlike the debt dialog, any earlier instance is always dismissed and replaced, even while
     * showing; OK calls onPaymentDialogClosed.
     */
    override fun showNotEnoughMoneyDialog() {
        val ctx = context ?: return

        notEnoughMoneyDialog?.dismiss()

        notEnoughMoneyDialog = ConfirmDialogBuilder(ctx)
            .apply {
                message(getString(R.string.not_enough_money))
                confirmText(getString(R.string.ok))
                withOnConfirm {
                    createPresenter().onPaymentDialogClosed()
                }
            }
            .build()
            .apply {
                show()
            }
    }

    /**
     * Replaces any earlier price dialog; OK only stops the tariff pulse animation and makes no
     * presenter call.
     */
    override fun showPriceChangeDialog() {
        val ctx = context ?: return

        priceChangeDialog?.dismiss()

        priceChangeDialog = ConfirmDialogBuilder(ctx)
            .apply {
                message(getString(R.string.price_change))
                confirmText(getString(R.string.ok))
                withOnConfirm {
                    hideTariffPulseAnimation()
                }
            }
            .build()
            .apply {
                show()
            }
    }

    /**
     * Returns without effect when the view is gone; otherwise the update runs 30 ms later on the
     * description view's message queue.
     */
    override fun showTariffDescription(position: Int, tariffs: MutableList<TariffItem>) {


        val descriptionView =
            view?.findViewById<TariffDescriptionView>(R.id.fragmentOrderCreationTariffDescriptionView) ?: return
        descriptionView.postDelayed({
            descriptionView.prepareAndUpdate(tariffs, position)
        }, 30)

    }

    /**
     * The selected position is set before the list is replaced, and the scroll is posted 50 ms
     * later, so it runs after these calls return.
     */
    override fun showTariffs(position: Int, tariffs: MutableList<TariffItem>) {
      requireView().findViewById<TariffRecycler>(R.id.fragmentOrderCreationTariffsRecyclerView).apply {
            currentTariff(position)
            updateByTarifflist(tariffs)
            setTariffPresenter(tariffPresenter)
            postDelayed(
                {
                    scrollToTariff()
                },
                50
            )
        }
    }

    /**
     * Does nothing when the view is gone, so a dialog confirmed after teardown does not fail.
     */
    override fun hideTariffPulseAnimation() {
        view?.findViewById<TariffRecycler>(R.id.fragmentOrderCreationTariffsRecyclerView)
            ?.hidePulseAnimation()
    }

    override fun setBookButtonText() {
        requireView().findViewById<TextView>(R.id.fragmentOrderCreationButtonToOrderTextView)
            .setText(R.string.to_book)

    }

    /**
     * true shows the check mark; false calls toInvisible(true).
     */
    override fun setCommentCheckMarkVisible(isVisible: Boolean) {
        requireView().findViewById<ImageView>(R.id.fragmentOrderCreationOptionsCommentCheckMarkImageView)
            .apply {
                if (isVisible) {
                    toVisible()
                } else {
                    toInvisible(true)
                }
            }
    }
}
