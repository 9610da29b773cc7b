/*
 * Drives the app's sliding side menu as a Moxy view: SlidingMenuPresenter calls the
 * SlidingMenuView methods to fill, show and hide rows, and onViewCreated wires each row's taps to
 * delayed actions or presenter callbacks. Updates sent through activity?.runOnUiThread reach the
 * main thread from any thread, and are dropped when the fragment has no activity. The other view
 * methods touch views directly and must be called on the main thread. Taps that leave the drawer
 * close it through MainActivity before calling the presenter.
 */
package com.gartebex.ui.main.slidingMenu

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import app.slidingmenu.ClientInfoRunnable
import app.slidingmenu.LoyaltyBonusRunnable
import app.slidingmenu.SlidingMenuAdapter
import app.slidingmenu.SlidingMenuView
import app.slidingmenu.SlidingMenuVisibilityRunnable
import base.BaseFragment
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.MainActivity
import extensions.hide
import extensions.onClick
import extensions.setVisible
import kotlinx.android.synthetic.main.fragment_sliding_menu.*
import models.ClientInfo
import model.LoyaltyProgram
import models.MenuItemModel
import moxy.presenter.InjectPresenter
import payment.PaymentMethods

class SlidingMenuFragment : BaseFragment(), SlidingMenuView {
    companion object {
        /**
         * Common delay for postShowAction()
         */
        private const val DELAY_MS: Long = 130

        /**
         * SlidingMenuVisibilityRunnable mode that shows the pay-prefer, bonus and dispatcher rows.
         */
        public const val SHOW_ROWS_MODE = 0

        /**
         * Posts action with a small delay.
         *
         * @param action action to perform
         */
        private fun SlidingMenuFragment.postShowAction(action: () -> Unit) {
            // When getView() is null the action is silently dropped. Otherwise it runs on the main
            // thread DELAY_MS after the tap: a tap at 1000 ms runs at about 1130 ms.
            getView()?.postDelayed({
                action.invoke()
            }, DELAY_MS)
        }
    }

    /**
     * Moxy fills this through the annotation. Because it is lateinit, reading it before injection
     * throws, so the click lambdas rely on it being set before any tap.
     */
    @InjectPresenter
    lateinit var presenter: SlidingMenuPresenter


    override val layoutId: Int
        get() = R.layout.fragment_sliding_menu

    override fun shouldRetainState(): Boolean {
        return false
    }

    override fun showClientInfo(clientInfo: ClientInfo) {
        // ClientInfoRunnable gets the fragment itself so it can reach its views.
        activity?.runOnUiThread(ClientInfoRunnable(clientInfo, this))
    }

    override fun showClientName(appVersion: String) {
        slidingMenuAboutAppTextView
            .apply {
                // The assignment replaces any other paint flags on this view with underline alone.
                paintFlags = Paint.UNDERLINE_TEXT_FLAG
            }
        // For example, if R.string.version resolves to "v" and appVersion is "3.4", the label
        // reads "v 3.4".
        val version = getString(R.string.version) + " " + appVersion
        slidingMenuVersionTextView
            .apply {
                setText(version)
            }
    }

    override fun showProfileRow() {
        activity?.runOnUiThread {
            slidingMenuClientBonusLinerLayout
                .visibility = View.VISIBLE
        }

    }


    override fun hideProfileRow() {
        activity?.runOnUiThread {
            // GONE removes the bonus row from the layout, so the rows below it move up.
            slidingMenuClientBonusLinerLayout
                .visibility = View.GONE
        }
    }

    override fun showLoyaltyProgram(loyaltyProgram: LoyaltyProgram) {
        activity?.runOnUiThread(LoyaltyBonusRunnable(loyaltyProgram, this))
    }

    override fun hideLoader() {
        // Same runnable as hideCallDispatcher; the only difference is mode 1 here versus
        // SHOW_ROWS_MODE (0) there.
        activity?.runOnUiThread(SlidingMenuVisibilityRunnable(this, 1))
    }

