/*
 * Builds the Retrofit client for AuthApi. buildHttpClient makes an OkHttp client with a cookie
 * interceptor and timeouts. buildRetrofit wraps that client with a Gson converter and an RxJava2
 * call adapter, and createService builds the AuthApi proxy from the result. getBaseUrl reads the
 * IS_TEST_SERVER preference on every call, so it returns whichever address is current at that
 * moment.
 */
package app.di.provider

import app.claim.state.SharedPrefUtils
import app.network.AuthApi
import app.network.CookieSaveInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class AuthServiceFactory {

    fun createService(retrofit: Retrofit): AuthApi =
        retrofit.create(AuthApi::class.java)

    /**
     * Read timeout 30 s, write timeout 60 s; the connect timeout keeps OkHttp's default.
     */
    fun buildHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(CookieSaveInterceptor())
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Only the Gson converter is registered, so endpoints on AuthApi cannot return raw
     * String bodies through Scalars.
     */
    fun buildRetrofit(client: OkHttpClient,url:String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .build()
    }

    /** The settings lanrodex.apiUrl and lanrodex.testApiUrl replace the two default addresses. */
    fun getBaseUrl():String{
        // The test address is used only when IS_TEST_SERVER is true; a missing preference counts
        // as false.
        return if (SharedPrefUtils.getInstance().getBoolean("IS_TEST_SERVER", false)) {
            System.getProperty("lanrodex.testApiUrl", "http://203.0.113.10:16315/api/")
        } else {
            System.getProperty("lanrodex.apiUrl", "https://service.example/api/")
        }
    }

}
