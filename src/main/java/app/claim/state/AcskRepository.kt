package app.claim.state

import app.logging.AppLogger
import app.claim.core.state.AppUtils
import o.b_2
import o.d_2
import o.w
import org.json.JSONArray
import org.json.JSONObject
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.auth.Acsk

/**
 * Holds the certificate authority list in a single static list shared by the whole process.
 */
class AcskRepository {

    companion object {

        private var acskList = ArrayList<Acsk>()

        /**
         * Appends to the existing list without clearing it, so calling it twice duplicates
         * entries.
         */
        fun loadAcskFromRaw() {
            App.getAppContext().resources.openRawResource(R.raw.acsk).bufferedReader().use {
                val readText = it.readText()

                val inputArray = JSONArray(readText)

                for (i in 0 until inputArray.length()) {
                    val acskObj = Acsk(inputArray.get(i) as JSONObject)

                    acskList.add(acskObj)
                }

                App.firebaseAnalytics.logEvent("acsk_source",
                    AppUtils.bundleOf("acsk_source",
                        "acsk_source_hardcode"
                    )
                )
            }
        }

        /**
         * Returns the live list, not a copy; only this getter is synchronized, the loaders are
         * not.
         */
        @Synchronized
        fun getAcskList(): ArrayList<Acsk> {
            return acskList
        }

        fun fetchAcskFromServer() {
            App.dagger.scriptsServiceFactory.let {
                val client = it.buildHttpClient()
                val retrofit = it.buildRetrofit(client)

                val webService = it.createService(retrofit)
                val call = webService.caList

                // Any network failure or unsuccessful or empty response falls back to the bundled
                // raw list.
                call.a(object : d_2<List<Acsk>> {
                    override fun a(call: b_2<List<Acsk>>, t: Throwable) {

                        AppLogger.logValues(
                            this,
                            "Acsk list. On failure " + t
                        )

                        loadAcskFromRaw()
                    }
                    override fun a(
                        call: b_2<List<Acsk>>,
                        response: w<List<Acsk>>
                    ) {

                        AppLogger.logValues(
                            this,
                            "Acsk list. Code" + response.a.g + ". Items " +
                                    (response.b as? List<*>)?.size
                        )

                        if (response.b != null && response.a()) {

                            // A successful response replaces the list with a copy of the response
                            // body.
                            acskList = ArrayList(response.b)

                            App.firebaseAnalytics.logEvent("acsk_source",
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
         * Returns the first authority whose issuer name contains the given text; if none matches,
         * an empty Acsk is returned instead of null.
         */
        fun findAcskByIssuer(acskName: String): Acsk {
            getAcskList().forEach {
                it.issuerCNs?.forEach {issuer ->
                    if (issuer.contains(acskName)) {
                        return@findAcskByIssuer it
                    }
                }
            }

            return Acsk()
        }
    }
}
