/*
 * Shows the passenger a list of active drivers from the Firebase drivers node and opens
 * BookingActivity for the driver whose Book button is pressed. onCreate sets up the fields and
 * then attaches a value listener. Each snapshot rebuilds pickedDrivers and installs a fresh
 * BookingAdapter, whose rows fill in name, rating, car details and photo through DatabaseFunctions
 * and getProfilePicture. Profile pictures come from the shared in-memory DatabaseFunctions.proPics
 * map, from a file in the app's private storage, or from Firebase Storage, in that order of
 * preference. The listener is detached in onDestroy.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.booking;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import teltetec.com.uncommented.passenger.azgo.teltetec.MainActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.R;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.DriverCar;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Maker;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.RoleKey;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.User;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.AbsMethods;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.Constants;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.DatabaseFunctions;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ThrowMessages;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DriversList extends AppCompatActivity {

    /**
     * The filtered drivers, passed by reference to each adapter, so clearing this list also
     * empties the adapter currently shown.
     */
    public ArrayList<User> pickedDrivers;
    public ListView driversList;
    /**
     * Static, so it outlives this activity instance; holds the last driver whose Book button was
     * pressed.
     */
    public static User pickedDriver;
    public HashMap<String, DriverCar> driverCars;
    public HashMap<String, Maker> driverCarMaker;
    /**
     * Kept so onDestroy can detach the same listener instance it attached.
     */
    ValueEventListener driversListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drivers_list);
        // Must run before getDrivers, because the listener callback writes to pickedDrivers and
        // driversList.
        initVars();
        getDrivers();
    }

    /**
     * Initialize variables
     */
    public void initVars() {
        driversList = (ListView) findViewById(R.id.driversList);
        pickedDrivers = new ArrayList<>();
        driverCars = new HashMap<>();
        driverCarMaker = new HashMap<>();
    }

    /**
     * Get drivers from the database
     */
    public void getDrivers() {
        // addValueEventListener delivers the whole drivers node now and again on every later
        // change; orderByKey makes the rows follow key order.
        driversListener = FirebaseReferences.getDriversReference().orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // When the node is absent, the list is left as it was and no adapter is set.
                if(dataSnapshot.exists()) {
                    // The listener fires on every change, so rebuild the list from scratch
                    pickedDrivers.clear();
                    for(DataSnapshot data: dataSnapshot.getChildren()) {
                        User value = data.getValue(User.class);
                        // Only children whose role key is the driver key and which are active are
                        // kept; for example, a rider plus an inactive driver plus an active driver
                        // gives one row.
                        if(value.getRoleKey().equals(RoleKey.DRIVER.getKey())){
                            if(value.isActive()) {
                                pickedDrivers.add(value);
                            }
                        }
                    }
                    showDrivers();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The drivers listener lives as long as the screen.
        DatabaseFunctions.removeListener(FirebaseReferences.getDriversReference(), driversListener);
    }

    /**
     * Show drivers
     */
    public void showDrivers() {
        // A new adapter is built for each snapshot, wrapping the same list object.
        BookingAdapter bk = new BookingAdapter(pickedDrivers);
        driversList.setAdapter(bk);
    }

    class BookingAdapter extends BaseAdapter {
        ArrayList<User> userGroup;

        public BookingAdapter(ArrayList<User> userGroup) {
            this.userGroup = userGroup;
        }

        @Override
        public int getCount() { return userGroup.size(); }

        @Override
        public Object getItem(int position) { return null; }

        @Override
        public long getItemId(int position) { return 0; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.drivers_layout, null);
            CircleImageView profPic = v.findViewById(R.id.driverProfilePicture);
            TextView driverName = v.findViewById(R.id.driver_name);
            TextView carName = v.findViewById(R.id.carSpec);
            RatingBar rating = v.findViewById(R.id.l_driverRating);
            Button order = v.findViewById(R.id.book);
            final User user = userGroup.get(position);
            // The row position travels in the button's tag so the shared click handler can tell
            // which driver it belongs to.
            order.setTag(position);

            DatabaseFunctions.setRatingToBar(user.getKey(), rating);

            order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position1 = (Integer) v.getTag();
                    // Stored before startActivity so the driver is already set when the next
                    // screen starts.
                    pickedDriver = userGroup.get(position1);
                    Intent intent = new Intent(getApplicationContext(), BookingActivity.class);
                    startActivity(intent);
                }
            });

            String fullName = user.getName();
            DatabaseFunctions.getCarDetails(user.getKey(), carName);

            try {
                // On a local file hit this only fills proPics synchronously, so the check below
                // sets the view; on a download the success callback sets the view itself later.
                getProfilePicture(user.getKey(), profPic);
                if (DatabaseFunctions.proPics.containsKey(user.getKey())) {
                    profPic.setImageBitmap(DatabaseFunctions.proPics.get(user.getKey()));
                }
            } catch (NullPointerException e){
                e.printStackTrace();
            }

            driverName.setText(fullName);

            return v;
        }
    }

    /**
     * Get the profile picture, from the storage if it's not from the local device
     * @param driverID ID of the driver
     * @param profPic {@link CircleImageView} view that holds the profile picture
     */
    public void getProfilePicture(final String driverID, final CircleImageView profPic){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // getDir returns, creating it if needed, an app-private directory; the cached file there
        // is named after the driver id, such as abc.jpg.
        File directory = cw.getDir(Constants.PIC_DIR_NAME, Context.MODE_PRIVATE);

        String picName = driverID+".jpg";
        final File myPath = new File(directory, picName);
        // A local copy wins over Storage, so a picture downloaded once is read from disk on later
        // rows.
        if (myPath.exists()) {
            Bitmap b;
            try {
                FileInputStream in = new FileInputStream(myPath);
                b = BitmapFactory.decodeStream(in);
                in.close();
                DatabaseFunctions.proPics.put(driverID, b);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                ThrowMessages.long_tst(getApplicationContext(), getString(R.string.out_of_memory_err));
            }
        } else {
            try {
                // Downloads larger than MAX_PICTURE_BYTES fail and go to the failure listener
                // instead of being truncated.
                FirebaseStorage.getInstance().getReference("userDocuments/"+driverID+"_.jpg")
                        .getBytes(Constants.MAX_PICTURE_BYTES)
                        .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                            @Override
                            public void onSuccess(byte[] bytes) {
                                // Use the bytes to display the image
                                Bitmap bitmap;
                                try {
                                    // The first attempt decodes at full size.
                                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                } catch (OutOfMemoryError e) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // After an out-of-memory error, this pass reads only the image
                                    // dimensions into options without allocating pixels.
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                                    // inSampleSize divides each dimension; for example, with a
                                    // sample size of 2 a 2000x1600 image decodes as 1000x800, a
                                    // quarter of the pixels.
                                    options.inSampleSize = AbsMethods.calculateInSampleSize(options, Constants.REQ_WIDTH, Constants.REQ_HEIGHT);
                                    options.inJustDecodeBounds = false;
                                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                                }
                                // Cached in memory for later rows and shown on the view captured
                                // when the download started.
                                DatabaseFunctions.proPics.put(driverID, bitmap);
                                profPic.setImageBitmap(bitmap);
                                FileOutputStream fos = null;
                                try {
                                    fos = new FileOutputStream(myPath);
                                    // Use the compress method on the BitMap object to write image to the OutputStream
                                    bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        if (fos != null) {
                                            fos.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Failed downloads, including ones over the byte limit, are only logged,
                        // and the row keeps its default image.
                        Log.i("ERROR:", String.valueOf(exception.getMessage()));
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back opens MainActivity, and the event is still passed to super, so default back
            // handling also runs.
            startActivity(new Intent(this, MainActivity.class));
        }

        return super.onKeyDown(keyCode, event);
    }

}
