/*
 * Provides one shared instance of each network, security, storage, Bluetooth and update object for
 * the whole app through Hilt. The application Context feeds CoreSecurity, whose cloud base URL
 * configures Retrofit; Retrofit yields RayAPIService, which ApiHelperImpl wraps and RequestHelper
 * then combines with Gson and AESCryptAPI. A second chain passes the UnsafeHttpsDownloader into a
 * FetchConfiguration, then into a Fetch instance, and finally into FileDownloader, which also
 * reads CoreSecurity. ActivityRegisterManager, StorageManager and MyBluetoothService are injected
 * into the NTRIP, measuring and updater objects, so all of them share the same instances.
 */
package net.ralnetra.raysurvey.di

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2core.Downloader
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import javax.net.ssl.X509TrustManager
import net.ralnetra.raysurvey.api.ApiHelperImpl
import net.ralnetra.raysurvey.api.RayAPIService
import net.ralnetra.raysurvey.api.UnsafeOkHttpsClient
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.datastore.SettingDataStore
import net.ralnetra.raysurvey.download.FileDownloader
import net.ralnetra.raysurvey.download.UnsafeHttpsDownloader
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.manager.location.IroPositionManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.models.requests.RequestHelper
import net.ralnetra.raysurvey.network.NetworkManager
import net.ralnetra.raysurvey.ntrip.NtripManager
import net.ralnetra.raysurvey.security.AESCryptAPI
import net.ralnetra.raysurvey.security.CoreSecurity
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.update.DeviceUpdater
import net.ralnetra.raysurvey.update.LicenseUpdater
import net.ralnetra.raysurvey.update.OEMUpdater
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideUnsafeHttps(): UnsafeOkHttpsClient = UnsafeOkHttpsClient()

    /**
     * PARALLEL is Fetch's downloader type that transfers a file in several parts at once, and this
     * single instance is the one handed to the Fetch configuration below.
     */
    @Provides
    @Singleton
    fun provideUnsafeHttpsDownloader(): UnsafeHttpsDownloader =
        UnsafeHttpsDownloader(Downloader.FileDownloaderType.PARALLEL)

    // Client that checks the server's certificate and host name
    @Provides
    @Singleton
    fun provideClient(unsafeOkHttpsClient: UnsafeOkHttpsClient): OkHttpClient =
        OkHttpClient.Builder()
            .sslSocketFactory(
                unsafeOkHttpsClient.sslSocketFactory(unsafeOkHttpsClient.defaultTrustManagers()),
                unsafeOkHttpsClient.defaultTrustManagers()[0] as X509TrustManager
            )
            .build()

    /**
     * Lenient mode lets Gson accept JSON that strict parsing rejects, such as unquoted names or
     * single-quoted strings. The Retrofit converter and RequestHelper both use this one instance.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = GsonBuilder()
        .setLenient()
        .create()

    @Provides
    @Singleton
    fun provideCoreSecurity(@ApplicationContext appContext: Context) = CoreSecurity(appContext)

    /**
     * Retrofit requires a base URL that ends in a slash, and the appended /api/ provides it: a
     * cloud base of <base> becomes <base>/api/, and the relative endpoint paths in RayAPIService
     * resolve under it. Converter factories are tried in the order they are added, so String and
     * primitive bodies go through the scalars converter and every other type falls through to
     * Gson.
     */
    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient, gson: Gson, security: CoreSecurity): Retrofit =
        Retrofit.Builder()
            .baseUrl(security.getCloudBaseUrl()+"/api/")
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson)).build()

    /**
     * Retrofit generates the RayAPIService implementation at runtime from its annotated interface,
     * and the singleton scope means this happens only once.
     */
    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): RayAPIService = retrofit.create(RayAPIService::class.java)

    @Provides
    @Singleton
    fun provideApiHelper(rayAPIService: RayAPIService, coreSecurity: CoreSecurity): ApiHelperImpl =
        ApiHelperImpl(rayAPIService, coreSecurity)

    @Provides
    @Singleton
    fun provideListeners() = ActivityRegisterManager()

    @Provides
    @Singleton
    fun providesNetworkManager(@ApplicationContext appContext: Context) = NetworkManager(appContext)

    @Provides
    @Singleton
    fun provideStorageManager(@ApplicationContext appContext: Context) = StorageManager(appContext)

    @Provides
    @Singleton
    fun provideBluetoothService(
        registerManager: ActivityRegisterManager,
        storageManager: StorageManager
    ): MyBluetoothService =
        MyBluetoothService(registerManager, storageManager)

    @Provides
    @Singleton
    fun provideNtripManager(
        networkManager: NetworkManager,
        registerManager: ActivityRegisterManager,
        bluetoothService: MyBluetoothService
    ): NtripManager {
        // The instance comes from NtripManager's own getInstance accessor rather than its
        // constructor. It receives the same shared network, listener and Bluetooth objects that
        // the other managers get.
        val ntripManager =
            NtripManager.getInstance(networkManager, registerManager, bluetoothService)
        return ntripManager
    }

    @Provides
    @Singleton
    fun provideDataStore(@ApplicationContext appContext: Context): SettingDataStore =
        SettingDataStore(appContext)

    @Singleton
    @Provides
    fun provideIroPositionManager(): IroPositionManager {
        return IroPositionManager()
    }

    @Singleton
    @Provides
    fun provideFetchConfiguration(
        @ApplicationContext appContext: Context,
        unsafeHttpsDownloader: UnsafeHttpsDownloader
    ): FetchConfiguration {
        // At most three downloads run at once, and further requests wait in Fetch's queue. Every
        // transfer goes through the injected UnsafeHttpsDownloader.
        return FetchConfiguration.Builder(appContext)
            .setDownloadConcurrentLimit(3)
            .setHttpDownloader(unsafeHttpsDownloader)
            .build()
    }

    /**
     * The singleton scope keeps a single Fetch, so the listener that FileDownloader adds in its
     * init stays attached to the one instance that all downloads use.
     */
    @Singleton
    @Provides
    fun provideFetchInstance(fetchConfiguration: FetchConfiguration) =
        Fetch.getInstance(fetchConfiguration)

    @Singleton
    @Provides
    fun provideFileDownloader(fetch: Fetch, coreSecurity: CoreSecurity): FileDownloader =
        FileDownloader(fetch, coreSecurity)

    @Singleton
    @Provides
    fun provideDeviceUpdater(
        bluetoothService: MyBluetoothService,
        registerManager: ActivityRegisterManager
    ) =
        DeviceUpdater(bluetoothService, registerManager)

    @Singleton
    @Provides
    fun provideLicenseUpdater(
        @ApplicationContext appContext: Context,
        bluetoothService: MyBluetoothService,
        registerManager: ActivityRegisterManager
    ) =
        LicenseUpdater(appContext, bluetoothService, registerManager)

    @Singleton
    @Provides
    fun provideOEMUpdater(
        @ApplicationContext appContext: Context,
        bluetoothService: MyBluetoothService,
        registerManager: ActivityRegisterManager
    ) =
        OEMUpdater(appContext, bluetoothService, registerManager)

    @Singleton
    @Provides
    fun provideAESCryptApi(coreSecurity: CoreSecurity): AESCryptAPI{
        return AESCryptAPI(coreSecurity)
    }

    @Singleton
    @Provides
    fun provideRequestHelper(apiService: ApiHelperImpl, gson: Gson, aesCryptAPI: AESCryptAPI): RequestHelper{
        return RequestHelper(apiService, gson, aesCryptAPI)
    }

    @Singleton
    @Provides
    fun provideMeasureManager(registerManager: ActivityRegisterManager, storageManager: StorageManager, bluetoothService: MyBluetoothService) : MeasureManager{
        return MeasureManager(registerManager, registerManager, storageManager, bluetoothService)
    }
}
