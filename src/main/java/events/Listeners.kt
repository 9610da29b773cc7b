package events

object Listeners {
    interface ActionListener {
        fun onAction()
    }

    /** Listens for screen events (refresh comes with ProgressListener). */
    interface EventListener
}
