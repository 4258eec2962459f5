// Stand-in for Google's geocoding web service, computed from the suburbs of stub-data.tsv:
// forward, the known suburb named in the address; reverse, the nearest known suburb.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

final class Geocoder {
    private Geocoder() {
    }

    static JsonObject answer(Map<String, String> q) {
        StubServer.Place found = null;
        String formatted = null;
        if (q.containsKey("address")) {
            String address = q.get("address").trim();
            String lower = address.toLowerCase();
            for (StubServer.Place p : StubServer.places) {
                if (lower.contains(p.name.toLowerCase()) && (found == null || p.name.length() > found.name.length()
                        || (p.name.length() == found.name.length() && lower.contains(p.state.toLowerCase())))) {
                    found = p;
                }
            }
            // The formatted_address given back is the trimmed query as sent, unlike Google's
            // service, which returns its own normalised address.
            formatted = address;
        } else if (q.containsKey("latlng")) {
            try {
                String[] ll = q.get("latlng").split(",");
                double lat = Double.parseDouble(ll[0].trim());
                double lng = Double.parseDouble(ll[1].trim());
                double best = Double.MAX_VALUE;
                for (StubServer.Place p : StubServer.places) {
                    double d = (p.lat - lat) * (p.lat - lat) + (p.lng - lng) * (p.lng - lng);
                    if (d < best) {
                        best = d;
                        found = p;
                    }
                }
            } catch (RuntimeException e) {
                found = null;
            }
            if (found != null) {
                formatted = found.name + " " + found.state + ", Australia";
            }
        }
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        if (found != null) {
            JsonObject location = new JsonObject();
            location.addProperty("lat", found.lat);
            location.addProperty("lng", found.lng);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", formatted);
            result.add("geometry", geometry);
            results.add(result);
        }
        // A missing or unparsable query gives ZERO_RESULTS here, where Google answers
        // INVALID_REQUEST. The single result carries only formatted_address and geometry.location,
        // and no API key is checked.
        answer.addProperty("status", found != null ? "OK" : "ZERO_RESULTS");
        answer.add("results", results);
        return answer;
    }
}
