/*
 * Holds a user's account record. toHashmap lists its eight fields under their own names.
 * updateData writes that map over the record at users/key in one update. addProfilePicture turns a
 * bitmap into JPEG bytes, saves them locally and in cloud storage under the user's key, and sets
 * the shared profile picture. Both writes depend on key being set first.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ClientUtility;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.Constants;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Account record stored under the user's key in the users node; roleKey tells passengers and
 * drivers apart.
 */
public class User implements hashable {
    /**
     * key names both the database record and the picture files, so it must be set before
     * addProfilePicture or updateData.
     */
    private String key, name, email, password, phoneNumber;
    private String deviceToken, roleKey;
    private boolean active;

    /**
     * The database mapping builds users through this empty constructor and the setters.
     */
    public User(){}

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getRoleKey() {
        return roleKey;
    }

    public void setRoleKey(String roleKey) {
        this.roleKey = roleKey;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Keeps the picture where the screens read it: the local picture folder as key.jpg, the
     * storage as userDocuments/key_.jpg, and the current profile picture.
     */
    public void addProfilePicture(Context context, Bitmap picture) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps full JPEG quality; the same bytes go to both the local file and the
        // storage upload.
        picture.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] img = baos.toByteArray();

        // getDir returns the app-private folder with this name and creates it if it does not exist
        // yet.
        File directory = new ContextWrapper(context.getApplicationContext()).getDir(Constants.PIC_DIR_NAME, Context.MODE_PRIVATE);
        FileOutputStream fos = null;
        try {
            // The file is named after the key, so a new picture overwrites the previous one.
            fos = new FileOutputStream(new File(directory, key + ".jpg"));
            fos.write(img);
        } catch (IOException e) {
            // A failed write is only printed; the upload and the in-memory picture below still go
            // ahead.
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
        // The upload is started without waiting for or checking its result.
        FirebaseStorage.getInstance().getReference("userDocuments/" + key + "_.jpg").putBytes(img);
        // The shared picture is set to the original bitmap, not the compressed bytes, so screens
        // show it right away.
        ClientUtility.setUserProfilePic(picture);
    }

    @Override
    public HashMap<String, Object> toHashmap() {
        HashMap<String, Object> hashMap= new HashMap<>();

        hashMap.put("key", key);
        hashMap.put("name", name);
        hashMap.put("email", email);
        hashMap.put("password", password);
        hashMap.put("phoneNumber", phoneNumber);
        hashMap.put("deviceToken", deviceToken);
        hashMap.put("roleKey", roleKey);
        // The boolean is boxed to Boolean in the map, and null string fields are put as null.
        hashMap.put("active", active);

        return hashMap;
    }

    @Override
    public void updateData() {
        DatabaseReference databaseReference= FirebaseReferences.getRootDatabaseReference();
        HashMap<String, Object> logHashMap= toHashmap();

        Map<String, Object> updates= new HashMap<>();

        // The key is the full path from the root, for example "/users/<key>", so the single update
        // replaces the whole record there with the map's fields.
        updates.put(FirebaseReferences.getUsersReference().child(getKey()).getPath().toString(), logHashMap);

        // No completion listener is attached, so a failed write goes unnoticed here.
        databaseReference.updateChildren(updates);
    }
}
