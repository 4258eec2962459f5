// Stand-in for the app's PHP backend: one method a PHP file, over StubServer's state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.StubServer.json;
import static backend.StubServer.list;

final class Endpoints {
    static final String IMAGE_URL = "http://markers.example/app/image/";
    static final String NO_IMAGE = IMAGE_URL + "Placeholder.png";

    private Endpoints() {
    }

    static JsonObject answer(String name, Map<String, String> f) {
        StubServer.User user = StubServer.users.get(f.getOrDefault("unique_id", ""));
        switch (name) {
            case "signup.php":
                return signup(f);
            case "login.php":
                for (StubServer.User u : StubServer.users.values()) {
                    if (u.phone.equals(f.get("user_name")) && u.password.equals(f.get("password"))) {
                        return userList(u);
                    }
                }
                return fail();
            case "fetchlogin.php":
                return user == null ? fail() : userList(user);
            case "updatelocation.php":
                if (user == null || blank(f.get("lat")) || blank(f.get("long"))) {
                    return fail();
                }
                user.lat = f.get("lat");
                user.longee = f.get("long");
                user.suburb = f.getOrDefault("suburb", "");
                return ok();
            case "fetchsuburb.php":
                JsonArray suburbs = new JsonArray();
                for (StubServer.Place p : StubServer.places) {
                    if (p.state.equalsIgnoreCase(f.getOrDefault("state", ""))) {
                        suburbs.add(json("suburb", p.name));
                    }
                }
                JsonObject states = new JsonObject();
                states.add("state", suburbs);
                return states;
            case "fetch.php":
                JsonArray live = new JsonArray();
                for (StubServer.Marker m : StubServer.markers) {
                    if (!expired(m)) {
                        live.add(json("lat", m.lat, "longee", m.longee, "type", m.type, "unique_id", m.owner));
                    }
                }
                return list("message", live);
            case "locationinsert.php":
                return insert(user, f);
            case "sendall.php":
                List<String> ids = new ArrayList<>();
                for (JsonElement id : new JsonParser().parse(f.getOrDefault("uids", "[]")).getAsJsonArray()) {
                    ids.add(id.getAsString().trim());
                    StubServer.User to = StubServer.users.get(id.getAsString().trim());
                    if (to != null) {
                        to.notifications++;
                    }
                }
                StubServer.pushes.add(new String[]{f.get("type"), String.join(",", ids)});
                System.out.println("[stub backend] push of a " + f.get("type") + " marker to users " + ids);
                return ok();
            case "finduser.php":
            case "findusers.php":
                return details(find(f, "unique_id"), name.equals("findusers.php"));
            case "deletelocation.php":
                StubServer.Marker gone = find(f, "unique_id");
                return gone != null && StubServer.markers.remove(gone) ? ok() : fail();
            case "newthankyou.php":
                return thank(f);
            case "fetchlocation.php":
            case "fetchexpired.php":
                JsonArray mine = new JsonArray();
                for (StubServer.Marker m : StubServer.markers) {
                    if (m.owner.equals(f.get("unique_id")) && expired(m) == name.equals("fetchexpired.php")) {
                        mine.add(json("type", m.type, "lat", m.lat, "longee", m.longee, "date", m.dat,
                                "notes", m.notes, "unique_id", m.owner));
                    }
                }
                return mine.size() == 0 ? fail() : list("message", mine);
            case "fetchnotify.php":
                JsonArray feed = new JsonArray();
                for (int i = StubServer.markers.size() - 1; i >= 0; i--) {
                    StubServer.Marker m = StubServer.markers.get(i);
                    StubServer.User owner = StubServer.users.get(m.owner);
                    feed.add(json("title", m.type, "description", "A new " + m.type + " marker has been added",
                            "date", m.dat, "lat", m.lat, "longee", m.longee, "type", m.type, "notes", m.notes,
                            "name", owner == null ? "" : owner.firstName + " " + owner.lastName, "unique_id", m.owner));
                }
                JsonObject notify = new JsonObject();
                notify.add("jasondata", feed);
                return notify;
            case "distence.php":
                if (user == null || blank(f.get("distence"))) {
                    return fail();
                }
                user.distnc = f.get("distence");
                return ok();
            case "getcount.php":
                return user == null ? fail() : json("success", "1", "notifications", "" + user.notifications,
                        "thankyoucount", "" + user.thanksReceived, "adminnoti", "" + StubServer.adminAlerts.size());
            case "fetch_crime.php":
                if (user == null) {
                    return fail();
                }
                JsonArray crime = new JsonArray();
                crime.add(json("crime", user.crime));
                return list("message", crime);
            case "update_crime.php":
                if (user == null || blank(f.get("crime"))) {
                    return fail();
                }
                user.crime = f.get("crime");
                return ok();
            case "deletetoken.php":
                for (Iterator<String[]> it = StubServer.tokens.iterator(); it.hasNext(); ) {
                    String[] t = it.next();
                    if (t[0].equals(f.get("unique_id")) && t[1].equals(f.get("token"))) {
                        it.remove();
                        return ok();
                    }
                }
                return fail();
            case "userexist.php":
                return user == null ? fail() : ok();
            case "registerDeviceTokeForIos.php":
                if (user == null || blank(f.get("device_token"))) {
                    return fail();
                }
                if (!StubServer.tokensOf(user.id).contains(f.get("device_token"))) {
                    StubServer.tokens.add(new String[]{user.id, f.get("device_token")});
                }
                return ok();
            case "newverification.php":
                if (blank(f.get("email"))) {
                    return fail();
                }
                String code = String.format("%04d", StubServer.random.nextInt(10000));
                StubServer.codes.put(f.get("email"), code);
                System.out.println("[stub backend] verification code for " + f.get("email") + ": " + code);
                return ok();
            case "verify.php":
                String expected = StubServer.codes.get(f.getOrDefault("email", ""));
                return expected != null && expected.equals(f.get("otp")) ? ok() : fail();
            case "manual.php":
                if (blank(f.get("email"))) {
                    return fail();
                }
                System.out.println("[stub backend] manual verification asked for " + f.get("email"));
                return ok();
            case "fetchlatlong.php":
                JsonArray houses = new JsonArray();
                for (String[] h : StubServer.safetyHouses) {
                    houses.add(json("lat", h[0], "lng", h[1]));
                }
                return list("message", houses);
            case "fetchadmin.php":
                JsonArray alerts = new JsonArray();
                for (String[] a : StubServer.adminAlerts) {
                    alerts.add(json("title", a[0], "description", a[1], "dattime", a[2]));
                }
                return list("message", alerts);
            case "fetchthankyou.php":
                JsonArray received = new JsonArray();
                for (StubServer.Thanks t : StubServer.thanks) {
                    StubServer.User sender = StubServer.users.get(t.sender);
                    if (t.receiver.equals(f.get("unique_id"))) {
                        received.add(json("name", sender == null ? "" : sender.firstName + " " + sender.lastName,
                                "type", t.marker.type, "notes", t.marker.notes, "date", t.date));
                    }
                }
                return list("message", received);
            case "updateimage.php":
                if (user == null || blank(f.get("image"))) {
                    return fail();
                }
                user.image = "http://backend.example/api/images/" + StubServer.storeImage("profile", f.get("image"));
                return json("success", "1", "image", user.image);
            default:
                return null;
        }
    }

