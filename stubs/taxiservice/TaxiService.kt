// Stands in for the taxi service the app talks to (a closed service that dispatches real drivers, so it can't be
// had here): an HTTP server on 127.0.0.1 with in-memory state that answers the requests the app makes, computed from
// what the app sent. Reference data (addresses, fleet, tariffs, ...) comes from addresses.json beside this file.
package taxiservice

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/** Starts the service: `TaxiService.start(8089)`; stop it with `server.stop(0)`. */
class TaxiService(data: JsonObject, private val pollsPerStep: Int = 2) {
    class Fail(val code: Int, msg: String) : Exception(msg)
    class Place(val id: Long, val street: String, val house: String, val name: String, var city: String?,
                val lat: Double, val lon: Double, var entrance: String? = null, var flat: String? = null,
                var comment: String? = null)
    class Car(val id: Long, val brand: String, val color: String, val regNum: String, val name: String,
              val phone: String, var lat: Double, var lon: Double)
    class Tariff(val id: Long, val name: String, val base: Int, val perKm: Int, val minPrice: Int)
    class Option(val id: String, val name: String, val price: Int)
    class Payment(val id: Long, val type: String, val title: String, var balance: Int? = null)
    class Rating(val rating: Int, val comment: String?, val suggestions: List<String>)
    class Order(val id: Long, val created: String, val time: String?, val route: MutableList<Place>,
                val tariff: Tariff, var payment: Long, var comment: String?, var options: List<String>,
                var distance: Int, var price: Int, val bonuses: Int) {
        var status = 1; var polls = 0; var car: Car? = null; var arrival: String? = null
        var fixedPrice: Int? = null; var rating: Rating? = null; var inHistory = true
    }

    private val gson = Gson()
    private val city = data["city"].asString
    private val area = data["area"].asJsonObject
    private val places = data["addresses"].asJsonArray.map { gson.fromJson(it, Place::class.java).also { p -> p.city = city } }
    private val fleet = data["drivers"].asJsonArray.map { gson.fromJson(it, Car::class.java) }
    private val tariffs = data["tariffs"].asJsonArray.map { gson.fromJson(it, Tariff::class.java) }
    private val options = data["options"].asJsonArray.map { gson.fromJson(it, Option::class.java) }
    private val payments = data["payments"].asJsonArray.map { gson.fromJson(it, Payment::class.java) }.toMutableList()
    private val client = data["client"].asJsonObject
    private val dispatcherPhone = data["dispatcherPhone"].asString
    private val suggestions = data["suggestions"].asJsonObject
    private val orders = LinkedHashMap<Long, Order>()
    private val callbacks = mutableListOf<String>()
    private var bonuses = client["bonuses"].asInt
    private var selectedPayment = payments.first().id
    private var nextId = 1001L
    private var tick = 0

