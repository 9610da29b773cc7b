package app.data.repository

import android.net.Uri
import model.UserSettings
import async.AsyncAction

interface ProfileStore {

    fun observeProfile(): AsyncAction

    fun setName(name: String)

    fun setEmail(value: String)

    fun setPhone(value: String)

    fun getSettings(): UserSettings

    fun getEmail(): String

    fun setAvatar(uri: Uri)

    /**
     * May return null; hasAvatar is a separate Boolean check.
     */
    fun getAvatarUrl(): String?

    fun hasAvatar(): Boolean

    fun observeAvatar(): AsyncAction

    fun isNotificationsOn(): Boolean
}
