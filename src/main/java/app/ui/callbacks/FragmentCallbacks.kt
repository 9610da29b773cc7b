/*
 * Adapts one owner object to several listener interfaces. Each callback casts owner to the type it
 * needs and forwards the call, so a callback throws ClassCastException when owner isn't that type.
 */
package app.ui.callbacks

import auth.AuthNavigator
import com.gartebex.ui.main.login.LoginFragment
import events.Listeners.ActionListener
import events.Listeners.EventListener
import java.util.Objects
import search.OriginSearchListener
import search.TagsSelectListener
import tasks.LoadCallback
import tasks.ProgressListener
import tasks.TaskResult
import tasks.TaskResultListener

/**
 * Callback class implementing several listener interfaces; [owner] is the object
 * each callback dispatches to.
 */
class FragmentCallbacks(
    @JvmField val owner: Any
) : TagsSelectListener.ResultListener,
    LoadCallback,
    ActionListener,
    EventListener,
    ProgressListener {

    /**
     * Only works when owner is a LoginFragment; it triggers a refresh on that fragment's
     * presenter.
     */
    override fun onRefresh() {
        (owner as LoginFragment).presenter.refresh()
    }

    // Forwards the task's result or exception to the owner.
    override fun onTaskComplete(task: TaskResult): Any? {
        // The result goes to onSuccess; a failed task with a null exception throws
        // NullPointerException here instead of calling onFailure.
        val listener = owner as TaskResultListener
        if (task.isSuccessful) {
            listener.onSuccess(task.result)
        } else {
            listener.onFailure(Objects.requireNonNull(task.exception))
        }
        return null
    }

    override fun onAction() {
        AuthNavigator.onAuthRequired(owner as AuthNavigator)
    }

    override fun onResult(result: OriginSearchListener) {
        SearchResultCallback.handleResult(owner as SearchResultCallback, result)
    }
}
