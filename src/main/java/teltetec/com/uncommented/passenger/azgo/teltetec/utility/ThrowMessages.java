/*
 * Shows a text to the user as a toast that stays up for the long duration.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Messages shown to the user.
 */
public class ThrowMessages {

    public static void long_tst(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
