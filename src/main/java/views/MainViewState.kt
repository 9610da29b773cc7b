/*
 * Implements MainView by passing each call to command with a name and the same Moxy strategy class
 * that its interface method is annotated with.
 */
package views

import base.CommandViewState
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import views.MainView.Companion.CHAT_BANNER

/** Moxy view state of [MainView] (hand-written glue, see base/MoxyGlue.kt). */
class MainViewState : CommandViewState<MainView>(), MainView {
    /**
     * All four chat-banner calls pass CHAT_BANNER as the name, which is the tag in their
     * annotations, so a later hide or show supersedes the earlier one. Any new banner call needs
     * the same name.
     */
    override fun showChatMessageView() = command(CHAT_BANNER, AddToEndSingleTagStrategy::class) { it.showChatMessageView() }
    override fun hideChatMessageViewRight() = command(CHAT_BANNER, AddToEndSingleTagStrategy::class) { it.hideChatMessageViewRight() }
    override fun hideChatMessageViewLeft() = command(CHAT_BANNER, AddToEndSingleTagStrategy::class) { it.hideChatMessageViewLeft() }
    override fun hideChatMessageViewUp() = command(CHAT_BANNER, AddToEndSingleTagStrategy::class) { it.hideChatMessageViewUp() }
    /**
     * One-shot calls are named after their method. Under OneExecutionStateStrategy a phone call or
     * a dispatcher dialog runs once per call and is not repeated after a re-attach.
     */
    override fun callPhone(inputPhone: String) = command("callPhone", OneExecutionStateStrategy::class) { it.callPhone(inputPhone) }
    override fun showCallDispatcherDialog() = command("showCallDispatcherDialog", OneExecutionStateStrategy::class) { it.showCallDispatcherDialog() }
    override fun showCallDispatcherSuccess() = command("showCallDispatcherSuccess", OneExecutionStateStrategy::class) { it.showCallDispatcherSuccess() }
    override fun showCallDispatcherError() = command("showCallDispatcherError", OneExecutionStateStrategy::class) { it.showCallDispatcherError() }
    override fun closeSlidingMenu() = command("closeSlidingMenu", SkipStrategy::class) { it.closeSlidingMenu() }
    override fun onMainScreenReady() = command("onMainScreenReady", OneExecutionStateStrategy::class) { it.onMainScreenReady() }
}
