/*
 * Describes one entry of connection settings: addresses and ports, a direct-access flag and a list
 * of issuer common names. It can be built two ways. Gson fills the fields by matching their
 * SerializedName keys. The secondary constructor reads the same keys by hand from an org.json
 * JSONObject.
 */
package ua.gov.lanrodex.models.auth

import com.google.gson.annotations.SerializedName
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every property is nullable and defaults to null, which lets the JSON constructor start from the
 * no-argument this() and then set only the fields it finds.
 */
data class Acsk(
        @SerializedName("address") var address: String? = null,
        @SerializedName("cmpAddress") var cmpAddress: String? = null,
        @SerializedName("directAccess") var directAccess: Boolean? = null,
        @SerializedName("tspAddressPort") var tspAddressPort: String? = null,
        @SerializedName("ocspAccessPointAddress") var ocspAccessPointAddress: String? = null,
        @SerializedName("tspAddress") var tspAddress: String? = null,
        @SerializedName("ocspAccessPointPort") var ocspAccessPointPort: String? = null,
        @SerializedName("issuerCNs") var issuerCNs: ArrayList<String>? = null) {

    // Optional fields are read only when present; "issuerCNs" is required
    constructor(acskObj: JSONObject) : this() {
        if (acskObj.has("address")) {
            this.address = acskObj.getString("address")
        }
        if (acskObj.has("cmpAddress")) {
            this.cmpAddress = acskObj.getString("cmpAddress")
        }
        if (acskObj.has("directAccess")) {
            // getBoolean throws JSONException when the value cannot be read as a boolean, so a bad
            // flag makes the whole construction fail.
            this.directAccess = java.lang.Boolean.valueOf(acskObj.getBoolean("directAccess"))
        }
        if (acskObj.has("tspAddressPort")) {
            this.tspAddressPort = acskObj.getString("tspAddressPort")
        }
        if (acskObj.has("ocspAccessPointAddress")) {
            this.ocspAccessPointAddress = acskObj.getString("ocspAccessPointAddress")
        }
        if (acskObj.has("tspAddress")) {
            this.tspAddress = acskObj.getString("tspAddress")
        }
        if (acskObj.has("ocspAccessPointPort")) {
            this.ocspAccessPointPort = acskObj.getString("ocspAccessPointPort")
        }
        val arrayList = ArrayList<String>()
        // getJSONArray throws when "issuerCNs" is missing or is not an array, and any element that
        // is not a string fails the cast. An empty array gives an empty list.
        acskObj.getJSONArray("issuerCNs").let { jsonArray: JSONArray ->
            (0 until jsonArray.length()).forEach { i ->
                arrayList.add(jsonArray.get(i) as String)
            }
        }
        // issuerCNs ends up as a separate list holding the collected names in their original array
        // order.
        this.issuerCNs = ArrayList<String>().also {
            it.addAll(arrayList)
        }
    }
}
