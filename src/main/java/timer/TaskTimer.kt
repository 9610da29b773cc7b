package timer

/** A one-shot timer by id (on PollingScheduler). */
class TaskTimer {
    class Builder(private val id: Int, delayMs: Long = 1000L) {
        private val task = PollingScheduler.Task(id, delayMs)

        fun onFinish(action: () -> Unit) = task.setAction(action)
        fun start() = task.start()
        fun cancel() = PollingScheduler.cancel(id)
    }
}
