/*
 * Keeps the client's local state in SharedPreferences: the order draft, the profile, app settings
 * and the star rating, with the rating store also fetching suggestions and posting ratings through
 * TaxiApi. ActiveOrderStoreImpl holds the draft in memory and rewrites its whole JSON after each
 * change made through edit, so the saved copy follows the in-memory one. The chosen payment method
 * stays out of that JSON and is lost when the store is recreated. ProfileStoreImpl stores only
 * what its save call is given, and its currency falls back to "₽" both when read and when saved.
 */
package app.data.impl

import android.content.SharedPreferences
import app.data.remote.TaxiApi
import app.data.repository.ActiveOrderStore
import app.data.repository.ProfileStore
import com.gartebex.client.millenium.BuildConfig
import com.google.gson.Gson
import domain.AppInfoProvider
import domain.AppSettings
import domain.MapSettingsStore
import domain.FlowConfig
import domain.RatingStorage
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import model.AddressItem2
import models.RatingSubmitRequest
import models.Suggestion
import models.SuggestionsResponse
import model.AddressPoint
import model.OrderMode
import payment.PaymentOption
import java.math.BigDecimal

/** The order draft, saved as JSON in the preferences on every change; the payment method lives in memory. */
class ActiveOrderStoreImpl(private val prefs: SharedPreferences, private val gson: Gson = Gson()) : ActiveOrderStore {
    /**
     * Every field has a default, so the class also has a no-argument constructor, and fields
     * absent from the saved JSON keep these values. The price is held as plain text and parsed
     * back by getPrice.
     */
    private class Draft(
        var departure: AddressItem2? = null,
        var destinations: MutableList<AddressItem2> = ArrayList(),
        var comment: String = "",
        var options: List<String> = emptyList(),
        var orderTime: String? = null,
        var price: String? = null,
        var balance: Long? = null,
        var tracking: Boolean = true
    )

    /**
     * A missing key makes fromJson return null and unreadable JSON throws; either way a fresh
     * Draft is used.
     */
    private var draft = runCatching { gson.fromJson(prefs.getString(KEY, null), Draft::class.java) }.getOrNull() ?: Draft()
    private var payment: PaymentOption? = null

    /**
     * Applies the change to the current draft, then saves the whole draft even when nothing
     * changed; apply() writes in the background. The draft is read after the change, so a block
     * that replaces it, as clearSession does, saves the new one.
     */
    private fun <T> edit(change: Draft.() -> T): T = draft.change().also { prefs.edit().putString(KEY, gson.toJson(draft)).apply() }

    override var departure: AddressItem2?
        get() = draft.departure
        set(value) = edit { departure = value }

    override fun saveDeparture(value: AddressItem2) { departure = value }
    override fun addDestination(item: AddressItem2) = edit { destinations.add(item); Unit }
    /**
     * An index outside destinations throws here, whereas removeDestinationAt and moveDestination
     * ignore such indices.
     */
    override fun setDestinationAt(index: Int, value: AddressItem2) = edit { destinations[index] = value }
    /**
     * Replaces the departure point but keeps its entrance, flat and comment, or uses empty details
     * when there was no departure.
     */
    override fun setAddress(value: AddressPoint) = edit { departure = AddressItem2(value, departure?.details ?: AddressItem2.AddressDetails()) }
    override fun removeDestinationAt(index: Int) = edit { if (index in destinations.indices) destinations.removeAt(index); Unit }
    /**
     * removeAt runs first and the item is then inserted at to in the shortened list: [A, B, C]
     * moving 0 to 2 gives [B, C, A].
     */
    override fun moveDestination(from: Int, to: Int) = edit {
        if (from in destinations.indices && to in destinations.indices) destinations.add(to, destinations.removeAt(from))
    }
    override val destinationPoints: List<AddressPoint> get() = draft.destinations.map { it.point }
    /**
     * A copy is returned, so callers can change destinations only through the methods that save.
     */
    override val destinations: List<AddressItem2> get() = draft.destinations.toList()
    override fun clearDestinations() = edit { destinations.clear() }
    /**
     * Drops the payment method and replaces the draft with defaults, which also turns tracking
     * back on.
     */
    override fun clearSession() { payment = null; edit { draft = Draft() } }
    override fun startTracking() = edit { tracking = true }
    override fun stopTracking() = edit { tracking = false }
    override val isTracking: Boolean get() = draft.tracking
    /**
     * Does nothing when no departure is set; null details become empty ones.
     */
    override fun setDepartureDetails(value: AddressItem2.AddressDetails?) =
        edit { departure = departure?.let { AddressItem2(it.point, value ?: AddressItem2.AddressDetails()) } }
    override fun getComment() = draft.comment
    override fun setComment(value: String) = edit { comment = value }
    override fun getOptions() = draft.options
    /**
     * The list is copied, so later changes to the caller's list never reach the draft without
     * being saved.
     */
    override fun setOptions(value: List<String>) = edit { options = value.toList() }
    override var orderTime: String?
        get() = draft.orderTime
        set(value) = edit { orderTime = value }
    override fun getPaymentMethod() = payment
    override fun setPaymentMethod(value: PaymentOption?) { payment = value }
    /**
     * Stored text that does not parse gives null.
     */
    override fun getPrice() = draft.price?.toBigDecimalOrNull()
    override fun setPrice(value: BigDecimal) = edit { price = value.toPlainString() }
    /**
     * Zero and a cleared balance both count as not set, and getBalance returns 0 for either.
     */
    override val isBalanceSet: Boolean get() = (draft.balance ?: 0) > 0
    override fun getBalance() = draft.balance ?: 0
    override fun setBalance(value: Long) = edit { balance = value }
    override fun clearBalance() = edit { balance = null }

