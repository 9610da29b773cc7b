/*
 * Shows the map screen for choosing a departure address and lets the presenter drive what it
 * displays: pin state and placement, the address text, the favorites footer, the locate-me button,
 * driver car markers and an animated registration prompt in the toolbar. Taps on the views are
 * wired in onViewCreated and sent back to presenter methods, and onStart, onStop, onResume and
 * onBackPressed report to the presenter too. Driver markers live in driverMarkers, keyed by driver
 * id, so an update redraws only drivers that appeared, moved or left. The three toolbar arrows
 * share one AnimatorSet, which is swapped for a fresh one on each stop or restart. The host
 * activity is cast to MainActivity to toggle the sliding menu and open the drawer.
 */
package com.gartebex.ui.main.departureAddressMapScreen

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat

import app.osm.map.BaseMapFragment
import departure.DepartureMapView
import departure.FavoriteAddressesAdapter
import extensions.hide
import extensions.isVisible
import extensions.onCancel
import extensions.onClick
import extensions.onRepeat
import extensions.pxToDp
import extensions.show
import model.Driver
import model.DriverMarker
import model.MyAddress
import pin.PinState

import com.gartebex.client.millenium.R
import com.gartebex.ui.main.MainActivity

import kotlinx.android.synthetic.main.activity_main.activityMainDrawerLayout
import kotlinx.android.synthetic.main.fragment_map_over_departure.*

import moxy.presenter.InjectPresenter

class DepartureMapFragment : BaseMapFragment<DepartureMapView, DepartureMapPresenter>(), DepartureMapView {

    @InjectPresenter
    lateinit var presenter: DepartureMapPresenter

    /**
     * Hands the Moxy-injected presenter to BaseMapFragment.
     */
    override fun createPresenter() = presenter

    override val layoutId: Int
        get() {
            return R.layout.fragment_map_over_departure
        }
    private var toolbar: Toolbar? = null
    /**
     * Holds the marker currently on the map for each driver id string, so updateDrivers can
     * compare positions and remove the old marker before adding a new one; insertion order is kept
     * for the show and hide loops.
     */
    private val driverMarkers = LinkedHashMap<String, DriverMarker>()
    /**
     * A var because stopping or restarting replaces the set instead of reusing a cancelled one
     * that still holds old children and listeners.
     */
    private var arrowAnimatorSet = AnimatorSet()

    /**
     * Cancelling first makes a quick show then hide end at the latest target. hideFooter passes
     * the footer's own height, so it slides down just out of view.
     */
    private fun animateFooterTranslation(translation: Float) {
        departureMapFragmentFooterConstraintLayout.animate()
            .also { it.cancel() }
            .translationY(translation)
            .setDuration(200)
            .start()
    }

    private fun animateAddressAlpha(alpha: Float) {
        departureMapFragmentAddressLinearLayout.animate()
            .also { it.cancel() }
            .alpha(alpha)
            .setDuration(100)
            .start()
    }

    /**
     * The safe calls make this do nothing when viewLocateMe or its inner image is absent. Only the
     * inner image fades; enableLocateMe and disableLocateMe set the outer view's alpha separately.
     */
    private fun setLocateMeAlpha(alpha: Float) {
        viewLocateMe?.findViewById<View>(R.id.locateMeImageView)?.animate()
            ?.also { it.cancel() }
            ?.alpha(alpha)
            ?.setDuration(100)
            ?.start()
    }

