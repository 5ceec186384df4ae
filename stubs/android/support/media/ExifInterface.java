// Stand-in for the Support Library's android.support.media.ExifInterface: only what Picasso
// 2.71828 uses (reading the orientation tag of an image file), handed on to the platform's
// android.media.ExifInterface.
package android.support.media;

import java.io.IOException;

public class ExifInterface {

    public static final String TAG_ORIENTATION = android.media.ExifInterface.TAG_ORIENTATION;

    public static final int ORIENTATION_NORMAL = android.media.ExifInterface.ORIENTATION_NORMAL;
    public static final int ORIENTATION_FLIP_HORIZONTAL =
            android.media.ExifInterface.ORIENTATION_FLIP_HORIZONTAL;
    public static final int ORIENTATION_ROTATE_180 = android.media.ExifInterface.ORIENTATION_ROTATE_180;
    public static final int ORIENTATION_FLIP_VERTICAL =
            android.media.ExifInterface.ORIENTATION_FLIP_VERTICAL;
    public static final int ORIENTATION_TRANSPOSE = android.media.ExifInterface.ORIENTATION_TRANSPOSE;
    public static final int ORIENTATION_ROTATE_90 = android.media.ExifInterface.ORIENTATION_ROTATE_90;
    public static final int ORIENTATION_TRANSVERSE = android.media.ExifInterface.ORIENTATION_TRANSVERSE;
    public static final int ORIENTATION_ROTATE_270 = android.media.ExifInterface.ORIENTATION_ROTATE_270;

    private final android.media.ExifInterface platform;

    public ExifInterface(String filename) throws IOException {
        platform = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return platform.getAttributeInt(tag, defaultValue);
    }
}
