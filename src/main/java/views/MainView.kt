package views

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * MainActivity's commands. The chat banner's show/hide share one tag, so only its last state is replayed.
 * isSlidingMenuOpen() returns a value and so is not a command (CommentSelectListener.OnSwipeListener has it).
 */
interface MainView : MvpView {
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = CHAT_BANNER)
    fun showChatMessageView()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = CHAT_BANNER)
    fun hideChatMessageViewRight()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = CHAT_BANNER)
    fun hideChatMessageViewLeft()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = CHAT_BANNER)
    fun hideChatMessageViewUp()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun callPhone(inputPhone: String)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showCallDispatcherDialog()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showCallDispatcherSuccess()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showCallDispatcherError()

    @StateStrategyType(SkipStrategy::class)
    fun closeSlidingMenu()

    /** Sent once after the main screen opens; the activity answers with MainPresenter.onMainScreenReady(). */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onMainScreenReady()

    companion object {
        const val CHAT_BANNER = "chatBanner"
    }
}