    @Synchronized
    fun handle(method: String, path: List<String>, q: Map<String, String>, body: JsonObject?): Any? = when {
        path == listOf("geocode", "reverse") -> nearest(q.number("lat"), q.number("lon"), 400.0)?.let(::place) ?: throw Fail(404, "no address here")
        path == listOf("geocode", "search") -> search(q["q"].orEmpty(), q["lat"]?.toDouble(), q["lon"]?.toDouble())
        path == listOf("area") -> mapOf("served" to (dist(q.number("lat"), q.number("lon"), area["lat"].asDouble, area["lon"].asDouble) <= area["radius"].asDouble))
        path == listOf("drivers") -> drivers(q.number("lat"), q.number("lon"))
        path == listOf("route") && method == "POST" -> route(points(body!!))
        path == listOf("options") -> options
        path == listOf("orders") && method == "POST" -> create(body!!)
        path == listOf("orders") -> orders.values.filter { it.status !in DONE }.map(::order)
        path.size == 2 && path[0] == "orders" && method == "GET" -> order(poll(find(path[1])))
        path.size == 2 && path[0] == "orders" && method == "DELETE" -> cancel(find(path[1]))
        path.size == 2 && path[0] == "orders" && method == "PUT" -> change(find(path[1]), body!!)
        path.size == 3 && path[0] == "orders" && path[2] == "address" -> details(find(path[1]), body!!)
        path.size == 3 && path[0] == "orders" && path[2] == "track" -> track(find(path[1]))
        path.size == 3 && path[0] == "orders" && path[2] == "rating" -> rate(find(path[1]), body!!)
        path == listOf("history") -> orders.values.filter { it.status in DONE && it.inHistory }.reversed().map(::order)
        path.size == 2 && path[0] == "history" && method == "DELETE" -> find(path[1]).let {
            if (it.status !in DONE || !it.inHistory) throw Fail(404, "not in history"); it.inHistory = false; null }
        path == listOf("payments") && method == "POST" -> addCard(body!!)
        path == listOf("payments") -> mapOf("selected" to selectedPayment, "methods" to payments)
        path.size == 2 && path[0] == "payments" && method == "DELETE" -> payment(path[1]).let {
            if (it.type != "card") throw Fail(409, "only cards can be deleted"); payments.remove(it)
            if (selectedPayment == it.id) selectedPayment = payments.first().id; null }
        path.size == 2 && path[0] == "payments" && method == "PUT" -> { selectedPayment = payment(path[1]).id; null }
        path.size == 3 && path[0] == "payments" && path[2] == "topup" -> payment(path[1]).also {
            it.balance = (it.balance ?: 0) + body!!["amount"].asInt }
        path == listOf("client") -> client()
        path == listOf("bonuses") -> q["price"]?.toInt().let { price ->
            mapOf("balance" to bonuses, "min" to if (bonuses > 0) 1 else 0, "max" to minOf(bonuses, (price ?: bonuses) / 2)) }
        path == listOf("rating", "suggestions") -> suggestions[q["stars"]]?.asJsonObject?.let {
            listOf(mapOf("question" to it["question"].asString,
                "suggestions" to it["items"].asJsonArray.map { s -> mapOf("type" to 1, "text" to s.asString) })) } ?: emptyList<Any>()
        path == listOf("dispatcher") -> mapOf("phone" to dispatcherPhone, "waiting" to callbacks.size)
        path == listOf("dispatcher", "call") -> { val phone = body?.get("phone")?.asString ?: client["phone"].asString
            if (phone in callbacks) throw Fail(409, "a call back is already requested"); callbacks += phone
            mapOf("phone" to dispatcherPhone, "position" to callbacks.size) }
        else -> throw Fail(404, "unknown request $method /${path.joinToString("/")}")
    }

    private fun Map<String, String>.number(k: String) = this[k]?.toDoubleOrNull() ?: throw Fail(400, "$k missing")
    private fun find(id: String) = orders[id.toLongOrNull()] ?: throw Fail(404, "no order $id")
    private fun payment(id: String) = payments.firstOrNull { it.id == id.toLongOrNull() } ?: throw Fail(404, "no payment method $id")

    private fun place(p: Place) = mapOf("id" to p.id, "street" to p.street, "house" to p.house, "name" to p.name,
        "city" to p.city, "lat" to p.lat, "lon" to p.lon, "entrance" to p.entrance, "flat" to p.flat, "comment" to p.comment,
        "address" to listOf(p.street, p.house).filter { it.isNotBlank() }.joinToString(", "))

    private fun nearest(lat: Double, lon: Double, max: Double) =
        places.minByOrNull { dist(lat, lon, it.lat, it.lon) }?.takeIf { dist(lat, lon, it.lat, it.lon) <= max }

    private fun search(text: String, lat: Double?, lon: Double?): List<Any> {
        val words = text.lowercase().split(' ', ',').filter { it.isNotBlank() }
        if (words.isEmpty()) return emptyList()
        return places.filter { p -> "${p.street} ${p.house} ${p.name} ${p.city}".lowercase().let { s -> words.all { it in s } } }
            .sortedBy { if (lat == null || lon == null) 0.0 else dist(lat, lon, it.lat, it.lon) }.take(10).map(::place)
    }

