/*
 * Tests of small rules spread over Constants, DatabaseFunctions and the model classes. They cover
 * remote constants, event filtering, rating rounding, where Rules and Request records are written
 * and deleted, TaxiLog booking joins, RatingDialog's back handling, and the promo lookup maps.
 * Each test is independent and uses the Firebase references directly.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import teltetec.com.uncommented.passenger.azgo.teltetec.AppTestCase;
import teltetec.com.uncommented.passenger.azgo.teltetec.dialogs.RatingDialog;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.DbEvents;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Promo;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Request;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Rules;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.TaxiLog;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.UserRating;

public class RulesTest extends AppTestCase {

    @Test
    public void remoteConstantsReplaceOnlyTheKeysTheyHold() {
        // Constants are static and shared with other tests, so the changed ones are saved here and
        // put back in finally.
        double pricePerKm = Constants.PRICE_PR_KM;
        int toAddress = Constants.MT_TO_ADDRESS;
        String appName = Constants.APP_NAME;
        double minPrice = Constants.DEF_MIN_PRICE;
        try {
            Map<String, Object> remote = new HashMap<>();
            remote.put("PRICE_PR_KM", 70.5);
            remote.put("MT_TO_ADDRESS", 2500);
            remote.put("APP_NAME", "AZGO Plus");
            // The remote map holds no DEF_MIN_PRICE, so that constant must keep its value; only
            // keys present are replaced.
            FirebaseReferences.getConstantsReference().setValue(remote);

            Constants.getAppConstants();
            idle();

            assertEquals(70.5, Constants.PRICE_PR_KM, 0);
            assertEquals(2500, Constants.MT_TO_ADDRESS);
            assertEquals("AZGO Plus", Constants.APP_NAME);
            assertEquals(minPrice, Constants.DEF_MIN_PRICE, 0);
        } finally {
            Constants.PRICE_PR_KM = pricePerKm;
            Constants.MT_TO_ADDRESS = toAddress;
            Constants.APP_NAME = appName;
        }
    }

    @Test
    public void onlyActiveEventsOrEventsWithoutAReadableDateCount() {
        // An active event with a readable date counts, and an inactive one with a readable date
        // does not. An inactive one with "em breve" counts, because its date cannot be read.
        DbEvents event = new DbEvents();
        event.setDate("20/12/2026");
        event.setActive(true);
        assertTrue(DatabaseFunctions.verifyEvent(event));
        event.setActive(false);
        assertFalse(DatabaseFunctions.verifyEvent(event));
        event.setDate("em breve");
        assertTrue(DatabaseFunctions.verifyEvent(event));
    }

    @Test
    public void averagesAreRoundedToWholeOrHalfStars() {
        UserRating rating = new UserRating();
        // 4.26 drops to 4.0 rather than rising to 4.5, 4.7 rises to 5.0, and 4.5 and 5.0 stay as
        // they are.
        assertEquals(4.0, rating.filterAverage(4.26), 0);
        assertEquals(5.0, rating.filterAverage(4.7), 0);
        assertEquals(4.5, rating.filterAverage(4.5), 0);
        assertEquals(5.0, rating.filterAverage(5.0), 0);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aRuleUpdateRewritesTheSavedRule() {
        Rules rule = new Rules("taxa_minima", 50.5);
        rule.save();
        rule.setRule_name("taxa_base");
        // The update reuses the key given by save(), so the record is rewritten in place.
        rule.setRule(75.5);
        rule.updateData();

        Map<String, Object> stored = (Map<String, Object>) read(FirebaseReferences.getRuleReference().child(rule.getKey()));
        assertEquals("taxa_base", stored.get("rule_name"));
        assertEquals(75.5, stored.get("rule"));
        // Fields are stored as rule_name and rule, never under a camel-case ruleName, and nothing
        // is written under the price reference.
        assertFalse(stored.containsKey("ruleName"));
        assertNull(read(FirebaseReferences.getPriceReference()));
    }

    @Test
    public void aRequestIsUpdatedAndDeletedWhereItWasSaved() {
        Request request = new Request("grupo1", "rui", "ana", "boleia", false, "token", "booking");
        // save() assigns the key that updateData and delete then use under the requests reference.
        request.save();
        request.setPrice("540 Mt");
        request.updateData();
        assertEquals("540 Mt", read(FirebaseReferences.getRequestsReference().child(request.getKey()).child("price")));

        // This request was the only child, so after delete the whole requests reference reads as
        // null.
        request.delete();
        assertNull(read(FirebaseReferences.getRequestsReference()));
    }

    @Test
    public void bookingRelationsAreJoinedWithCommas() {
        TaxiLog log = new TaxiLog("ana", true);
        // Relations are joined with commas and no trailing comma: "a" then "b" gives "a,b".
        log.addBookRelation("a");
        log.addBookRelation("b");
        assertEquals("a,b", log.getBookings());
    }

    @Test
    public void ratingDialogIsClosedByBackWithoutCancelling() {
        // The dialog is not cancelable, yet back closes it without calling the OnCancelListener.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RatingDialog dialog = new RatingDialog(activity);
        final boolean[] cancelled = {false};
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelled[0] = true;
            }
        });
        dialog.show();
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.onBackPressed();
        idle();

        assertFalse(dialog.isShowing());
        assertFalse(cancelled[0]);
    }

    @Test
    public void promotionsAreFoundByKeyAndByCode() {
        // updateData writes the promo under key "pr1"; getPromoCode then fills promoCodes keyed by
        // key and codePromoCode keyed by promo code, both holding the same object.
        Promo promo = new Promo();
        promo.setKey("pr1");
        promo.setPromoCode("NATAL");
        promo.setDiscontP(20);
        promo.setValid(true);
        promo.updateData();

        DatabaseFunctions.getPromoCode();
        idle();

        assertEquals(20, DatabaseFunctions.promoCodes.get("pr1").getDiscontP(), 0);
        assertSame(DatabaseFunctions.promoCodes.get("pr1"), DatabaseFunctions.codePromoCode.get("NATAL"));
    }
}
