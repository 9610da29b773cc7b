package search

/** A result of searching for the origin address. */
interface OriginSearchListener

object OriginSearch {
    interface ResultListener {
        fun handleResult(listener: OriginSearchListener)
    }
}

object TagsSelectListener {
    interface ResultListener {
        fun onResult(result: OriginSearchListener)
    }
}
