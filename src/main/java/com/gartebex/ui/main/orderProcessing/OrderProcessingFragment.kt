/*
 * Shows an order in progress: a map, a bottom sheet with the order's status, car, payment and
 * cost, controls to call, chat, change or delete the order, and a fixed-price panel that switches
 * between a button scene and a dialog scene. As a Moxy view, the fragment forwards every click to
 * OrderProcessingPresenter. The presenter drives the screen back through the OrderProcessingView
 * methods, and some clicks go through presenter.viewState so they are issued as ordinary view
 * commands. onViewCreated must run before any scene or bottom-sheet method, because it builds both
 * Scenes and the sheet behavior. Confirm dialogs are kept in fields so that reopening one replaces
 * the open copy and each can be closed later.
 */
package com.gartebex.ui.main.orderProcessing

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import customization.MapCustomizing
import base.BaseFragment
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.gartebex.client.millenium.R
import com.gartebex.ui.common.map.mapImplementation.MapImplementationFragment
import com.gartebex.ui.common.widgetListAddress.WidgetListAddressFragment
import com.gartebex.ui.common.widgetOrderCheck.WidgetOrderCheckFragment
import com.gartebex.ui.main.MainActivity
import dialogs.AlertDialogHolder
import dialogs.ConfirmDialogBuilder
import extensions.displayView
import extensions.dpToPx
import extensions.formatPrice
import extensions.hideView
import extensions.revealView
import extensions.setOnClick
import extensions.showSnackbar
import extensions.showView
import java.math.BigDecimal
import java.util.Locale
import kotlinx.android.synthetic.main.dialog_change_order_params.view.*
import kotlinx.android.synthetic.main.fragment_order_status_processing.*
import kotlinx.android.synthetic.main.scene_fix_price_dialog.view.*
import models.OrderCost
import model.OrderInfo
import models.ResultCheckItem
import moxy.presenter.InjectPresenter
import order.OrderState
import order.OrderStateConstants
import views.OrderProcessingView

/**
 * Holds no order data of its own; the presenter pushes text, visibility flags and scene changes
 * into the views, and the only state kept here is the open dialogs, the bottom-sheet behavior and
 * the two fix-price scenes.
 */
class OrderProcessingFragment : BaseFragment(), OrderProcessingView {

    override val layoutId: Int = R.layout.fragment_order_status_processing

    @InjectPresenter
    lateinit var presenter: OrderProcessingPresenter

    /**
     * Null until onViewCreated, so setBottomSheetState and the header toggle do nothing before the
     * view exists.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Both scenes share orderStatusFixPriceSceneRoot, so only the scene entered last has its
     * children under that root. Reading either field before onViewCreated throws, because they are
     * lateinit.
     */
    private lateinit var fixPriceDialogScene: Scene
    private lateinit var fixPriceButtonScene: Scene

