/*
 * A STAND-IN for the Places look-up (nearby search and place details) that the Prilo app calls,
 * served by PriloStandInServer. It is NOT the real service: it answers from places.json only.
 */
package prilo.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Answers in the JSON shape SearchPlaceFromLocationTask parses ("results" / "result"). */
class Places {
    static class Place { String place_id = "", name = "", formatted_address = "", sublocality = "", locality = "", district = "", state = "", country = ""; double lat, lng; }

    private final List<Place> list;

    Places(String json) {
        list = Arrays.asList(PriloStandInServer.GSON.fromJson(json, Place[].class));
    }

    /** Places within radius metres of "lat,lng", nearest first. */
    Map<String, Object> nearby(String location, String radius) {
        double lat, lng, r;
        try {
            String[] ll = location.split(",");
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
            r = radius == null ? 50000 : Double.parseDouble(radius);
        } catch (RuntimeException e) {
            return PriloStandInServer.map("results", List.of(), "status", "INVALID_REQUEST");
        }
        List<Place> near = new ArrayList<>();
        for (Place p : list) if (metres(lat, lng, p.lat, p.lng) <= r) near.add(p);
        // Results come nearest first here, unlike the Places nearby search, whose default order is
        // by prominence. All matches also come in one answer, with no 20-per-page limit and no
        // next_page_token.
        near.sort(Comparator.comparingDouble(p -> metres(lat, lng, p.lat, p.lng)));
        List<Object> results = new ArrayList<>();
        for (Place p : near)
            results.add(PriloStandInServer.map("place_id", p.place_id, "name", p.name, "vicinity", p.formatted_address,
                    "geometry", PriloStandInServer.map("location", PriloStandInServer.map("lat", p.lat, "lng", p.lng))));
        return PriloStandInServer.map("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    Map<String, Object> details(String placeId) {
        for (Place p : list) {
            if (!p.place_id.equals(placeId)) continue;
            List<Object> parts = new ArrayList<>();
            // Most specific first, as the real service orders them.
            String[][] named = {{p.sublocality, "sublocality_level_1"}, {p.locality, "locality"}, {p.district, "administrative_area_level_2"},
                    {p.state, "administrative_area_level_1"}, {p.country, "country"}};
            for (String[] n : named) if (!n[0].isEmpty()) parts.add(part(n[0], n[1]));
            return PriloStandInServer.map("result", PriloStandInServer.map("place_id", p.place_id, "name", p.name,
                    "formatted_address", p.formatted_address, "address_components", parts,
                    "geometry", PriloStandInServer.map("location", PriloStandInServer.map("lat", p.lat, "lng", p.lng))), "status", "OK");
        }
        return PriloStandInServer.map("status", placeId == null || placeId.isEmpty() ? "INVALID_REQUEST" : "NOT_FOUND");
    }

    static Map<String, Object> part(String name, String type) {
        return PriloStandInServer.map("long_name", name, "short_name", name, "types", List.of(type, "political"));
    }

    /** Great-circle distance (haversine). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
