package timer

import android.os.Handler
import android.os.Looper

/**
 * Delayed tasks on the main thread, one per id: starting a task replaces the one with its id.
 * TaskTimer and the address-details screen use the same registry.
 */
object PollingScheduler {
    const val POLL_INTERVAL_MS = 3000L

    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val scheduled = HashMap<Int, Runnable>()

    fun cancel(id: Int) {
        scheduled.remove(id)?.let { handler.removeCallbacks(it) }
    }

    class Task(private val id: Int, private val delayMs: Long = POLL_INTERVAL_MS) {
        private var action: () -> Unit = {}

        fun setAction(action: () -> Unit) {
            this.action = action
        }

        /** Runs the action once, [delayMs] from now. */
        fun start() {
            cancel(id)
            val run = Runnable {
                scheduled.remove(id)
                action()
            }
            scheduled[id] = run
            handler.postDelayed(run, delayMs)
        }

        /** The scheduled run of this id, or null when none is waiting. */
        fun pending(): Runnable? = scheduled[id]
    }
}
