package common

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/** Swipe gestures on the chat-message banner: a fling right, left or up hides it that way. */
class CommentSelectListener(private val listener: OnSwipeListener) : GestureDetector.SimpleOnGestureListener() {
    interface OnSwipeListener {
        /** While the menu is open the banner ignores swipes. */
        fun isSlidingMenuOpen(): Boolean
        fun hideChatMessageViewRight()
        fun hideChatMessageViewLeft()
        fun hideChatMessageViewUp()
    }

    override fun onDown(e: MotionEvent) = true

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (listener.isSlidingMenuOpen()) return false
        when {
            abs(velocityX) > abs(velocityY) -> if (velocityX > 0) listener.hideChatMessageViewRight() else listener.hideChatMessageViewLeft()
            velocityY < 0 -> listener.hideChatMessageViewUp()
            else -> return false
        }
        return true
    }
}
