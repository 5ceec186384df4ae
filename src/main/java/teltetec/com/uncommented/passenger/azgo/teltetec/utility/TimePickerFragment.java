package teltetec.com.uncommented.passenger.azgo.teltetec.utility;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Time picker opened on the current time; the chosen time goes to the activity that shows it,
 * which implements TimePickerDialog.OnTimeSetListener.
 */
public class TimePickerFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // The cast throws ClassCastException if the host activity doesn't implement
        // OnTimeSetListener. The clock follows the device's 24-hour setting.
        return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getActivity(),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
    }
}
