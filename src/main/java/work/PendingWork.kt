package work

/** Work waiting to be done. */
interface PendingWork {
    fun perform(): Any?
}
