package app.data.repository

/** The client's profile as last loaded from the service. */
interface ProfileStore {

    /** "" when unknown. */
    fun getName(): String

    fun getPhone(): String

    /** May return null; hasAvatar is a separate Boolean check. */
    fun getAvatarUrl(): String?

    fun hasAvatar(): Boolean
}
