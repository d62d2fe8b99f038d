// Part of the stand-in server (see StubServer): the endpoints of the Cards screens (the digital
// document order and the notification settings; the pension-card appeal goes to SignedAppeal,
// which ClaimsEndpoints answers).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CardsEndpoints {
    private CardsEndpoints() {
    }

    static void register(StubServer s) {
        // a digital document order: kept under "DigitalDocOrders"; a test may set
        // "PensAppealClear/Error" (a message) to make the server refuse the order
        s.route("POST", "PensAppealClear", true, c -> {
            JsonElement refusal = s.data.get("PensAppealClear/Error");
            if (refusal != null) {
                return s.error(400, refusal.getAsString());
            }
            JsonObject order = c.json();
            if (!order.has("Data") || !order.get("Data").isJsonObject()) {
                return s.error(400, "No order data");
            }
            keep(s, "DigitalDocOrders", order);
            return s.ok();
        });
        // the notification settings, signed and enveloped to the server certificate: the query is
        // kept under "PkiSetupProfiles"; the settings themselves can't be read without the server's
        // key, so the person's MsgInforming data takes the phone and e-mail the test gives under
        // "PkiSetupProfile/Settings" (what the signed body says), if any.
        s.route("POST", "PkiSetupProfile", true, c -> {
            JsonObject query = c.json();
            if (!query.has("CryptData") || query.get("CryptData").isJsonNull()
                    || query.get("CryptData").getAsString().isEmpty()) {
                return s.error(400, "No signed data");
            }
            keep(s, "PkiSetupProfiles", query);
            JsonElement settings = s.data.get("PkiSetupProfile/Settings");
            JsonElement current = s.data.get("MsgInforming");
            if (settings != null && current != null && current.isJsonObject()) {
                JsonObject body = settings.getAsJsonObject();
                JsonObject info = current.getAsJsonObject().deepCopy();
                info.add("CdPhoneNum", body.get("SendPhone"));
                info.add("CdEmail", body.get("SendEmail"));
                s.data.put("MsgInforming", info);
            }
            return s.ok();
        });
    }

    private static void keep(StubServer s, String key, JsonObject value) {
        synchronized (s.data) {
            JsonElement list = s.data.get(key);
            JsonArray kept = list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
            kept.add(value);
            s.data.put(key, kept);
        }
    }
}
