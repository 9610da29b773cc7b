/*
 * Holds one process-wide endpoint. isConfigured is true only after configure with a non-empty url
 * and a non-null client, and stays so until clear.
 */
package app.net

import okhttp3.OkHttpClient

object ApiEndpoint {
  var endpoint: Endpoint? = null
    private set

  fun clear() {
    endpoint = null
  }

  fun isConfigured(): Boolean {
    val endpoint = this.endpoint
    return endpoint?.url?.isNotEmpty() == true && endpoint?.client != null
  }

  fun configure(url: String, client: OkHttpClient?) {
    endpoint = Endpoint(url, client)
  }

  class Endpoint(val url: String, val client: OkHttpClient?)
}
