// Part of the stand-in server (see StubServer): the endpoints of the Claims screens. The dictionaries,
// PersDataForAppeal and MilBankFilia/{id} are plain data (a test seeds them; the GET fallback serves
// them). A signed claim is kept with its files under "Claims" and added to "Appeals" as an appeal;
// files sent for an existing appeal are added to that appeal's kept files.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ClaimsEndpoints {
    private ClaimsEndpoints() {
    }

    static void register(StubServer s) {
        s.route("POST", "SignedAppeal", true, c -> {
            JsonObject claim = c.json();
            if (!claim.has("Sign") || claim.get("Sign").isJsonNull()) {
                return s.error(400, "The claim is not signed");
            }
            synchronized (s) {
                JsonArray kept = list(s, "Claims");
                JsonArray appeals = appeals(s);
                int id = 1000 + kept.size() + appeals.size();
                claim.addProperty("Id", id);
                kept.add(claim);
                JsonObject appeal = new JsonObject();
                appeal.addProperty("Id", String.valueOf(id));
                appeal.addProperty("Number", String.valueOf(id));
                appeal.addProperty("TypeName", claim.has("AppealType") && !claim.get("AppealType").isJsonNull() ? claim.get("AppealType").getAsString() : "");
                appeal.addProperty("StatusName", "Received");
                appeal.addProperty("AppealDate", java.time.LocalDate.now().toString());
                appeals.add(appeal);
            }
            return s.ok();
        });
        s.route("POST", "SignedAppealChange", true, c -> {
            JsonObject change = c.json();
            if (!change.has("Id") || change.get("Id").isJsonNull()) {
                return s.error(400, "No appeal id");
            }
            String id = change.get("Id").getAsString();
            synchronized (s) {
                JsonObject appeal = null;
                for (JsonElement e : appeals(s)) {
                    if (id.equals(e.getAsJsonObject().get("Id").getAsString())) {
                        appeal = e.getAsJsonObject();
                    }
                }
                if (appeal == null) {
                    return s.error(404, "No appeal " + id);
                }
                JsonArray files = appeal.has("Files") ? appeal.getAsJsonArray("Files") : new JsonArray();
                appeal.add("Files", files);
                if (change.has("Pdfs") && change.get("Pdfs").isJsonArray()) {
                    files.addAll(change.getAsJsonArray("Pdfs"));
                }
            }
            return s.ok();
        });
    }

    private static JsonArray list(StubServer s, String path) {
        JsonElement e = s.data.get(path);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            s.data.put(path, e);
        }
        return e.getAsJsonArray();
    }

    /** The "Items" of the Appeals data (as AppealsResponse reads it), made if missing. */
    private static JsonArray appeals(StubServer s) {
        JsonElement e = s.data.get("Appeals");
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            s.data.put("Appeals", e);
        }
        JsonObject o = e.getAsJsonObject();
        if (!o.has("Items") || !o.get("Items").isJsonArray()) {
            o.add("Items", new JsonArray());
        }
        return o.getAsJsonArray("Items");
    }
}
