/*
 * Hosts the main screen and hands navigation, location and dispatcher calls to the Moxy presenter.
 * At start it checks Google Play services, locks the side drawer, starts an immediate in-app
 * update check, and routes the launch intent to presenter calls that open an order, a chat,
 * bonuses or the main screen. Location updates follow visibility: they start in onStart and stop
 * in onStop. They also depend on the permission and device-settings flow through
 * requestLocationPermissions, onRequestPermissionsResult, checkLocationSettings and
 * onActivityResult. The presenter drives the view back through MainView methods that animate the
 * chat message banner, show dialogs and snackbars, and close the drawer.
 */
package com.gartebex.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.GestureDetector
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import base.BaseActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.bonuses.registration.BonusesRegistrationFragment
import com.gartebex.ui.main.profileScreen.ProfileFragment
import com.gartebex.ui.navigation.CiceroneNavigator
import com.gartebex.ui.scanQrCode.ScanQrCodeActivity
import dialogs.AlertDialogHolder
import common.CommentSelectListener
import dialogs.ConfirmDialogBuilder
import eu.dkaratzas.android.inapp.update.Constants
import eu.dkaratzas.android.inapp.update.InAppUpdateManager
import extensions.dpToPx
import extensions.showMessage
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_sliding_menu.slidingMenuCallDispatcherTextView
import moxy.presenter.InjectPresenter
import ru.terrakok.cicerone.android.support.SupportAppNavigator
import views.MainView

/**
 * Implements OnSwipeListener so the CommentSelectListener built in onCreate can take this activity
 * as its listener.
 */
class MainActivity : BaseActivity(), MainView, CommentSelectListener.OnSwipeListener {

    /**
     * Filled by Moxy; as a lateinit property, reading it before injection throws
     * UninitializedPropertyAccessException.
     */
    @InjectPresenter lateinit var presenter: MainPresenter

    /**
     * Built once per activity instance around R.id.main_container and handed to the base class
     * through navigatorHolder.
     */
    private val navigator: SupportAppNavigator = CiceroneNavigator.create(this, R.id.main_container)
    /**
     * Keeps the call-dispatcher dialog so a new one can replace the old and onDestroy or
     * dismissCurrentDialog can close it.
     */
    private var currentDialog: AlertDialogHolder? = null
    /**
     * Keeps the app-settings dialog shown by requestLocationPermissions so onDestroy can dismiss
     * it.
     */
    private var locationRationaleDialog: AlertDialogHolder? = null

    override val layoutResource: Int = R.layout.activity_main

