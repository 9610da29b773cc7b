// Stands in for Play services' com.google.android.gms.tasks: Task and its success/failure listeners (already-completed tasks).
package com.google.android.gms.tasks

import android.app.Activity

fun interface OnSuccessListener<T> { fun onSuccess(result: T) }
fun interface OnFailureListener { fun onFailure(exception: Exception) }

/** A finished task: success with [result] or failure with [exception]; listeners run at once. */
class Task<T> private constructor(private val value: T?, val exception: Exception?) {
    val isSuccessful: Boolean get() = exception == null
    val result: T? get() = value

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        if (exception == null) listener.onSuccess(value as T)
        return this
    }

    fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in T>): Task<T> = addOnSuccessListener(listener)

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        exception?.let { listener.onFailure(it) }
        return this
    }

    fun addOnFailureListener(activity: Activity, listener: OnFailureListener): Task<T> = addOnFailureListener(listener)

    companion object {
        @JvmStatic fun <T> success(result: T): Task<T> = Task(result, null)
        @JvmStatic fun <T> failure(exception: Exception): Task<T> = Task(null, exception)
    }
}
