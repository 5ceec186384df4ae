// Stand-in for Google Places' PlaceAutocompleteFragment: instead of a search box backed by the
// Places service, a text field where the user types "lat, lng" and confirms with the done key.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceAutocompleteFragment extends Fragment {

    /** Status code reported when the typed text is not a coordinate pair. */
    private static final int STATUS_BAD_INPUT = 13;

    private static final String NUMBER = "([-+]?(?:\\d+(?:\\.\\d*)?|\\.\\d+))";
    private static final Pattern LAT_LNG =
            Pattern.compile("^\\s*" + NUMBER + "\\s*,\\s*" + NUMBER + "\\s*$");

    private AutocompleteFilter filter;
    private PlaceSelectionListener listener;

    public PlaceAutocompleteFragment() {
    }

    /**
     * The filter is only stored and never narrows the accepted input, unlike the Places fragment,
     * which limits its predictions to it.
     */
    public void setFilter(AutocompleteFilter filter) {
        this.filter = filter;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is a bare EditText, not the Places search bar with its own search and clear
        // buttons.
        final EditText input = new EditText(inflater.getContext());
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setHint("lat, lng");
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    deliver(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        return input;
    }

    private void deliver(String text) {
        if (listener == null) {
            return;
        }
        LatLng latLng = parse(text);
        if (latLng != null) {
            listener.onPlaceSelected(new Place(latLng));
        } else {
            listener.onError(new Status(STATUS_BAD_INPUT,
                    "Not a \"lat, lng\" location: \"" + text + "\""));
        }
    }

    /** Returns the coordinates in "lat, lng", or null if the text is not a valid pair. */
    private static LatLng parse(String text) {
        Matcher m = LAT_LNG.matcher(text);
        if (!m.matches()) {
            return null;
        }
        double lat = Double.parseDouble(m.group(1));
        double lng = Double.parseDouble(m.group(2));
        if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
            return null;
        }
        return new LatLng(lat, lng);
    }
}
