package base

import android.os.Bundle
import com.gartebex.client.millenium.R
import injection.AppGraph
import moxy.MvpAppCompatActivity
import ru.terrakok.cicerone.android.support.SupportAppNavigator

/** Moxy activity that shows [layoutResource] and lets the app's Router navigate through [navigatorHolder] while resumed. */
abstract class BaseActivity : MvpAppCompatActivity() {
    abstract val layoutResource: Int
    abstract val navigatorHolder: SupportAppNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResource)
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        AppGraph.navigatorHolder.setNavigator(navigatorHolder)
    }

    override fun onPause() {
        AppGraph.navigatorHolder.removeNavigator()
        super.onPause()
    }

    /** The screen in the navigation container handles back first; otherwise the Router goes back. */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        val screen = supportFragmentManager.findFragmentById(R.id.main_container) as? BaseFragment
        if (screen?.onBackPressed() != true) AppGraph.router.exit()
    }
}
