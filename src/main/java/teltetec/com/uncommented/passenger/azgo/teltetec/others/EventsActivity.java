/*
 * Lists the events whose keys are in DatabaseFunctions.eventsKeys, reading each event's data from
 * DatabaseFunctions.dbEvents, or shows a "no events" text when that key list is empty. Each row
 * has a "more" view that opens a dialog with the event's details and discount. The dialog's button
 * is disabled unless the event passes DatabaseFunctions.verifyEvent and is active. When pressed,
 * it stores a promotion with the event's discount in ClientUtility's static fields, sets
 * AbsMethods.onEvent and AbsMethods.eLatLng to the event's point, and starts MainActivity.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.others;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import teltetec.com.uncommented.passenger.azgo.teltetec.MainActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.R;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.DbEvents;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Promo;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.UserPromotion;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.AbsMethods;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ClientUtility;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.DatabaseFunctions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class EventsActivity extends AppCompatActivity {

    TextView info;
    ListView eventsList;
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        initVar();
        // Only one of the two views stays visible: with no keys the list is hidden, otherwise the
        // info text is hidden and the adapter is attached.
        if(DatabaseFunctions.eventsKeys.size() == 0){
            eventsList.setVisibility(View.GONE);
        }else {
            info.setVisibility(View.GONE);
            getAEvents();
        }
    }

    public void initVar(){
        info = (TextView) findViewById(R.id.no_events);
        eventsList = (ListView) findViewById(R.id.eventsList);
    }

    public void getAEvents(){
        // The adapter stores this list itself, not a copy, so getCount reads eventsKeys as it is
        // when the list view asks.
        EventsAdapter ea = new EventsAdapter(DatabaseFunctions.eventsKeys);
        eventsList.setAdapter(ea);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity. The method returns false for every key, including back.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            startActivity(new Intent(getApplicationContext(),MainActivity.class));
        }
        return false;
    }
    /**
     * Each position maps to one key in eventGroup, and the row's data comes from looking that key
     * up in DatabaseFunctions.dbEvents.
     */
    class EventsAdapter extends BaseAdapter{

        ArrayList<String> eventGroup;

        public EventsAdapter(ArrayList<String> eventGroup){
            this.eventGroup = eventGroup;
        }

        @Override
        public int getCount() {
            return eventGroup.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, android.view.View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            View v = getLayoutInflater().inflate(R.layout.events_list,null);
            DbEvents event = DatabaseFunctions.dbEvents.get(eventGroup.get(position));
            final String date = event.getDate();
            final String time = event.getTime();
            final String location = event.getLocation();
            final String name = event.getName();
            final String description = event.getDescription();
            final double discount = event.getDiscount();
            final double eLat = Double.valueOf(event.geteLat());
            final double eLong = Double.valueOf(event.geteLong());
            // This point is the one handed to MainActivity through AbsMethods.eLatLng when the
            // dialog button is pressed.
            final LatLng eLatLng = new LatLng(eLat,eLong);
            // The check runs once, when the row is built, so the dialog uses that result rather
            // than re-checking at click time.
            boolean enabled = DatabaseFunctions.verifyEvent(event);

            TextView 
            e_date = v.findViewById(R.id.e_date),
            e_title = v.findViewById(R.id.e_title),
            e_time = v.findViewById(R.id.e_time),
            e_address = v.findViewById(R.id.e_address),
            e_more = v.findViewById(R.id.e_more);
            
            e_title.setText(name);
            e_date.setText(date);
            e_time.setText(time);
            e_address.setText(location);
            e_more.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    // Each click builds a new Dialog and overwrites the activity's dialog field;
                    // the button listener dismisses whatever that field holds when it runs.
                    dialog = new Dialog(EventsActivity.this,R.style.myRateDialogStyle);
                    dialog.setContentView(R.layout.events_dialog);
                    
                    Button b = dialog.findViewById(R.id.e_azgo);
                    TextView
                            e_date = dialog.findViewById(R.id.e_date),
                            e_title = dialog.findViewById(R.id.e_title),
                            e_time = dialog.findViewById(R.id.e_time),
                            e_address = dialog.findViewById(R.id.e_address),
                            e_info = dialog.findViewById(R.id.e_information),
                            e_discount = dialog.findViewById(R.id.e_discount);

                    // The button works only when both checks pass: a failed verification or an
                    // inactive event disables it.
                    if(!enabled || event.isActive() == false){
                        disableButton(b);
                    }

                    e_title.setText(name);
                    e_date.setText(date);
                    e_time.setText(time);
                    e_address.setText(location);
                    e_info.setText(description);
                    // The double is printed as-is with a percent sign, so a discount of 15 shows
                    // "15.0%".
                    e_discount.setText(discount+"%");
                    dialog.show();
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The promotion and the event flags are written to static fields
                                // before MainActivity is started, so they are already set when it
                                // launches.
                                createPromo(discount);
                                AbsMethods.onEvent = true;
                                AbsMethods.eLatLng = eLatLng;
                                Intent i = new Intent(getApplicationContext(),MainActivity.class);
                                startActivity(i);
                                dialog.dismiss();
                            }
                        });
                }
            });
            return v;
        }
    }

    public void disableButton(Button b){
        b.setEnabled(false);
        // LOLLIPOP is API 21, so API 22 and above gets the disabled background, while API 21 and
        // below gets dashes as its text instead.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            b.setBackground(getDrawable(R.drawable.disabled_btn_bg));
        }else {
            b.setText("----");
        }
    }

    /**
     * The Promo carries only the discount percentage. The UserPromotion needs ClientUtility to
     * already hold a current user, because that user's key is read here.
     */
    public void createPromo(double dis){
        Promo promo = new Promo();
        promo.setDiscontP(dis);
        UserPromotion up = new UserPromotion(ClientUtility.getCurrentUser().getKey(),"none",1);
        ClientUtility.currentUserPromo = promo;
        ClientUtility.currentUserPromotion = up;
    }
}