    /**
     * One holder per dialog kind; each show method dismisses the previous instance before building
     * a new one, so at most one of each kind is open.
     */
    private var choiceDialog: AlertDialogHolder? = null
    private var callDriverDialog: AlertDialogHolder? = null
    private var deleteRouteDialog: AlertDialogHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the key is missing, Bundle.getLong returns 0, and that value is still passed to
        // loadOrder.
        arguments?.let {
            val idOrderInfo = it.getLong("idOrderInfo")
            presenter.loadOrder(idOrderInfo)
        }
    }

    /**
     * Open confirm dialogs and the change-order sheet are closed along with the view so they
     * don't outlive it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        choiceDialog?.dismiss()
        callDriverDialog?.dismiss()
        deleteRouteDialog?.dismiss()
        bottomSheetDialog?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getSceneForLayout does not inflate anything here; the layout is inflated into the shared
        // root only when the scene is entered through TransitionManager.go.
        fixPriceDialogScene = Scene.getSceneForLayout(orderStatusFixPriceSceneRoot, R.layout.scene_fix_price_dialog, requireContext())
        fixPriceButtonScene = Scene.getSceneForLayout(orderStatusFixPriceSceneRoot, R.layout.scene_fix_price_button, requireContext())
        bottomSheetBehavior = BottomSheetBehavior.from(orderStatusBottomSheetLinearLayout)

        // header sheet
        orderStatusHeaderView.setOnClick {
            // Expanded toggles to collapsed, and any other state (collapsed, hidden, dragging,
            // settling) toggles to expanded.
            bottomSheetBehavior?.let {
                presenter.viewState.setBottomSheetState(
                    if (it.state == BottomSheetBehavior.STATE_EXPANDED) BottomSheetBehavior.STATE_COLLAPSED
                    else BottomSheetBehavior.STATE_EXPANDED
                )
            }
        }

        // delete order
        orderStatusButtonDeleteOrderTextView.setOnClick {
            presenter.viewState.showDeleteRouteDialog()
        }

        // call driver
        orderStatusCallImageView.setOnClick {
            presenter.callDriver()
        }

        // chat
        orderStatusChatImageView.setOnClickListener {
            presenter.chatClick()
        }

        // zoom + and -
        orderStatusZoomPlusImageView.setOnClick {
            presenter.zoomInClicked()
        }
        orderStatusZoomMinusImageView.setOnClick {
            presenter.zoomOutClicked()
        }

        // order controls
        orderStatusButtonChangeOrderTextView.setOnClick {
            presenter.changeOrderClick()
        }

        // The safe calls skip these lines when the layout has no fixed-price image view.
        orderStatusFixedPriceImageView?.setBackgroundResource(R.drawable.ic_fixed_price_animated)

        orderStatusFixedPriceImageView?.setOnClick {
            showFixPriceDialog()
        }

        // Focus is cleared before the back press so that no focused field is left active as the
        // screen closes.
        initToolbar(toolbar, toolbarTitle()) {
            view.clearFocus()
            requireActivity().onBackPressed()
        }

        // The fix-price area starts hidden until the presenter calls showFixPriceScene.
        hideFixPriceScene()
    }

    /**
     * The plus and minus labels both show the same step text. The price uses fixedCost when it is
     * set and falls back to value; for example, fixedCost null and value 250 show formatPrice(250)
     * followed by the currency sign.
     */
    override fun updateFixPrices(cost: OrderCost, costChangeStep: BigDecimal, currencySign: String) {
        val priceStep = "${formatPrice(costChangeStep)} $currencySign"
        fixPriceDialogScene.sceneRoot.orderStatusPlusPriceTextView.text = priceStep
        fixPriceDialogScene.sceneRoot.orderStatusMinusPriceTextView.text = priceStep

        val price = cost.fixedCost ?: cost.value
        fixPriceDialogScene.sceneRoot.orderStatusPriceTextView.text = "${formatPrice(price)} $currencySign"
    }

    override fun showMessage(@StringRes idMessage: Int) {
        showSnackbar(orderStatusConstraintLayout, getString(idMessage), Snackbar.LENGTH_SHORT)
    }

    /**
     * Each of the three elements is shown or hidden by its own flag in orderState.
     */
    override fun updateUIScreen(orderState: OrderState) {
        // animation
        val isShowAnimation = orderState.isShowAnimation
        orderStatusLottieAnimationView.apply {
            if (isShowAnimation) {
                // The animation starts only when it is not already running, so repeated state
                // updates don't restart it from the beginning.
                if (!isAnimating) {
                    playAnimation()
                }
                showView()
            } else {
                if (isAnimating) cancelAnimation()
                hideView(true)
            }
        }
        // button delete
        val isShowButtonDeleteOrder = orderState.isShowButtonDeleteOrder
        orderStatusButtonDeleteOrderTextView.apply {
            if (isShowButtonDeleteOrder) {
                showView()
            } else {
                hideView(true)
            }
        }
        // button zoom map
        val isShowButtonZoomMaps = orderState.isShowButtonZoomMaps
        orderStatusZoomFrameLayout.apply {
            if (isShowButtonZoomMaps) {
                showView()
            } else {
                hideView(true)
            }
        }
    }

    override fun updateOrderStatus(orderState: OrderState, orderTime: String) {
        orderStatusStatusImageView.setImageResource(orderState.imageResource)
        // SET with a non-blank time uses the time-formatted text. Otherwise stateText is used, and
        // when that is null the previous text stays unchanged.
        if (orderState == OrderState.SET && !orderTime.isBlank()) {
            orderStatusStateTextView.text = resources.getString(R.string.car_assigned_time, orderTime)
        } else {
            orderState.stateText?.let {
                orderStatusStateTextView.setText(it)
            }
        }
        // PRE_ORDER passes orderTime as a format argument to its additional text; the other states
        // use the resource as-is. When the state has no additional text, the view is hidden.
        orderState.stateAdditionalText?.let { stateTextResource ->
            if (orderState == OrderState.PRE_ORDER) {
                orderStatusStateAdditionalTextView.text = getString(stateTextResource, orderTime)
            } else {
                orderStatusStateAdditionalTextView.setText(stateTextResource)
            }

            orderStatusStateAdditionalTextView.showView()
        } ?: run {
            orderStatusStateAdditionalTextView.hideView(true)
        }

        // The check here is isNotEmpty rather than isBlank, so a whitespace-only time still shows
        // the "order for" label for RESERVED.
        if (orderTime.isNotEmpty() && orderState == OrderState.RESERVED) {
            orderStatusPreOrderTimeTextView.text = getString(R.string.order_for, orderTime)
            orderStatusPreOrderTimeTextView.showView()
        } else {
            orderStatusPreOrderTimeTextView.hideView(true)
        }
    }

    /**
     * Sets the repeat count before hiding, so a later playAnimation loops without end.
     */
    override fun hideSearchAnimation() {
        orderStatusLottieAnimationView.apply {
            repeatCount = LottieDrawable.INFINITE
            hideView(true)
        }
    }

    override fun setRegNum(formatRegNum: String) {
        // Builds the text as the localized label, a space, then the formatted number.
        orderStatusRegNumInfoTextView.text = getString(R.string.order_processing_num) + " " + formatRegNum
    }

    override fun setItemBrand(alias: String) {
        orderStatusItemBrandTextView.text = alias
    }

    override fun setItemColor(color: String) {
        orderStatusItemColorTextView.text = color
    }

    override fun showOrderStateItemCarCont(visible: Boolean) {
        itemCarContLinearLayout.apply {
            if (visible) {
                showView()
            } else {
                hideView(true)
            }
        }
    }

    override fun setPaymentText(paymentText: String) {
        orderStatusNamePayTextView.text = paymentText
    }

    override fun setPayIcon(id: Int) {
        // Inflates the vector from its resource id through the compat loader, then makes the icon
        // visible.
        val vector = VectorDrawableCompat.create(orderStatusIconPayImageView.resources, id, null)
        orderStatusIconPayImageView.setImageDrawable(vector)
        orderStatusIconPayImageView.displayView()
    }

    override fun setRouteComment(comment: String) {
        orderStatusCommentRouteContTextView.text = comment
    }

    override fun setSearchInfo(valueDopInfoCar: String) {
        orderStatusSearchInfoText.text = valueDopInfoCar
    }

    override fun setCostCurrency(sign: String) {
        orderStatusCostCurrencyShortTextView.text = sign
    }

    override fun setCostValueRub(valueSummRub: String) {
        orderStatusCostValueTextView.text = valueSummRub
    }

    override fun setCostValueKop(valueSummKop: String) {
        orderStatusCostValueKopTextView.text = valueSummKop
    }

    /**
     * Hiding the controls also closes the order dialogs, so no dialog stays open for actions that
     * are no longer offered.
     */
    override fun hideOrderControls() {
        resetOrderDialogs()
        orderStatusSeparationLineView.hideView(true)
        orderStatusButtonChangeOrderTextView.hideView(true)
    }

    override fun showOrderControls() {
        orderStatusSeparationLineView.revealView()
        orderStatusButtonChangeOrderTextView.revealView()
    }

    override fun hideCallButton() {
        orderStatusCallImageView.hideView(true)
    }

    override fun showCallButton() {
        orderStatusCallImageView.showView()
    }

    override fun showChatButton() {
        orderStatusChatImageView.showView()
    }

    override fun hideChatButton() {
        orderStatusChatImageView.hideView(true)
    }

    override fun showChatBadge() {
        orderStatusChatBadgeImageView.showView()

    }

    override fun hideChatBadge() {
        orderStatusChatBadgeImageView.hideView(true)
    }

    /**
     * The locale is used to uppercase the title and button labels. Negative maps to the driver
     * call type and positive to the dispatcher; the message is left empty.
     */
    override fun showCallTypeDialog(locale: Locale) {
        context?.let {
            choiceDialog?.dismiss()
            choiceDialog = ConfirmDialogBuilder(it).apply {
                setTitle(getString(R.string.choose_call_type).uppercase(locale))
                setMessage("")
                setNegativeButton(getString(R.string.dialog_driver).uppercase(locale))
                setPositiveButton(getString(R.string.dialog_dispatcher).uppercase(locale))
                setNegativeAction {
                    presenter.selectDriverCallType()
                }
                setPositiveAction {
                    presenter.selectDispatcherCallType()
                }
            }.build()
            choiceDialog?.show()
        }
    }

    override fun showCallDriverDialog() {
        context?.let { context ->
            callDriverDialog?.dismiss()
            // Only the positive action is wired, so the presenter hears only a confirmed call.
            callDriverDialog = ConfirmDialogBuilder(context).apply {
                setTitle(getString(R.string.dialog_menu_call_driver_title))
                setMessage(getString(R.string.dialog_menu_call_driver_dialog_message))
                setNegativeButton(getString(R.string.no))
                setPositiveButton(getString(R.string.yes))
                setPositiveAction {
                    presenter.callDriverConfirmed()
                }
            }.build()
            callDriverDialog?.show()
        }
    }

    override fun showCallDriverError() {
        showSnackbar(
            orderStatusCoordinatorLayout,
            resources.getString(R.string.dialog_menu_call_driver_error),
            Snackbar.LENGTH_SHORT
        )
    }

    override fun showDeleteRouteDialog() {
        context?.let { context ->
            deleteRouteDialog?.dismiss()
            // Confirming calls presenter.deleteRoute; no negative action is set.
            deleteRouteDialog = ConfirmDialogBuilder(context).apply {
                setTitle(getString(R.string.delete_route))
                setMessage(getString(R.string.help_ordering_deleted))
                setNegativeButton(getString(R.string.no))
                setPositiveButton(getString(R.string.yes))
                setPositiveAction {
                    presenter.deleteRoute()
                }
            }.build()
            deleteRouteDialog?.show()
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call. The
     * chooser lets the user pick the dialer app.
     */
    override fun dialPhone(inputPhone: String) {
        val callIntent = Intent.createChooser(
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$inputPhone")),
            getString(R.string.call)
        )
        startActivity(callIntent)
    }

    override fun setBottomSheetState(@BottomSheetBehavior.State state: Int) {
        // state must be one of the BottomSheetBehavior state constants.
        bottomSheetBehavior?.state = state
    }

    override fun showFixPriceScene() {
        orderStatusFixPriceSceneRoot.showView()
    }

    override fun hideFixPriceScene() {
        orderStatusFixPriceSceneRoot.hideView(true)
    }

    override fun showFixPriceDialog() {
        // Sequential ordering runs the bounds change first and then the fade. The set's 100 ms
        // duration applies to each child, so the whole change takes about 200 ms.
        val transition = TransitionSet().apply {
            ordering = TransitionSet.ORDERING_SEQUENTIAL
            addTransition(ChangeBounds())
            addTransition(Fade())
            duration = 100

            addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                    // The presenter is told as soon as the dialog scene starts to appear.
                    presenter.onFixPriceShown()
                }

                override fun onTransitionEnd(transition: Transition) {
                    // Listeners are bound only after the transition ends, because entering the
                    // scene replaces the root's children with freshly inflated views that have no
                    // listeners.
                    bindFixPriceDialogViews()
                }

                override fun onTransitionCancel(transition: Transition) {}

                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionResume(transition: Transition) {}
            })
        }

        // Removes the button scene's views from the shared root and inflates the dialog layout in
        // their place.
        TransitionManager.go(fixPriceDialogScene, transition)
    }

    /**
     * Fade and bounds change run together over 100 ms.
     */
    override fun hideFixPriceButton() {
        val transition = TransitionSet().apply {
            ordering = TransitionSet.ORDERING_TOGETHER
            addTransition(Fade())
            addTransition(ChangeBounds())
            duration = 100

            addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                }

                override fun onTransitionEnd(transition: Transition) {
                    // Entering the button scene inflates a new image view, so the click that opens
                    // the dialog has to be attached again each time.
                    val fixPriceImage = fixPriceButtonScene.sceneRoot.findViewById<View>(R.id.orderStatusFixedPriceImageView)

                    fixPriceImage.setOnClick { showFixPriceDialog() }
                }

                override fun onTransitionCancel(transition: Transition) {}

                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionResume(transition: Transition) {}
            })
        }

        TransitionManager.go(fixPriceButtonScene, transition)
    }

    /**
     * The commit is asynchronous, so the map fragment may not be attached yet when this returns.
     */
    override fun showMapFragment() {
        childFragmentManager.beginTransaction()
            .replace(R.id.orderStatusContMapsFrameLayout, MapImplementationFragment())
            .commit()
    }

    override fun showOrderOnMap(mapCustomizing: MapCustomizing) {
        // Pending transactions, such as the one from showMapFragment, are applied first so that
        // the lookup finds the new map fragment. If the container holds no
        // MapImplementationFragment, the customization is skipped.
        childFragmentManager.executePendingTransactions()
        (childFragmentManager.findFragmentById(R.id.orderStatusContMapsFrameLayout) as? MapImplementationFragment)
            ?.presenter?.applyCustomization(mapCustomizing)
    }

    /**
     * A new BottomSheetDialog is created on every call. The layout is inflated against the
     * coordinator only for layout params and is not attached to it.
     */
    override fun showChangeOrderParamsDialog(currentOrderState: OrderState, hidePaymentMethod: Boolean) {
        context?.let { context ->
            bottomSheetDialog = BottomSheetDialog(context)

            val changeOrderParamsView = layoutInflater.inflate(
                R.layout.dialog_change_order_params,
                orderStatusCoordinatorLayout,
                false
            )

            changeOrderParamsView.dialogChangeOrderParamsCloseImageView.setOnClick {
                bottomSheetDialog?.dismiss()
            }

            changeOrderParamsView.dialogChangeOrderParamsChangePaymentMethodTextView.setOnClick {
                presenter.changePaymentMethod()
            }

            changeOrderParamsView.dialogChangeOrderParamsAddressDetailsTextView.setOnClick {
                presenter.changeAddressDetails()
            }

            changeOrderParamsView.dialogChangeOrderParamsChangeOptionsTextView.setOnClick {
                presenter.changeOptions()
            }

            changeOrderParamsView.dialogChangeOrderParamsChangeCommentTextView.setOnClick {
                presenter.changeComment()
            }

            // The destination row is shown and clickable only in WORK.
            if (currentOrderState == OrderState.WORK) {
                changeOrderParamsView.dialogChangeOrderParamsDestinationAddressesTextView.showView()
                changeOrderParamsView.dialogChangeOrderParamsDestinationAddressesTextView.setOnClick {
                    presenter.changeDestination()
                }
            } else {
                changeOrderParamsView.dialogChangeOrderParamsDestinationAddressesTextView.hideView(true)
            }

            // The payment row is hidden when the hidePaymentMethod flag is set or when the state
            // id is not a payment state. A null stateId is checked as 1.
            if (!OrderStateConstants.PAYMENT_STATES.contains(currentOrderState.stateId ?: 1)
                || hidePaymentMethod
            ) {
                changeOrderParamsView.dialogChangeOrderParamsChangePaymentMethodTextView.hideView(true)
            }

            // Narrows the rows further. CREATE, RESERVED and PRE_ORDER keep them as set above. SET
            // hides destination and options. WORK keeps destination and hides address details,
            // options and comment. Every other state hides all four, leaving at most the payment
            // row and the close icon.
            when (currentOrderState) {
                OrderState.CREATE,
                OrderState.RESERVED,
                OrderState.PRE_ORDER,
                -> {} // do nothing
                OrderState.SET -> {
                    changeOrderParamsView.dialogChangeOrderParamsDestinationAddressesTextView.hideView(true)
                    changeOrderParamsView.dialogChangeOrderParamsChangeOptionsTextView.hideView(true)
                }
                OrderState.WORK -> {
                    changeOrderParamsView.dialogChangeOrderParamsDestinationAddressesTextView.showView()
                    changeOrderParamsView.dialogChangeOrderParamsAddressDetailsTextView.hideView(true)
                    changeOrderParamsView.dialogChangeOrderParamsChangeOptionsTextView.hideView(true)
                    changeOrderParamsView.dialogChangeOrderParamsChangeCommentTextView.hideView(true)
                }
                else -> {
                    changeOrderParamsView.dialogChangeOrderParamsDestinationAddressesTextView.hideView(true)
                    changeOrderParamsView.dialogChangeOrderParamsAddressDetailsTextView.hideView(true)
                    changeOrderParamsView.dialogChangeOrderParamsChangeOptionsTextView.hideView(true)
                    changeOrderParamsView.dialogChangeOrderParamsChangeCommentTextView.hideView(true)
                }
            }

            bottomSheetDialog?.setContentView(changeOrderParamsView)
            bottomSheetDialog?.show()
        }
    }

    /**
     * Closes the activity's current dialog first, then the sheet and the call dialogs owned by
     * this fragment.
     */
    override fun resetOrderDialogs() {
        (activity as MainActivity).dismissCurrentDialog()

        bottomSheetDialog?.dismiss()
        choiceDialog?.dismiss()
        callDriverDialog?.dismiss()
    }

    /**
     * Updates only the price label of the dialog scene; the step labels keep their values.
     */
    override fun showFixedCost(fixedCost: BigDecimal, currencySign: String) {
        fixPriceDialogScene.sceneRoot.orderStatusPriceTextView.text = "${formatPrice(fixedCost)} $currencySign"
    }

    override fun showOrderCheck(orderInfo: OrderInfo) {
        // Both containers are cleared before new widget fragments are placed in them.
        orderStatusOptionsContLinearLayout?.removeAllViews()
        orderStatusAddressContLinearLayout?.removeAllViews()

        val transaction = childFragmentManager.beginTransaction()

        // Each cost item becomes a ResultCheckItem built from its value and name. The result is
        // cast to ArrayList because putParcelableArrayList accepts only ArrayList.
        val orderCosts = orderInfo.cost.items?.map { itemCost ->
            ResultCheckItem(itemCost.value, itemCost.name)
        } as ArrayList<ResultCheckItem>

        val widgetOrderCheckFragment = WidgetOrderCheckFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("resultCheckItems", orderCosts)
                putParcelableArrayList("additionalResultCheckItems", null)
            }
        }

        transaction.replace(
            R.id.orderStatusOptionsContLinearLayout,
            widgetOrderCheckFragment
        )

        val widgetListAddressFragment = WidgetListAddressFragment().apply {
            arguments = Bundle().apply {
                // The address list is passed to the widget as a Gson JSON string, not as
                // parcelables.
                putString("addressesList", Gson().toJson(orderInfo.addresses))
            }
        }

        // Both replacements go in one transaction, and commitNow applies them before this method
        // returns.
        transaction.replace(
            R.id.orderStatusAddressContLinearLayout,
            widgetListAddressFragment
        )
            .commitNow()
    }

    override fun setCostPrefix(prefixText: String) {
        orderStatusCostPrefixTextView.text = prefixText
    }

    override fun setBonusesPaid(bonuses: String) {
        orderStatusCostByBonusesTextView.apply {
            text = getString(R.string.order_processing_paid_by_bonuses, bonuses)
            showView()
        }
    }

    override fun setCostPrefixTextSize(dimension: Float, unit: Int) {
        // setTextSize takes the unit first and the size second, the reverse of this method's
        // parameters.
        orderStatusCostPrefixTextView.setTextSize(unit, dimension)

        val marginsParams = orderStatusCostPrefixTextView.layoutParams as LinearLayout.LayoutParams

        // The left margin is 8 dp converted to pixels; the other margins are set to zero.
        val smallMargin = resources.dpToPx(8F)
        marginsParams.setMargins(smallMargin, 0, 0, 0)
    }

    /**
     * Reads views through the shared scene root, so it has to run while the dialog scene is the
     * one entered. Both the dismiss icon and the polygon close the dialog, and minus and plus ask
     * the presenter to change the price by one step.
     */
    private fun bindFixPriceDialogViews() {
        val sceneRoot = fixPriceDialogScene.sceneRoot

        sceneRoot.orderStatusPriceDismissImageView?.setOnClick { presenter.dismissFixPriceDialogClick() }
        sceneRoot.orderStatusPricePolygonImageView?.setOnClick { presenter.dismissFixPriceDialogClick() }
        sceneRoot.orderStatusMinusPriceImageView?.setOnClickListener { presenter.minusFixPriceClick() }
        sceneRoot.orderStatusPlusPriceImageView?.setOnClickListener { presenter.plusFixPriceClick() }
    }
}
