/*
 * Launcher screen. It checks the write-storage permission on create, keeps the result in
 * AbsMethods.storagePermission and updates it when the user answers the request. Its button opens
 * sign-in whatever the answer was.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import teltetec.com.uncommented.passenger.azgo.teltetec.registratrion_and_logIn.LogIn;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.AbsMethods;

/**
 * Launcher screen: asks for the storage permission the sign-in screen needs, then opens it.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        checkStoragePermission();
    }

    public void checkStoragePermission() {
        // The shared flag is set from the write permission alone, and other screens read it from
        // AbsMethods.
        AbsMethods.storagePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!AbsMethods.storagePermission) {
            // Read and write are requested together, under request code 1.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // The last result belongs to the write permission, the last one in the request, so it
            // alone decides the flag; an empty result, as when the request is interrupted, counts
            // as refused.
            AbsMethods.storagePermission = grantResults.length > 0
                    && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Sign-in opens whether or not storage was granted.
     */
    public void goToLogIn(View view) {
        startActivity(new Intent(this, LogIn.class));
    }
}
