/*
 * Signs a passenger in with Firebase email and password, or resumes an existing Firebase session
 * when the activity opens. After authentication it reads the user record stored under the uid and
 * makes it ClientUtility's current user. It then loads or creates that user's TaxiLog marked
 * online, saves a LogHistory entry, and writes the device's instance-id token onto the user.
 * Manual sign-in accepts only passengers and then moves to MainActivity; other accounts are signed
 * out. A non-cancelable progress dialog covers each request and is closed on every outcome.
 * onCreate must build the listeners in initList before autoLogIn attaches one.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.registratrion_and_logIn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import teltetec.com.uncommented.passenger.azgo.teltetec.MainActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.R;
import teltetec.com.uncommented.passenger.azgo.teltetec.StartActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.LogHistory;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.TaxiLog;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.User;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.AbsMethods;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ClientUtility;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.Contexts;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.DatabaseFunctions;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.DirectionsBuilder;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ThrowMessages;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class LogIn extends AppCompatActivity {


    /**
     * Static reference to the application context, set in onCreate.
     */
    public static Context logInContxt;
    EditText emailField;
    EditText passwordField;
    /**
     * Field initialisation fetches the auth instance, whose current user decides whether autoLogIn
     * does anything.
     */
    FirebaseAuth firebaseAuth=FirebaseAuth.getInstance();
    DatabaseReference usersRef, autoLogInRef;
    DirectionsBuilder directionsBuilder;
    Bitmap bitmap;
    ProgressDialog pDialog;
    OnCompleteListener authCompleteListener;
    ValueEventListener checkLogInListener, autoLogInListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        logInContxt = getApplicationContext();
        initVar();
        // initList must run before autoLogIn, because autoLogIn attaches autoLogInListener, which
        // initList creates.
        initList();
        initConfig();
        autoLogIn();
    }
    private void initVar(){
        usersRef = FirebaseReferences.getUsersReference();
        // This starts as the whole users reference; autoLogIn replaces it with the child for the
        // signed-in uid, and autoLogInListener detaches from that child.
        autoLogInRef = FirebaseReferences.getUsersReference();
        emailField = (EditText) findViewById(R.id.userEmail);
        passwordField = (EditText) findViewById(R.id.userPassword);
    }

    private void initList(){
        authCompleteListener = new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // On success, the uid from the auth result selects the user record. On failure,
                // the exception message is shown and the dialog is closed.
                if (task.isSuccessful()) {
                    String uid = task.getResult().getUser().getUid();
                    final DatabaseReference dbRef = FirebaseReferences.getUsersReference().child(uid);
                    // addValueEventListener reports now and on later changes. Each branch below
                    // removes the listener, so only the first reading is handled.
                    dbRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists()){
                                User user = dataSnapshot.getValue(User.class);
                                // Only passenger accounts continue. Any other account gets a
                                // toast, is signed out through DatabaseFunctions.signOut, and
                                // stays on this screen.
                                if(ClientUtility.isPassenger(user)){
                                    // Must come before getDeviceToken, whose callback reads
                                    // ClientUtility.getCurrentUser to store the token.
                                    ClientUtility.setCurrentUser(user); //SETTING CURRENT-USER BEFORE EVERYTHING
                                    getUserLog(user.getKey());
                                    LogHistory logHistory = new LogHistory(user.getKey(),true);
                                    logHistory.save();
                                    getDeviceToken();
                                    dismissDlg();
                                    ThrowMessages.long_tst(getApplicationContext(),getString(R.string.success));
                                    goToMaps();
                                }else {
                                    dismissDlg();
                                    ThrowMessages.long_tst(getApplicationContext(),getString(R.string.limited_for_drivers));
                                    DatabaseFunctions.signOut(Contexts.LogInActiviy);
                                }
                                // dataSnapshot.getRef() and dbRef point at the same user node
                                // here; both removals detach this listener.
                                dataSnapshot.getRef().removeEventListener(this);
                                dbRef.removeEventListener(this);
                            }else {
                                dismissDlg();
                                ThrowMessages.long_tst(getApplicationContext(),getString(R.string.error)+": "+getString(R.string.no_user_registry));
                                dbRef.removeEventListener(this);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            dismissDlg();
                            ThrowMessages.long_tst(getApplicationContext(),getString(R.string.error)+": "+databaseError.getMessage());
                            dbRef.removeEventListener(this);
                        }
                    });
                } else {
                    ThrowMessages.long_tst(getApplicationContext(),getString(R.string.error)+": "+task.getException().getMessage());
                    dismissDlg();
                }
            }
        };

        // Unlike manual sign-in, this path does not check ClientUtility.isPassenger and does not
        // open MainActivity: on success it sets up the session and shows a toast.
        autoLogInListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    User user = dataSnapshot.getValue(User.class);
                    ClientUtility.setCurrentUser(user);
                    getUserLog(user.getKey());
                    LogHistory logHistory = new LogHistory(user.getKey(),true);
                    logHistory.save();
                    getDeviceToken();
                    dismissDlg();
                    ThrowMessages.long_tst(getApplicationContext(),getString(R.string.success));
                }else {
                    dismissDlg();
                    ThrowMessages.long_tst(getApplicationContext(),getString(R.string.auto_log_in_failded));
                }
                // Detaching in both branches makes the listener handle a single reading; a missing
                // record shows the auto-login failure toast.
                dataSnapshot.getRef().removeEventListener(this);
                autoLogInRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                dismissDlg();
                ThrowMessages.long_tst(getApplicationContext(),getString(R.string.error)+": "+databaseError.getMessage());
                autoLogInRef.removeEventListener(this);
            }
        };
    }

    public void initConfig(){
        // When the storage-permission flag is false, a dialog is shown whose button closes it and
        // sends the user to StartActivity with a cleared task.
        if(!AbsMethods.storagePermission){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.permissions);
            alertDialogBuilder.setMessage(R.string.no_storate_permission);
            alertDialogBuilder.setPositiveButton(getString(R.string.ollKorrect), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    goToStart();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Reads the TaxiLog stored under the user key. An existing log is marked online and not on a
     * trip, updated, and set as the current user log. A missing one is created with TaxiLog(key,
     * true), marked online, and saved.
     */
    public void getUserLog(String key){
        final DatabaseReference dbRef = FirebaseReferences.getLogReference().child(key);
        dbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    TaxiLog log = dataSnapshot.getValue(TaxiLog.class);
                    log.setOnline(true);
                    log.setOnTrip(false);
                    log.updateData();
                    ClientUtility.setCurrentUserLog(log);
                    dataSnapshot.getRef().removeEventListener(this);
                    dbRef.removeEventListener(this);
                }else {
                    TaxiLog log = new TaxiLog(key,true);
                    log.setOnline(true);
                    log.save();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                dbRef.removeEventListener(this);
            }
        });
    }

    private void checkLogIn() {
        if (firebaseAuth.getCurrentUser() != null) {
            if(ClientUtility.getCurrentUser()== null){
                pDialog.show();
                String uid = firebaseAuth.getUid();
                usersRef = FirebaseReferences.getUsersReference();
                usersRef.orderByKey().equalTo(uid).addValueEventListener(checkLogInListener);
            }
        }
    }

    /**
     * The token arrives asynchronously; when the task succeeds it is written onto ClientUtility's
     * current user and pushed with updateData. A failure only logs the exception message under the
     * tag "ERROR".
     */
    public void getDeviceToken(){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (task.isSuccessful()) {
                            String mToken = task.getResult().getToken();
                            User cUser = ClientUtility.getCurrentUser();
                            cUser.setDeviceToken(mToken);
                            cUser.updateData();

                        } else {
                            Log.i("ERROR",task.getException().getMessage());
                        }
                    }
                });
    }

    //----------------------------------------BUTTON CLICKS------------------------------------------

    public void collectData(View view){
        // Both fields are read first, but sign-in starts only when validate_fields reports that
        // neither is blank.
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        if(validate_fields()){
           logIn(email,password);
        }
    }

    public void logIn(String email,String password){
        // The dialog is shown before the request, so authCompleteListener has one to dismiss on
        // every outcome. Passing the activity to addOnCompleteListener scopes the listener to it.
        buildPDlg();
        firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this, authCompleteListener);
    }

    public void autoLogIn(){
        // Runs only when Firebase already holds a signed-in user; otherwise the screen waits for
        // manual sign-in.
        if (firebaseAuth.getCurrentUser() != null) {
                buildPDlg();
                String uid = firebaseAuth.getUid();
                autoLogInRef = FirebaseReferences.getUsersReference().child(uid);
                autoLogInRef.addValueEventListener(autoLogInListener);
        }
    }

    //------------------------------------------------------------------------------------------------------------
    //------------------------------------OTHER METHODS---------------------------------------------------------

    public boolean validate_fields(){
        // A true result from verEmpty means a field is empty: a toast asks for both fields and
        // false is returned, so logIn is not called.
        boolean b = AbsMethods.verEmpty(emailField,passwordField);
        if(b){
            ThrowMessages.long_tst(this,getString(R.string.fill_fields));
        }
        return !b;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens StartActivity as a fresh task, and the default key handling still runs
        // through super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToStart();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void buildPDlg(){
        ProgressDialog progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot close it; only dismissDlg does. The new dialog
        // replaces any earlier one held in pDialog.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getString(R.string.log_in));
        progressDialog.setMessage(getString(R.string.logging));
        progressDialog.show();
        pDialog = progressDialog;
    }

    public void dismissDlg(){
        // Does nothing when no dialog has been built yet or the current one is already closed.
        if (pDialog!= null){
            if(pDialog.isShowing()){
                pDialog.dismiss();
            }
        }
    }

    public void goToMaps(){
        Intent intent = new Intent(this,MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so back from MainActivity does not
        // return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void goToStart(){
        Intent intent = new Intent(this,StartActivity.class);
        // The same flags make StartActivity the only activity left in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}//END OF LOG-IN ACTIVITY