    /** Free cars within 5 km; they drift a little on every request, as a live fleet does. */
    private fun drivers(lat: Double, lon: Double): List<Any> {
        tick++
        val busy = orders.values.filter { it.status in RIDING }.mapNotNull { it.car?.id }
        return fleet.filter { it.id !in busy && dist(lat, lon, it.lat, it.lon) < 5000 }.map {
            val a = (tick + it.id) * 0.7
            it.lat += 0.0003 * sin(a); it.lon += 0.0005 * cos(a)
            mapOf("id" to it.id, "lat" to it.lat, "lon" to it.lon, "bearing" to Math.toDegrees(a).mod(360.0))
        }
    }

    private fun points(body: JsonObject): List<Place> = body["points"].asJsonArray.map {
        val o = it.asJsonObject; val lat = o["lat"].asDouble; val lon = o["lon"].asDouble
        (nearest(lat, lon, 400.0)?.let { p -> Place(p.id, p.street, p.house, p.name, p.city, lat, lon) }
            ?: Place(0, o.str("address") ?: "Point on the map", "", "", city, lat, lon))
            .apply { entrance = o.str("entrance"); flat = o.str("flat"); comment = o.str("comment") }
    }

    private fun length(route: List<Place>) =
        (route.zipWithNext { a, b -> dist(a.lat, a.lon, b.lat, b.lon) }.sum() * 1.25).roundToInt()

    private fun price(t: Tariff, meters: Int, opts: List<String>) =
        maxOf(t.minPrice, t.base + (t.perKm * meters / 1000.0).roundToInt()) + options.filter { it.id in opts }.sumOf { it.price }

    private fun route(route: List<Place>): Any {
        if (route.isEmpty()) throw Fail(400, "no points")
        val m = length(route)
        return mapOf("distance" to m, "duration" to (m / 1000.0 / 30 * 60).roundToInt(), "points" to route.map(::place),
            "track" to track(route), "options" to options,
            "tariffs" to tariffs.map { mapOf("id" to it.id, "name" to it.name, "price" to price(it, m, emptyList())) })
    }

    private fun create(b: JsonObject): Any {
        val route = points(b).toMutableList()
        if (route.size < 2) throw Fail(400, "an order needs a departure and a destination")
        val tariff = tariffs.firstOrNull { it.id == b["tariffId"]?.asLong } ?: tariffs.first()
        val pay = b.str("payment")?.let { payment(it).id } ?: selectedPayment
        val opts = b["options"]?.asJsonArray?.map { it.asString }.orEmpty()
        val m = length(route)
        val used = minOf(b["bonuses"]?.asInt ?: 0, bonuses)
        // Rejections carry a reason the app acts on: debt, not_enough_money, price_changed.
        payment(pay.toString()).takeIf { it.type == "account" }?.balance?.let {
            if (it < 0) throw Fail(402, "debt"); if (it < price(tariff, m, opts) - used) throw Fail(402, "not_enough_money") }
        b["price"]?.asDouble?.roundToInt()?.let { if (it != price(tariff, m, emptyList())) throw Fail(409, "price_changed") }
        val o = Order(nextId++, now("yyyy-MM-dd'T'HH:mm"), b.str("time"), route, tariff, pay, b.str("comment"), opts,
            m, price(tariff, m, opts), used)
        bonuses -= used
        if (o.time != null) o.status = 8
        orders[o.id] = o
        return order(o)
    }

    /** Each poll of an active order counts; every [pollsPerStep] polls it moves to its next status. */
    private fun poll(o: Order): Order {
        if (o.status in DONE) return o
        if (++o.polls % pollsPerStep == 0) o.status = STEPS[STEPS.indexOf(o.status) + 1]
        val from = o.route.first()
        when (o.status) {
            2 -> if (o.car == null) {
                val busy = orders.values.filter { it.status in RIDING }.mapNotNull { it.car?.id }
                o.car = fleet.filter { it.id !in busy }.minByOrNull { dist(from.lat, from.lon, it.lat, it.lon) } ?: fleet.first()
                o.arrival = now("yyyy-MM-dd'T'HH:mm", 60_000L * (2 + dist(from.lat, from.lon, o.car!!.lat, o.car!!.lon).toInt() / 400))
            }
            7 -> o.car?.let { it.lat = from.lat; it.lon = from.lon }
            3 -> o.car?.let { val to = o.route.last(); it.lat = (from.lat + to.lat) / 2; it.lon = (from.lon + to.lon) / 2 }
            5 -> { o.car?.let { it.lat = o.route.last().lat; it.lon = o.route.last().lon }
                val due = cost(o) - o.bonuses
                payments.firstOrNull { it.id == o.payment && it.type == "account" }?.let { it.balance = (it.balance ?: 0) - due }
                bonuses += due * client["cashbackPercent"].asInt / 100 }
        }
        return o
    }