    override fun showLoader() {
        // Hides the hitchhiking icon and label; hideBonusBlock makes them visible again.
        slidingMenuHitchhikingImageView?.hide()
        slidingMenuHitchhikingTextView?.hide()
    }

    override fun showMenuItems(menuItems: List<MenuItemModel>) {
        // Each call builds a new adapter, so the whole list is replaced. The ?. skips the update
        // when the view is gone.
        slidingMenuRecyclerView?.adapter =
            SlidingMenuAdapter(menuItems)
    }

    override fun setBonusVisible(visible: Boolean) {
        // Only the label text changes and the row's visibility stays as it is: true shows
        // share_and_earn, false shows bonus_for_client.
        if (visible) {
            slidingMenuClientBonusTextView
                .setText(R.string.share_and_earn)
        } else {
            slidingMenuClientBonusTextView
                .setText(R.string.bonus_for_client)
        }
    }

    override fun showMenuOptions() {
        slidingMenuPromoImageView?.setVisible(true)
        slidingMenuPromoTextView?.setVisible(true)
    }

    override fun hideMenuOptions() {
        slidingMenuPromoImageView?.hide()
        slidingMenuPromoTextView?.hide()
    }

    override fun showError(shareMessage: String) {
        // Wraps a plain-text ACTION_SEND carrying shareMessage in a chooser titled with
        // R.string.send_to, so the user picks the target app. startActivity needs the fragment to
        // be attached.
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, resources.getText(R.string.send_to)))
    }

    override fun showPaymentDialog(typePaymentMethod: PaymentMethods.PaymentMethod) {
        activity?.runOnUiThread {
            PaymentDialog(
                typePaymentMethod,
                this@SlidingMenuFragment
            ).show()
        }
    }

    override fun hideCallDispatcher() {
        activity?.runOnUiThread(SlidingMenuVisibilityRunnable(this, SHOW_ROWS_MODE))
    }

    override fun hideBonusBlock() {
        slidingMenuHitchhikingImageView?.setVisible(true)
        slidingMenuHitchhikingTextView?.setVisible(true)
    }

    override fun hidePayPrefer() {
        slidingMenuSupportImageView?.setVisible(true)
        slidingMenuSupportTextView?.setVisible(true)
        // With the listener cleared, the support label stays visible but no longer reacts to taps.
        slidingMenuSupportTextView?.setOnClickListener(null)
    }

    /** A row that leaves the drawer: it closes, then [action] runs. */
    fun closeMenuThen(action: () -> Unit) {
        (activity as? MainActivity)?.closeSlidingMenu()
        // The action runs even when the activity is null or not a MainActivity; in that case the
        // drawer stays open.
        action()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rows below go through postShowAction and run after the delay. Bonus, dispatcher, about
        // and promo taps call the presenter at once; all but the dispatcher close the drawer first.
        slidingMenuClientNameTextView
            .onClick {
                // The listener object serves as the () -> Unit action and is invoked once the
                // delay has passed.
                postShowAction(TagsSelectListener(this))
            }

        slidingMenuClientAddressTextView
            .onClick {
                postShowAction(OriginSearchListener(this))
            }

        slidingMenuClientHistoryTextView
            .onClick {
                postShowAction(DestinationSearchCallback(this))
            }

        slidingMenuClientPayPreferDefaultLinerLayout
            .onClick {
                postShowAction(SearchResultCallback(this))
            }

        slidingMenuHitchhikingTextView
            .onClick {
                postShowAction(OriginSearchCallback(this))
            }

        slidingMenuClientBonusLinerLayout
            .onClick {
                // The drawer closes first, and the presenter is then called within the same tap.
                closeMenuThen { presenter.onClientBonusClick() }
            }

        slidingMenuCallDispatcherTextView
            .onClick {
                presenter.onCallDispatcherClick()
            }

        slidingMenuSettingsTextView
            .onClick {
                postShowAction(PriceSelectListener(this))
            }

        slidingMenuAboutAppView
            .onClick {
                closeMenuThen { presenter.onAboutAppClick() }
            }

        slidingMenuPromoTextView
            .onClick {
                closeMenuThen { presenter.onPromoClick() }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
