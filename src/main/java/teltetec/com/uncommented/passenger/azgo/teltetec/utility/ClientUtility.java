/*
 * Holds the signed-in passenger's state in static fields that every screen reads and writes: the
 * user, their log, their picture, their booking caches, their promotion, and the booking to start
 * on the map. Nothing here loads data; other code fills it. restart() sets it all back to empty so
 * the next sign-in starts clean.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.utility;

import android.graphics.Bitmap;

import teltetec.com.uncommented.passenger.azgo.teltetec.model.Booking;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.DriverSpec;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Promo;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.RoleKey;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.TaxiLog;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.User;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.UserPromotion;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * State of the signed-in passenger that the screens share; restart() clears it on sign-out.
 */
public class ClientUtility {

    /**
     * Reached only through the getters and setters below, and reset in restart().
     */
    private static User currentUser;
    private static TaxiLog currentUserLog;
    private static Bitmap userProfilePic;

    /**
     * Booking caches: bookings by booking key and in the order made, and the driver, the driver
     * and the driver's car spec of each booking.
     */
    public static HashMap<String, Booking> userBookings = new HashMap<>();
    /**
     * The list keeps the order bookings were added in, while userBookings answers lookups by key;
     * both must be filled together.
     */
    public static ArrayList<Booking> userBookingsArr = new ArrayList<>();
    public static HashMap<String, User> booRelToUser = new HashMap<>();
    public static HashMap<String, User> userUserBooking = new HashMap<>();
    public static HashMap<String, DriverSpec> dDriverSpect = new HashMap<>();

    public static Promo currentUserPromo;
    public static UserPromotion currentUserPromotion;

    /**
     * Set with currentBooking before the map opens to start that booking's trip.
     */
    public static boolean onBooking;
    /**
     * Read by the map screen only while onBooking is true; it is left set after that screen clears
     * the flag.
     */
    public static Booking currentBooking;

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User user) {
        currentUser = user;
    }

    public static TaxiLog getCurrentUserLog() {
        return currentUserLog;
    }

    public static void setCurrentUserLog(TaxiLog log) {
        currentUserLog = log;
    }

    public static Bitmap getUserProfilePic() {
        return userProfilePic;
    }

    public static void setUserProfilePic(Bitmap picture) {
        userProfilePic = picture;
    }

    /**
     * Compares from the role constant's side, so a user with a null roleKey gives false; a null
     * user throws NullPointerException.
     */
    public static boolean isPassenger(User user) {
        return RoleKey.PASSENGER.getKey().equals(user.getRoleKey());
    }

    /**
     * The collections are cleared in place rather than replaced, so any code holding them sees
     * them empty as well.
     */
    public static void restart() {
        currentUser = null;
        currentUserLog = null;
        userProfilePic = null;
        userBookings.clear();
        userBookingsArr.clear();
        booRelToUser.clear();
        userUserBooking.clear();
        dDriverSpect.clear();
        currentUserPromo = null;
        currentUserPromotion = null;
        onBooking = false;
        currentBooking = null;
    }
}
