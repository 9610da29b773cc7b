package banner

/** A banner the order creation screen shows. */
data class BannerConfig(val text: String = "", val url: String? = null)