    private companion object { const val KEY = "orderDraft" }
}

/** The profile as the service last sent it (LoyaltyRepository refreshes it), plus the photo chosen on the device. */
class ProfileStoreImpl(private val prefs: SharedPreferences) : ProfileStore {
    override fun getName() = prefs.getString("name", "").orEmpty()
    override fun getPhone() = prefs.getString("phone", "").orEmpty()
    override fun getAvatarUrl(): String? = prefs.getString("avatar", null)
    override fun hasAvatar() = !getAvatarUrl().isNullOrEmpty()
    /**
     * "₽" is returned only when the key was never written; save always writes a currency.
     */
    fun getCurrencySymbol() = prefs.getString("currency", "₽").orEmpty()

    fun save(name: String?, phone: String?, currency: String?) =
        prefs.edit().putString("name", name.orEmpty()).putString("phone", phone.orEmpty()).putString("currency", currency ?: "₽").apply()
}

/** App settings in the preferences: the one-screen flow (default off), order mode and map engine. */
class SettingsStore(private val prefs: SharedPreferences) : AppSettings, FlowConfig, MapSettingsStore {
    override fun isOneScreenEnabled() = prefs.getBoolean(ONE_SCREEN, false)
    /**
     * Both settings interfaces read the same flag.
     */
    override fun isOneScreenFlow() = isOneScreenEnabled()
    /**
     * A missing key makes !! throw and an unknown name makes valueOf throw; runCatching turns both
     * into SIMPLE.
     */
    override val mode: OrderMode get() = runCatching { OrderMode.valueOf(prefs.getString(MODE, null)!!) }.getOrDefault(OrderMode.SIMPLE)
    override val mapProvider: String get() = prefs.getString(MAP, "osm").orEmpty()

    companion object {
        const val ONE_SCREEN = "oneScreenFlow"
        const val MODE = "orderMode"
        const val MAP = "mapProvider"
    }
}

class AppInfo : AppInfoProvider {
    override fun getAppVersion(): String = BuildConfig.VERSION_NAME
}

/** Stars kept in the preferences; suggestions and sent ratings go through the taxi service. */
class RatingStore(private val prefs: SharedPreferences, private val api: TaxiApi) : RatingStorage {
    /**
     * 0 is the "no rating" value, so a stored 0 or a negative rating reads back as null.
     */
    override fun getRating(): Int? = prefs.getInt(KEY, 0).takeIf { it > 0 }
    override fun setRating(rating: Int) = prefs.edit().putInt(KEY, rating).apply()

    /**
     * Only fetches questions and suggestions for the given stars; nothing is stored here, and
     * sendRating posts the rating. Every question needs question and suggestions fields, and every
     * suggestion needs type and text.
     */
    override fun submitRating(rating: Int): Single<List<SuggestionsResponse>> = api.get("rating/suggestions", "stars" to rating).map { json ->
        json.asJsonArray.map { r ->
            val o = r.asJsonObject
            SuggestionsResponse(o["question"].asString, o["suggestions"].asJsonArray
                .map { s -> Suggestion(s.asJsonObject["type"].asInt, s.asJsonObject["text"].asString) }.toMutableList())
        }
    }

    /**
     * Gson serialises the body in TaxiApi.call; any answer body is discarded.
     */
    override fun sendRating(orderId: Long, body: RatingSubmitRequest): Completable = api.post("orders/$orderId/rating", body).ignoreElement()

    private companion object { const val KEY = "rating" }
}
