/*
 * Runs the app under Robolectric and reports what it shows, checking nothing.
 */
package com.cydemex.rpg.forlands;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.IOException;

/** The start command: App and MainActivity as Android creates them; prints the screen's texts and writes target/screen.png. */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void start() throws IOException {
        // Touching AppTestSupport.backend loads that class, which starts the server and sets the
        // API address before the activity can make a call.
        System.out.println("Backend stand-in at " + AppTestSupport.backend.url());
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        printTexts(screen);
        // The decor view was laid out by setup(), so it has the emulated screen's size. A zero
        // size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static void printTexts(View view) {
        // Views that are not VISIBLE are skipped along with their children, so only shown text is
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) System.out.println("On screen: " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
