package teltetec.com.uncommented.passenger.azgo.teltetec.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the Directions service's answer: each route becomes a list of points, each point a map
 * with "lat" and "lon", decoded from the steps' encoded polylines.
 */
public class DirectionsParser {

    /**
     * The first leg's distance text, for example "12.4 km"; empty when there is no route.
     */
    private String distance = "";

    /**
     * The first leg's duration text, for example "19 mins"; empty when there is no route.
     */
    private String duration = "";

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        // getJSONArray throws JSONException when "routes" is absent. An empty array gives an empty
        // list and leaves distance and duration unchanged.
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            // All legs of one route are joined into a single path.
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONObject leg = jLegs.getJSONObject(j);
                // routes is empty only while route 0 is parsed, so only the first route's first
                // leg sets distance and duration.
                if (routes.isEmpty() && j == 0) {
                    distance = leg.getJSONObject("distance").getString("text");
                    duration = leg.getJSONObject("duration").getString("text");
                }
                JSONArray jSteps = leg.getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    for (double[] point : decodePoly(polyline)) {
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("lat", Double.toString(point[0]));
                        hm.put("lon", Double.toString(point[1]));
                        path.add(hm);
                    }
                }
            }
            routes.add(path);
        }
        return routes;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Decodes the encoded polyline format: each coordinate is the change from the previous point,
     * times 1e5, zig-zag signed, in 5-bit chunks offset by 63 with 0x20 marking that more follow.
     */
    private List<double[]> decodePoly(String encoded) {
        List<double[]> poly = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            // Two values per point: latitude first, then longitude.
            for (int c = 0; c < 2; c++) {
                int shift = 0;
                int result = 0;
                int b;
                do {
                    // A string cut off in the middle of a value throws
                    // StringIndexOutOfBoundsException.
                    b = encoded.charAt(index++) - 63;
                    // Each chunk adds 5 bits, lowest bits first.
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag sign: odd results are negative, so 3 gives -2, 1 gives -1, and 4 gives
                // 2.
                delta[c] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            // The deltas are summed, so each point is relative to the one before it.
            lat += delta[0];
            lng += delta[1];
            // For example, a running latitude of 3850000 becomes 38.5.
            poly.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return poly;
    }
}
