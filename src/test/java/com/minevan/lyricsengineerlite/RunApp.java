/*
 * Runs the app once for a person to inspect. It builds MainActivity and waits for the sounds to
 * load, then composes from the lyrics and rhythm system properties when a rhythm is given. It
 * prints each shown text and each row's key, chord and modes, and draws the window to a PNG.
 * NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.minevan.lyricsengineerlite;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here:
 * mvn -q test -Dtest=RunApp -Dlyrics="..." -Drhythm="..."
 * types the two inputs and taps Compose when they are given, prints what the screen shows and
 * saves it as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At most 100 rounds of 50 ms, about five seconds; each idle delivers the loader's results
        // to the main thread.
        for (int i = 0; i < 100 && !MainActivity.soundsLoaded; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String lyrics = System.getProperty("lyrics", "");
        String rhythm = System.getProperty("rhythm", "");
        // An empty rhythm skips Compose, so the output shows the start screen.
        if (!rhythm.isEmpty()) {
            ((EditText) activity.findViewById(R.id.lyricsInput)).setText(lyrics);
            ((EditText) activity.findViewById(R.id.rhythmInput)).setText(rhythm);
            activity.findViewById(R.id.btnCompose).performClick();
        }
        // Running pending main-looper work first makes the printed texts and the screenshot show
        // its results.
        shadowOf(Looper.getMainLooper()).idle();
        printTexts(activity.getWindow().getDecorView());
        for (ScaleRowView row : MainActivity.noteItems) {
            System.out.println("row " + row.startIndex + ": key " + row.selectedKey + ", chord "
                    + row.chordName + " " + row.chordInfo + ", modes " + row.modeNames);
        }
        System.out.println("modes picked: " + MainActivity.pickedModeNames);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws; the path is relative to the
        // working directory.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as target/screenshot.png");
    }

    /**
     * Walks the view tree depth first and prints every shown TextView, which also covers buttons,
     * checkboxes and edit fields.
     */
    private void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
