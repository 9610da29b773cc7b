// Stands in for eu.dkaratzas InAppUpdateManager (shortened: a = Builder, j = resumeUpdates, i = mode, h = checkForAppUpdate, a_2 = UpdateMode): the store offers no update.
package eu.dkaratzas.android.inapp.update

import android.app.Activity

enum class a_2 { FLEXIBLE, IMMEDIATE }

/** Update check against a store that never has a newer version, so it does nothing. */
class InAppUpdateManager private constructor() {
    /** Resume an interrupted update (there never is one). */
    fun j(): InAppUpdateManager = this
    /** Update mode; irrelevant while no update exists. */
    fun i(mode: a_2): InAppUpdateManager = this
    /** Finds no update: no flow starts. */
    fun h() {}

    companion object {
        @JvmStatic fun a(activity: Activity): InAppUpdateManager = InAppUpdateManager()
    }
}
