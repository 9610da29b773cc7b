/*
 * Maps the taxi service's JSON answers onto the app's order, address, payment, driver, history,
 * loyalty and track models; service calls go through TaxiApi and come back as a Single or
 * Completable. OrderRepositoryImpl keeps the id of the order it created under one preferences key.
 * getActiveOrderId reads what createOrder wrote, and getOrderInfo clears it once that order
 * reports status 5 or 6. The draft's options and departure come from ActiveOrderStore, and the
 * phone and currency symbol from ProfileStoreImpl; LoyaltyRepositoryImpl rewrites that profile
 * each time it loads the client. Saved addresses come from Room instead of the service, and the
 * selected history order lives only in memory.
 */
package app.data.impl

import android.content.SharedPreferences
import app.data.remote.ServiceException
import app.data.remote.TaxiApi
import app.data.remote.TaxiApi.Companion.num
import app.data.remote.TaxiApi.Companion.obj
import app.data.remote.TaxiApi.Companion.objects
import app.data.remote.TaxiApi.Companion.str
import app.data.repository.ActiveOrderStore
import app.data.repository.DriverRepository
import app.data.repository.HistoryRepository
import app.data.repository.LoyaltyRepository
import app.data.repository.OrderRepository
import app.data.room.AddressDao
import com.gartebex.client.millenium.R
import com.google.gson.JsonObject
import domain.OrderInfoUseCase
import dto.OrderChange
import dto.OrderRejectedException
import dto.OrderRequest
import entities.AddressEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import model.AddressItem2
import model.BonusBalance
import model.Driver
import model.LoyaltyProgram
import model.MyAddress
import model.OrderInfo
import model.OrderOption
import models.CourierItem
import models.GpsPosition
import models.OrderCost
import model.HistoryResponse
import model.AddressPoint
import model.OrderStatus
import model.Route
import model.Tariff
import payment.PaymentMethods
import payment.PaymentOption
import java.math.BigDecimal

