/*
 * Tests start-up: the screen's views, the chart's placement, sound loading through either loader,
 * and the signature check. Every AsyncTask runs on a paused executor, so a test can inspect the
 * screen before loading starts. It then runs the work with loader.runAll() and calls idle() so the
 * results reach the main thread.
 */
package com.minevan.lyricsengineerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ScreenTestBase {
    private final PausedExecutorService loader = new PausedExecutorService();

    @Before
    public void holdBackgroundWork() {
        // This must run before the activity is built, since onCreate starts a load task at once.
        ShadowPausedAsyncTask.overrideExecutor(loader);
    }

    @Test
    public void startShowsTheScreenAndStartsLoadingSounds() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        for (int id : new int[] {R.id.lyricsInput, R.id.rhythmInput, R.id.btnCompose, R.id.btnPlay,
                R.id.clickCheckBox, R.id.rowList, R.id.txtVersion}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals("PLAY", text(R.id.btnPlay));
        assertEquals("Click", text(R.id.clickCheckBox));
        assertSame(activity.noteChart, ((LinearLayout) activity.findViewById(R.id.chartHolder)).getChildAt(0));
        // onCreate gives the chart a fixed height in its LayoutParams, so it is positive after
        // layout.
        assertTrue(activity.noteChart.getHeight() > 0);
        assertEquals(13, MainActivity.allModes.size());
        // Loading is still held back, so the status text and soundsLoaded show the unloaded state.
        assertEquals("Loading sounds...", text(R.id.txtVersion));
        assertFalse(MainActivity.soundsLoaded);
    }

    @Test
    public void samplePlayerLoadsClicksThenSixtyNotes() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        loader.runAll();
        idle();

        // The two click samples take slots 0 and 1, and the 60 note samples take 2 through 61,
        // each slot distinct.
        assertEquals(0, (int) MainActivity.volumeMap.get("clickstrong"));
        assertEquals(1, (int) MainActivity.volumeMap.get("clickweak"));
        assertEquals(60, MainActivity.soundIdMap.size());
        assertEquals(2, (int) MainActivity.soundIdMap.get("C6"));
        assertEquals(61, (int) MainActivity.soundIdMap.get("B2"));
        assertEquals(60, new HashSet<>(MainActivity.soundIdMap.values()).size());
        assertTrue(MainActivity.soundsLoaded);
        assertEquals("All sounds are loaded.", ShadowToast.getTextOfLatestToast());
        assertEquals("© Sample Software", text(R.id.txtVersion));
    }

    @Test
    public void soundPoolFallbackIsReadyWhenItsLastSampleCompletes() {
        // The flag is static and is read in onCreate, so it has to be set before the activity is
        // built to pick SoundLoadTask.
        MainActivity.soundPoolFallback = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        loader.runAll();
        idle();

        // The fallback maps the 60 notes plus "P" (61 ids) and two click volumes, but soundsLoaded
        // waits for SoundPool to report loads.
        assertEquals(61, MainActivity.soundIdMap.size());
        assertTrue(MainActivity.soundIdMap.containsKey("P"));
        assertTrue(MainActivity.soundIdMap.containsKey("A#2"));
        assertEquals(2, MainActivity.volumeMap.size());
        assertFalse(MainActivity.soundsLoaded);
        assertEquals("Loading sounds...", text(R.id.txtVersion));

        shadowOf(MainActivity.soundPool).notifyResourceLoaded(R.raw.w21, true);
        // Load reports for earlier samples, A#2 included, do not mark the sounds ready.
        shadowOf(MainActivity.soundPool).notifyResourceLoaded(rawId("A#2"), true);
        assertFalse(MainActivity.soundsLoaded);
        // Only the B2 sample's report sets soundsLoaded and shows the toast and final status.
        shadowOf(MainActivity.soundPool).notifyResourceLoaded(rawId("B2"), true);
        assertTrue(MainActivity.soundsLoaded);
        assertEquals("Sounds loaded.", ShadowToast.getTextOfLatestToast());
        assertEquals("© Sample Software", text(R.id.txtVersion));
    }

    @Test
    public void signatureCheckEndsTheProcessOnlyForAForeignSignature() {
        // The signature the test package has by default leaves the process running.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // get() creates the activity without running onCreate, so the package's signatures can be
        // replaced before setup runs the check.
        MainActivity created = controller.get();
        shadowOf(created.getPackageManager()).getInternalMutablePackageInfo(created.getPackageName()).signatures =
                new Signature[] {new Signature("0102030405060708")};
        controller.setup();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
