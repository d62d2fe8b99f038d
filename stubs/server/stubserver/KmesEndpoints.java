// Part of the stand-in server (see StubServer): the endpoints of the Kmes screens: document
// verification by code (guest and signed in alike), service-quality feedback with the lists it
// needs before sign-in, and the legal entity's requests (list, files, new request).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Base64;
import java.util.concurrent.ThreadLocalRandom;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class KmesEndpoints {
    private KmesEndpoints() {
    }

    static void register(StubServer s) {
        // data "ConfirmDoc": {code16: {"FileName", "Base64"}}; SendSms issues a key for a known code
        s.route("POST", "ConfirmDoc/SendSms", false, c -> {
            JsonObject doc = confirmable(s, code(c.json()));
            if (doc == null) {
                return s.error(404, "Document not found");
            }
            doc.addProperty("Key", String.valueOf(ThreadLocalRandom.current().nextInt(1000, 10000)));
            return s.ok();
        });
        s.route("POST", "ConfirmDoc/GetDoc", false, c -> {
            JsonObject body = c.json();
            JsonObject doc = confirmable(s, code(body));
            if (doc == null) {
                return s.error(404, "Document not found");
            }
            if (!doc.has("Key") || !body.has("Key") || !doc.get("Key").getAsString().equals(body.get("Key").getAsString())) {
                return s.error(400, "Wrong key");
            }
            return file(s, doc, "inline");
        });
        // what the feedback screen reads before sign-in: offices, dictionaries, staff lists
        s.route("GET", "(Opfu|UtilApi/Dic/[^/]+|scstaff/[^/]+|opfustaff/[^/]+)", false, c -> {
            JsonElement value = s.data.get(c.path);
            return value == null ? s.error(404, "No data for " + c.path) : s.json(value);
        });
        // feedback is kept in data "QualityControl"; an office is required
        s.route("POST", "QualityControl", false, c -> {
            JsonObject body = c.json();
            if (!body.has("QCS_ORG") || body.get("QCS_ORG").isJsonNull()) {
                return s.error(400, "Office is required");
            }
            array(s, "QualityControl").add(body);
            return s.ok();
        });
        s.route("GET", "CmesReqList", true, c -> s.json(requests(s)));
        s.route("GET", "CmesAttach/(\\d+)", true, c -> {
            String eaId = c.query("eaId");
            for (JsonElement e : requests(s).getAsJsonArray("Items")) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("REQ_ID").getAsString().equals(c.group(1)) && item.has("Files")) {
                    for (JsonElement f : item.getAsJsonArray("Files")) {
                        JsonObject fo = f.getAsJsonObject();
                        JsonElement stored = s.data.get("CmesAttach/" + eaId);
                        if (fo.get("RF_ELARCH_IDN").getAsString().equals(eaId) && stored != null) {
                            return file(s, stored.getAsJsonObject(), "attachment");
                        }
                    }
                }
            }
            return s.error(404, "No file " + eaId);
        });
        // a registered request is added to the list, with its type's name from the dictionary
        s.route("POST", "CmesRegister", true, c -> {
            JsonObject body = c.json();
            String edrpou = body.has("REQ_EDRPOU") ? body.get("REQ_EDRPOU").getAsString() : "";
            if (!edrpou.matches("\\d{8}|\\d{10}")) {
                return s.error(400, "Invalid company code");
            }
            JsonArray items = requests(s).getAsJsonArray("Items");
            int id = 1;
            for (JsonElement e : items) {
                id = Math.max(id, e.getAsJsonObject().get("REQ_ID").getAsInt() + 1);
            }
            JsonObject item = body.deepCopy();
            item.addProperty("REQ_ID", id);
            item.addProperty("REQ_ST_NAME", "Registered");
            JsonElement types = s.data.get("UtilApi/Dic/CMES_REQ_TP");
            if (types != null && types.isJsonArray()) {
                for (JsonElement t : types.getAsJsonArray()) {
                    JsonObject to = t.getAsJsonObject();
                    if (body.has("REQ_TP") && to.has("Id") && to.get("Id").getAsString().equals(body.get("REQ_TP").getAsString())) {
                        item.add("REQ_TP_NAME", to.get("Name"));
                    }
                }
            }
            items.add(item);
            return s.ok();
        });
    }

    private static String code(JsonObject body) {
        StringBuilder code = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            code.append(body.has("Part" + i) ? body.get("Part" + i).getAsString() : "");
        }
        return code.toString();
    }

    private static JsonObject confirmable(StubServer s, String code) {
        JsonElement docs = s.data.get("ConfirmDoc");
        if (docs == null || !docs.getAsJsonObject().has(code)) {
            return null;
        }
        return docs.getAsJsonObject().getAsJsonObject(code);
    }

    private static JsonObject requests(StubServer s) {
        JsonElement list = s.data.get("CmesReqList");
        if (list == null || !list.isJsonObject()) {
            JsonObject empty = new JsonObject();
            empty.add("Items", new JsonArray());
            s.data.put("CmesReqList", empty);
            return empty;
        }
        if (!list.getAsJsonObject().has("Items")) {
            list.getAsJsonObject().add("Items", new JsonArray());
        }
        return list.getAsJsonObject();
    }

    private static JsonArray array(StubServer s, String path) {
        JsonElement value = s.data.get(path);
        if (value == null || !value.isJsonArray()) {
            value = new JsonArray();
            s.data.put(path, value);
        }
        return value.getAsJsonArray();
    }

    private static MockResponse file(StubServer s, JsonObject o, String disposition) {
        byte[] bytes = Base64.getDecoder().decode(o.get("Base64").getAsString());
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/octet-stream")
                .setHeader("Content-Disposition", disposition + "; filename=" + o.get("FileName").getAsString())
                .setBody(new Buffer().write(bytes));
    }
}
