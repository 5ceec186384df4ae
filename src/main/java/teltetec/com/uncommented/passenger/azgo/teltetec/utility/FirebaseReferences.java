/*
 * Gathers in one place the database node names and the sign-in service the app uses. Each getter
 * builds its reference from the default database's root at the time of the call, so no reference
 * is cached or shared. Callers then add children or listeners to the returned reference.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.utility;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * One getter per database node the app reads or writes, and the sign-in service.
 */
public class FirebaseReferences {

    /**
     * Uses the default app's database; each call returns a fresh reference to the root.
     */
    public static DatabaseReference getRootDatabaseReference() {
        return FirebaseDatabase.getInstance().getReference();
    }

    public static DatabaseReference getUsersReference() {
        // Node names here must match the names the data is stored under; a mismatch reads an empty
        // node rather than failing.
        return getRootDatabaseReference().child("users");
    }

    /**
     * Drivers are users with the driver role key, so they are read from the users node.
     */
    public static DatabaseReference getDriversReference() {
        // Returns the very same node as getUsersReference, so callers must tell drivers apart by
        // their role key.
        return getUsersReference();
    }

    public static DatabaseReference getUsersLocationReference() {
        // The map screen writes each location fix to the database, under this node presumably.
        return getRootDatabaseReference().child("usersLocation");
    }

    public static DatabaseReference getConstantsReference() {
        return getRootDatabaseReference().child("constants");
    }

    public static DatabaseReference getMakerReference() {
        return getRootDatabaseReference().child("makers");
    }

    public static DatabaseReference getDriverCarReference() {
        return getRootDatabaseReference().child("driverCars");
    }

    public static DatabaseReference getColorReference() {
        return getRootDatabaseReference().child("colors");
    }

    public static DatabaseReference getPromotionReferene() {
        return getRootDatabaseReference().child("promotions");
    }

    public static DatabaseReference getRatingReference() {
        return getRootDatabaseReference().child("ratings");
    }

    public static DatabaseReference getDriverSpecReference() {
        return getRootDatabaseReference().child("driverSpecs");
    }

    public static DatabaseReference getEventsReference() {
        return getRootDatabaseReference().child("events");
    }

    public static DatabaseReference getLogReference() {
        return getRootDatabaseReference().child("logs");
    }

    public static DatabaseReference getLogHistoryReference() {
        return getRootDatabaseReference().child("logHistory");
    }

    public static DatabaseReference getBookingReference() {
        return getRootDatabaseReference().child("bookings");
    }

    /**
     * Cancelled bookings sit in their own node, apart from bookings.
     */
    public static DatabaseReference getCanceledBookingReference() {
        return getRootDatabaseReference().child("canceledBookings");
    }

    public static DatabaseReference getRequestsReference() {
        return getRootDatabaseReference().child("requests");
    }

    public static DatabaseReference getTripReference() {
        return getRootDatabaseReference().child("trips");
    }

    public static DatabaseReference getUserPromotionReference() {
        return getRootDatabaseReference().child("userPromotions");
    }

    public static DatabaseReference getRateReference() {
        return getRootDatabaseReference().child("rates");
    }

    public static DatabaseReference getRuleReference() {
        return getRootDatabaseReference().child("rules");
    }

    public static DatabaseReference getPriceReference() {
        return getRootDatabaseReference().child("prices");
    }

    public static FirebaseAuth getFirebaseAuthReference() {
        // Returns the default app's shared sign-in instance rather than a database node.
        return FirebaseAuth.getInstance();
    }
}
