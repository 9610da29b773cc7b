// Stands in for Firebase Dynamic Links (com.google.firebase.dynamiclinks): the link is the intent's data URI.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task

class PendingDynamicLinkData(val link: Uri?)

class FirebaseDynamicLinks private constructor() {
    /** Success with the intent's data as the link, or with null when the intent carries none. */
    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> =
        Task.success(intent?.data?.let { PendingDynamicLinkData(it) })

    companion object {
        private val instance = FirebaseDynamicLinks()
        @JvmStatic fun getInstance(): FirebaseDynamicLinks = instance
    }
}
