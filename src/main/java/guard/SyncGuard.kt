package guard

object SyncGuard {
    /** Runs a piece of work and returns its result. */
    interface ExecutorCallback {
        fun execute(): Any?
    }
}
