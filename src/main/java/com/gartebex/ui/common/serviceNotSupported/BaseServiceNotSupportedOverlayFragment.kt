/*
 * Base for overlay fragments that show a locate-me button. A tap calls
 * ServiceNotSupportedPresenter, which looks up the current location. If there is one, the
 * presenter calls back forwardLocation, and that method passes the location up to the parent
 * fragment's location listener.
 */
package com.gartebex.ui.common.serviceNotSupported

import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.gartebex.client.millenium.R
import utils.ViewUtils
import moxy.presenter.InjectPresenter
import base.BaseFragment

abstract class BaseServiceNotSupportedOverlayFragment : BaseFragment(), ServiceNotSupportedView {

    @InjectPresenter
    lateinit var presenter: ServiceNotSupportedPresenter

    final override val layoutId = R.layout.view_service_not_supported

    /**
     * If the parent is not a ServiceNotSupportedHost, or it returns no listener, the location is
     * dropped without notice.
     */
    final override fun forwardLocation(location: Location) {
        val listener = (parentFragment as? ServiceNotSupportedHost)?.getLocationListener()
        listener?.onLocationReceived(location)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val imageView = requireView().findViewById<ImageView>(R.id.locateMeImageView)
        imageView.setOnClickListener { presenter.notifyCurrentLocation() }

        ViewUtils.setupClickable(imageView)

        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