    override val navigatorHolder: SupportAppNavigator
        get() = navigator

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(this)
        // Without Play services the activity shows a fix-it dialog when the user can resolve the
        // error, then always toasts and finishes. The return keeps the drawer, update manager and
        // presenter below from being touched.
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(this, status, PLAY_SERVICES_REQUEST_CODE)?.show()
            }
            Toast.makeText(applicationContext, R.string.info_restart, Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // The drawer stays locked closed until setSlidingMenuEnabled(true) is called.
        setSlidingMenuEnabled(false)

        // Configured for IMMEDIATE updates before checkForAppUpdate starts the check; the builder
        // is held only in this local.
        val inAppUpdateManager = InAppUpdateManager.Builder(this)
        inAppUpdateManager.resumeUpdates(true)
        inAppUpdateManager.mode(Constants.UpdateMode.IMMEDIATE)
        inAppUpdateManager.checkForAppUpdate()

        val onSwipeListener = CommentSelectListener(this)
        val gestureDetector = GestureDetector(activityMainChatMessageView.context, onSwipeListener)

        // The listener returns the detector's result, so a touch counts as consumed only when the
        // detector handles it.
        activityMainChatMessageView.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }

        // handleNotificationIntent itself falls back to openMainScreen when extras or a known kind
        // are missing, so one screen is opened on either path before presenter.init runs.
        intent?.let { handleNotificationIntent(it) } ?: presenter.openMainScreen()
        presenter.init()
    }

    override fun onStart() {
        super.onStart()
        // Paired with stopLocationUpdates in onStop, so updates run only while the activity is
        // visible.
        presenter.startLocationUpdates()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {

            PERMISSIONS_REQUEST_LOCATION -> {
                // Location updates start only if every requested permission was granted. An empty
                // result array (a cancelled request) grants nothing.
                if (grantResults.isEmpty()) return
                for (grantResult in grantResults)
                    if (grantResult == PackageManager.PERMISSION_DENIED)
                        return

                // With every permission granted, a disabled location service leads to
                // checkLocationSettings. That call's resolution result returns through
                // onActivityResult.
                if (presenter.isLocationEnabled())
                    presenter.startLocationUpdates()
                else
                    checkLocationSettings()
            }

            // Every entry must be granted: for example, [GRANTED, DENIED] does nothing.
            PERMISSIONS_REQUEST_PROFILE_RETURN -> if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                // A grant is passed only to a ProfileFragment that is visible at this moment.
                val fragments = supportFragmentManager.fragments
                for (fragment in fragments) {
                    if (fragment is ProfileFragment && fragment.isVisible)
                        fragment.onPermissionsGranted()
                }
            }

            // Only the first result is checked. On success the visible BonusesRegistrationFragment
            // launches the QR scanner itself, so the scanner's result goes to that fragment. An
            // empty or denied result shows a toast instead.
            PERMISSIONS_REQUEST_BONUSES_REGISTRATION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                val fragments = supportFragmentManager.fragments
                for (fragment in fragments) {
                    if (fragment is BonusesRegistrationFragment && fragment.isVisible) {
                        fragment.startActivityForResult(Intent(fragment.activity, ScanQrCodeActivity::class.java),
                                                        BONUSES_REGISTRATION_REQUEST_CODE)
                    }
                }
            } else {
                Toast.makeText(this,
                               R.string.profile_return_permission_error_message,
                               Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume against the current intent, which onNewIntent replaces, so a link
        // in a new intent is seen here. Listeners registered with this activity are dropped when
        // it stops, and a null link is ignored.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                pendingDynamicLinkData?.link?.let { presenter.onDynamicLinkReceived(it) }
            }
            .addOnFailureListener(this) { exception -> exception.printStackTrace() }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        presenter.stopLocationUpdates()
    }

    override fun onDestroy() {
        super.onDestroy()
        currentDialog?.dismiss()
        locationRationaleDialog?.dismiss()
        // On a configuration change the presenter is kept alive, so release runs only when the
        // activity is really finishing.
        if (!isChangingConfigurations) {
            presenter.release()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes onResume's dynamic-link check read this new intent. Only intents with
        // extras are routed, so unlike onCreate, an intent without extras opens nothing.
        setIntent(intent)
        if (intent != null && intent.extras != null) {
            handleNotificationIntent(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Location updates start only when the user accepts the settings change; any other result
        // code goes to super.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK)
                presenter.startLocationUpdates()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun showChatMessageView() {
        // Y = 0 is the shown position. resetChatMessageViewPosition and hideChatMessageViewUp park
        // the view at -250dp.
        activityMainChatMessageView.animate()
            .translationY(0f)
    }

    override fun hideChatMessageViewRight() {
        // The view slides 500dp right, then the end action snaps it back to X = 0, Y = -250dp, so
        // the next show only animates Y.
        activityMainChatMessageView.animate()
            .translationX(dpToPx(resources, 500f))
            .withEndAction { this.resetChatMessageViewPosition() }
    }

    override fun hideChatMessageViewLeft() {
        activityMainChatMessageView.animate()
            .translationX(dpToPx(resources, -500f))
            .withEndAction { this.resetChatMessageViewPosition() }
    }

    /**
     * Only Y moves, to the same -250dp parked position the reset uses, so no end action is needed.
     */
    override fun hideChatMessageViewUp() {
        activityMainChatMessageView.animate()
            .translationY(dpToPx(resources, -250f))
    }

    override fun callPhone(inputPhone: String) {
        // ACTION_DIAL opens the dialer with "tel:" plus the raw input filled in and places no
        // call.
        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$inputPhone"))
        startActivity(Intent.createChooser(callIntent, getString(R.string.call)))
    }

    override fun showCallDispatcherDialog() {
        // Any earlier dialog is dismissed before the field is overwritten, so at most one of these
        // dialogs is shown.
        currentDialog?.dismiss()

        val confirmDialogBuilder = ConfirmDialogBuilder(this)
        confirmDialogBuilder.setTitle(getString(R.string.sliding_menu_call_dispatcher_title))
        confirmDialogBuilder.setMessage(getString(R.string.sliding_menu_call_dispatcher_dialog_message))
        confirmDialogBuilder.setNegativeText(getString(R.string.no))
        confirmDialogBuilder.setPositiveText(getString(R.string.yes))
        confirmDialogBuilder.setPositiveListener { presenter.callDispatcher() }

        currentDialog = confirmDialogBuilder.create()
        currentDialog?.show()
    }

    /**
     * Closes the dialog but keeps the reference; showCallDispatcherDialog and onDestroy dismiss it
     * again if needed.
     */
    fun dismissCurrentDialog() {
        currentDialog?.dismiss()
    }

    override fun showCallDispatcherSuccess() {
        // The snackbar is anchored to the dispatcher text view from the sliding menu layout.
        showMessage(slidingMenuCallDispatcherTextView,
                    resources.getString(R.string.sliding_menu_call_dispatcher_request_success),
                    Snackbar.LENGTH_SHORT)
    }

    override fun showCallDispatcherError() {
        showMessage(slidingMenuCallDispatcherTextView,
                    resources.getString(R.string.sliding_menu_call_dispatcher_error),
                    Snackbar.LENGTH_SHORT)
    }

    override fun isSlidingMenuOpen(): Boolean {
        return activityMainDrawerLayout.isDrawerOpen(GravityCompat.START)
    }

    fun setSlidingMenuEnabled(enabled: Boolean) {
        if (enabled)
            activityMainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        else {
            // The drawer is closed before being locked, because LOCK_MODE_LOCKED_CLOSED also
            // blocks the user from opening it by swipe.
            closeSlidingMenu()
            activityMainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    override fun closeSlidingMenu() {
        activityMainDrawerLayout.closeDrawer(GravityCompat.START)
    }

    override fun onMainScreenReady() {
        presenter.onMainScreenReady()
    }

    /**
     * Запрашивает разрешения на геолокацию. Если запрос уже был отклонён без возможности повтора,
     * показывает диалог (при showSettingsDialog = true).
     */
    fun requestLocationPermissions(showSettingsDialog: Boolean) {
        // Below API 23 nothing is requested, because location permissions are granted at install
        // and no runtime request exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                                      Manifest.permission.ACCESS_FINE_LOCATION)
            // The flag lives in a private preferences file named after this class and defaults to
            // true. shouldShowRequestPermissionRationale is false both before the first request
            // and after "don't ask again", so the flag tells these cases apart.
            val isFirstRequest = getSharedPreferences(MainActivity::class.java.name, Context.MODE_PRIVATE)
                .getBoolean(PREF_FIRST_REQUEST_LOCATION_PERMISSIONS, true)
            // Trace: on the first call the flag is true, so it is cleared and the system prompt is
            // shown. After one denial the rationale is true, so the prompt is shown again. After a
            // permanent denial both values are false, so only this dialog, leading to the app
            // details settings, can appear.
            if (!isFirstRequest && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (showSettingsDialog) {
                    val confirmDialogBuilder = ConfirmDialogBuilder(this)
                    confirmDialogBuilder.setMessage(getString(R.string.geocoding_unavailable))
                    confirmDialogBuilder.setNegativeText(getString(R.string.button_dialog_cancel))
                    confirmDialogBuilder.setPositiveText(getString(R.string.ok))
                    confirmDialogBuilder.setPositiveListener {
                        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                             Uri.fromParts("package", packageName, null)))
                    }
                    val dialog = confirmDialogBuilder.create()
                    dialog.show()
                    locationRationaleDialog = dialog
                }
            } else {
                if (isFirstRequest) {
                    getSharedPreferences(MainActivity::class.java.name, Context.MODE_PRIVATE).edit()
                        .putBoolean(PREF_FIRST_REQUEST_LOCATION_PERMISSIONS, false).apply()
                }
                ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_LOCATION)
            }
        }
    }

    fun checkLocationSettings() {
        // Asks for high-accuracy settings, and setAlwaysShow(true) asks Play services to always
        // show the enable dialog.
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        builder.setAlwaysShow(true)
        val settingsClient = LocationServices.getSettingsClient(this)
        val task = settingsClient.checkLocationSettings(builder.build())
        // Success needs no handling here. Only resolvable failures start the system dialog,
        // answered in onActivityResult with REQUEST_CHECK_SETTINGS; other failures are ignored.
        task.addOnFailureListener { exception ->
            if (exception is ResolvableApiException) {
                exception.startResolutionForResult(this, REQUEST_CHECK_SETTINGS)
            }
        }
    }

    /**
     * Метод для обработки интента уведомления.
     */
    private fun handleNotificationIntent(intent: Intent) {
        // The "kind" extra chooses the presenter call. For example, kind "order-completed" with
        // orderId "42" calls openCompletedOrder(42). A missing orderId becomes DEFAULT_VALUE, 0,
        // and a null or unknown kind opens the main screen.
        intent.extras?.let { extras ->
            val screenId = extras.getString(INTENT_KIND)
            when (screenId) {

                "order-assigned", "order-created", "order-unassigned", "order-arrived" -> {
                    val orderId = extras.getString(INTENT_ORDER_ID)?.toLong() ?: DEFAULT_VALUE.toLong()
                    presenter.openOrder(orderId)
                }

                "chat-join-request" -> {
                    val orderId = extras.getString(INTENT_ORDER_ID)?.toLong() ?: DEFAULT_VALUE.toLong()
                    // The location extra may be null; the join request is reported before the chat
                    // for that order is opened.
                    presenter.onChatJoinRequest(orderId,
                                                extras.getString(INTENT_LOCATION))
                    presenter.openChat(orderId)
                }

                "order-completed" -> {
                    val orderId = extras.getString(INTENT_ORDER_ID)?.toLong() ?: DEFAULT_VALUE.toLong()
                    presenter.openCompletedOrder(orderId)
                }

                "order-bonus", "order-bonus-deposit", "order-bonus-withdrawal" -> {
                    val orderId = extras.getString(INTENT_ORDER_ID)?.toLong() ?: DEFAULT_VALUE.toLong()
                    presenter.openOrderBonuses(orderId)
                }

                else -> presenter.openMainScreen()
            }
        } ?: presenter.openMainScreen()
    }

    /**
     * Метод для сброса положения view сообщения чата
     */
    private fun resetChatMessageViewPosition() {
        // Sets the position directly, without animation, so the view jumps to the hidden-up
        // position ready for showChatMessageView.
        activityMainChatMessageView.translationX = 0f
        activityMainChatMessageView.translationY = dpToPx(resources, -250f)
    }

    companion object {

        /**
         * Order id used when a notification carries none.
         */
        const val DEFAULT_VALUE = 0

        /**
         * Extra keys read from notification intents.
         */
        private const val INTENT_KIND = "kind"
        private const val INTENT_ORDER_ID = "orderId"
        private const val INTENT_LOCATION = "location"
        /**
         * Preference key for the first-request flag read and written in
         * requestLocationPermissions.
         */
        private const val PREF_FIRST_REQUEST_LOCATION_PERMISSIONS = "isFirstRequestLocationPermissions"

        /**
         * Request codes: onActivityResult matches REQUEST_CHECK_SETTINGS, and
         * onRequestPermissionsResult matches the three PERMISSIONS_REQUEST codes.
         */
        private const val REQUEST_CHECK_SETTINGS = 1
        private const val PLAY_SERVICES_REQUEST_CODE = 9000
        private const val PERMISSIONS_REQUEST_PROFILE_RETURN = 5
        private const val PERMISSIONS_REQUEST_BONUSES_REGISTRATION = 6
        private const val PERMISSIONS_REQUEST_LOCATION = 1001
        private const val BONUSES_REGISTRATION_REQUEST_CODE = 1004
    }
}
