/*
 * Keeps the process-wide list of Acsk entries. The bundled raw JSON list is loaded first; then an
 * asynchronous server request either replaces it on success or reloads the bundled list on any
 * failure. Each load reports to analytics whether the list came from the bundle or the server.
 * Lookups scan whatever list is current when they are called, so a lookup made before the server
 * answers sees the bundled entries.
 */
package app.claim.state

import app.logging.AppLogger
import common.util.text.helpers.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import org.json.JSONArray
import org.json.JSONObject
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.auth.Acsk

class AcskRepository {

    companion object {

        /**
         * Always replaced whole and never edited in place by this class, so a caller holding an
         * earlier list keeps that list unchanged.
         */
        private var acskList = ArrayList<Acsk>()

        /**
         * Loads the bundled list, then asks the server for the current one, which replaces it.
         * The bundled list is in place at once, so screens built before the server answers still
         * have the authorities; it is loaded again if the server fails.
         */
        fun initialize() {
            loadAcskFromRaw()
            fetchAcskFromServer()
        }

        /**
         * Replaces the list with the bundled one, so calling it twice does not duplicate entries.
         */
        fun loadAcskFromRaw() {
            App.getContext().resources.openRawResource(R.raw.acsk).bufferedReader().use {
                val readText = it.readText()

                val inputArray = JSONArray(readText)
                val rawList = ArrayList<Acsk>()

                for (i in 0 until inputArray.length()) {
                    // Each array element must be a JSON object, which the Acsk constructor parses.
                    val acskObj = Acsk(inputArray.get(i) as JSONObject)

                    rawList.add(acskObj)
                }
                acskList = rawList

                App.requireAnalytics().logEvent("acsk_source",
                    AppUtils.bundleOf("acsk_source",
                        "acsk_source_hardcode"
                    )
                )
            }
        }

        @Synchronized
        fun getAcskList(): ArrayList<Acsk> {
            return acskList
        }

        fun fetchAcskFromServer() {
            App.requireComponent().storeModule.let {
                // The client, the Retrofit instance and the service are built anew on every call.
                val client = it.buildHttpClient()
                val retrofit = it.buildRetrofit(client)

                val webService = it.createService(retrofit)
                val call = webService.getCaList()

                // enqueue runs the request in the background and answers later, so initialize
                // returns before the list is replaced.
                call.enqueue(object : Callback<List<Acsk>> {
                    override fun onFailure(call: Call<List<Acsk>>, t: Throwable) {

                        AppLogger.logValues(
                            this,
                            "Acsk list. On failure " + t
                        )

                        loadAcskFromRaw()
                    }
                    override fun onResponse(
                        call: Call<List<Acsk>>,
                        response: Response<List<Acsk>>
                    ) {

                        AppLogger.logValues(
                            this,
                            "Acsk list. Code" + response.code() + ". Items " +
                                    (response.body() as? List<*>)?.size
                        )

                        // Only a present body with a 2xx code replaces the list; an error code or
                        // a missing body falls back to the bundled list.
                        if (response.body() != null && response.isSuccessful) {

                            acskList = ArrayList(response.body() ?: emptyList())

                            App.requireAnalytics().logEvent("acsk_source",
                                AppUtils.bundleOf("acsk_source", "acsk_source_server")
                            )
                        } else {
                            loadAcskFromRaw()
                        }
                    }
                })
            }
        }

        /**
         * Returns the first entry, in list order, with an issuer name that contains acskName as a
         * substring. With no match it returns a new default Acsk rather than null.
         */
        fun findAcskByIssuer(acskName: String): Acsk {
            getAcskList().forEach {
                it.issuerCNs?.forEach {issuer ->
                    if (issuer.contains(acskName)) {
                        // The labelled return leaves the whole function from inside both nested
                        // lambdas.
                        return@findAcskByIssuer it
                    }
                }
            }

            return Acsk()
        }

        // The members above under the names their callers use.
        fun findAcsk(acskName: String): Acsk = findAcskByIssuer(acskName)

        fun getAcsk(acskName: String): Acsk = findAcskByIssuer(acskName)

        fun getAcsks(): ArrayList<Acsk> = getAcskList()
    }
}
