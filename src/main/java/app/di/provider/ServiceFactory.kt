package app.di.provider

import app.claim.state.SharedPrefUtils
import app.network.CookieInterceptor
import app.network.MainApi
import app.network.UnauthorizedInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

class ServiceFactory {

    fun createService(retrofit: Retrofit): MainApi =
        retrofit.create(MainApi::class.java)

    /**
     * The preference is read on every call, so switching servers takes effect for clients built
     * afterwards.
     */
    /** The settings lanrodex.apiUrl and lanrodex.testApiUrl replace the two default addresses. */
    fun getBaseUrl():String{
       return if (SharedPrefUtils.getInstance().getBoolean("IS_TEST_SERVER", false)) {
            System.getProperty("lanrodex.testApiUrl", "http://203.0.113.10:16315/api/")
        } else {
            System.getProperty("lanrodex.apiUrl", "https://service.example/api/")
        }
    }

    /**
     * Retrofit tries converter factories in the order added, so Scalars takes String and the
     * primitives before Gson takes the rest. The base URL must end with a slash.
     */
    fun buildRetrofit(okhttpClient: OkHttpClient, serverUrl:String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(serverUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okhttpClient)
            .build()
    }

    /**
     * Interceptors run in the order added on requests: UnauthorizedInterceptor first, then
     * CookieInterceptor.
     */
    fun buildHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(UnauthorizedInterceptor())
            .addInterceptor(CookieInterceptor())
            .readTimeout(50, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

}
