/*
 * Static helpers that read the Firebase Realtime Database into shared static caches and write
 * results into views. The map* methods and getPromoCode fill paired maps (key to name with name to
 * key, or key and code to Promo), and getCarDetails later reads makerMap, modelMap and colorMap,
 * so its text holds the word null for any part whose loader has not yet received data. Each reader
 * registers a ValueEventListener and calls removeEventListener from inside its own callbacks.
 * setUsersLocation writes the current user's position through GeoFire, and the two signOut
 * overloads end the FirebaseAuth session or toast that nobody is signed in.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.RatingBar;
import android.widget.TextView;

import teltetec.com.uncommented.passenger.azgo.teltetec.MainActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.R;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.CarColor;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.DbEvents;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.DriverCar;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.DriverSpec;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Maker;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Promo;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.User;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.UserRating;
import teltetec.com.uncommented.passenger.azgo.teltetec.registratrion_and_logIn.LogIn;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DatabaseFunctions {

    /**
     * Maker key to maker name, filled by mapCarMakers; rev_makerMap is the inverse, and if two
     * makers share a name it keeps the key read last.
     */
    public static HashMap<String, String> makerMap = new HashMap<>();
    public static HashMap<String, String> rev_makerMap = new HashMap<>();
    /**
     * Driver-car key to model text, filled by mapCarModels; getCarDetails resolves
     * DriverSpec.getCarKey through it.
     */
    public static HashMap<String, String> modelMap = new HashMap<>();
    public static HashMap<String, String> rev_modelMap = new HashMap<>();
    /**
     * Color key to color name, filled by mapColors; getCarDetails resolves
     * DriverSpec.getCarColorKey through it.
     */
    public static HashMap<String, String> colorMap = new HashMap<>();
    public static HashMap<String, String> rev_colorMap = new HashMap<>();
    /**
     * Ratings keyed by the key passed to getDriverRatingInfo, not by any field inside UserRating.
     */
    public static HashMap<String, UserRating> uRatings = new HashMap<>();
    public static HashMap<String, Bitmap> proPics = new HashMap<>();
    /**
     * The same Promo objects appear in both maps: here by database key, in codePromoCode by their
     * code text, where two promotions sharing a code leave only the one read last.
     */
    public static HashMap<String, Promo> promoCodes = new HashMap<>();
    public static HashMap<String, Promo> codePromoCode = new HashMap<>();
    public static boolean hasBeenDeleted;

    /**
     * Events accepted by verifyEvent, by key; eventsKeys records keys in arrival order, and a
     * second delivery of the same event overwrites the map entry but appends the key again.
     */
    public static HashMap<String, DbEvents> dbEvents = new HashMap<>();
    public static ArrayList<String> eventsKeys = new ArrayList<>();

    /**
     * Does nothing when location is null or there is no current user; otherwise GeoFire stores the
     * point under the user's key in the users-location node so it can be found by radius queries.
     * The completion result is only logged, so callers get no failure signal.
     */
    public static void setUsersLocation(LatLng location){
        if(location != null){
            User current = ClientUtility.getCurrentUser();
            if(current != null){
                String key  = current.getKey();
                double lat  = location.latitude;
                double lng = location.longitude;
                GeoLocation geoLocation = new GeoLocation(lat, lng);
                DatabaseReference reference = FirebaseReferences.getUsersLocationReference();
                new GeoFire(reference)
                        .setLocation(key, geoLocation, new GeoFire.CompletionListener() {
                            @Override
                            public void onComplete(String key, DatabaseError error) {
                                if(error == null){
                                    Log.i("DEBUG:", "Location Set");
                                }else{
                                    Log.i("ERROR:", String.valueOf(error));
                                }
                            }
                        });
            }
        }
    }

    public static void signOut(Enum contextSource){
        // Contexts.MainActivity selects the map screen's static context and any other value
        // selects the login screen's; the chosen static must already be set or
        // getApplicationContext throws.
        Context contx = contextSource == Contexts.MainActivity ? MainActivity.mapContxt : LogIn.logInContxt;
        contx = contx.getApplicationContext();
        FirebaseAuth auth = FirebaseReferences.getFirebaseAuthReference();
        // Signs out only when a user is present; unlike signOut(), this overload shows no message
        // on success.
        if(auth.getCurrentUser() != null){
            auth.signOut();
        }
        else{
            ThrowMessages.long_tst(contx.getApplicationContext(), contx.getString(R.string.no_user_logged_in));
        }
    }


    /**
     * Resets client state through ClientUtility.restart before ending the auth session, then
     * toasts either the signed-out or the no-user message; needs MainActivity.mapContxt to be set.
     */
    public static void signOut(){
        Context contx = MainActivity.mapContxt.getApplicationContext();
        ClientUtility.restart();

        FirebaseAuth auth = FirebaseReferences.getFirebaseAuthReference();
        if(auth.getCurrentUser() != null){
            auth.signOut();
            ThrowMessages.long_tst(contx, contx.getString(R.string.signed_out));
        }
        else{
            ThrowMessages.long_tst(contx.getApplicationContext(), contx.getString(R.string.no_user_logged_in));
        }
    }

    /**
     * Reads every child of the maker node, ordered by key, into makerMap and rev_makerMap. This
     * method only adds or overwrites entries, so it never removes a maker from the maps.
     */
    public static void mapCarMakers(){
        final DatabaseReference dbRef = FirebaseReferences.getMakerReference();
        ValueEventListener vListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    for(DataSnapshot snap : dataSnapshot.getChildren()){
                        Maker maker = snap.getValue(Maker.class);
                        makerMap.put(maker.getKey(), maker.getName());
                        rev_makerMap.put(maker.getName(), maker.getKey());
                        snap.getRef().removeEventListener(this);
                    }
                    dataSnapshot.getRef().removeEventListener(this);
                }
                // This detach call sits outside the exists check, so it runs even when the maker
                // node is missing.
                dbRef.removeEventListener(this);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError dataBaseError) {
                dbRef.removeEventListener(this);
            }
        };
        dbRef.orderByKey().addValueEventListener(vListener);
    }

    /**
     * Same pattern as mapCarMakers over the driver-car node, pairing each DriverCar's key with its
     * model text.
     */
    public static void mapCarModels(){
        final DatabaseReference dbRef = FirebaseReferences.getDriverCarReference();
        ValueEventListener vListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    for(DataSnapshot snap : dataSnapshot.getChildren()){
                        DriverCar driverCar = snap.getValue(DriverCar.class);
                        modelMap.put(driverCar.getKey(), driverCar.getModel());
                        rev_modelMap.put(driverCar.getModel(), driverCar.getKey());
                        snap.getRef().removeEventListener(this);
                    }
                    dataSnapshot.getRef().removeEventListener(this);
                }
                dbRef.removeEventListener(this);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError dataBaseError) {
                dbRef.removeEventListener(this);
            }
        };
        dbRef.orderByKey().addValueEventListener(vListener);
    }

    /**
     * Same pattern as mapCarMakers over the color node, pairing each CarColor's key with its name.
     */
    public static void mapColors(){
        final DatabaseReference dbRef = FirebaseReferences.getColorReference();
        ValueEventListener vListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    for(DataSnapshot snap : dataSnapshot.getChildren()){
                        CarColor carColor = snap.getValue(CarColor.class);
                        colorMap.put(carColor.getKey(), carColor.getName());
                        rev_colorMap.put(carColor.getName(), carColor.getKey());
                        snap.getRef().removeEventListener(this);
                    }
                    dataSnapshot.getRef().removeEventListener(this);
                }
                dbRef.removeEventListener(this);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                dbRef.removeEventListener(this);
            }
        };
        dbRef.orderByKey().addValueEventListener(vListener);
    }

    /**
     * Loads every promotion into promoCodes and codePromoCode; both maps hold references to the
     * same Promo instance.
     */
    public static void getPromoCode(){
        final DatabaseReference dbRef = FirebaseReferences.getPromotionReferene();
        ValueEventListener vListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    for(DataSnapshot snap : dataSnapshot.getChildren()){
                        Promo promo = snap.getValue(Promo.class);
                        promoCodes.put(promo.getKey(), promo);
                        codePromoCode.put(promo.getPromoCode(), promo);
                    }
                    dataSnapshot.getRef().removeEventListener(this);
                }
                dbRef.removeEventListener(this);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                dbRef.removeEventListener(this);
            }
        };
        dbRef.orderByKey().addValueEventListener(vListener);
    }

    /**
     * Any NullPointerException raised while detaching is printed and swallowed, so the caller
     * continues either way.
     */
    public static void removeListener(DatabaseReference dbRef, ValueEventListener listener){
        try{
            dbRef.removeEventListener(listener);
        }catch(NullPointerException npe){
            npe.printStackTrace();
        }
    }

    /**
     * Shows the average rating stored under key on the given bar. The detach calls run only after
     * setRating succeeds, so a missing rating node keeps the listener registered and a later write
     * to that node fills the bar.
     */
    public static void setRatingToBar(String key, final RatingBar ratingBar){
        final DatabaseReference secondRef = FirebaseReferences.getRatingReference().child(key);
        secondRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    UserRating userRating = dataSnapshot.getValue(UserRating.class);
                    // getAverage is narrowed to float because RatingBar.setRating takes a float.
                    float decimal = (float) userRating.getAverage();
                    try{
                        ratingBar.setRating(decimal);
                        dataSnapshot.getRef().removeEventListener(this);
                        secondRef.removeEventListener(this);
                    }catch (NullPointerException npe){
                        npe.printStackTrace();
                    }
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Builds "maker model | color | plate" from the driver spec under inKey, turning keys into
     * names through the cached maps. For example, maker "M", model "X", color "Red" and plate
     * "AB-12" give "M X | Red | AB-12"; a key absent from its map appears as null.
     */
    public static void getCarDetails(String inKey, final TextView txtInfo){
        final DatabaseReference newRef = FirebaseReferences.getDriverSpecReference().child(inKey);
        newRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    DriverSpec spec = dataSnapshot.getValue(DriverSpec.class);
                    String car =  makerMap.get(spec.getMakerKey());
                    String model = modelMap.get(spec.getCarKey());
                    String lPlate = spec.getLicenseNumber();
                    String carColorKey = spec.getCarColorKey();
                    String color = colorMap.get(carColorKey);
                    String carDetails = car + " " + model
                            + " | " + color + " | " + lPlate;
                    txtInfo.setText(carDetails);
                    // Detach happens only when the spec exists; if the node is missing, the
                    // listener waits and fills the view once the spec appears.
                    dataSnapshot.getRef().removeEventListener(this);
                    newRef.removeEventListener(this);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Loads every event, keeps those verifyEvent accepts, and records each kept key. The detach
     * calls are inside the exists branch, so a missing events node leaves the listener waiting for
     * data.
     */
    public static void getEvents(){
        final DatabaseReference dbRef = FirebaseReferences.getEventsReference();
        dbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    for(DataSnapshot snap : dataSnapshot.getChildren()){
                        DbEvents dbEvents = snap.getValue(DbEvents.class);
                        String key = dbEvents.getKey();
                        if(verifyEvent(dbEvents)){
                            // The local variable dbEvents hides the static map, so the map is
                            // reached through the class name here.
                            DatabaseFunctions.dbEvents.put(key, dbEvents);
                            eventsKeys.add(key);
                        }
                    }
                    dataSnapshot.getRef().removeEventListener(this);
                    dbRef.removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError e) {
               dbRef.removeEventListener(this);
            }
        });
    }

    // Events with an unparseable date are accepted; otherwise only active events count.
    public static boolean verifyEvent(DbEvents event){
        // A null date string throws NullPointerException from parse, which is not caught here and
        // leaves the method.
        String dStr = event.getDate();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        try {
            // The parsed Date is discarded; parsing only picks the branch, and text not matching
            // dd/MM/yyyy returns true before the active flag is read.
            formatter.parse(dStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
        new Date();
        boolean result = false;
        // For a parseable date the result equals event.isActive(); the parsed date plays no part.
        if(event.isActive()){
           result = true;
        }
        return result;
    }

    /**
     * Walks the maker node ordered by key, comparing each maker name with brand ignoring case,
     * then calls the detach methods; the method returns before any data arrives.
     */
    public static void getBrandKeySettings(final String brand){
        final DatabaseReference dbRef = FirebaseReferences.getMakerReference();
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    for(DataSnapshot snap : dataSnapshot.getChildren()){
                        Maker maker = snap.getValue(Maker.class);
                        String name = maker.getName();
                        name.equalsIgnoreCase(brand);
                        dataSnapshot.getRef().removeEventListener(this);
                    }
                    dbRef.removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError e) {

            }
        };
        dbRef.orderByKey().addValueEventListener(listener);
    }

    /**
     * Writes the name of the user under key into txtView; the detach calls run whether or not the
     * node exists, so a missing user leaves the view unchanged.
     */
    public static void getPassenerName(String key, final TextView txtView){
        final DatabaseReference newRef = FirebaseReferences.getUsersReference().child(key);
        newRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    User passenger = dataSnapshot.getValue(User.class);
                    String name = passenger.getName();
                    txtView.setText(name);
                }
                newRef.removeEventListener(this);
                dataSnapshot.getRef().removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError e) {

            }
        });
    }


    /**
     * Caches the rating under key in uRatings once the data arrives, not before this method
     * returns; a missing node stores nothing and leaves any earlier entry in place.
     */
    public static void getDriverRatingInfo(final String key){
        final DatabaseReference newRef = FirebaseReferences.getRatingReference().child(key);
        newRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    UserRating userRating = dataSnapshot.getValue(UserRating.class);
                    DatabaseFunctions.uRatings.put(key,userRating);
                    dataSnapshot.getRef().removeEventListener(this);
                }
                newRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError e) {
                newRef.removeEventListener(this);
            }
        });
    }
}
