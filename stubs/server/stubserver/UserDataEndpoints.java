// Part of the stand-in server (see StubServer): the endpoints of the UserData screens.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class UserDataEndpoints {
    private UserDataEndpoints() {
    }

    static void register(StubServer s) {
        // a signed form (change of personal data, auto-pension claim...) becomes an appeal of its type
        // in "Appeals"; a form without a signature or without its type is refused.
        s.route("POST", "SignedAppeal", true, c -> {
            JsonObject body = c.json();
            if (!body.has("AppealType") || !body.has("Sign") || body.get("Sign").getAsString().isEmpty()) {
                return s.error(400, "Not signed");
            }
            synchronized (s.data) {
                JsonElement old = s.data.get("Appeals");
                JsonObject appeals = old == null ? new JsonObject() : old.getAsJsonObject();
                JsonArray items = appeals.has("Items") ? appeals.getAsJsonArray("Items") : new JsonArray();
                JsonObject item = new JsonObject();
                item.addProperty("TypeName", body.get("AppealType").getAsString());
                item.addProperty("StatusName", "Registered");
                item.addProperty("Text", body.has("Data") ? body.get("Data").getAsString() : "");
                items.add(item);
                appeals.add("Items", items);
                s.data.put("Appeals", appeals);
            }
            return s.ok();
        });
    }
}
