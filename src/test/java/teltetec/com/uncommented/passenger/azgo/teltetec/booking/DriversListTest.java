/*
 * Robolectric tests of the DriversList screen. Records are written through FirebaseReferences, and
 * idle() runs pending work before each check. addDriver writes a driver with maker, color, car,
 * spec and rating records and fills DatabaseFunctions' lookup maps. The first test checks that
 * only the active driver is listed, with car text, rating and picture, and that booking it records
 * the driver and starts BookingActivity. The second checks that the list grows while the screen
 * lives and stops changing once it is destroyed.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;

import teltetec.com.uncommented.passenger.azgo.teltetec.AppTestCase;
import teltetec.com.uncommented.passenger.azgo.teltetec.R;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.CarColor;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.DriverCar;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.DriverSpec;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Maker;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.RoleKey;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.User;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.UserRating;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.DatabaseFunctions;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

public class DriversListTest extends AppTestCase {

    /** A driver with a Toyota Corolla, white, plate ABC-123, rated 4.5 and with a picture. */
    public static User addDriver(String email, String name) {
        User driver = addUser(email, "segredo2", RoleKey.DRIVER, name);
        Maker maker = new Maker();
        maker.setKey("mk1");
        maker.setName("Toyota");
        // The maker is stored under "mk1" and the color under "c1", the same keys the spec below
        // refers to; together they give the row text "Toyota Corolla | Branco | ABC-123" checked
        // in the first test.
        FirebaseReferences.getMakerReference().child("mk1").setValue(maker);
        CarColor color = new CarColor();
        color.setKey("c1");
        color.setName("Branco");
        FirebaseReferences.getColorReference().child("c1").setValue(color);
        DriverCar car = new DriverCar("mk1", "Corolla");
        car.save();
        // The spec is built after car.save() and takes car.getKey(), so it links driver, car,
        // color and maker by key.
        new DriverSpec(driver.getKey(), car.getKey(), "c1", "mk1", "ABC-123").save();
        // The 4.5 passed here is the rating the first test expects the row's RatingBar to show.
        new UserRating(driver.getKey(), 2, 9, 4.5).save();
        // The lookup maps are filled after every record is written, and idle() lets them finish
        // loading; SavedBookingActivityTest reads rev_modelMap right after calling this helper.
        DatabaseFunctions.mapCarMakers();
        DatabaseFunctions.mapCarModels();
        DatabaseFunctions.mapColors();
        idle();
        return driver;
    }

    @Test
    public void activeDriversAreListedWithTheirCarRatingAndPictureAndCanBeBooked() {
        User driver = addDriver("rui@azgo.co.mz", "Rui Nhaca");
        User away = addUser("joao@azgo.co.mz", "segredo3", RoleKey.DRIVER, "Joao Sitoe");
        // Making this driver inactive, together with the passenger added next, leaves Rui as the
        // only row expected in the list.
        away.setActive(false);
        away.updateData();
        addUser("ana@azgo.co.mz", "segredo1", RoleKey.PASSENGER, "Ana Macuacua");
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // An 8x8 JPEG is stored under userDocuments/<driver key>_.jpg, the picture the row is
        // expected to end up with in DatabaseFunctions.proPics.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, picture);
        FirebaseStorage.getInstance().getReference("userDocuments/" + driver.getKey() + "_.jpg").putBytes(picture.toByteArray());

        DriversList list = Robolectric.buildActivity(DriversList.class).setup().get();
        // The screen's reads must finish before the adapter is counted.
        idle();
        ListView drivers = (ListView) list.findViewById(R.id.driversList);
        assertEquals(1, drivers.getAdapter().getCount());
        // The row is built detached with a null convertView; the idle() that follows lets work
        // started by building it finish before its fields and proPics are checked.
        View row = drivers.getAdapter().getView(0, null, drivers);
        idle();

        assertEquals("Rui Nhaca", ((TextView) row.findViewById(R.id.driver_name)).getText().toString());
        assertEquals("Toyota Corolla | Branco | ABC-123", ((TextView) row.findViewById(R.id.carSpec)).getText().toString());
        assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.l_driverRating)).getRating(), 0);
        assertTrue(DatabaseFunctions.proPics.containsKey(driver.getKey()));

        // Booking stores the chosen driver in the static DriversList.pickedDriver before
        // BookingActivity starts.
        row.findViewById(R.id.book).performClick();
        assertEquals(driver.getKey(), DriversList.pickedDriver.getKey());
        assertEquals(BookingActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theListFollowsTheDriversUntilItIsClosed() {
        addUser("rui@azgo.co.mz", "segredo2", RoleKey.DRIVER, "Rui Nhaca");
        ActivityController<DriversList> screen = Robolectric.buildActivity(DriversList.class).setup();
        idle();
        ListView drivers = (ListView) screen.get().findViewById(R.id.driversList);
        // A driver added while the screen is open should show up without reopening it, so the
        // screen keeps following the data.
        addUser("joao@azgo.co.mz", "segredo3", RoleKey.DRIVER, "Joao Sitoe");
        idle();
        assertEquals(2, drivers.getAdapter().getCount());

        // After destroy, a third driver must leave the count at 2; the adapter is still reached
        // through the ListView kept from before.
        screen.destroy();
        addUser("rosa@azgo.co.mz", "segredo4", RoleKey.DRIVER, "Rosa Mabunda");
        idle();
        assertEquals(2, drivers.getAdapter().getCount());
    }
}
