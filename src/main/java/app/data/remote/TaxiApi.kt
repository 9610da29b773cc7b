/*
 * Sends JSON requests to the taxi service with OkHttp and hands back parsed Gson trees through
 * RxJava, along with helpers that convert between service JSON and the app's address models. get,
 * post, put and delete all pass through call, which runs the blocking request inside
 * Single.fromCallable on the io scheduler, so nothing is sent until subscription. Answers outside
 * the 2xx range become ServiceException with the status and the service's error text. The
 * JsonObject extensions let callers read optional fields without null checks.
 */
package app.data.remote

import app.net.ApiEndpoint
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import model.AddressData
import model.AddressItem2
import models.GpsPosition
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import model.AddressPoint
import java.io.IOException
import java.math.BigDecimal
import java.net.URLEncoder

/** The taxi service answered with an error status; [reason] is its error text (e.g. "debt", "price_changed"). */
class ServiceException(val code: Int, val reason: String) : RuntimeException("HTTP $code: $reason")

/** JSON over HTTP to the taxi service at the configured [ApiEndpoint], run on the io scheduler. */
class TaxiApi(val gson: Gson = Gson()) {

    /**
     * Pairs with a null value are dropped by url, so optional parameters can be passed as null.
     */
    fun get(path: String, vararg query: Pair<String, Any?>): Single<JsonElement> = call("GET", url(path, query), null)
    fun post(path: String, body: Any? = null): Single<JsonElement> = call("POST", path, body)
    fun put(path: String, body: Any? = null): Single<JsonElement> = call("PUT", path, body)
    /**
     * Any answer body is discarded; only success or failure is reported.
     */
    fun delete(path: String): Completable = call("DELETE", path, null).ignoreElement()

    /**
     * Values are URL-encoded but keys are not; q to "Main St" and lat to null give
     * "path?q=Main+St", and with no pairs left the path is used as given.
     */
    private fun url(path: String, query: Array<out Pair<String, Any?>>) = query.filter { it.second != null }
        .joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }
        .let { if (it.isEmpty()) path else "$path?$it" }

    /**
     * The endpoint is read on every call, so a configuration change applies to the next request;
     * without a configured endpoint and client the Single fails with IOException.
     */
    private fun call(method: String, path: String, body: Any?): Single<JsonElement> = Single.fromCallable {
        val endpoint = ApiEndpoint.endpoint
        val client = endpoint?.client
        if (!ApiEndpoint.isConfigured() || endpoint == null || client == null) throw IOException("the taxi service is not configured")
        val content = when {
            body != null -> RequestBody.create(JSON, gson.toJson(body))
            // POST and PUT without a body still send an empty JSON object, because OkHttp rejects
            // those methods with a null body.
            method == "POST" || method == "PUT" -> RequestBody.create(JSON, "{}")
            else -> null
        }
        // A trailing slash on the endpoint URL is trimmed, so joining it with the paths used here,
        // which have no leading slash, gives exactly one slash.
        val request = Request.Builder().url(endpoint.url.trimEnd('/') + "/" + path).method(method, content).build()
        client.newCall(request).execute().use { response ->
            val text = response.body()?.string().orEmpty()
            if (!response.isSuccessful) {
                // The error field of a JSON error body becomes the reason, e.g.
                // {"error":"price_changed"}; for any other body the HTTP status message is used.
                val reason = runCatching { JsonParser.parseString(text).asJsonObject["error"].asString }.getOrNull()
                throw ServiceException(response.code(), reason ?: response.message())
            }
            // An empty body becomes JsonNull, on which asJsonObject throws while objects() gives
            // an empty list.
            if (text.isBlank()) JsonNull.INSTANCE else JsonParser.parseString(text)
        }
    }.subscribeOn(Schedulers.io())

    companion object {
        private val JSON = MediaType.get("application/json; charset=utf-8")

        /** A place of the service as an order address. */
        fun address(o: JsonObject) = AddressItem2(
            AddressPoint(AddressData(o.str("name").orEmpty(), o.str("address").orEmpty(), AddressData.City(o.str("city")),
                GpsPosition(o["lat"].asDouble, o["lon"].asDouble))),
            AddressItem2.AddressDetails(o.str("entrance"), o.str("flat"), o.str("comment")))

        /** An order address as the service takes it: position, address text and details. */
        fun point(item: AddressItem2): Map<String, Any?> = point(item.point) + mapOf("entrance" to item.details.frontDoorNumber,
            "flat" to item.details.flatNumber, "comment" to item.details.comment)

        // A point without a position sends null lat and lon.
        fun point(p: AddressPoint): Map<String, Any?> =
            mapOf("lat" to p.position?.latitude, "lon" to p.position?.longitude, "address" to p.toAddress())

        // str gives null and num gives zero for an absent or JSON-null key; obj gives null for
        // anything that is not an object.
        fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
        fun JsonObject.num(key: String): BigDecimal = get(key)?.takeIf { !it.isJsonNull }?.asBigDecimal ?: BigDecimal.ZERO
        fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject
        // Anything that is not an array, JsonNull included, gives an empty list; an array item
        // that is not an object throws.
        fun JsonElement.objects(): List<JsonObject> = if (isJsonArray) asJsonArray.map { it.asJsonObject } else emptyList()
    }
}
