/*
 * A dialog that the usual cancel paths cannot close, but that does close when the back key is
 * pressed.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

public class RatingDialog extends Dialog {

    public RatingDialog(@NonNull Context context) {
        super(context);
        this.setCancelable(false);
    }

    public RatingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.setCancelable(false);
    }

    @Override
    public void onBackPressed() {

        // The back key dismisses the dialog even though it is non-cancelable; because dismiss is
        // called instead of cancel, a dismiss listener fires but a cancel listener does not.
        this.dismiss();

    }
}
