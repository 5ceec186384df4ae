/*
 * Lets the passenger edit their name, phone number, email, password and profile picture. onCreate
 * starts an asynchronous Firebase sign-in with the cached User's stored credentials, binds the
 * form views, and then fills them from ClientUtility's current User. The picture is taken from
 * memory, then from the app-private picture directory, and last from Firebase Storage. collectData
 * validates the fields and calls updateUser, which changes the Firebase email first and, only on
 * success, chains into updatePassword. A single progress dialog held in pDialog spans that whole
 * chain and is dismissed wherever the chain ends.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.data_update;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import teltetec.com.uncommented.passenger.azgo.teltetec.MainActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.R;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.User;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.AbsMethods;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ClientUtility;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.Constants;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ThrowMessages;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PassengerDataActivity extends AppCompatActivity{
    CircleImageView reg_userProfile;
    EditText fname,lname,email,pss,nmbr;
    /**
     * Image chosen in onActivityResult; while it stays null, updateUser leaves the stored profile
     * picture untouched.
     */
    Bitmap proPic;
    /**
     * Most recent dialog from buildPDlg; dismissDlg checks it for null and visibility, so calling
     * it before any update, or twice, does nothing.
     */
    ProgressDialog pDialog;
    Button updateBtn;
    boolean onConf=true;
    /**
     * Used by logInUser and updatePassword for sign-in; updateUser reassigns it from
     * FirebaseAuth.getInstance().
     */
    FirebaseAuth firebaseAuth=FirebaseAuth.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_data);
        logInUser();
        initVar();
        setData();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        try{
            Uri imgURI=data.getData();
            // Picasso loads the preview asynchronously, while getBitmap decodes the full image
            // synchronously so updateUser can upload it later.
            Picasso.get().load(imgURI).into(reg_userProfile);
            Bitmap bitmap=MediaStore.Images.Media.getBitmap(this.getContentResolver(),imgURI);
            this.proPic=bitmap;
        }catch(IOException err){
            err.printStackTrace();
        }catch(NullPointerException err){
            err.printStackTrace();
        }
    }

    public void initVar(){
        reg_userProfile=(CircleImageView)findViewById(R.id.du_reg_userProfile);
        fname=(EditText)findViewById(R.id.du_f_name_fld);
        lname=(EditText)findViewById(R.id.du_l_name_fld);
        nmbr=(EditText)findViewById(R.id.du_number_fld);
        email=(EditText)findViewById(R.id.du_email_fld);
        pss=(EditText)findViewById(R.id.du_password_fld);
        updateBtn=(Button)findViewById(R.id.udpadeBtn);
        // Elsewhere, the value of nmbr always goes through AbsMethods.getNumberWithoutMask before
        // it is checked or parsed.
        AbsMethods.setNumberMask(nmbr);
    }

    /**
     * When the sign-in succeeds, FirebaseAuth.getCurrentUser() returns a user for updateUser. The
     * completion listener is empty, so a failed sign-in shows nothing, and no code waits for it to
     * finish.
     */
    public void logInUser(){
        final User currentUser=ClientUtility.getCurrentUser();
        String email=currentUser.getEmail();
        String pss=currentUser.getPassword();
        firebaseAuth.signInWithEmailAndPassword(email,pss)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>(){
            @Override
            public void onComplete(@NonNull Task<AuthResult> task){
            }
        });
    }

    /**
     * Opens a system chooser for any image type under request code 1; the picked image arrives in
     * onActivityResult.
     */
    public void grabImg(View v){
        Intent intent=new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,getString(R.string.select_picture)),1);
    }

    /**
     * Runs only when validateFields passes, then hands the collected values to updateUser.
     */
    public void collectData(View v){
        if(validateFields()){
            try{
                // Long.valueOf throws NumberFormatException for text that is not a valid long, for
                // example more than 19 digits. The catch shows the invalid-number toast instead.
                long nmber=Long.valueOf(AbsMethods.getNumberWithoutMask(nmbr));
                String ml=email.getText().toString();
                // First and last names are joined with one space, so "Jo" and "Lee" become "Jo
                // Lee", the form setData later splits on spaces.
                String fullName=fname.getText().toString()+" "+lname.getText().toString();
                String pass=pss.getText().toString();
                updateUser(fullName,pass,ml,nmber);
            }catch(NumberFormatException err){
                err.printStackTrace();
                ThrowMessages.long_tst(getApplicationContext(),
                        getString(R.string.invalid_number_message));
            }
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing one toast for it:
     * empty fields, name length, phone number, email format, then password length. Returns true
     * only when every check passes.
     */
    public boolean validateFields(){
        if(AbsMethods.verEmpty(fname,lname,nmbr,email,pss)){
            ThrowMessages.long_tst(PassengerDataActivity.this,getString(R.string.fill_fields));
            return false;
        }else{
            if(!AbsMethods.verDataLength(fname,lname)){
                ThrowMessages.long_tst(PassengerDataActivity.this,
                        getString(R.string.short_name));
                return false;
            }else{
                if(!AbsMethods.check_nmbr(AbsMethods.getNumberWithoutMask(nmbr))){
                    ThrowMessages.long_tst(PassengerDataActivity.this,
                            getString(R.string.invalid_number_message));
                    return false;
                }else{
                    if(!AbsMethods.verEmail(email)){
                        ThrowMessages.long_tst(PassengerDataActivity.this,
                                getString(R.string.invalid_mail_message));
                        return false;
                    }else{
                        if(!AbsMethods.verPssLength(pss)){
                            ThrowMessages.long_tst(PassengerDataActivity.this,
                                    getString(R.string.short_password));
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Name, phone number and picture are set on the cached User at once. updateData persists them
     * only after the email change succeeds; if it fails, the cached User keeps the new name and
     * number unsaved.
     */
    public void updateUser(final String fullName,final String pss,final String ml,final long nmber){
        // Shown before any asynchronous work. Every path below either calls dismissDlg or hands
        // off to updatePassword, which dismisses the dialog in both of its outcomes.
        buildPDlg();
        firebaseAuth=FirebaseAuth.getInstance();
        final User user=ClientUtility.getCurrentUser();
        user.setName(fullName);
        user.setPhoneNumber(String.valueOf(nmber));
        if(proPic!=null){
            user.addProfilePicture(this,proPic);
        }
        final FirebaseUser firebaseUser=FirebaseAuth.getInstance().getCurrentUser();
        // A null FirebaseUser, as when the sign-in from logInUser has not succeeded, ends the
        // update with a generic error toast.
        if(firebaseUser!=null){
            firebaseUser.updateEmail(ml)
                    .addOnCompleteListener(new OnCompleteListener<Void>(){
                @Override
                public void onComplete(@NonNull Task<Void> task){
                    if(task.isSuccessful()){
                        // The new email is stored on the User before updateData and before
                        // updatePassword. updatePassword signs in with user.getEmail(), which is
                        // now the new address Firebase already holds.
                        user.setEmail(ml);
                        user.updateData();
                        updatePassword();
                        // Disabled while the password change is still running, so the chain cannot
                        // be started again from this screen.
                        disableButton(updateBtn);
                    }else{
                        dismissDlg();
                        ThrowMessages.long_tst(getApplicationContext(),task.getException().getMessage());
                        Log.e("ONE",task.getException().getMessage());
                    }
                }
            });
        }else{
            dismissDlg();
            ThrowMessages.long_tst(PassengerDataActivity.this,getString(R.string.something_went_wrong));
        }
    }

    /**
     * Made non-cancelable so the user cannot dismiss it while the update runs; each call creates a
     * new dialog and stores it in pDialog.
     */
    public void buildPDlg(){
        ProgressDialog progressDialog=new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getString(R.string.update));
        progressDialog.setMessage(getString(R.string.updating));
        progressDialog.show();
        pDialog=progressDialog;
    }

    public void dismissDlg(){
        if(pDialog!=null&&pDialog.isShowing()){
            pDialog.dismiss();
        }
    }

    @SuppressLint("ResourceAsColor")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void disableButton(Button updateBtn){
            updateBtn.setEnabled(false);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            updateBtn.setBackground(
                    getDrawable(R.drawable.disabled_btn_bg));
        }else{
            updateBtn.setText("----");
        }
    }

    /**
     * The stored name is split on single spaces and the first two parts are used, so "Jo Lee Park"
     * fills in Jo and Lee and drops Park. A name with no space makes n[1] throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setData(){
        User user=ClientUtility.getCurrentUser();
        String n[]=user.getName().split(" ");
        String fn=n[0];
        String ln=n[1];
        String ml=user.getEmail();
        String num=user.getPhoneNumber();
        fname.setText(fn);
        lname.setText(ln);
        email.setText(ml);
        nmbr.setText(num);
        // The bitmap cached in ClientUtility is used when present; only when it is null does
        // getProfilePicture read from disk or the network.
        if(ClientUtility.getUserProfilePic()!=null){
            reg_userProfile.setImageBitmap(
                    ClientUtility.getUserProfilePic());
        }else{
            getProfilePicture();
        }
    }

    /**
     * Signs in again with the User's email and stored password, since Firebase can refuse a
     * password change without a recent sign-in. It then changes the password on the FirebaseUser
     * captured before that sign-in, to the current contents of the password field.
     */
    public void updatePassword(){
        final String pss=this.pss.getText().toString();
        final FirebaseUser firebaseUser=FirebaseAuth.getInstance().getCurrentUser();
        final User user=ClientUtility.getCurrentUser();
        String email=user.getEmail();
        String pass=user.getPassword();
        firebaseAuth.signInWithEmailAndPassword(email,pass).addOnCompleteListener(new OnCompleteListener<AuthResult>(){
            @Override
            public void onComplete(@NonNull Task<AuthResult> task){
                // Runs whatever the sign-in result was, so a failed sign-in shows up as a failure
                // of updatePassword in the else branch.
                firebaseUser.updatePassword(pss).addOnCompleteListener(new OnCompleteListener<Void>(){
                    @Override
                    public void onComplete(@NonNull Task<Void> task){
                        if(task.isSuccessful()){
                            user.updateData();
                            // Ends the chain begun in updateUser on success.
                            dismissDlg();
                            ThrowMessages.long_tst(getApplicationContext(),
                                    getString(R.string.success));
                        }else{
                            dismissDlg();
                            ThrowMessages.long_tst(getApplicationContext(),task.getException().getMessage());
                            Log.e("TWO",task.getException().getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks for key.jpg in the app-private directory named by Constants.PIC_DIR_NAME. If that file
     * exists it is decoded; otherwise userDocuments/key_.jpg is downloaded from Firebase Storage
     * and written to the same local file, so later calls read from disk. Both paths cache the
     * bitmap in ClientUtility and show it.
     */
    public void getProfilePicture(){
        User user=ClientUtility.getCurrentUser();
        FileInputStream fInStream;
        Bitmap imgToGrab;
        ContextWrapper cw=new ContextWrapper(getApplicationContext());
        File dir=cw.getDir(Constants.PIC_DIR_NAME,Context.MODE_PRIVATE);
        String imgName=user.getKey()+".jpg";
        File file=new File(dir,imgName);
        if(file.exists()){
            try{
                fInStream=new FileInputStream(file);
                imgToGrab=BitmapFactory.decodeStream(fInStream);
                fInStream.close();
                ClientUtility.setUserProfilePic(imgToGrab);
                reg_userProfile.setImageBitmap(imgToGrab);
            }catch(IOException e){
                e.printStackTrace();
            }catch(OutOfMemoryError err){
                err.printStackTrace();
                ThrowMessages.long_tst(getApplicationContext(),
                        getString(R.string.out_of_memory_err));
            }
        }else{
            try{
                String key=user.getKey();
                FirebaseStorage storage=FirebaseStorage.getInstance();
                // getBytes fails instead of downloading when the object is larger than
                // Constants.MAX_PICTURE_BYTES. The failure listener only logs the message.
                storage.getReference("userDocuments/"+key+"_.jpg")
                        .getBytes(Constants.MAX_PICTURE_BYTES)
                        .addOnSuccessListener(new OnSuccessListener<byte[]>(){

                    @Override
                    public void onSuccess(byte[] bytes){
                        FileOutputStream out=null;
                        Bitmap img=BitmapFactory.decodeByteArray(bytes,0,bytes.length);
                        ClientUtility.setUserProfilePic(img);
                        reg_userProfile.setImageBitmap(img);
                        try{
                            out=new FileOutputStream(file);
                            // The bitmap is re-encoded at JPEG quality 100 instead of saving the
                            // downloaded bytes, so the local file can differ from the stored one.
                            img.compress(Bitmap.CompressFormat.JPEG,100,out);
                        }catch(FileNotFoundException e){
                            e.printStackTrace();
                        }finally{
                            try{
                                if(out!=null){
                                    out.close();
                                }
                            }catch(IOException e){
                                e.printStackTrace();
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Log.i("ERROR:",String.valueOf(exception.getMessage()));
                    }
                });
            }catch(NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent in=new Intent(PassengerDataActivity.this,MainActivity.class);
            startActivity(in);
        }
        return super.onKeyDown(keyCode,event);
    }
}
