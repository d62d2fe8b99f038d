// Part of the stand-in server (see StubServer): the endpoints of the Appeals screens.
// State: data "Appeals" ({"Items": [...]}), "UserReception" ({"Items": [tickets]}) and
// "FreeReception" ([{"DateStr": "dd.MM.yyyy", "Items": [{"InspectorName", "Items": [slots]}]}],
// a slot's StatusId 1 = free).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AppealsEndpoints {
    /**
     * Only register is reachable; every route it adds keeps its state in s.data, so bookings and
     * appeals persist only as long as that map does.
     */
    private AppealsEndpoints() {
    }

    static void register(StubServer s) {
        s.route("GET", "Appeals", true, c -> s.json(list(s, "Appeals")));
        // the simple appeal: added to the person's appeals; its photos ({"Name", "Content"}) become
        // the appeal's files, downloadable as AppealAttach/{id}
        s.route("POST", "Papper", true, c -> {
            JsonObject body = c.json();
            // A missing or empty Text gets 400 before anything is stored, so a rejected appeal
            // leaves no files behind.
            if (!body.has("Text") || body.get("Text").getAsString().isEmpty()) {
                return s.error(400, "Text is required");
            }
            JsonArray items = list(s, "Appeals").getAsJsonArray("Items");
            JsonArray files = new JsonArray();
            // The photos are removed from the body, so the appeal's Data keeps only the Id and
            // Name list put back below, never the Base64 content.
            for (JsonElement sent : body.has("Files") ? body.remove("Files").getAsJsonArray() : new JsonArray()) {
                JsonObject file = new JsonObject();
                // Ids are taken before the appeal is added, so a file's Id carries its appeal's
                // Id: with two appeals stored, the first photo becomes "P1002-0" and the appeal
                // 1002.
                file.addProperty("Id", "P" + (1000 + items.size()) + "-" + files.size());
                file.add("Name", sent.getAsJsonObject().get("Name"));
                files.add(file);
                JsonObject stored = new JsonObject();
                stored.add("FileName", file.get("Name"));
                stored.add("Base64", sent.getAsJsonObject().get("Content"));
                s.data.put("AppealAttach/" + file.get("Id").getAsString(), stored);
            }
            body.add("Files", files);
            JsonObject appeal = new JsonObject();
            appeal.addProperty("Id", 1000 + items.size());
            appeal.addProperty("TypeId", "APPEAL");
            appeal.addProperty("Subsys", "APPEAL");
            appeal.addProperty("Number", "P-" + (1000 + items.size()));
            appeal.addProperty("Text", body.get("Text").getAsString());
            appeal.addProperty("StatusName", "Registered");
            appeal.addProperty("ViewStatus", "R");
            appeal.add("Data", body);
            items.add(appeal);
            return s.ok();
        });
        s.route("GET", "UserReception", true, c -> s.json(list(s, "UserReception")));
        s.route("GET", "FreeReception", true, c -> {
            JsonArray days = new JsonArray();
            for (JsonElement d : array(s, "FreeReception")) {
                JsonObject day = d.getAsJsonObject();
                // DateStr is "dd.MM.yyyy", so "05.03.2024" gives month 3 (date[1]) and year 2024
                // (date[2]).
                String[] date = day.get("DateStr").getAsString().split("\\.");
                if (!matches(c.query("Month"), Integer.parseInt(date[1])) || !matches(c.query("Year"), Integer.parseInt(date[2]))) {
                    continue;
                }
                JsonArray slots = new JsonArray();
                for (JsonElement group : day.getAsJsonArray("Items")) {
                    // A copy, so setting the filtered Items changes only the answer and not the
                    // stored group.
                    JsonObject shownGroup = group.getAsJsonObject().deepCopy();
                    JsonArray groupSlots = new JsonArray();
                    for (JsonElement slot : group.getAsJsonObject().getAsJsonArray("Items")) {
                        JsonObject o = slot.getAsJsonObject();
                        if (matches(c.query("OrgId"), o.get("OrgId").getAsInt()) && matches(c.query("ThemaId"), o.get("ThemaId").getAsInt())) {
                            groupSlots.add(o);
                        }
                    }
                    shownGroup.add("Items", groupSlots);
                    // Groups and days with no slot left after filtering are left out of the
                    // answer.
                    if (groupSlots.size() > 0) {
                        slots.add(shownGroup);
                    }
                }
                if (slots.size() > 0) {
                    JsonObject shown = new JsonObject();
                    shown.addProperty("DateStr", day.get("DateStr").getAsString());
                    shown.add("Items", slots);
                    days.add(shown);
                }
            }
            return s.json(days);
        });
        // NewStatusId 2 books a free slot for the person, 1 cancels the person's ticket
        s.route("POST", "FreeReception", true, c -> {
            JsonObject body = c.json();
            // Both "Id" and "id" are accepted; with neither, the call throws.
            String id = body.has("Id") ? body.get("Id").getAsString() : body.get("id").getAsString();
            String name = body.has("NamePers") ? body.get("NamePers").getAsString() : null;
            // Any NewStatusId other than "2" is taken as a cancel.
            return "2".equals(body.get("NewStatusId").getAsString()) ? book(s, id, name) : cancel(s, id);
        });
        s.route("POST", "EqRegister", true, c -> {
            JsonObject body = c.json();
            return book(s, body.get("Id").getAsString(), body.has("NamePers") ? body.get("NamePers").getAsString() : null);
        });
        s.route("POST", "EqWithdraw", true, c -> cancel(s, c.json().get("id").getAsString()));
    }

    /**
     * A missing query or "-1" matches every value; a query that is not a number throws
     * NumberFormatException.
     */
    private static boolean matches(String query, int value) {
        return query == null || "-1".equals(query) || Integer.parseInt(query) == value;
    }

    /**
     * Replaces a missing or non-object value with an object holding an empty Items array and
     * stores it, so items added to the result persist.
     */
    private static JsonObject list(StubServer s, String path) {
        JsonElement value = s.data.get(path);
        if (value == null || !value.isJsonObject()) {
            value = new JsonObject();
            s.data.put(path, value);
        }
        JsonObject o = value.getAsJsonObject();
        if (!o.has("Items") || !o.get("Items").isJsonArray()) {
            o.add("Items", new JsonArray());
        }
        return o;
    }

    /**
     * A missing or non-array value gives a fresh array that is not stored, so additions to it are
     * lost.
     */
    private static JsonArray array(StubServer s, String path) {
        JsonElement value = s.data.get(path);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    /**
     * The first slot with this Id across all days and inspectors, or null.
     */
    private static JsonObject slot(StubServer s, String id) {
        for (JsonElement day : array(s, "FreeReception")) {
            for (JsonElement group : day.getAsJsonObject().getAsJsonArray("Items")) {
                for (JsonElement slot : group.getAsJsonObject().getAsJsonArray("Items")) {
                    if (id.equals(slot.getAsJsonObject().get("Id").getAsString())) {
                        return slot.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private static com.google.gson.JsonArray tickets(StubServer s) {
        return list(s, "UserReception").getAsJsonArray("Items");
    }

    private static okhttp3.mockwebserver.MockResponse book(StubServer s, String id, String name) {
        JsonObject slot = slot(s, id);
        if (slot == null) {
            return s.error(404, "No slot " + id);
        }
        // Only StatusId 1 (free) can be booked.
        if (slot.get("StatusId").getAsInt() != 1) {
            return s.error(409, "The time is already taken");
        }
        slot.addProperty("StatusId", 2);
        slot.addProperty("IsMine", true);
        if (name != null) {
            slot.addProperty("NamePers", name);
        }
        // The ticket is a copy, so later changes to the slot do not reach it.
        tickets(s).add(slot.deepCopy());
        return s.ok();
    }

    /**
     * Removes the first ticket with this Id and frees its slot if the slot still exists; with no
     * such ticket the answer is 404.
     */
    private static okhttp3.mockwebserver.MockResponse cancel(StubServer s, String id) {
        JsonArray tickets = tickets(s);
        for (int i = 0; i < tickets.size(); i++) {
            if (id.equals(tickets.get(i).getAsJsonObject().get("Id").getAsString())) {
                tickets.remove(i);
                JsonObject slot = slot(s, id);
                if (slot != null) {
                    slot.addProperty("StatusId", 1);
                    slot.addProperty("IsMine", false);
                    slot.remove("NamePers");
                }
                return s.ok();
            }
        }
        return s.error(404, "No ticket " + id);
    }
}
