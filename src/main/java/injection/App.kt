/*
 * Starts the app and builds its shared object graph. App.onCreate installs an RxJava error handler
 * and then calls AppGraph.init. That call configures the network endpoint and creates the router,
 * event bus, Room database, stores and repositories, publishing them in lateinit fields with
 * private setters. Several fields hold the same object, so state set through one is seen through
 * the other. Reading any field before init throws UninitializedPropertyAccessException, and each
 * later init replaces every field.
 */
package injection

import android.app.Application
import android.content.Context
import app.data.impl.ActiveOrderStoreImpl
import app.data.impl.AppInfo
import app.data.impl.DeviceLocation
import app.data.impl.DriverRepositoryImpl
import app.data.impl.HistoryRepositoryImpl
import app.data.impl.LoyaltyRepositoryImpl
import app.data.impl.OrderRepositoryImpl
import app.data.impl.OrderTrackUseCase
import app.data.impl.ProfileStoreImpl
import app.data.impl.RatingStore
import app.data.impl.SettingsStore
import app.data.impl.UserStateImpl
import app.data.remote.TaxiApi
import app.data.repository.ActiveOrderStore
import app.data.repository.DriverRepository
import app.data.repository.HistoryRepository
import app.data.repository.LocationSource
import app.data.repository.LoyaltyRepository
import app.data.repository.OrderRepository
import app.data.repository.ProfileStore
import app.data.room.AppDatabase
import app.data.room.ChatNotificationDao
import app.net.ApiEndpoint
import bus.RxBusCommon
import com.gartebex.client.millenium.R
import domain.AppInfoProvider
import domain.AppSettings
import domain.LocationProvider
import domain.MapSettingsStore
import domain.OrderInfoUseCase
import domain.UserState
import domain.FlowConfig
import domain.RatingStorage
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import okhttp3.OkHttpClient
import timber.log.Timber
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Router
import java.util.concurrent.TimeUnit

/** The application: points the taxi-service endpoint at R.string.api_url and builds [AppGraph]. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Calls still running when their screen is gone end with errors nobody receives: log them, don't crash.
        RxJavaPlugins.setErrorHandler { Timber.w(it.cause ?: it, "undelivered") }
        AppGraph.init(this)
    }
}

/** The app's one object graph, rebuilt by every [init] (each Robolectric test gets a fresh one). */
object AppGraph {
    lateinit var context: Context; private set
    lateinit var router: Router; private set
    lateinit var navigatorHolder: NavigatorHolder; private set
    lateinit var rxBus: RxBusCommon; private set
    lateinit var database: AppDatabase; private set
    lateinit var chatNotificationDao: ChatNotificationDao; private set
    lateinit var activeOrderStore: ActiveOrderStore; private set
    lateinit var orderRepository: OrderRepository; private set
    lateinit var historyRepository: HistoryRepository; private set
    lateinit var driverRepository: DriverRepository; private set
    lateinit var loyaltyRepository: LoyaltyRepository; private set
    lateinit var profileStore: ProfileStore; private set
    lateinit var locationSource: LocationSource; private set
    lateinit var locationProvider: LocationProvider; private set
    lateinit var userState: UserState; private set
    lateinit var orderInfoUseCase: OrderInfoUseCase; private set
    lateinit var appInfoProvider: AppInfoProvider; private set
    lateinit var appSettings: AppSettings; private set
    lateinit var mapSettingsStore: MapSettingsStore; private set
    lateinit var flowConfig: FlowConfig; private set
    lateinit var ratingStorage: RatingStorage; private set

    fun init(app: Context) {
        context = app
        // Configured before TaxiApi is created below. Connects time out after 5 s and reads after
        // 10 s.
        ApiEndpoint.configure(app.getString(R.string.api_url),
            OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build())
        // One private file named "app" backs every store and repository below that takes
        // preferences.
        val prefs = app.getSharedPreferences("app", Context.MODE_PRIVATE)
        val api = TaxiApi()
        // The router and navigatorHolder come from one Cicerone, so commands sent on the router
        // reach the navigator set on the holder.
        val cicerone = Cicerone.create()
        router = cicerone.router
        navigatorHolder = cicerone.navigatorHolder
        rxBus = RxBusCommon()
        // On a repeat init the old database is closed before a new one opens. isInitialized guards
        // the first call, where reading the unset field would throw.
        if (this::database.isInitialized) database.close()
        database = AppDatabase.create(app)
        chatNotificationDao = database.chatNotificationDao()
        val profile = ProfileStoreImpl(prefs)
        profileStore = profile
        // One SettingsStore serves appSettings, mapSettingsStore and flowConfig, so all three read
        // the same preferences.
        val settings = SettingsStore(prefs)
        appSettings = settings
        mapSettingsStore = settings
        flowConfig = settings
        // The same instance goes to activeOrderStore and to the order and loyalty repositories.
        val draft = ActiveOrderStoreImpl(prefs)
        activeOrderStore = draft
        orderRepository = OrderRepositoryImpl(api, prefs, draft, profile)
        historyRepository = HistoryRepositoryImpl(api)
        // Also takes the address DAO of the database just opened.
        driverRepository = DriverRepositoryImpl(api, database.addressDao())
        loyaltyRepository = LoyaltyRepositoryImpl(api, profile, draft)
        // One DeviceLocation backs both locationSource and locationProvider.
        val location = DeviceLocation(app, api)
        locationSource = location
        locationProvider = location
        // Built from the location, settings and profile objects above, so it must come after them.
        userState = UserStateImpl(location, settings, profile)
        orderInfoUseCase = OrderTrackUseCase(api)
        appInfoProvider = AppInfo()
        ratingStorage = RatingStore(prefs, api)
    }
}