/** Orders, places, tariffs and payment methods on the taxi service; the active order's id in the preferences. */
class OrderRepositoryImpl(
    private val api: TaxiApi,
    private val prefs: SharedPreferences,
    private val draft: ActiveOrderStore,
    private val profile: ProfileStoreImpl
) : OrderRepository {

    /**
     * The departure is sent as the first route point, followed by the destinations in their order,
     * and the options come from the draft store rather than the request. On success the returned
     * id is written to the preferences as the active order before the Single emits it. A
     * ServiceException whose reason is in REJECTIONS becomes OrderRejectedException with that
     * reason, so callers can tell a refusal such as "debt" from other failures, which pass through
     * unchanged.
     */
    override fun createOrder(request: OrderRequest): Single<Long> = api.post("orders", mapOf(
        "points" to listOf(TaxiApi.point(request.departure)) + request.destinations.map { TaxiApi.point(it) }, "tariffId" to request.tariffId, "price" to request.price,
        "payment" to request.paymentMethodId, "comment" to request.comment, "time" to request.time,
        "bonuses" to request.bonuses, "options" to draft.getOptions()
    )).map { it.asJsonObject["id"].asLong.also { id -> prefs.edit().putLong(ACTIVE, id).apply() } }
        .onErrorResumeNext { e ->
            Single.error(if (e is ServiceException && e.reason in REJECTIONS) OrderRejectedException(e.reason) else e)
        }

    /**
     * An answer that is not an array yields an empty list through objects(); an array item that is
     * not an object throws and fails the Single.
     */
    override fun getOrders(): Single<List<OrderInfo>> = api.get("orders").map { it.objects().map(::order) }

    override fun getHistory(): Single<List<OrderInfo>> = api.get("history").map { it.objects().map(::order) }

    /**
     * 0 means no active order: it is the default when the key was never written or was removed by
     * getOrderInfo.
     */
    override fun getActiveOrderId() = prefs.getLong(ACTIVE, 0)

    /**
     * When the fetched order has status 5 or 6 and is the one stored as active, the key is
     * removed, so getActiveOrderId returns 0 afterwards; fetching any other order leaves the
     * stored id alone.
     */
    override fun getOrderInfo(id: Long): Single<OrderInfo> = api.get("orders/$id").map { order(it.asJsonObject) }
        .doOnSuccess { if (it.status in FINISHED && id == getActiveOrderId()) prefs.edit().remove(ACTIVE).apply() }

    /**
     * Builds the finished-order summary from the same order endpoint; a missing or JSON-null cost,
     * usedBonuses or price counts as zero through num().
     */
    override fun getOrderInfoFinished(id: Long): Single<OrderStatus> = api.get("orders/$id").map {
        val o = it.asJsonObject
        val cost = o.num("cost")
        val bonuses = o.num("usedBonuses")
        val price = o.num("price")
        // Example: cost 500, price 450 and usedBonuses 100 give surcharge 50, discount 100 and
        // basePrice 400; with price 600 the surcharge would be -100 and is clamped to 0.
        OrderStatus(
            addresses = ArrayList(o["route"].objects().map(TaxiApi::address)),
            notice = o.str("created").orEmpty(),
            title = o.str("comment")?.takeIf { c -> c.isNotBlank() },
            couriers = ArrayList(o["receipt"].objects().map { r -> CourierItem(r.num("value"), r.str("name").orEmpty()) }),
            surcharge = (cost - price).toFloat().coerceAtLeast(0f),
            discount = bonuses.toFloat(),
            basePrice = (cost - bonuses).toFloat(),
            orderSum = cost,
            usedBonuses = bonuses
        )
    }

    /**
     * Cancelling leaves the stored active id as it is; within this class only getOrderInfo removes
     * it.
     */
    override fun cancelOrder(id: Long): Completable = api.delete("orders/$id")

    /**
     * The PUT answer is dropped by ignoreElement, so the caller sees only success or failure.
     */
    override fun setOrderPrice(id: Long, value: BigDecimal): Completable = api.put("orders/$id", mapOf("fixedPrice" to value)).ignoreElement()

    /**
     * The service answers with the whole updated order, parsed as in getOrderInfo but without
     * touching the stored active id.
     */
    override fun updateAddressDetails(id: Long, details: AddressItem2.AddressDetails): Single<OrderInfo> = api.put("orders/$id/address",
        mapOf("entrance" to details.frontDoorNumber, "flat" to details.flatNumber, "comment" to details.comment)
    ).map { order(it.asJsonObject) }

    override fun setOrderComment(id: Long, comment: String): Completable = api.put("orders/$id", mapOf("comment" to comment)).ignoreElement()

    /**
     * Gson binds the array straight onto OrderOption, so its field names must match the service's
     * JSON keys.
     */
    override fun getOrderOptions(): Single<List<OrderOption>> = api.get("options").map { api.gson.fromJson(it, Array<OrderOption>::class.java).toList() }

    override fun setOrderOptions(id: Long, options: List<String>): Completable = api.put("orders/$id", mapOf("options" to options)).ignoreElement()

    /**
     * Only the route is sent; each point carries position, address text and entrance, flat and
     * comment through TaxiApi.point.
     */
    override fun changeOrder(id: Long, data: OrderChange): Single<OrderInfo> =
        api.put("orders/$id", mapOf("points" to data.route.map { TaxiApi.point(it) })).map { order(it.asJsonObject) }

    override fun changePaymentMethod(orderId: Long, method: PaymentOption): Completable =
        api.put("orders/$orderId", mapOf("payment" to method.id)).ignoreElement()

    override fun getPaymentMethods(): Single<List<PaymentOption>> = api.get("payments").map { it.asJsonObject["methods"].objects().map(::payment) }

    override fun deletePaymentMethod(id: Long): Completable = api.delete("payments/$id")

    /**
     * A 404 from reverse geocoding means no address at that point and becomes an empty list;
     * otherwise the single place found is wrapped in a one-item list.
     */
    override fun findAddresses(lat: Double, lon: Double): Single<List<AddressItem2>> = api.get("geocode/reverse", "lat" to lat, "lon" to lon)
        .map { listOf(TaxiApi.address(it.asJsonObject)) }
        .onErrorResumeNext { if (it is ServiceException && it.code == 404) Single.just(emptyList()) else Single.error(it) }

    /**
     * The search is centred on the draft's departure position when there is one; with no
     * departure, lat and lon are null and url() leaves them out of the query.
     */
    override fun searchAddresses(query: String): Single<List<AddressItem2>> = draft.departure?.point?.position.let { p ->
        api.get("geocode/search", "q" to query, "lat" to p?.latitude, "lon" to p?.longitude).map { it.objects().map(TaxiApi::address) }
    }

    override fun getTariffs(points: List<GpsPosition>): Single<Route> = api.post("route",
        mapOf("points" to points.map { mapOf("lat" to it.latitude, "lon" to it.longitude) })
    ).map {
        val o = it.asJsonObject
        // The service's distance is divided by 1000, so 12500 becomes 12.5.
        Route(distance = o["distance"].asDouble / 1000,
            points = track(o.obj("track")),
            tariffs = o["tariffs"].objects().map { t -> Tariff(t["id"].asLong, t.str("name").orEmpty(), t.num("price"), "") })
    }

    override fun isServed(lat: Double, lon: Double): Single<Boolean> =
        api.get("area", "lat" to lat, "lon" to lon).map { it.asJsonObject["served"].asBoolean }

    /**
     * An empty stored phone is sent as null instead of an empty string.
     */
    override fun requestDispatcherCall(): Completable = api.post("dispatcher/call", mapOf("phone" to profile.getPhone().ifEmpty { null })).ignoreElement()

    /**
     * Chooses the model by type: an account with a negative balance becomes a debt method showing
     * balance and currency, e.g. -150 with the default symbol gives "-150 ₽". Any other account
     * shows its balance when present, while card and every other type get no subtitle and differ
     * only in icon.
     */
    private fun payment(o: JsonObject): PaymentOption {
        val id = o["id"].asLong
        val title = o.str("title").orEmpty()
        // A missing or JSON-null balance becomes null, so that account is never treated as in
        // debt.
        val balance = o.get("balance")?.takeIf { !it.isJsonNull }?.asLong
        return when {
            o.str("type") == "account" && balance != null && balance < 0 ->
                PaymentMethods.DebtPaymentMethod(id, title, "$balance ${profile.getCurrencySymbol()}", R.drawable.ic_pay_account)
            o.str("type") == "account" ->
                PaymentMethods.DetailedPaymentMethod(id, title, balance?.let { "$it ${profile.getCurrencySymbol()}" }, R.drawable.ic_pay_account)
            o.str("type") == "card" -> PaymentMethods.DetailedPaymentMethod(id, title, null, R.drawable.ic_pay_card)
            else -> PaymentMethods.DetailedPaymentMethod(id, title, null, R.drawable.ic_pay_cash)
        }
    }

    private fun order(o: JsonObject): OrderInfo {
        // obj() gives null for a missing or non-object car, and then every car-derived field below
        // is null; a car object must carry lat and lon for carPosition.
        val car = o.obj("car")
        // arrival is used as the time unless the status is 8; then, or when arrival is missing,
        // the order's time field is used. fixedPrice becomes null when missing or JSON null, and
        // usedBonuses becomes null unless it is above zero.
        return OrderInfo(
            id = o["id"].asLong,
            status = o["status"].asInt,
            route = o["route"].objects().map(TaxiApi::address),
            cost = OrderCost(o.num("cost"), o.get("fixedPrice")?.takeIf { !it.isJsonNull }?.asBigDecimal,
                o["receipt"].objects().map { OrderCost.Item(it.str("name").orEmpty(), it.num("value")) },
                o.num("priceStep"), o.num("usedBonuses").takeIf { it.signum() > 0 }),
            time = o.str("arrival")?.takeIf { o["status"].asInt != 8 } ?: o.str("time"),
            comment = o.str("comment"),
            carNumber = car?.str("regNum"), carBrand = car?.str("brand"), carColor = car?.str("color"),
            driverPhone = car?.str("phone"), dispatcherPhone = o.str("dispatcherPhone"),
            payment = o.obj("payment")?.let(::payment),
            currency = o.str("currency").orEmpty(),
            tariffName = o.obj("tariff")?.str("name"),
            options = o["options"]?.asJsonArray?.map { it.asString }.orEmpty(),
            carPosition = car?.let { GpsPosition(it["lat"].asDouble, it["lon"].asDouble) })
    }

    private companion object {
        const val ACTIVE = "activeOrderId"
        /**
         * Statuses after which getOrderInfo drops the stored active order id.
         */
        val FINISHED = listOf(5, 6)
        /**
         * Error reasons from the service that createOrder turns into OrderRejectedException.
         */
        val REJECTIONS = listOf("debt", "not_enough_money", "price_changed")

        /**
         * Each coordinate pair holds longitude first, so index 1 becomes latitude and index 0
         * longitude; a missing track or coordinates array gives an empty list.
         */
        fun track(o: JsonObject?): List<GpsPosition> =
            o?.get("coordinates")?.asJsonArray?.map { GpsPosition(it.asJsonArray[1].asDouble, it.asJsonArray[0].asDouble) }.orEmpty()
    }
}

