/*
 * Tests of DirectionsParser. The first fetches a route from a local DirectionsServer through
 * DirectionsBuilder, then checks the first and last decoded points and the distance and duration
 * texts. The second parses an answer with no routes.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;

import directions.DirectionsServer;
import teltetec.com.uncommented.passenger.azgo.teltetec.AppTestCase;

public class DirectionsParserTest extends AppTestCase {

    @Test
    public void servedRouteIsDecodedIntoItsPointsDistanceAndDuration() throws Exception {
        DirectionsServer server = DirectionsServer.start();
        try {
            // Pointing DIRECTIONS_URL at the local server makes the builder's URL and request go
            // there.
            Constants.DIRECTIONS_URL = server.getBaseUrl();
            DirectionsBuilder builder = new DirectionsBuilder(null, false);
            String answer = builder.requestDirections(builder.buildDirectionsUrl(new LatLng(-25.9692, 32.5732), new LatLng(-25.9, 32.6)));
            DirectionsParser parser = new DirectionsParser();

            // parse gives one list per route, each a list of point maps holding "lat" and "lon"
            // strings.
            List<List<HashMap<String, String>>> routes = parser.parse(new JSONObject(answer));

            List<HashMap<String, String>> path = routes.get(0);
            assertEquals("-25.9692", path.get(0).get("lat"));
            assertEquals("32.5732", path.get(0).get("lon"));
            // The path ends at the requested destination, -25.9, 32.6.
            assertEquals("-25.9", path.get(path.size() - 1).get("lat"));
            assertEquals("32.6", path.get(path.size() - 1).get("lon"));
            assertEquals("8.1 km", parser.getDistance());
            assertEquals("12 mins", parser.getDuration());
        } finally {
            server.stop();
        }
    }

    @Test
    public void answerWithoutRoutesHasNoPointsNorDistance() throws Exception {
        DirectionsParser parser = new DirectionsParser();
        assertTrue(parser.parse(new JSONObject("{\"status\":\"ZERO_RESULTS\",\"routes\":[]}")).isEmpty());
        // With no routes, getDistance stays the empty string.
        assertEquals("", parser.getDistance());
    }
}
