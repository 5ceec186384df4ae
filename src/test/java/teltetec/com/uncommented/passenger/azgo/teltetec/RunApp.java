/*
 * Opens the launcher screen in Robolectric, walks its view tree to print every shown text, and
 * draws the whole window into a bitmap saved as a PNG.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: opens the launcher screen, prints the texts it shows
 * and saves a screenshot to target/start-screen.png. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void start() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the size of the decor view, which setup has already measured and laid
        // out. Native graphics mode makes the draw produce real pixels.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        FileOutputStream out = new FileOutputStream("target/start-screen.png");
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/start-screen.png");
    }

    /**
     * Walks the tree depth first. Buttons are TextViews too, so their labels are printed as well.
     * Hidden views are skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
