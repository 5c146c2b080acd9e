/*
 * Base for Robolectric screen tests of MainActivity: start runs the activity through its
 * lifecycle, then polls until its sounds are loaded. The helpers type text, click, pick keys and
 * read views, each flushing the main looper so posted work finishes before the test checks
 * results. Settings live in static fields of MainActivity, so restoreSettings puts them back after
 * every test to keep one test's changes out of the next.
 */
package com.minevan.lyricsengineerlite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts MainActivity as the host does and drives it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    MainActivity activity;

    @After
    public void restoreSettings() {
        MainActivity.soundPoolFallback = false;
        MainActivity.clickOn = false;
        MainActivity.allowAutoLyrics = false;
        MainActivity.autoLyricsMode = false;
        MainActivity.lyricsLocked = false;
        MainActivity.useMediumStress = false;
        MainActivity.melodyHuntCount = 4;
        MainActivity.syllablesNumber = 8;
        MainActivity.tempo = 120;
    }

    /** Starts the screen and waits until its sounds are loaded. */
    MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ready signal depends on soundPoolFallback: with it set, loading counts as done once
        // 61 sound ids and 2 volumes are mapped; otherwise the soundsLoaded flag is awaited.
        waitFor("sounds loaded", () -> MainActivity.soundPoolFallback
                ? MainActivity.soundIdMap.size() == 61 && MainActivity.volumeMap.size() == 2
                : MainActivity.soundsLoaded);
        return activity;
    }

    void compose(String lyrics, String rhythm) {
        ((EditText) activity.findViewById(R.id.lyricsInput)).setText(lyrics);
        ((EditText) activity.findViewById(R.id.rhythmInput)).setText(rhythm);
        activity.findViewById(R.id.btnCompose).performClick();
        idle();
    }

    void chooseKey(ScaleRowView row, String key) {
        row.keySpinner.setSelection(row.availableKeys.indexOf(key));
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The raw sample of a note such as "C#4", as the load tasks name it. */
    int rawId(String key) {
        // For "C#4" with soundNumber 2 this looks up "cs4_2"; getIdentifier yields 0 when no such
        // resource exists.
        return activity.getResources().getIdentifier(
                key.toLowerCase().replace("#", "s") + "_" + MainActivity.soundNumber, "raw", activity.getPackageName());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        // Polls for up to 15 seconds, running queued main-thread work and sleeping 5 ms between
        // checks; the assert below checks once more after the deadline.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }
}
