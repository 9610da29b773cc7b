package base

import kotlin.reflect.KClass
import moxy.MvpPresenter
import moxy.MvpView
import moxy.presenter.PresenterField
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Hand-written Moxy glue (no annotation processor runs): a view state turns each view method into one
 * `command(tag, Strategy::class) { it.method(args) }` line, kept and replayed by the strategy that the view
 * interface names for that method.
 */
abstract class CommandViewState<V : MvpView> : MvpViewState<V>() {
    protected fun command(tag: String, strategy: KClass<out StateStrategy>, action: (V) -> Unit) {
        // AddToEndSingleStrategy tells commands apart by class, and every command here shares one class: the
        // tag variant tells them apart by tag, which is the method name.
        val type = if (strategy == AddToEndSingleStrategy::class) AddToEndSingleTagStrategy::class else strategy
        val command = object : ViewCommand<V>(tag, type.java) {
            override fun apply(mvpView: V) = action(mvpView)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(action)
        viewCommands.afterApply(command)
    }
}

/** One @InjectPresenter field of a `<Owner>$$PresentersBinder`: creates the presenter and sets the field. */
class BoundPresenter<O, P : MvpPresenter<*>>(
    tag: String,
    type: Class<P>,
    private val create: () -> P,
    private val set: (O, P) -> Unit
) : PresenterField<O>(tag, null, type) {
    @Suppress("UNCHECKED_CAST")
    override fun bind(container: O, presenter: MvpPresenter<*>) = set(container, presenter as P)

    override fun providePresenter(delegated: O): MvpPresenter<*> = create()
}
