// Stands in for Cicerone 5 core (ru.terrakok.cicerone): Cicerone, Screen, commands, Navigator, NavigatorHolder, Router.
package ru.terrakok.cicerone

import ru.terrakok.cicerone.commands.Back
import ru.terrakok.cicerone.commands.BackTo
import ru.terrakok.cicerone.commands.Command
import ru.terrakok.cicerone.commands.Forward
import ru.terrakok.cicerone.commands.Replace

/** Holds one router and the holder its navigator is set on; both share one command buffer. */
class Cicerone<T : Router> private constructor(val router: T) {
    val navigatorHolder: NavigatorHolder get() = router.buffer

    companion object {
        @JvmStatic fun create(): Cicerone<Router> = Cicerone(Router())
        @JvmStatic fun <T : Router> create(router: T): Cicerone<T> = Cicerone(router)
    }
}

/** A destination; [screenKey] names it in the back stack. */
abstract class Screen {
    open val screenKey: String get() = javaClass.name
}

/** Applies commands to the UI. */
interface Navigator {
    fun applyCommands(commands: Array<out Command>)
}

interface NavigatorHolder {
    fun setNavigator(navigator: Navigator)
    fun removeNavigator()
}

/** Commands issued while no navigator is set wait here and are applied when one is set. */
class CommandBuffer : NavigatorHolder {
    private var navigator: Navigator? = null
    private val pending = ArrayList<Array<out Command>>()

    override fun setNavigator(navigator: Navigator) {
        this.navigator = navigator
        while (pending.isNotEmpty() && this.navigator != null) navigator.applyCommands(pending.removeAt(0))
    }

    override fun removeNavigator() { navigator = null }

    fun executeCommands(commands: Array<out Command>) {
        navigator?.applyCommands(commands) ?: pending.add(commands)
    }
}

/** Cicerone's Router: screens are opened, replaced and closed through it. */
open class Router {
    internal val buffer = CommandBuffer()

    protected fun executeCommands(vararg commands: Command) = buffer.executeCommands(commands)

    /** Returns to [screen] in the chain, or to the root when it is not there (null = root). */
    fun backTo(screen: Screen?) = executeCommands(BackTo(screen))

    /** One step back; at the root the activity finishes. */
    fun exit() = executeCommands(Back())

    /** Opens [screen] on top of the chain. */
    fun navigateTo(screen: Screen) = executeCommands(Forward(screen))

    /** Clears the chain and shows [screen] as the root. */
    fun newRootScreen(screen: Screen) = executeCommands(BackTo(null), Replace(screen))

    /** Replaces the current screen with [screen]. */
    fun replaceScreen(screen: Screen) = executeCommands(Replace(screen))
}
