package app.ui.callbacks

import search.OriginSearchListener

/** Takes the result of an address search. */
interface SearchResultCallback {
    fun onSearchResult(result: OriginSearchListener)

    companion object {
        fun handleResult(callback: SearchResultCallback, result: OriginSearchListener) = callback.onSearchResult(result)
    }
}