    private static JsonObject signup(Map<String, String> f) {
        for (String field : new String[]{"first_name", "email", "phone", "password", "lat", "long"}) {
            if (blank(f.get(field))) {
                return fail();
            }
        }
        for (StubServer.User u : StubServer.users.values()) {
            if (u.phone.equals(f.get("phone"))) {
                return json("success", "2");
            }
        }
        StubServer.User u = new StubServer.User();
        u.id = String.valueOf(StubServer.nextId++);
        u.firstName = f.get("first_name");
        u.lastName = f.getOrDefault("last_name", "");
        u.email = f.get("email");
        u.phone = f.get("phone");
        u.password = f.get("password");
        u.suburb = u.homeAddress = f.getOrDefault("suburb", "");
        u.lat = u.homeLat = f.get("lat");
        u.longee = u.homeLong = f.get("long");
        StubServer.users.put(u.id, u);
        return json("success", "1", "unique", u.id);
    }

    private static JsonObject insert(StubServer.User user, Map<String, String> f) {
        if (user == null || blank(f.get("lat")) || blank(f.get("long")) || blank(f.get("type")) || blank(f.get("notes"))) {
            return fail();
        }
        StubServer.Marker m = new StubServer.Marker();
        m.owner = user.id;
        m.lat = f.get("lat");
        m.longee = f.get("long");
        m.key = key(m.lat, m.longee);
        m.type = f.get("type");
        m.notes = f.get("notes");
        m.dat = f.get("dat");
        m.created = StubServer.now();
        m.img = blank(f.get("file")) ? NO_IMAGE : IMAGE_URL + StubServer.storeImage("marker", f.get("file"));
        StubServer.markers.add(m);
        JsonArray people = new JsonArray();
        for (StubServer.User u : StubServer.users.values()) {
            people.add(json("lat", u.lat, "longee", u.longee, "distnc", u.distnc, "unique_id", u.id));
        }
        return list("message", people);
    }

