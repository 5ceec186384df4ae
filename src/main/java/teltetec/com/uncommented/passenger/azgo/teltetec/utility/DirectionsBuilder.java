/*
 * Requests a driving route between two points from the directions web service, then records
 * distance, time and price and draws the route on the map. getDirections builds the URL and starts
 * TaskRequestDirections, whose background fetch passes the response text to TaskParser; TaskParser
 * parses it off the UI thread, fills distance and time fields, computes the price, and on the UI
 * thread turns the routes into a polyline. The drawn line is stored in mapPolylines under a route
 * key so a new route replaces the old one. Drawing reads the map from MainActivity.mapBundle, so
 * it needs the usesBundle constructor.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.utility;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import teltetec.com.uncommented.passenger.azgo.teltetec.MainActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Price;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsBuilder {

    private Context context;
    /**
     * Price text as a number followed by " Mt", set by calculatePrice; getPromoPrice parses the
     * number back out.
     */
    private String calcPrice;
    /**
     * Numeric part of the distance text, e.g. "5.3" from "5.3 km"; calculatePrice rewrites it
     * without commas.
     */
    private String distance;
    private String distanceUnit;
    private String expectedTime;
    private String expectedTimeUnit;
    /**
     * Set only by the usesBundle constructor; getMapPolylines and getMapBundle read from it.
     */
    private Bundle bundleToUse;
    /**
     * Route key to the polyline drawn for it; addPolylinesToMap keeps one line per key.
     */
    private HashMap<String, Polyline> mapPolylines;
    /**
     * Set by the three-argument getDirections and not reset by the two-argument one, so it carries
     * over to later requests on this instance.
     */
    private boolean paintRed;
    private int mapActivity;


    public String getDistance() {
        return distance;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public String getExpectedTime() {
        return expectedTime;
    }

    public String getExpectedTimeUnit() {
        return expectedTimeUnit;
    }

    public void setMapPolylines(HashMap<String, Polyline> mapPolylines) {
        this.mapPolylines = mapPolylines;
    }

    /**
     * With usesBundle, both the polyline map and the map list come from MainActivity.mapBundle, so
     * lines drawn here go into the map object the bundle holds under MAP_POLYLINE_STR.
     */
    public DirectionsBuilder(Context context, boolean usesBundle){
        this.context = context;
        if(usesBundle){
            this.bundleToUse = MainActivity.mapBundle;
            this.getMapPolylines();
        }
    }

    /**
     * Takes the polyline map directly and sets no bundle, so getMapBundle cannot be used on
     * instances built this way.
     */
    public DirectionsBuilder(int activity, HashMap<String, Polyline> mapPolylines){
        this.mapActivity = activity;
        this.mapPolylines = mapPolylines;
    }

    private void getMapPolylines(){
        mapPolylines = (HashMap<String, Polyline>) bundleToUse.getSerializable(Constants.MAP_POLYLINE_STR);
    }

    /**
     * Returns at once; route, distance, time and price are filled later by the two tasks.
     */
    public void getDirections(LatLng origin, LatLng dest){
        String url = buildDirectionsUrl(origin, dest);
        TaskRequestDirections taskRequestDirections = new TaskRequestDirections();
        taskRequestDirections.execute(url);
    }

    public void getDirections(LatLng origin, LatLng dest, boolean paintRed){
        this.paintRed = paintRed;
        String url = buildDirectionsUrl(origin, dest);
        TaskRequestDirections taskRequestDirections = new TaskRequestDirections();
        taskRequestDirections.execute(url);
    }

    /**
     * Joins origin and destination as lat,lng pairs with driving mode and key onto
     * Constants.DIRECTIONS_URL plus "json". For example, origin (-25.9, 32.6) gives
     * "origin=-25.9,32.6"; double-to-string concatenation always uses a dot as the decimal mark,
     * whatever the locale.
     */
    public String buildDirectionsUrl(LatLng origin,LatLng dest){
        String str_origin = "origin="+origin.latitude+","+origin.longitude;
        String str_dest = "destination="+dest.latitude+","+dest.longitude;
        String sensor = "sensor=false";
        String mode = "mode=driving";
        String param = str_origin+"&"+str_dest+"&"+sensor+"&"+mode
                +"&"+"key="+ "YOUR_DIRECTIONS_API_KEY";
        String output = "json";
        String url = Constants.DIRECTIONS_URL+output+"?"+param;
        Log.i("URL", url);
        return url;
    }


    /**
     * Reads the whole response body line by line and returns it with line breaks dropped, which
     * JSON parsing does not need. An IOException while opening or reading is printed and yields an
     * empty string, while a failure to close the stream in finally still propagates.
     */
    public String requestDirections(String reqUrl) throws IOException {
        String responseString = "";
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        try{
            URL url = new URL(reqUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.connect();
            inputStream = httpURLConnection.getInputStream();
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            StringBuffer stringBuffer = new StringBuffer();
            String line = "";
            while((line = bufferedReader.readLine()) != null){
                stringBuffer.append(line);
            }

            responseString = stringBuffer.toString();
            bufferedReader.close();
            streamReader.close();

        }catch(IOException ioe){
            ioe.printStackTrace();
        }finally {
            if(inputStream != null){
                inputStream.close();
            }
            httpURLConnection.disconnect();
        }
        return responseString;
    }

    /**
     * First stage: fetches on a background thread, then from onPostExecute starts TaskParser so
     * parsing also stays off the UI thread. An empty response fails JSON parsing, which makes
     * TaskParser return null and remove the current route.
     */
    public class TaskRequestDirections extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String responseString = "";
            try {
                responseString = requestDirections(strings[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseString;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            TaskParser taskParser = new TaskParser();
            taskParser.execute(s);
        }
    }

    public class TaskParser extends AsyncTask<String, Void, List<List<HashMap<String, String>>>> {
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... strings) {
            List<List<HashMap<String, String>>> routes = null;
            try {
                JSONObject directions = new JSONObject(strings[0]);
                DirectionsParser parser = new DirectionsParser();
                routes = parser.parse(directions);
                String distanceS =  parser.getDistance();
                // Distance text splits on a space, e.g. "5.3 km" gives "5.3" and "km"; text with
                // no space throws here, and the catch below returns the routes already parsed with
                // no time values.
                String[] distSplit = distanceS.split(" ");
                distance = distSplit[0];
                distanceUnit = distSplit[1];
                // Runs before the threshold check so the price exists even for short trips, and
                // because it strips commas that parseDouble would reject, e.g. "1,234" becomes
                // "1234".
                calculatePrice();
                // Compared as a plain number in whatever unit the text used; a shorter trip
                // returns null, so onPostExecute removes the drawn route, and the time fields keep
                // their earlier values.
                if(Double.parseDouble(distance) < Constants.MD_TO_SEARCH){
                    return  null;
                }
                String timeStr = parser.getDuration();
                String[] split = timeStr.split(" ");
                expectedTime = split[0];
                expectedTimeUnit = split[1];
                // doInBackground runs on a worker thread, so the activity update is posted to the
                // UI thread.
                MainActivity.mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.mAct.setInfoToTripInfo();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (IndexOutOfBoundsException ibe){
                ibe.printStackTrace();
            }
            return routes;
        }
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> lists) {
            super.onPostExecute(lists);
            PolylineOptions polylineOptions = null;
            if(lists != null){
                for(List<HashMap<String, String>> path : lists){
                    ArrayList<LatLng> points = new ArrayList<>();
                    polylineOptions = new PolylineOptions();

                    for(HashMap<String, String> point : path){
                        // Points come from "lat" and "lon" entries; a missing entry makes
                        // parseDouble throw.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lon"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }
                    polylineOptions.addAll(points);
                    polylineOptions.width(10);
                    if(paintRed){
                        polylineOptions.color(Color.rgb(227,47,33));
                    }else {
                        polylineOptions.color(Color.rgb(105,210,231));
                    }
                    polylineOptions.geodesic(true);
                }
                // The options stay null only when the route list is empty, which shows the
                // not-found toast instead.
                if(polylineOptions != null){
                    Polyline polyline = getMapBundle().addPolyline(polylineOptions);
                    if(paintRed){
                        addPolylinesToMap(Constants.PASSENGER_ROUTE_STR, polyline);
                    }else{
                        addPolylinesToMap(Constants.ROUTE_STR, polyline);
                    }
                }else{
                    ThrowMessages.long_tst(context, "Direccoes nao encontradas");
                }
            }else{
                // A null result, from a short trip or a parse failure, removes the main route line
                // and refreshes the trip info.
                removePolyLine(Constants.ROUTE_STR);
                MainActivity.mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.mAct.setInfoToTripInfo();
                    }
                });
            }
        }
    }

    /**
     * The map is the first element of a list stored in the bundle under MAP_BUNDLE_STR.
     */
    public GoogleMap getMapBundle(){
        ArrayList<GoogleMap> mapArray =  ((ArrayList<GoogleMap>)bundleToUse.getSerializable(Constants.MAP_BUNDLE_STR));
        GoogleMap map = mapArray.get(0);
        return map;
    }

    public HashMap<String, Polyline> getPolylinesBundle(){
        return null;
    }

    /**
     * Removes any line already under key, from the map view and from mapPolylines, before storing
     * the new one, so each key has one visible line.
     */
    public void addPolylinesToMap(String key, Polyline polyline){
        if(mapPolylines.containsKey(key)){
            try{
                removePolyLine(key);
            }catch (NullPointerException npe){
                Log.i("ERROR:", "POLYLINE ERROR");
                npe.printStackTrace();
            }
        }
        mapPolylines.put(key , polyline);
    }

    /**
     * A key with no line gives a NullPointerException, which is printed and ignored, leaving
     * mapPolylines unchanged.
     */
    public void removePolyLine(String key){
        try{
            mapPolylines.get(key).remove();
            mapPolylines.remove(key);
        }catch (NullPointerException npe){
            npe.printStackTrace();
        }
    }

    /**
     * Strips commas so "1,250.5" parses as 1250.5, prices it with Price.calculatPrice at
     * Constants.PRICE_PR_KM, and appends " Mt"; the stripped value is written back into distance.
     */
    public void calculatePrice(){
        if(distance != null){
            double pri_km = Constants.PRICE_PR_KM;
            if(distance.contains(",")){
                distance = distance.replaceAll(",", "");
            }
            double smPri = Price.calculatPrice(Double.parseDouble(this.distance), pri_km);
            calcPrice = String.valueOf(smPri) + " Mt";
        }
    }

    /**
     * Returns 0 before any price exists; otherwise parses the number before the space. The
     * discount applies when ClientUtility.currentUserPromotion is set, taking the percentage from
     * currentUserPromo: 250.0 at 15 gives 212.5, and 199.99 at 10 gives 179.991, rounded to
     * 179.99.
     */
    public double getPromoPrice(){
        if(calcPrice == null){
            return 0;
        }
        double price = Double.parseDouble(calcPrice.split(" ")[0]);
        double rprice = 0;
        if(ClientUtility.currentUserPromotion != null){
            double percent = ClientUtility.currentUserPromo.getDiscontP() / 100.0;
            // rounded to two decimals
            rprice = Math.round((price - percent * price) * 100.0) / 100.0;
        }else{
            rprice = price;
        }
        return rprice;
    }

    public String getCalcPrice() {
        return calcPrice;
    }

    /**
     * Clears the unit and time fields but not distance or calcPrice, so getCalcPrice and
     * getPromoPrice still return the last route's values.
     */
    public void reset(){
        distanceUnit = null;
        expectedTime = null;
        expectedTimeUnit = null;
    }
}
