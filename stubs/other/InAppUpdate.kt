// Stands in for eu.dkaratzas InAppUpdateManager (Builder, resumeUpdates, mode, checkForAppUpdate; Constants.UpdateMode): the store offers no update.
package eu.dkaratzas.android.inapp.update

import android.app.Activity

class Constants {
    enum class UpdateMode { FLEXIBLE, IMMEDIATE }
}

/** Update check against a store that never has a newer version, so it does nothing. */
class InAppUpdateManager private constructor() {
    /** Resume an interrupted update (there never is one). */
    fun resumeUpdates(resume: Boolean): InAppUpdateManager = this
    /** Update mode; irrelevant while no update exists. */
    fun mode(mode: Constants.UpdateMode): InAppUpdateManager = this
    /** Finds no update: no flow starts. */
    fun checkForAppUpdate() {}

    companion object {
        @JvmStatic fun Builder(activity: Activity): InAppUpdateManager = InAppUpdateManager()
    }
}
