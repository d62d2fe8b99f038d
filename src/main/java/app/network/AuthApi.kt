/*
 * Retrofit endpoints for the sign-in flows (Gov ID, PKI and simple login), registration
 * confirmation, and confirming a document by SMS.
 */
package app.network

import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming
import ua.gov.lanrodex.models.auth.PkiZeroResponse
import ua.gov.lanrodex.models.govid.GovIdResponse

interface AuthApi {

    @GET("Account/StartIdGovAuth/{userType}")
    fun startIdGovAuth(@Path("userType") userType: String): Single<Response<GovIdResponse>>

    @POST("Account/AuthIdGov")
    fun authIdGov(@Body body: HashMap<String, String>): Single<Response<Void>>

    @POST("Account/LoginPkiEnd")
    fun loginPkiEnd(@Body body: HashMap<String, String>): Single<Response<Void>>

    @POST("ConfirmDoc/GetDoc")
    @Streaming
    fun getDocument(@Body body: HashMap<String, String>): Observable<Response<ResponseBody>>

    @POST("ConfirmDoc/SendSms")
    fun sendSms(@Body body: HashMap<String, String>): Single<Response<Void>>

    @POST("Account/LoginSimple")
    fun loginSimple(@Body body: HashMap<String, String>): Single<Response<Void>>

    /**
     * This is the only login call whose body is parsed, into PkiZeroResponse. The other POSTs
     * return Response<Void>, so only the status and headers come back.
     */
    @POST("Account/LoginPkiZero")
    fun loginPkiZero(@Body body: HashMap<String, String>): Single<Response<PkiZeroResponse>>

    @POST("Account/ConfirmRegistration")
    fun confirmRegistration(@Body body: HashMap<String, String>): Single<Response<Void>>

}
