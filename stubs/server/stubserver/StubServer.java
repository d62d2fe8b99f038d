// Stand-in for the app's REST backend, which can't be had here. It is a small working server on
// 127.0.0.1 (okhttp's MockWebServer with a dispatcher) that serves only the endpoints the app
// calls. It keeps state: accounts and passwords, the session cookie it sets at sign-in (a call
// without it gets 401), the person's data a test or the start command gives it, and what the app
// sends; every answer is made from that state and the request.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StubServer extends Dispatcher {

    /** One request as a handler sees it. */
    public static final class Call {
        public final RecordedRequest request;
        public final String path;
        public final Matcher match;
        /** The signed-in login of the session cookie, or null. */
        public final String login;
        private final String bodyText;

        Call(RecordedRequest request, String path, Matcher match, String login) {
            this.request = request;
            this.path = path;
            this.match = match;
            this.login = login;
            this.bodyText = request.getBody().readUtf8();
        }

        public String text() {
            return bodyText;
        }

        public JsonObject json() {
            return bodyText.isEmpty() ? new JsonObject() : JsonParser.parseString(bodyText).getAsJsonObject();
        }

        public String query(String name) {
            return request.getRequestUrl().queryParameter(name);
        }

        public String group(int i) {
            return match.group(i);
        }
    }

    public interface Handler {
        MockResponse handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean session;
        final Handler handler;

        Route(String method, Pattern path, boolean session, Handler handler) {
            this.method = method;
            this.path = path;
            this.session = session;
            this.handler = handler;
        }
    }

    public final Gson gson = new Gson();
    public final MockWebServer web = new MockWebServer();
    /** login -> password */
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** login -> the person's display name, sent in the session cookie */
    public final Map<String, String> names = new ConcurrentHashMap<>();
    /** session id -> login */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** data by endpoint path (for example "Profile", "PensFile"): what a GET of that path returns */
    public final Map<String, JsonElement> data = new ConcurrentHashMap<>();
    /** every request the server got, in order */
    public final List<RecordedRequest> received = Collections.synchronizedList(new ArrayList<>());
    /** the bodies of every request, by path */
    public final Map<String, List<String>> bodies = new ConcurrentHashMap<>();
    private final List<Route> routes = Collections.synchronizedList(new ArrayList<>());

    public StubServer() {
        CoreEndpoints.register(this);
        AuthEndpoints.register(this);
        InfoEndpoints.register(this);
        AppealsEndpoints.register(this);
        ClaimsEndpoints.register(this);
        UserDataEndpoints.register(this);
        CardsEndpoints.register(this);
        KmesEndpoints.register(this);
    }

    /**
     * Adds an endpoint; pathRegex is matched against the path after /api/ (or /Scripts/). The
     * first route that matches answers.
     */
    public void route(String method, String pathRegex, boolean needsSession, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), needsSession, handler));
    }

    private final Map<String, Handler> fallbacks = new ConcurrentHashMap<>();

    /** Answers requests of this method that no route matches; they need the session cookie. */
    public void fallback(String method, Handler handler) {
        fallbacks.put(method, handler);
    }

    public void put(String path, Object value) {
        data.put(path, gson.toJsonTree(value));
    }

    public void account(String login, String password, String name) {
        passwords.put(login, password);
        names.put(login, name);
    }

    /** Starts on 127.0.0.1 and points the app's base-URL settings at this server. */
    public StubServer start() throws IOException {
        web.setDispatcher(this);
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("lanrodex.apiUrl", web.url("/api/").toString());
        System.setProperty("lanrodex.testApiUrl", web.url("/api/").toString());
        System.setProperty("lanrodex.scriptsUrl", web.url("/Scripts/").toString());
        return this;
    }

    public void stop() throws IOException {
        web.shutdown();
    }

    /** The bodies the server got for this path, oldest first. */
    public List<String> bodiesOf(String path) {
        return bodies.getOrDefault(path, Collections.emptyList());
    }

    /** Opens a session for this login and returns the Set-Cookie answer. */
    public MockResponse signIn(String login) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, login);
        String name = names.getOrDefault(login, login);
        return new MockResponse().setResponseCode(200)
                .addHeader("Set-Cookie", "SID=" + sid + "; path=/")
                .addHeader("Set-Cookie", "UserName=" + name + "; path=/");
    }

    public MockResponse json(Object value) {
        String body = value instanceof JsonElement ? value.toString() : gson.toJson(value);
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    public MockResponse ok() {
        return new MockResponse().setResponseCode(200);
    }

    /** An error answer in the form the app reads: {"Message": "..."} */
    public MockResponse error(int code, String message) {
        Map<String, String> body = new HashMap<>();
        body.put("Message", message);
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        received.add(request);
        String full = request.getRequestUrl().encodedPath();
        String path = full.startsWith("/api/") ? full.substring(5) : full.startsWith("/Scripts/") ? full.substring(9) : full.substring(1);
        String login = null;
        String cookie = request.getHeader("Cookie");
        if (cookie != null) {
            Matcher m = Pattern.compile("SID=([^;\\s]+)").matcher(cookie);
            if (m.find()) {
                login = sessions.get(m.group(1));
            }
        }
        List<Route> snapshot;
        synchronized (routes) {
            snapshot = new ArrayList<>(routes);
        }
        for (Route route : snapshot) {
            Matcher m = route.path.matcher(path);
            if (!route.method.equals(request.getMethod()) || !m.matches()) {
                continue;
            }
            if (route.session && login == null) {
                return error(401, "Not signed in");
            }
            try {
                Call call = new Call(request, path, m, login);
                bodies.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(call.text());
                return route.handler.handle(call);
            } catch (Exception e) {
                return error(500, String.valueOf(e));
            }
        }
        Handler fallback = fallbacks.get(request.getMethod());
        if (fallback == null) {
            return error(404, "No endpoint " + request.getMethod() + " " + path);
        }
        if (login == null) {
            return error(401, "Not signed in");
        }
        try {
            return fallback.handle(new Call(request, path, Pattern.compile(".*").matcher(path), login));
        } catch (Exception e) {
            return error(500, String.valueOf(e));
        }
    }
}
