package teltetec.com.uncommented.passenger.azgo.teltetec.utility;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

/**
 * Checks of the user's input and small helpers shared by the screens.
 */
public class AbsMethods {

    /**
     * Set by StartActivity from the storage permission check and the permission result.
     */
    public static boolean storagePermission;
    /**
     * Address lookups run while this is true; fallBackAddress pauses them for a while.
     */
    public static boolean getAddress = true;
    /**
     * Set with eLatLng before the map opens to show the route to an event.
     */
    public static boolean onEvent;
    public static LatLng eLatLng;

    private static final int MIN_NAME_LENGTH = 3;
    /**
     * The sign-in service refuses shorter passwords.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * True when any of the fields is empty.
     */
    public static boolean verEmpty(EditText... fields) {
        // Whitespace-only text counts as empty; with no fields the result is false.
        for (EditText field : fields) {
            if (field.getText().toString().trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every name is at least MIN_NAME_LENGTH characters long.
     */
    public static boolean verDataLength(EditText... fields) {
        for (EditText field : fields) {
            // Lengths are counted after trimming; with no fields the result is true.
            if (field.getText().toString().trim().length() < MIN_NAME_LENGTH) {
                return false;
            }
        }
        return true;
    }

    public static boolean verPssLength(EditText field) {
        // The password is not trimmed, so spaces count toward the length.
        return field.getText().toString().length() >= MIN_PASSWORD_LENGTH;
    }

    public static boolean verEmail(EditText field) {
        return Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches();
    }

    /**
     * A Mozambican mobile number: 9 digits starting with 82 to 87, for example 841234567.
     */
    public static boolean check_nmbr(String number) {
        // matches() needs the whole string to fit, so masked text like "84 123 4567" fails. Pass
        // the result of getNumberWithoutMask.
        return number != null && number.matches("8[2-7][0-9]{7}");
    }

    /**
     * Shows the number's digits grouped as "84 123 4567" while it is typed.
     */
    public static void setNumberMask(final EditText field) {
        field.addTextChangedListener(new TextWatcher() {
            // s.replace below fires afterTextChanged again; this flag stops that nested call.
            boolean editing;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editing) {
                    return;
                }
                editing = true;
                String digits = s.toString().replaceAll("[^0-9]", "");
                StringBuilder masked = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    // Spaces go before the third and sixth digits: "841234567" becomes "84 123
                    // 4567". Digits past the ninth are kept.
                    if (i == 2 || i == 5) {
                        masked.append(' ');
                    }
                    masked.append(digits.charAt(i));
                }
                s.replace(0, s.length(), masked);
                editing = false;
            }
        });
    }

    public static String getNumberWithoutMask(EditText field) {
        return field.getText().toString().replaceAll("[^0-9]", "");
    }

    public static boolean checkNull(Object object) {
        return object == null;
    }

    /**
     * At least two digits: 3 gives "03", 12 gives "12".
     */
    public static String formatNumbers(int number) {
        // Negative numbers are unchanged: -3 gives "-3".
        return number < 10 && number >= 0 ? "0" + number : String.valueOf(number);
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth by reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // options must already hold the image size, for example from a decode with
        // inJustDecodeBounds.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // For a 4000x3000 image and a 1000x1000 request: halving once gives 2000x1500, which fits,
        // but 4 would give 1000x750, so the result is 2.
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Intent dialUser(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in, so no call permission is needed.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
    }
}