/** An order's track for the history map (domain.OrderInfoUseCase). */
class OrderTrackUseCase(private val api: TaxiApi) : OrderInfoUseCase {
    /**
     * Gson binds the track answer directly onto HistoryResponse.
     */
    override fun getOrderInfo(id: Long): Single<HistoryResponse> =
        api.get("orders/$id/track").map { api.gson.fromJson(it, HistoryResponse::class.java) }
}

/**
 * The selected order id is held only in this instance's memory; deleting a history order goes to
 * the service and does not clear the selection.
 */
class HistoryRepositoryImpl(private val api: TaxiApi) : HistoryRepository {
    private var selected: Long? = null
    override fun getSelectedId() = selected
    override fun setSelectedId(orderId: Long?) { selected = orderId }
    override fun deleteHistoryOrder(orderId: Long): Completable = api.delete("history/$orderId")
}

/** Cars from the taxi service; the client's addresses in Room (myAddress). */
class DriverRepositoryImpl(private val api: TaxiApi, private val addresses: AddressDao) : DriverRepository {
    /**
     * Each Room row becomes a MyAddress, with a null name shown as empty and the address and
     * pickupPointId forming its AddressPoint; subscription runs on the io scheduler.
     */
    override fun getAddresses(): Single<List<MyAddress>> = addresses.observeAll()
        .map { list -> list.map { MyAddress(it.id, it.name.orEmpty(), AddressPoint(it.address, it.pickupPointId)) } }
        .subscribeOn(Schedulers.io())

