/*
 * Retrofit call that fetches caUtf.js and parses it into a list of Acsk items.
 */
package app.network

import retrofit2.Call
import retrofit2.http.GET
import ua.gov.lanrodex.models.auth.Acsk

interface CaListApi {
    @GET("mt.crypto/caUtf.js")
    fun getCaList(): Call<List<Acsk>>
}