    /**
     * The arrow slides from its current translationX across the screen width plus its own width,
     * restarting every 2100 ms. For example, a 48 px arrow at x 0 on a 1080 px screen moves to
     * 1128. The start x is captured so the cancel listener can hide the arrow and put it back.
     */
    private fun startArrowAnimation(imageView: ImageView, delay: Long) {
        val x = imageView.translationX
        val xWithWidth = x + resources.displayMetrics.widthPixels + imageView.width

        arrowAnimatorSet.onCancel {
            imageView.hide(true)
            imageView.translationX = x
        }

        val objectAnimator = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_X, xWithWidth).apply {
            imageView.show()
            duration = 2100
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            // fade the arrow in and out on every pass
            onRepeat {
                // Both fades end at 2000 ms, inside the 2100 ms pass, whatever the delay. With
                // delay 125 the fade-in runs from 125 to 875 ms and the fade-out from 875 ms for
                // 1125 ms.
                ObjectAnimator.ofFloat(imageView, View.ALPHA, 1f).apply {
                    startDelay = delay
                    duration = 750
                    start()
                }

                ObjectAnimator.ofFloat(imageView, View.ALPHA, 0f).apply {
                    startDelay = 750 + delay
                    duration = 1250 - delay
                    start()
                }
            }
        }
        arrowAnimatorSet.play(objectAnimator)
    }

    private fun startArrowAnimations() {
        arrowAnimatorSet.apply {
            // Cancel runs before the listeners are removed, so the old cancel listeners still hide
            // and reset every arrow. A fresh set keeps play() from stacking duplicate animators
            // on restart (childAnimations is a copy).
            cancel()
            removeAllListeners()
            arrowAnimatorSet = AnimatorSet()
        }

        // The 0, 125 and 250 ms delays stagger only the fades, so the arrows light up one after
        // another while they slide together.
        startArrowAnimation(toolbarRequestRegistrationFistArrowImageView, 0)
        startArrowAnimation(toolbarRequestRegistrationSecondArrowImageView, 125)
        startArrowAnimation(toolbarRequestRegistrationThirdArrowImageView, 250)
        arrowAnimatorSet.start()
    }

    /**
     * The same teardown as a restart, without starting again. The cancel listeners still fire
     * before removal, so the arrows end up hidden at their start positions.
     */
    override fun stopArrowAnimations() {
        arrowAnimatorSet.apply {
            cancel()
            removeAllListeners()
            arrowAnimatorSet = AnimatorSet()
        }
    }

    override fun hideLocateMe() {
        setLocateMeAlpha(0f)
    }

    /**
     * Dims the button and points its tap at the retry path. enableLocateMe points it back at the
     * normal click, and onViewCreated starts on the retry path.
     */
    override fun disableLocateMe() {
        viewLocateMe.alpha = 0.7f
        viewLocateMe.onClick {
            presenter.onLocateMeRetry()
        }
    }

    override fun showLocateMe() {
        setLocateMeAlpha(1f)
    }

    override fun enableLocateMe() {
        viewLocateMe.alpha = 1f
        viewLocateMe.onClick {
            presenter.onLocateMeClick()
        }
    }

    override fun lockDrawer() {
        (activity as MainActivity).setSlidingMenuEnabled(false)
    }

    override fun requestLocationPermission() {
        (activity as MainActivity).requestLocationPermissions(true)
    }

    /**
     * Showing enables the sliding menu, wires the prompt tap and restarts the arrows. Hiding
     * disables the menu, tears the arrow set down as stopArrowAnimations does and hides the
     * prompt.
     */
    override fun setRegistrationVisible(visible: Boolean) {
        val mainActivity = (activity as MainActivity)

        if (visible) {
            toolbarRequestRegistrationFrameLayout.show()
            mainActivity.setSlidingMenuEnabled(visible)
            toolbarRequestRegistrationFrameLayout.onClick {
                presenter.onRequestRegistration()
            }
            startArrowAnimations()
        } else {
            mainActivity.setSlidingMenuEnabled(visible)
            arrowAnimatorSet.apply {
                cancel()
                removeAllListeners()
                arrowAnimatorSet = AnimatorSet()
            }
            toolbarRequestRegistrationFrameLayout.hide(true)
        }
    }

    override fun showRequestArrows() {
        startArrowAnimations()
    }

    override fun setPinState(pinState: PinState) {
        stateablePin.setState(pinState)
    }

    /**
     * Runs in two passes: first it drops markers whose id is no longer in driverList, then it adds
     * or redraws markers for drivers that are new or have moved. Drivers at an unchanged position
     * keep their existing marker.
     */
    override fun updateDrivers(driverList: List<Driver>) {
        // markers of drivers that are no longer in the list
        driverMarkers.keys.toList().forEach { key ->
            if (driverList.firstOrNull { key == it.id.toString() } == null) {
                // A driver missing from the list leaves the map entry and is passed to
                // removeDriverMarker, so a return at the same position gets a marker again.
                driverMarkers.remove(key)?.let { staleMarker -> removeDriverMarker(staleMarker) }
            }
        }

        // new or moved drivers
        driverList.forEach { newDriver ->
            val key = newDriver.id.toString()
            // A new driver has no entry, so the null position differs and a marker is added. For
            // example, driver 7 at the same spot is skipped, and when it moves its old marker is
            // removed and a new one added. If an id appears twice in the list, the later entry is
            // compared against the marker the earlier one just placed.
            if (driverMarkers[key]?.position != newDriver.position) {
                driverMarkers[key]?.let { oldMarker -> removeDriverMarker(oldMarker) }

                // The car icon is decoded again on each redraw and rotated by the bearing in
                // degrees. createBitmap with filtering set to true smooths the rotated image.
                val source = BitmapFactory.decodeResource(resources, R.drawable.car_icon)
                val matrix = Matrix()
                matrix.postRotate(newDriver.bearing.toFloat())

                val rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
                val marker = DriverMarker(
                        rotatedBitmap,
                        newDriver.id.toString(),
                        newDriver.position
                )
                addDriverMarker(marker)
                driverMarkers[key] = marker
            }
        }
    }

    override fun showDriverMarkers() {
        driverMarkers.values.forEach { showDriverMarker(it) }
    }

    override fun showAddressPanel() {
        animateAddressAlpha(1f)
    }

    override fun hideAddressPanel() {
        animateAddressAlpha(0f)
    }

    override fun openDrawer() {
        activity?.let {
            (it as MainActivity).activityMainDrawerLayout.openDrawer(GravityCompat.START)
        }
    }

    /**
     * The list is hidden for null or empty input, but the adapter is replaced only for a non-null
     * list, so null leaves the old adapter behind the hidden view.
     */
    override fun showFavoriteAddresses(addresses: List<MyAddress>?) {
        if (!addresses.isNullOrEmpty()) {
            departureMapFragmentFavoriteAddressesRecyclerView.show()
        } else {
            departureMapFragmentFavoriteAddressesRecyclerView.hide(true)
        }
        addresses?.let { departureMapFragmentFavoriteAddressesRecyclerView.adapter = FavoriteAddressesAdapter(it, { myAddress: MyAddress -> presenter.onFavoriteAddressClick(myAddress) }) }
    }

    /**
     * bottomOffset is 64 plus the list height converted with pxToDp when the list is visible. For
     * example, if 240 px converts to 80, the offset is 144; with the list hidden it is just 64.
     */
    override fun showFavorites() {
        departureMapFragmentFooterConstraintLayout.show()
        animateFooterTranslation(0f)
        if (departureMapFragmentFavoriteAddressesRecyclerView.isVisible()) {
            presenter.bottomOffset = resources.pxToDp(departureMapFragmentFavoriteAddressesRecyclerView.height) + 64f
        } else {
            presenter.bottomOffset = 64f
        }
    }

    override fun hideFooter() {
        animateFooterTranslation(departureMapFragmentFooterConstraintLayout.height.toFloat())
    }

    override fun showToolbar() {
        toolbar?.show()
    }

    override fun hideToolbar() {
        toolbar?.hide(true)
    }

    override fun showMainMenu() {
        openDrawer()
    }

    override fun hideDriverMarkers() {
        driverMarkers.values.forEach { hideDriverMarker(it) }
    }

    /**
     * The toolbar's clickability follows the accept button, and disableAcceptButton turns both
     * off.
     */
    override fun showAcceptButton() {
        toolbar?.isClickable = true
        departureMapFragmentAcceptImageView.show()
    }

    override fun disableAcceptButton() {
        toolbar?.isClickable = false
        departureMapFragmentAcceptImageView.hide(false)
    }

    override fun onStart() {
        super.onStart()
        // The unlock here and the lock in onStop use the same presenter check, so they stay
        // paired.
        if (presenter.shouldEnableMenu()) {
            (activity as MainActivity).setSlidingMenuEnabled(true)
        }
    }

    override fun onStop() {
        super.onStop()
        if (presenter.shouldEnableMenu()) {
            (activity as MainActivity).setSlidingMenuEnabled(false)
        }
    }

    /**
     * The left margin centres the pin horizontally on x, and the translation lifts it by its
     * height so its bottom edge sits at y. The animation runs with the default duration.
     */
    override fun placePin(x: Int, y: Int) {
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            it.leftMargin = x - stateablePin.width / 2
        }
        stateablePin.layoutParams = layoutParams

        stateablePin.animate()
            .translationY(y.toFloat() - stateablePin.height)
    }

    override fun showOverMessage(message: String) {
        val messageView = departureMapFragmentOverMessageInfoTextView
        if (messageView != null) {
            messageView.text = message
            messageView.show()
        }
    }

    override fun hideOverMessage() {
        departureMapFragmentOverMessageInfoTextView.hide(true)
    }

    /**
     * The menu state follows showMenu, and only the icon changes between menu and back arrow;
     * either icon calls onBackClick.
     */
    override fun setToolbarNavigation(showMenu: Boolean) {
        (activity as MainActivity).setSlidingMenuEnabled(showMenu)

        toolbar?.let {
            setToolbarNavigationIcon(it, if (showMenu) R.drawable.ic_menu else R.drawable.ic_arrow_back,
                    { presenter.onBackClick() })
        }
    }

    /**
     * An empty name falls back to the point_to_maps prompt.
     */
    override fun showAddressName(addressName: String) {
        departureMapFragmentAddressTextView.text = if (addressName.isEmpty()) {
            getString(R.string.point_to_maps)
        } else {
            addressName
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onScreenResumed()
    }

    /**
     * Always returns true once the presenter has been told about the back press.
     */
    override fun onBackPressed(): Boolean {
        presenter.onBackClick()
        return true
    }

    /**
     * The toolbar must be looked up here before anything uses it; the toolbar methods do nothing
     * while it is null. Change-address sends the text currently shown, and the pin starts in Idle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        departureMapFragmentChangeAddressTextView.onClick {
            presenter.onChangeAddress(departureMapFragmentAddressTextView.text.toString())
        }
        viewLocateMe.onClick {
            presenter.onLocateMeRetry()
        }
        departureMapFragmentAcceptImageView.onClick {
            presenter.onAccept()
        }
        departureMapFragmentChooseAddressRelativeLayout.onClick {
            presenter.onChooseAddress()
        }
        stateablePin.setState(PinState.Idle)
    }
}
