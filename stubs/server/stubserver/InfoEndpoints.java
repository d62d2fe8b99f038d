// Part of the stand-in server (see StubServer): the endpoints of the Info screens.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Base64;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * R4V counts the unread ("U") items of the seeded "Msg" and "Appeals" data (appeals by Subsys:
 * APPEAL, EPP, VISIT); POST R4V marks the item {Id, Subsys} read. Attached files are kept in data
 * as {"FileName", "Base64"} under "AppealAttach/{id}" and "PensFileAttach?id={id}". Everything
 * else (Profile, PensFile, Payment2, Expiriense, LaborList, ...) is seeded data served by the GET
 * fallback.
 */
final class InfoEndpoints {
    private InfoEndpoints() {
    }

    static void register(StubServer s) {
        s.route("GET", "R4V", true, c -> {
            JsonObject counts = new JsonObject();
            counts.addProperty("MSG", unread(s, "Msg", null));
            for (String sub : new String[] {"APPEAL", "EPP", "VISIT"}) {
                counts.addProperty(sub, unread(s, "Appeals", sub));
            }
            return s.json(counts);
        });
        s.route("POST", "R4V", true, c -> {
            JsonObject body = c.json();
            String id = body.get("Id").getAsString();
            String sub = body.has("Subsys") ? body.get("Subsys").getAsString() : "";
            for (String path : new String[] {"Msg", "Appeals"}) {
                for (JsonObject item : items(s, path)) {
                    String itemId = item.has("NtmId") ? item.get("NtmId").getAsString()
                            : item.has("Id") ? item.get("Id").getAsString() : null;
                    String itemSub = item.has("Subsys") ? item.get("Subsys").getAsString() : sub;
                    if (id.equals(itemId) && (path.equals("Msg") || sub.equals(itemSub))) {
                        item.addProperty("ViewStatus", "R");
                        return s.ok();
                    }
                }
            }
            return s.error(404, "No item " + id);
        });
        s.route("GET", "AppealAttach/(.+)", true, c -> file(s, "AppealAttach/" + c.group(1)));
        s.route("GET", "PensFileAttach", true, c -> file(s, "PensFileAttach?id=" + c.query("id")));
    }

    private static int unread(StubServer s, String path, String subsys) {
        int n = 0;
        for (JsonObject item : items(s, path)) {
            boolean sameSub = subsys == null || (item.has("Subsys") && subsys.equals(item.get("Subsys").getAsString()));
            if (sameSub && item.has("ViewStatus") && "U".equals(item.get("ViewStatus").getAsString())) {
                n++;
            }
        }
        return n;
    }

    private static java.util.List<JsonObject> items(StubServer s, String path) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        JsonElement data = s.data.get(path);
        if (data != null && data.isJsonObject() && data.getAsJsonObject().has("Items")) {
            for (JsonElement e : data.getAsJsonObject().getAsJsonArray("Items")) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static MockResponse file(StubServer s, String key) {
        JsonElement f = s.data.get(key);
        if (f == null) {
            return s.error(404, "No file " + key);
        }
        JsonObject o = f.getAsJsonObject();
        byte[] bytes = Base64.getDecoder().decode(o.get("Base64").getAsString());
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/octet-stream")
                .setHeader("Content-Disposition", "attachment; filename=" + o.get("FileName").getAsString())
                .setBody(new Buffer().write(bytes));
    }
}
