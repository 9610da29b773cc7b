/*
 * Declares dismissView as a callback for closing a view.
 */
package dismiss

object DismissHandler {
    interface DismissCallback {
        fun dismissView()
    }
}
