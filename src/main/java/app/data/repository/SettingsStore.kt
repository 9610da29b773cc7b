/*
 * A synchronous enabled flag, with saveChanges reporting completion or failure as a Completable.
 */
package app.data.repository

import io.reactivex.rxjava3.core.Completable

interface SettingsStore {

    fun setEnabled(value: Boolean)

    fun isEnabled(): Boolean

    fun saveChanges(): Completable
}
