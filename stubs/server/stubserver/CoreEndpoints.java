// Part of the stand-in server (see StubServer): sign-in with login and password, sign-out by
// session, and the certificate-authority list.
package stubserver;

import com.google.gson.JsonObject;

final class CoreEndpoints {
    private CoreEndpoints() {
    }

    static void register(StubServer s) {
        s.route("POST", "Account/LoginSimple", false, c -> {
            JsonObject body = c.json();
            String login = body.has("UserName") ? body.get("UserName").getAsString() : "";
            String password = body.has("Password") ? body.get("Password").getAsString() : "";
            String known = s.passwords.get(login);
            if (known == null || !known.equals(password)) {
                return s.error(400, "Wrong login or password");
            }
            return s.signIn(login);
        });
        // any person's data the server was given: a GET of its path (with its query, if the data was
        // given under one) that no route answers returns it.
        s.fallback("GET", c -> {
            String query = c.request.getRequestUrl().encodedQuery();
            com.google.gson.JsonElement value = query == null ? null : s.data.get(c.path + "?" + query);
            if (value == null) {
                value = s.data.get(c.path);
            }
            return value == null ? s.error(404, "No data for " + c.path) : s.json(value);
        });
        // the CA list the app loads at start; it is what data holds under this path
        s.route("GET", "mt\\.crypto/caUtf\\.js", false, c -> {
            Object list = s.data.get("mt.crypto/caUtf.js");
            return list == null ? s.error(404, "No CA list") : s.json(list);
        });
    }
}