    private static JsonObject details(StubServer.Marker m, boolean expiredOnly) {
        if (m == null || (expiredOnly && !expired(m))) {
            return fail();
        }
        StubServer.User owner = StubServer.users.get(m.owner);
        return json("success", "1", "first_name", owner == null ? "" : owner.firstName, "notes", m.notes,
                "date", m.dat, "type", m.type, "count", "" + m.thankedBy.size(), "title", "abc",
                "image", owner == null ? "" : owner.image, "img", m.img);
    }

    private static JsonObject thank(Map<String, String> f) {
        StubServer.Marker m = find(f, "idreceiever");
        if (m == null || blank(f.get("idsender"))) {
            return fail();
        }
        if (m.thankedBy.contains(f.get("idsender"))) {
            return json("success", "2");
        }
        m.thankedBy.add(f.get("idsender"));
        StubServer.Thanks t = new StubServer.Thanks();
        t.sender = f.get("idsender");
        t.receiver = m.owner;
        t.marker = m;
        t.date = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.ENGLISH).format(new Date(StubServer.now()));
        StubServer.thanks.add(t);
        StubServer.User receiver = StubServer.users.get(m.owner);
        if (receiver != null) {
            receiver.thanksReceived++;
        }
        return ok();
    }

    /** The marker of the owner named by ownerField at the form's lat/long. */
    private static StubServer.Marker find(Map<String, String> f, String ownerField) {
        if (blank(f.get("lat")) || blank(f.get("long"))) {
            return null;
        }
        String key = key(f.get("lat"), f.get("long"));
        for (StubServer.Marker m : StubServer.markers) {
            if (m.owner.equals(f.get(ownerField)) && m.key.equals(key)) {
                return m;
            }
        }
        return null;
    }

    /** Coordinates compared at 6 decimals, whatever the client's decimal separator. */
    static String key(String lat, String lng) {
        try {
            return String.format(Locale.ROOT, "%.6f,%.6f", Double.parseDouble(lat.replace(',', '.')),
                    Double.parseDouble(lng.replace(',', '.')));
        } catch (NumberFormatException e) {
            return lat + "," + lng;
        }
    }

    static boolean expired(StubServer.Marker m) {
        return StubServer.now() > m.created + StubServer.WEEK;
    }

    private static JsonObject userList(StubServer.User u) {
        JsonArray rows = new JsonArray();
        rows.add(json("unique_id", u.id, "first_name", u.firstName, "last_name", u.lastName, "email", u.email,
                "phone", u.phone, "suburb", u.suburb, "lat", u.lat, "longee", u.longee, "image", u.image,
                "home_lat", u.homeLat, "home_long", u.homeLong, "homeaddress", u.homeAddress,
                "distnc", u.distnc));
        return list("message", rows);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JsonObject ok() {
        return json("success", "1");
    }

    static JsonObject fail() {
        return json("success", "0");
    }
}
