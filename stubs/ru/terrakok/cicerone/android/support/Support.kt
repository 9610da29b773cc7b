// Stands in for Cicerone 5 android.support: SupportAppScreen and SupportAppNavigator (fragments in one container).
package ru.terrakok.cicerone.android.support

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import ru.terrakok.cicerone.Navigator
import ru.terrakok.cicerone.Screen
import ru.terrakok.cicerone.commands.Back
import ru.terrakok.cicerone.commands.BackTo
import ru.terrakok.cicerone.commands.Command
import ru.terrakok.cicerone.commands.Forward
import ru.terrakok.cicerone.commands.Replace

/** A screen shown either as a fragment or, when [getActivityIntent] returns one, as an activity. */
abstract class SupportAppScreen : Screen() {
    open fun getFragment(): Fragment? = null
    open fun getActivityIntent(context: Context): Intent? = null
}

/**
 * Replaces fragments in [containerId]; each screen pushed on top is a FragmentManager back stack entry
 * named by its screenKey. Back at the root finishes the activity.
 */
open class SupportAppNavigator(
    protected val activity: FragmentActivity,
    protected val fragmentManager: FragmentManager,
    protected val containerId: Int
) : Navigator {
    constructor(activity: FragmentActivity, containerId: Int) :
        this(activity, activity.supportFragmentManager, containerId)

    /** Keys of the back stack entries above the root, oldest first. */
    protected val chain = ArrayList<String?>()

    override fun applyCommands(commands: Array<out Command>) {
        // Cicerone 5 calls executePendingTransactions with no try, so an IllegalStateException
        // propagates there. This stub swallows it and goes on to apply the commands.
        try { fragmentManager.executePendingTransactions() } catch (e: IllegalStateException) { }
        chain.clear()
        for (i in 0 until fragmentManager.backStackEntryCount) chain.add(fragmentManager.getBackStackEntryAt(i).name)
        for (command in commands) applyCommand(command)
    }

    protected open fun applyCommand(command: Command) {
        when (command) {
            is Forward -> forward(command.screen as SupportAppScreen)
            is Replace -> replace(command.screen as SupportAppScreen)
            is BackTo -> backTo(command.screen)
            is Back -> back()
        }
    }

    private fun forward(screen: SupportAppScreen) {
        val intent = screen.getActivityIntent(activity)
        // Cicerone 5 first checks that some activity resolves the intent and otherwise calls an
        // overridable hook. Here startActivity is called at once, and it throws
        // ActivityNotFoundException when nothing handles the intent; replace does the same.
        if (intent != null) { activity.startActivity(intent); return }
        commitFragment(screen, addToStack = true)
    }

    private fun replace(screen: SupportAppScreen) {
        val intent = screen.getActivityIntent(activity)
        if (intent != null) { activity.startActivity(intent); activity.finish(); return }
        if (chain.isNotEmpty()) {
            fragmentManager.popBackStack()
            chain.removeAt(chain.size - 1)
            commitFragment(screen, addToStack = true)
        } else {
            commitFragment(screen, addToStack = false)
        }
    }

    private fun back() {
        if (chain.isNotEmpty()) {
            fragmentManager.popBackStack()
            chain.removeAt(chain.size - 1)
        } else {
            activity.finish()
        }
    }

    private fun backTo(screen: Screen?) {
        val index = if (screen == null) -1 else chain.lastIndexOf(screen.screenKey)
        if (index < 0) {
            if (chain.isNotEmpty()) {
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                chain.clear()
            }
        } else {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(index).id, 0)
            while (chain.size > index + 1) chain.removeAt(chain.size - 1)
        }
    }

    private fun commitFragment(screen: SupportAppScreen, addToStack: Boolean) {
        val fragment = screen.getFragment()
            ?: throw IllegalStateException("Screen ${screen.screenKey} gives neither a fragment nor an activity intent")
        val transaction = fragmentManager.beginTransaction().replace(containerId, fragment)
        if (addToStack) {
            transaction.addToBackStack(screen.screenKey)
            chain.add(screen.screenKey)
        }
        transaction.commit()
    }
}
