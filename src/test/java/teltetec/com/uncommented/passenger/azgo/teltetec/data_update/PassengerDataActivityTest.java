/*
 * Robolectric tests of PassengerDataActivity, the profile form of the signed-in passenger. The
 * @Before step adds a passenger, makes them the current user and opens the screen. submit fills
 * the five fields, presses the update button and runs pending work, so toasts and stored data can
 * be checked right after. The tests cover a valid update that reaches the Firebase Auth account,
 * the user record and the stored picture; one toast for each invalid field; and an update tried
 * with no account signed in.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.data_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import teltetec.com.uncommented.passenger.azgo.teltetec.AppTestCase;
import teltetec.com.uncommented.passenger.azgo.teltetec.R;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.RoleKey;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.User;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ClientUtility;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

public class PassengerDataActivityTest extends AppTestCase {

    private User passenger;
    private PassengerDataActivity profile;

    @Before
    public void passengerOpensTheProfile() {
        passenger = addUser("ana@azgo.co.mz", "segredo1", RoleKey.PASSENGER, "Ana Macuacua");
        ClientUtility.setCurrentUser(passenger);
        profile = Robolectric.buildActivity(PassengerDataActivity.class).setup().get();
        // Pending work has to finish before the tests read the form.
        idle();
    }

    private EditText field(int id) {
        return (EditText) profile.findViewById(id);
    }

    /**
     * Sets all five fields on every call, so each case in eachBadFieldHasItsMessage changes only
     * the field under test.
     */
    private void submit(String first, String last, String number, String email, String password) {
        field(R.id.du_f_name_fld).setText(first);
        field(R.id.du_l_name_fld).setText(last);
        field(R.id.du_number_fld).setText(number);
        field(R.id.du_email_fld).setText(email);
        field(R.id.du_password_fld).setText(password);
        profile.findViewById(R.id.udpadeBtn).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void shownDataPictureAndGoodChangesReachTheAccountAndTheRecord() throws Exception {
        assertEquals("Ana", field(R.id.du_f_name_fld).getText().toString());
        assertEquals("Macuacua", field(R.id.du_l_name_fld).getText().toString());
        // The number is shown grouped as "84 123 4567", while submit sends plain digits.
        assertEquals("84 123 4567", field(R.id.du_number_fld).getText().toString());
        assertEquals("ana@azgo.co.mz", field(R.id.du_email_fld).getText().toString());
        // The password field starts empty rather than showing any stored value.
        assertEquals("", field(R.id.du_password_fld).getText().toString());

        // Tapping the picture asks for an image through ACTION_CHOOSER, started for a result.
        profile.findViewById(R.id.du_reg_userProfile).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());
        // The authority is the app id followed by .com.squareup.picasso, as Picasso's own provider
        // is declared; registering it gives Picasso a context for loading the chosen picture.
        Robolectric.setupContentProvider(PicassoProvider.class, "teltetec.com.uncommented.passenger.azgo.teltetec.com.squareup.picasso");
        // An 8x8 JPEG is written to the cache dir, and its file Uri is returned as the chooser's
        // result.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "eu.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        shadowOf(profile).receiveResult(shadowOf(profile).peekNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));

        submit("Anabela", "Cossa", "827654321", "anabela@azgo.co.mz", "novasenha");

        assertEquals(profile.getString(R.string.success), toast());
        assertFalse(profile.findViewById(R.id.udpadeBtn).isEnabled());
        // Signing in again with the new email and password proves the Auth account itself changed,
        // not just the record.
        FirebaseAuth.getInstance().signOut();
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("anabela@azgo.co.mz", "novasenha").isSuccessful());
        Map<String, Object> record = (Map<String, Object>) read(FirebaseReferences.getUsersReference().child(passenger.getKey()));
        assertEquals("Anabela Cossa", record.get("name"));
        assertEquals("827654321", record.get("phoneNumber"));
        assertEquals("anabela@azgo.co.mz", record.get("email"));
        // The record's password entry must differ from the typed text.
        assertNotEquals("novasenha", record.get("password"));
        assertNotNull(ClientUtility.getUserProfilePic());
        // The picture is uploaded to userDocuments/<key>_.jpg, the same path DriversListTest uses
        // for a driver's picture; 1 << 20 allows reads of up to 1 MiB.
        assertTrue(FirebaseStorage.getInstance().getReference("userDocuments/" + passenger.getKey() + "_.jpg").getBytes(1 << 20).isSuccessful());
    }

    @Test
    public void eachBadFieldHasItsMessage() {
        // An empty last name gives fill_fields. A two-letter first name ("An") gives short_name,
        // while "Ana" passes. "811234567" fails as a number, where "841234567" passes. "ana@azgo"
        // fails as an email, and the three-character "seg" is too short as a password.
        submit("Ana", "", "841234567", "ana@azgo.co.mz", "segredo1");
        assertEquals(profile.getString(R.string.fill_fields), toast());
        submit("An", "Macuacua", "841234567", "ana@azgo.co.mz", "segredo1");
        assertEquals(profile.getString(R.string.short_name), toast());
        submit("Ana", "Macuacua", "811234567", "ana@azgo.co.mz", "segredo1");
        assertEquals(profile.getString(R.string.invalid_number_message), toast());
        submit("Ana", "Macuacua", "841234567", "ana@azgo", "segredo1");
        assertEquals(profile.getString(R.string.invalid_mail_message), toast());
        submit("Ana", "Macuacua", "841234567", "ana@azgo.co.mz", "seg");
        assertEquals(profile.getString(R.string.short_password), toast());
        // A rejected form leaves the update button enabled.
        assertTrue(profile.findViewById(R.id.udpadeBtn).isEnabled());
    }

    @Test
    public void withoutASignedInAccountTheUpdateStopsWithAMessage() {
        // With no signed-in account the update ends in something_went_wrong; a dialog was shown
        // during the attempt and must be closed again, and the button stays enabled.
        FirebaseAuth.getInstance().signOut();
        submit("Ana", "Macuacua", "841234567", "ana@azgo.co.mz", "segredo1");
        assertEquals(profile.getString(R.string.something_went_wrong), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(profile.findViewById(R.id.udpadeBtn).isEnabled());
    }
}
