package overlay

import com.gartebex.ui.common.serviceNotSupported.BaseServiceNotSupportedOverlayFragment

/** The overlay a map screen shows where the taxi service does not work. */
class NoServiceZoneOverlayFragment : BaseServiceNotSupportedOverlayFragment()
