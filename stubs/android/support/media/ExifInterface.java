// Stand-in for the Support Library's android.support.media.ExifInterface: only what Picasso
// 2.71828 uses (reading the orientation tag of an image file), handed on to the platform's
// android.media.ExifInterface.
package android.support.media;

import java.io.IOException;

public class ExifInterface {

    private final android.media.ExifInterface platform;

    public ExifInterface(String filename) throws IOException {
        platform = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return platform.getAttributeInt(tag, defaultValue);
    }
}
