/*
 * Builds the Retrofit client for CaListApi against a fixed scripts base URL. buildRetrofit takes
 * the client from buildHttpClient, and createService takes the Retrofit that buildRetrofit
 * returns, so the three are called in that order.
 */
package app.di.provider

import app.network.CaListApi
import app.network.CookieSaveInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

class ScriptsServiceFactory {

    fun createService(retrofit: Retrofit): CaListApi =
        retrofit.create(CaListApi::class.java)

    /**
     * The base URL does not follow the test-server preference; the setting lanrodex.scriptsUrl
     * replaces the default.
     */
    fun buildRetrofit(okhttpClient: OkHttpClient): Retrofit {
        // Scalars is added before Gson, so String and primitive bodies go through Scalars and all
        // other types through Gson.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("lanrodex.scriptsUrl", "https://service.example/Scripts/"))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okhttpClient)
            .build()
    }

    fun buildHttpClient(): OkHttpClient {
        // Read and write timeouts are both 40 seconds, and requests carry the cookie interceptor.
        return OkHttpClient.Builder()
            .addInterceptor(CookieSaveInterceptor())
            .readTimeout(40, TimeUnit.SECONDS)
            .writeTimeout(40, TimeUnit.SECONDS)
            .build()
    }

}
