/*
 * Declares a receiver of origin-search results; dispatchResult only forwards to dispatch.
 */
package results

import search.OriginSearchListener

/** Takes search results. */
interface ResultDispatcher {
    fun dispatch(result: OriginSearchListener)

    companion object {
        fun dispatchResult(dispatcher: ResultDispatcher, result: OriginSearchListener) = dispatcher.dispatch(result)
    }
}
