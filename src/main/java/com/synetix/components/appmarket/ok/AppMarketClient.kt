/*
 * Builds the Retrofit ApiService that every market request goes through, from settings held in the
 * companion. Companion init stores the context, the ApiParameters and an optional OkHttp builder,
 * drops the old client and builds a new one at once. The constructor's init() fills ApiUrls, adds
 * interceptors and a cookie jar kept in private shared preferences, sets the user agent, then
 * creates the service. The companion init must run before instance is first read; otherwise
 * appMarketApi is never set and reading it throws.
 */
package com.synetix.components.appmarket.ok

import android.content.Context
import android.content.SharedPreferences
import com.synetix.components.appmarket.ok.api.ApiParameters
import com.synetix.components.appmarket.ok.api.ApiService
import com.synetix.components.appmarket.ok.api.ApiUrls
import com.synetix.components.appmarket.ok.api.UserAgentHelper
import com.synetix.components.appmarket.ok.interceptors.BaseUrlInterceptor
import com.synetix.components.appmarket.ok.interceptors.HeaderInterceptor
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AppMarketClient private constructor() {

    /**
     * Set only by init(), and left unset if config was null when this instance was built.
     */
    lateinit var appMarketApi: ApiService
        private set

    private var sharedPrefs: SharedPreferences? = null
    private val preferencesName = "app_market_api_sp"

    var cookieJar: PersistentCookieJar? = null
        private set

    private fun init() {
        val config = AppMarketClient.config ?: return
        // A builder passed by the caller gets the interceptors and cookie jar added to it;
        // otherwise the default from UserAgentHelper is used, with 10-second timeouts.
        val builder = clientBuilder ?: UserAgentHelper.createHttpClientBuilder();
        // An empty URL in config leaves the URL already held by ApiUrls as it was.
        if (config.baseUrl.isNotEmpty()) ApiUrls.baseUrl = config.baseUrl
        if (config.antiSpiderUrl.isNotEmpty()) ApiUrls.antiSpiderUrl = config.antiSpiderUrl
        config.headParams?.let {
            builder.addInterceptor(HeaderInterceptor(it))
        }
        // BaseUrlInterceptor is added only when antiSpiderEnabled is true.
        if (config.antiSpiderEnabled) {
            builder.addInterceptor(BaseUrlInterceptor())
        }
        // The jar belongs to this instance, and companion init replaces the instance, so each init
        // builds a new jar over the same preferences file.
        if (cookieJar == null) {
            sharedPrefs = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
            cookieJar = PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(sharedPrefs))
        }
        builder.cookieJar(cookieJar!!);
        // Runs before the service is built; UserAgentHelper skips the work once it already holds a
        // non-empty agent.
        UserAgentHelper.initUserAgent(mContext, config);
        // Retrofit rejects ApiUrls.baseUrl here if it is empty or if its path does not end in '/'.
        val retrofit = Retrofit.Builder()
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .baseUrl(ApiUrls.baseUrl)
            .build()
        appMarketApi = retrofit.create(ApiService::class.java)
    }

    companion object {

        private var sharedInstance: AppMarketClient? = null

        private var clientBuilder: OkHttpClient.Builder? = null

        private lateinit var mContext: Context

        var config: ApiParameters? = null

        fun init(context: Context, config: ApiParameters, builder: OkHttpClient.Builder?) {
            // Clearing the instance first makes the read of instance below build a fresh client
            // with the new config.
            sharedInstance = null
            mContext = context
            this.config = config
            clientBuilder = builder
            AppMarketClient.instance
        }

        val instance: AppMarketClient
            get() {
                // The check is made again inside the lock on the class object, so that threads
                // racing past the first check do not each construct a client.
                if (sharedInstance == null) {
                    synchronized(AppMarketClient::class.java) {
                        if (sharedInstance == null) {
                            sharedInstance = AppMarketClient()
                        }
                    }
                }
                return sharedInstance!!
            }
    }

    /**
     * init() runs during construction, so every instance is set up, or has appMarketApi unset,
     * from whatever config holds at that moment.
     */
    init {
        init()
    }
}
