package auth

/** Opens the login when an action needs it. */
interface AuthNavigator {
    fun openAuth()

    companion object {
        fun onAuthRequired(navigator: AuthNavigator) = navigator.openAuth()
    }
}
