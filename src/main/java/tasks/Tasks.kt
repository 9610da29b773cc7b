package tasks

interface Task {
    fun run()
}

/** The outcome of a background task. */
class TaskResult(val isSuccessful: Boolean, val result: Any? = null, val exception: Exception? = null)

interface TaskResultListener {
    fun onSuccess(result: Any?)
    fun onFailure(error: Exception?)
}

interface LoadCallback {
    fun onTaskComplete(task: TaskResult): Any?
}

/** Asked to refresh (pull to refresh). */
interface ProgressListener {
    fun onRefresh()
}