    private fun cost(o: Order) = o.fixedPrice ?: o.price

    private fun order(o: Order) = mapOf("id" to o.id, "status" to o.status, "created" to o.created, "time" to o.time,
        "route" to o.route.map(::place), "tariff" to mapOf("id" to o.tariff.id, "name" to o.tariff.name),
        "payment" to payments.firstOrNull { it.id == o.payment }, "comment" to o.comment, "options" to o.options,
        "distance" to o.distance, "price" to o.price, "fixedPrice" to o.fixedPrice, "usedBonuses" to o.bonuses,
        "cost" to cost(o), "receipt" to options.filter { it.id in o.options }.let { opts ->
            listOf(mapOf("name" to o.tariff.name, "value" to o.price - opts.sumOf { it.price })) +
                opts.map { mapOf("name" to it.name, "value" to it.price) } } +
            listOfNotNull(o.fixedPrice?.let { mapOf("name" to "Fixed price change", "value" to it - o.price) }),
        "car" to o.car?.takeIf { o.status in RIDING + 5 }, "arrival" to o.arrival, "rating" to o.rating,
        "currency" to client["currencySymbol"].asString, "dispatcherPhone" to dispatcherPhone, "priceStep" to PRICE_STEP)

    private fun cancel(o: Order): Any? {
        if (o.status in DONE) throw Fail(409, "the order is already finished")
        if (o.status == 3) throw Fail(409, "the ride has started")
        o.car = null
        o.status = 6; bonuses += o.bonuses
        return null
    }

    private fun change(o: Order, b: JsonObject): Any {
        if (o.status in DONE) throw Fail(409, "the order is finished")
        b.str("payment")?.let { o.payment = payment(it).id }
        if (b.has("comment")) o.comment = b.str("comment")
        b["options"]?.asJsonArray?.let { a -> o.options = a.map { it.asString } }
        b["fixedPrice"]?.asInt?.let { if (o.status !in listOf(8, 1)) throw Fail(409, "the price is fixed once a car is assigned")
            if (it < o.price) throw Fail(400, "below the tariff price"); o.fixedPrice = it }
        if (b.has("points")) { val r = points(b); if (r.size < 2) throw Fail(400, "two points needed")
            if (r[0].entrance == null && r[0].flat == null && r[0].comment == null)
                r[0].apply { entrance = o.route[0].entrance; flat = o.route[0].flat; comment = o.route[0].comment }
            o.route.clear(); o.route += r; o.distance = length(r) }
        o.price = price(o.tariff, o.distance, o.options)
        return order(o)
    }

    private fun details(o: Order, b: JsonObject): Any {
        if (o.status !in listOf(8, 1, 2, 7)) throw Fail(409, "the address can't be changed now")
        o.route[0].apply { entrance = b.str("entrance"); flat = b.str("flat"); comment = b.str("comment") }
        return order(o)
    }

    /** The route as GeoJSON ([lon, lat] pairs), ten points per leg. */
    private fun track(route: List<Place>) = mapOf("type" to "LineString", "coordinates" to
        route.zipWithNext { a, b -> (0 until 10).map { i -> listOf(a.lon + (b.lon - a.lon) * i / 10, a.lat + (b.lat - a.lat) * i / 10) } }
            .flatten() + listOf(listOf(route.last().lon, route.last().lat)))

