/*
 * Lists the current user's saved bookings from the shared ClientUtility caches, one row per
 * booking showing the driver, the car, the date and the pick-up and drop-off addresses, and lets
 * the user call the driver, cancel the booking or start the trip. onCreate binds the views and
 * hands the shared userBookingsArr list to BookingAdapter. For each row, getView reverse-geocodes
 * the stored "lat,lng" strings and loads the driver picture from a local file or from Firebase
 * Storage. Canceled bookings, whether canceled before the row was drawn or by the user here,
 * collect in bookingsToDelete. Only the back key deletes them from the database and the caches and
 * then opens MainActivity.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.booking;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import teltetec.com.uncommented.passenger.azgo.teltetec.MainActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.R;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Booking;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.DriverSpec;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.User;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.AbsMethods;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ClientUtility;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.Constants;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.DatabaseFunctions;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ThrowMessages;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class is responsible for showing the bookings associated with the current user.
 * A booking can be defined as canceled or not.
 */
public class SavedBookingActivity extends AppCompatActivity
{
    public ListView                 bookingList;
    public BookingAdapter           bookingAdapter;
    public LinearLayout             noBookingLayout;
    /**
     * Filled by getView and by the cancel button, and processed only in onKeyDown, so a booking
     * canceled here stays in the shared caches until back is pressed.
     */
    ArrayList<Booking>              bookingsToDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_booking);

        // initVars must run first, because showBooking reads noBookingLayout and bookingList,
        // which stay null until findViewById assigns them.
        initVars();
        showBooking();
    }

    public void showBooking()
    {
        // Hide either the "no bookings" message or the list, depending on whether there are bookings.
        if(!ClientUtility.userBookingsArr.isEmpty())
            noBookingLayout.setVisibility(View.GONE);
        else
            bookingList.setVisibility(View.GONE);

        // The adapter keeps the shared list itself rather than a copy, so the removals onKeyDown
        // makes from userBookingsArr change what the adapter reports.
        bookingAdapter = new BookingAdapter(ClientUtility.userBookingsArr);
        bookingList.setAdapter(bookingAdapter);
    }

    /*
     -------------------------------- INITIALIZE VARIABLES --------------------------------
     */
    public void initVars()
    {
        bookingList         = (ListView) findViewById(R.id.bookingList);
        noBookingLayout     = (LinearLayout) findViewById(R.id.noBookingMsg);
        bookingsToDelete    = new ArrayList<>();
    }

    public void disableButton(Button button)
    {
        button.setEnabled(false);

        // Devices from API 21 on get the disabled background drawable. Older ones have their label
        // replaced instead.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            button.setBackground(getDrawable(R.drawable.disabled_btn_bg));
        else
            button.setText("----");
    }

    /**
     * @param coords (this is a LatLng object)
     * @return returns an address for the given coordinates
     */
    public String getAddress(LatLng coords)
    {
        double lat = coords.latitude;
        double lng = coords.longitude;

        String  address ="";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        try
        {
            // Asks for at most one result; the call blocks while the lookup runs and throws
            // IOException when the lookup fails on network or I/O.
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

            // Each part of the first result that is present is appended with a trailing ", ". For
            // example, locality A, thoroughfare B and no sub-thoroughfare give "A, B, ". With no
            // result, or a result with none of the three parts, the empty string is returned.
            if(addresses != null && addresses.size() > 0)
            {
                if(addresses.get(0).getLocality() != null)
                    address = addresses.get(0).getLocality() + ", ";

                if(addresses.get(0).getThoroughfare() != null)
                    address = address + addresses.get(0).getThoroughfare() + ", ";

                if(addresses.get(0).getSubThoroughfare() != null)
                    address = address + addresses.get(0).getSubThoroughfare() + ", ";
            }

        } catch (IOException e)
        {
            // getFromLocation is the only call here that throws IOException, and it throws before
            // any part is appended, so address is still empty and the fixed fallback label is
            // returned.
            address = (address.isEmpty()) ?
                    "Área não reconhecida" : address;

            e.printStackTrace();

            // The pause is posted to the UI thread, where the CountDownTimer inside
            // fallBackAddress is then created.
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    fallBackAddress();
                }
            });
        }

        return address;
    }

    /**
     * Pauses address lookups through AbsMethods.getAddress and re-enables them after a delay.
     */
    public static void fallBackAddress()
    {
        // The flag stays false for Constants.MT_TO_ADDRESS milliseconds. onTick does nothing, so
        // the 1000 ms tick interval has no effect and only onFinish matters.
        AbsMethods.getAddress = false;

        new CountDownTimer(Constants.MT_TO_ADDRESS, 1000)
        {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                AbsMethods.getAddress = true;
            }
        }.start();
    }

    /**
     * This will remove the booking from the drivers side. It will destroy the booking
     * @param passengerKey key under which the bookings are stored
     * @param token booking token of the booking to delete
     */
    public void deleOnDriverSide(final String passengerKey, final String token)
    {
        // Bookings are read from the booking reference, under the child named by the passenger
        // key.
        final DatabaseReference dbRef = FirebaseReferences.getBookingReference().child(passengerKey);

        // addValueEventListener delivers the current value at once, and every callback path
        // removes the listener, so it acts as a one-time read of the node.
        dbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists())
                {
                    // Every child under passengerKey is read as a Booking. All children whose book
                    // token equals token are deleted, including duplicates that share the token.
                    for(DataSnapshot locations : dataSnapshot.getChildren())
                    {
                        Booking booking = locations.getValue(Booking.class);
                        // setKey records the child's database key on the object before delete is
                        // called on it.
                        booking.setKey(locations.getKey());

                        if(!AbsMethods.checkNull(booking))
                        {
                            if(booking.getBookToken().equals(token))
                                booking.delete();
                        }
                    }

                    dataSnapshot.getRef().removeEventListener(this);
                    dbRef.removeEventListener(this);
                }

                dbRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                dbRef.removeEventListener(this);
            }
        });
    }

    /**
     * Loads the user's profile picture from local storage, or downloads it and caches it locally.
     * @param userKey key of the user whose picture is loaded
     * @param profilePic view that shows the downloaded picture
     */
    public void getProfilePicture(final String userKey, final CircleImageView profilePic)
    {
        // Get a reference to the directory, where profile pictures are stored.
        ContextWrapper cw           =  new ContextWrapper(getApplicationContext());
        // getDir creates the app-private directory when it is missing. Cached pictures are named
        // after the user key, so key K is stored as K.jpg.
        File directory              = cw.getDir(Constants.PIC_DIR_NAME, Context.MODE_PRIVATE);
        String propPicName          = userKey + ".jpg";
        final File  propPicToDelete = new File(directory, propPicName);

        // With a cached file, the picture goes only into DatabaseFunctions.proPics and the view is
        // not touched. getView reads that map right after this call and sets the image itself.
        if(propPicToDelete.exists())
        {
            // This will try to read the file and convert it into a bitmap, then it is sent to the hashmap
            try
            {
                FileInputStream fileInputStream = new FileInputStream(propPicToDelete);
                Bitmap propPictureBit           = BitmapFactory.decodeStream(fileInputStream);
                fileInputStream.close();
                DatabaseFunctions.proPics.put(userKey, propPictureBit);

            } catch (IOException e) {
                e.printStackTrace();
            }
            catch(OutOfMemoryError error){
                // A large decoded bitmap can exhaust the heap. The error is caught so the row
                // still shows, and a toast tells the user.
                error.printStackTrace();

                ThrowMessages.long_tst(getApplicationContext(),
                        getString(R.string.out_of_memory_err));
            }

            return;
        }

        try
        {
            // The remote name differs from the local file name: user key K is read from
            // userDocuments/K_.jpg and cached locally as K.jpg.
            StorageReference propPic =
                    FirebaseStorage.getInstance().getReference("userDocuments/" + userKey + "_.jpg");

            // Downloads larger than Constants.MAX_PICTURE_BYTES fail and go to the failure
            // listener.
            propPic.getBytes(Constants.MAX_PICTURE_BYTES).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    // Runs after the download finishes, on the main thread, so the view is set
                    // here directly. The map entry is what getView reads for this user on later
                    // calls.
                    Bitmap btmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    DatabaseFunctions.proPics.put(userKey, btmp);
                    profilePic.setImageBitmap(btmp);

                    FileOutputStream stream = null;

                    try {
                        stream = new FileOutputStream(propPicToDelete);
                        // Re-encodes the bitmap as JPEG at quality 100 into the local file, so the
                        // next call finds it and takes the cached branch without downloading.
                        btmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                    } catch (FileNotFoundException fnf) {
                        fnf.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally {
                        try {
                            if (stream != null)
                                stream.close();// Close the stream if it was opened.

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.i("ERROR:", String.valueOf(e.getMessage()));
                }
            });
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Adapter over the shared bookings list. Each row also needs entries in
     * ClientUtility.booRelToUser (the user shown as driver) and ClientUtility.dDriverSpect (the
     * car), both keyed by booking key.
     */
    class BookingAdapter extends BaseAdapter
    {
        ArrayList<Booking>      userGroup;

        public BookingAdapter(ArrayList<Booking> userGroup)
        {
            this.userGroup = userGroup;
        }

        @Override
        public int getCount() {
            return userGroup.size();
        }

        @Override
        public Object getItem(int position) {
            return userGroup.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the index of the first booking equal to the one at position, which is
            // position itself when the entries are distinct.
            return userGroup.indexOf(getItem(position));
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Booking booking = userGroup.get(position);
            // Looked up by booking key; the row reads the name, email, phone number, key and
            // device token from this user.
            User user       = ClientUtility.booRelToUser.get(booking.getKey());

            LayoutInflater layoutInflater = getLayoutInflater();
            // A fresh row is inflated on every call and convertView is not reused, so each call
            // also repeats the geocoding and picture lookups for the row.
            convertView = layoutInflater.inflate(R.layout.saved_booking_layout, null);

            CircleImageView driverPicture = convertView.findViewById(R.id.driverProfilePicture);
            TextView        driverName    = convertView.findViewById(R.id.driver_name);
            TextView        bookEmail     = convertView.findViewById(R.id.bookEmail);
            TextView        bookNumber    = convertView.findViewById(R.id.bookNumber);

            TextView        pickUp        = convertView.findViewById(R.id.pickUpPoint);
            TextView        dropOff       = convertView.findViewById(R.id.dropPoint);
            TextView        pickLabel     = convertView.findViewById(R.id.pickUpLabel);
            TextView        dropLabel     = convertView.findViewById(R.id.dropLabel);

            TextView        makerInfo        = convertView.findViewById(R.id.makerInfo);
            TextView        modelInfo        = convertView.findViewById(R.id.modelInfo);
            TextView        colorInfo        = convertView.findViewById(R.id.colorInfo);
            TextView        dateInfo         = convertView.findViewById(R.id.dateInfo);
            TextView        timeInfo         = convertView.findViewById(R.id.timeInfo);
            TextView        plateInfo        = convertView.findViewById(R.id.registrationInfo);
            TextView        bookDescription  = convertView.findViewById(R.id.description_info);

            DriverSpec      spec  =   ClientUtility.dDriverSpect.get(booking.getKey());

            // The spec stores maker, model and colour as keys, which the lookup maps in
            // DatabaseFunctions turn into display names.
            String maker     = DatabaseFunctions.makerMap.get(spec.getMakerKey());
            String model     = DatabaseFunctions.modelMap.get(spec.getCarKey());
            String color     = DatabaseFunctions.colorMap.get(spec.getCarColorKey());
            String plate     = spec.getLicenseNumber();

            makerInfo.setText(maker);
            modelInfo.setText(model);
            colorInfo.setText(color);
            plateInfo.setText(plate);

            Button  callBtn         = convertView.findViewById(R.id.b_call_button);
            Button  cancelBtn       = convertView.findViewById(R.id.b_cancel_button);
            Button  letsTripBtn     = convertView.findViewById(R.id.b_start_button);

            // A booking that is already canceled when drawn gets its device token cleared, is
            // queued for deletion on back, and has both action buttons disabled.
            if(booking.isCanceled())
            {
                booking.setDeviceToken("");
                bookingsToDelete.add(booking);
                disableButton(cancelBtn);
                disableButton(letsTripBtn);
                cancelBtn.setText(R.string.canceled);
            }

            cancelBtn.setTag(position);

            driverName.setText(user.getName());
            bookEmail.setText(user.getEmail());
            bookNumber.setText(user.getPhoneNumber());

            try
            {
                // Either fills DatabaseFunctions.proPics from the local cache synchronously, or
                // starts a download that sets the view when it completes. The containsKey check
                // below handles the cached case.
                getProfilePicture(user.getKey(), driverPicture);

                if(DatabaseFunctions.proPics.containsKey(user.getKey()))
                    driverPicture.setImageBitmap(DatabaseFunctions.proPics.get(user.getKey()));
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }

            dateInfo.setText(booking.getDate());
            timeInfo.setText(booking.getPickUpTime());
            bookDescription.setText(booking.getDescription());

            // Locations are stored as "lat,lng" strings. For example, "38.7,-9.1" becomes
            // LatLng(38.7, -9.1), which is then reverse-geocoded on this thread.
            String[] fromLocation_   = booking.getFromLocation().split(",");
            LatLng   fromLocation    = new LatLng(Double.parseDouble(fromLocation_[0]),
                    Double.parseDouble(fromLocation_[1]));
            pickUp.setText(getAddress(fromLocation));

            // If the booking has no drop-off point.
            if(booking.getToLocation().equals(Constants.NOT_DEFINED))
            {
                dropLabel.setVisibility(View.GONE);
                dropOff.setVisibility(View.GONE);
            }
            else
            {
                // Parsed the same way as the pick-up point.
                String[] toLocation_     = booking.getToLocation().split(",");
                LatLng toLocation        = new LatLng(Double.parseDouble(toLocation_[0]),
                        Double.parseDouble(toLocation_[1]));
                dropOff.setText(getAddress(toLocation));
            }

            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = user.getPhoneNumber();
                    startActivity(AbsMethods.dialUser(phone));

                    Log.i("DEBUG","CALL");
                }
            });

            // It will disable the start Btn in case the cancel Btn action was called.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The booking is marked canceled and given the user's device token, and
                    // buildCanceledBooking runs before updateData writes it. The deletion itself
                    // waits for the back key through bookingsToDelete.
                    cancelBtn.setText("Cancelado");
                    booking.setCanceled(true);
                    booking.setDeviceToken(user.getDeviceToken());
                    booking.buildCanceledBooking();
                    booking.updateData();

                    bookingsToDelete.add(booking);

                    cancelBtn.setText("Cancelado");
                    disableButton(cancelBtn);
                    disableButton(letsTripBtn);
                }
            });

            // Starts the trip with this booking and opens the map.
            letsTripBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared flag and current booking must be set before MainActivity starts,
                    // because goToMaps passes nothing in the Intent.
                    ClientUtility.onBooking               = true;
                    ClientUtility.currentBooking          = booking;

                    goToMaps(null);
                }
            });

            return convertView;
        }
    }

    /**
     * Opens DriversList; the View argument is not read.
     */
    public void goToBookings(View view)
    {
        Intent intent = new Intent(this, DriversList.class);
        startActivity(intent);
    }

    public void goToMaps(View view)
    {
        // Starts MainActivity with no extras; callers inside this class pass null for the unused
        // View.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCoded, KeyEvent event) {
        if (keyCoded == KeyEvent.KEYCODE_BACK)
        {
            // Each booking queued for deletion is first removed from the driver's node, then
            // dropped from every shared ClientUtility cache, and only then deleted. The caches are
            // all keyed by booking key.
            for(Booking booking : bookingsToDelete)
            {
                deleOnDriverSide(booking.getId_passenger(), booking.getBookToken());

                ClientUtility.userBookingsArr.remove(booking);
                ClientUtility.booRelToUser.remove(booking.getKey());
                ClientUtility.userBookings.remove(booking.getKey());
                ClientUtility.userUserBooking.remove(booking.getKey());
                ClientUtility.dDriverSpect.remove(booking.getKey());

                booking.delete();
            }

            // MainActivity is started before super.onKeyDown handles the back key, which by
            // default finishes this activity.
            goToMaps(null);
        }

        return super.onKeyDown(keyCoded, event);
    }
}