    /**
     * subscribeOn(Schedulers.io()) keeps these Room writes off the calling thread, including the
     * main thread.
     */
    override fun addAddress(address: AddressEntity): Completable =
        Completable.fromAction { addresses.insert(address) }.subscribeOn(Schedulers.io())

    override fun removeAddress(id: Long): Completable =
        Completable.fromAction { addresses.deleteById(id) }.subscribeOn(Schedulers.io())

    /**
     * Each driver needs id, lat, lon and bearing; one missing field throws and fails the whole
     * list.
     */
    override fun getNearbyDrivers(lat: Double, lon: Double): Single<List<Driver>> = api.get("drivers", "lat" to lat, "lon" to lon)
        .map { json -> json.objects().map { Driver(it["id"].asLong, GpsPosition(it["lat"].asDouble, it["lon"].asDouble), it["bearing"].asFloat) } }
}

/** The loyalty program and bonus balance from the taxi service; loading the client also refreshes the profile. */
class LoyaltyRepositoryImpl(private val api: TaxiApi, private val profile: ProfileStoreImpl, private val draft: ActiveOrderStore) : LoyaltyRepository {
    /**
     * Loading the client overwrites the saved name, phone and currency in ProfileStoreImpl before
     * the program is built. A missing loyalty object gives a program with null type and balance.
     */
    override fun getLoyaltyProgram(): Single<LoyaltyProgram> = api.get("client").map {
        val o = it.asJsonObject
        profile.save(o.str("name"), o.str("phone"), o.str("currencySymbol"))
        val loyalty = o.obj("loyalty")
        LoyaltyProgram(loyalty?.str("type"), loyalty?.num("balance"))
    }

    /**
     * The draft price is sent truncated to a whole number, e.g. 349.90 becomes 349; with no price
     * set the parameter is dropped from the query.
     */
    override fun getLoyaltyStatus(): Single<BonusBalance> = api.get("bonuses", "price" to draft.getPrice()?.toLong()).map {
        val o = it.asJsonObject
        // balance, min and max each default to zero when absent.
        BonusBalance(o.num("balance"), o.num("min"), o.num("max"))
    }
}
