package load

/** A comment choice handed to a LoadCallback. */
interface CommentSelectListener

interface LoadCallback {
    fun releaseLatch(listener: CommentSelectListener): Any?
}