    private fun track(o: Order): Any = mapOf("id" to o.id, "track" to if (o.status == 1 || o.status == 6) null else
        track(if (o.status == 5) o.route else o.route.take(1) + listOfNotNull(o.car?.let { Place(0, "", "", "", null, it.lat, it.lon) })))

    private fun rate(o: Order, b: JsonObject): Any? {
        if (o.status != 5) throw Fail(409, "only a completed order can be rated")
        if (o.rating != null) throw Fail(409, "the order is already rated")
        val stars = b["rating"].asInt
        if (stars !in 1..5) throw Fail(400, "rating 1..5")
        o.rating = Rating(stars, b.str("comment"), b["suggestions"]?.asJsonArray?.map { it.asString }.orEmpty())
        return null
    }

    private fun addCard(b: JsonObject): Any {
        val digits = b.str("number")?.filter { it.isDigit() }.orEmpty()
        if (digits.length < 12) throw Fail(400, "card number")
        val title = "Card **** ${digits.takeLast(4)}"
        if (payments.any { it.title == title }) throw Fail(409, "the card is already added")
        return Payment(payments.maxOf { it.id } + 1, "card", title).also { payments += it }
    }

    private fun client() = mapOf("name" to client["name"].asString, "phone" to client["phone"].asString,
        "bonuses" to bonuses, "currency" to client["currency"].asString, "currencySymbol" to client["currencySymbol"].asString,
        "loyalty" to mapOf("type" to client["loyaltyType"].asString, "balance" to bonuses),
        "debt" to payments.firstOrNull { it.type == "account" && (it.balance ?: 0) < 0 }?.balance,
        "activeOrders" to orders.values.count { it.status !in DONE })

    private fun JsonObject.str(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString

    companion object {
        /** Pre-order (8, when the app gave a time) → searching → car assigned → car waiting → ride → completed. */
        private val STEPS = listOf(8, 1, 2, 7, 3, 5)
        private const val PRICE_STEP = 10
        private val DONE = listOf(5, 6)
        private val RIDING = listOf(2, 7, 3)

        fun dist(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1); val dLon = Math.toRadians(lon2 - lon1)
            val h = sin(dLat / 2).let { it * it } + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).let { it * it }
            return 6371000 * 2 * atan2(sqrt(h), sqrt(1 - h))
        }

        private fun now(format: String, plus: Long = 0) = SimpleDateFormat(format).format(Date(System.currentTimeMillis() + plus))

        /** The data file: system property taxiservice.data, else stubs/taxiservice/addresses.json under the working dir. */
        fun dataFile() = File(System.getProperty("taxiservice.data") ?: "stubs/taxiservice/addresses.json")

        @JvmStatic @JvmOverloads
        fun start(port: Int = 8089, pollsPerStep: Int = 2): HttpServer {
            val service = TaxiService(JsonParser.parseString(dataFile().readText()).asJsonObject, pollsPerStep)
            val gson = Gson()
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            server.createContext("/") { ex -> respond(ex, gson, service) }
            server.start()
            return server
        }

        private fun respond(ex: HttpExchange, gson: Gson, service: TaxiService) {
            val (code, out) = try {
                val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
                    it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                val body = if (text.isBlank()) null else JsonParser.parseString(text).asJsonObject
                val result = service.handle(ex.requestMethod, ex.requestURI.path.split('/').filter { it.isNotEmpty() }, q, body)
                if (result == null) 204 to null else 200 to gson.toJson(result)
            } catch (e: Fail) { e.code to gson.toJson(mapOf("error" to e.message))
            } catch (e: Exception) { 400 to gson.toJson(mapOf("error" to e.toString())) }
            val bytes = out?.toByteArray() ?: ByteArray(0)
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(code, if (code == 204) -1 else bytes.size.toLong())
            if (code != 204) ex.responseBody.use { it.write(bytes) } else ex.close()
        }
    }
}

/** The start command's entry: `java taxiservice.TaxiServiceKt [port]` keeps the service running. */
fun main(args: Array<String>) {
    val server = TaxiService.start(args.firstOrNull()?.toInt() ?: 8089)
    println("Taxi service stand-in on http://127.0.0.1:${server.address.port}/")
}
