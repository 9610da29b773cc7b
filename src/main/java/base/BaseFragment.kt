package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import com.gartebex.client.millenium.R
import moxy.MvpAppCompatFragment

/** Moxy fragment that inflates [layoutId], with the toolbar helpers and the back hook the screens share. */
abstract class BaseFragment : MvpAppCompatFragment() {
    abstract val layoutId: Int

    /** True keeps this instance across configuration changes. */
    open fun shouldRetainState(): Boolean = false

    /** Title set by [initToolbar] with a title; null keeps the layout's. */
    open fun toolbarTitle(): String? = null

    /** Called by the activity on system back; true when this screen handled it. */
    open fun onBackPressed(): Boolean = false

    /** Drops views a subclass cached from its current view. */
    open fun clearViewCache() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        retainInstance = shouldRetainState()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    fun setToolbarNavigationIcon(toolbar: Toolbar, @DrawableRes icon: Int, onClick: () -> Unit) {
        toolbar.setNavigationIcon(icon)
        toolbar.setNavigationOnClickListener { onClick() }
    }

    fun initToolbar(toolbar: Toolbar, @DrawableRes icon: Int = R.drawable.ic_arrow_back, onBack: () -> Unit) =
        setToolbarNavigationIcon(toolbar, icon, onBack)

    fun initToolbar(toolbar: Toolbar, title: String?, onBack: () -> Unit) {
        title?.let { toolbar.title = it }
        initToolbar(toolbar, onBack = onBack)
    }

    fun setupToolbar(toolbar: Toolbar, @DrawableRes icon: Int = R.drawable.ic_arrow_back, onBack: () -> Unit) =
        initToolbar(toolbar, icon, onBack)

    fun setupToolbar(toolbar: Toolbar, listener: View.OnClickListener) = setupToolbar(toolbar) { listener.onClick(toolbar) }
}
