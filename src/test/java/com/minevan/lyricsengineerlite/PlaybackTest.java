/*
 * Tests PlaybackTask: the order of note starts and stops across rows, the fallback SoundPool path,
 * clicks, and the melody hunt. A RecordingPlayer replaces MainActivity.player and logs every start
 * and stop with the row shown as playing at that moment. It can block the background task at one
 * chosen entry, so a test can press STOP at a known point. Tests wait for the task to finish and
 * then idle the main looper so queued screen updates apply.
 */
package com.minevan.lyricsengineerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

public class PlaybackTest extends ScreenTestBase {

    /**
     * Logs each start and stop with the row being played at that moment (-1 between rows). The
     * host's SystemClock.sleep returns at once, so playback waits at holdAt until released.
     */
    static class RecordingPlayer extends SamplePlayer {
        /**
         * The task thread writes while the test thread reads, so the list is synchronized.
         */
        final List<String> log = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * Set this to a log entry to block the task right after it records that entry.
         */
        String holdAt = "";

        RecordingPlayer(Context context) {
            super(context);
        }

        /**
         * The playing row is the first one with visible set, or -1 when none is.
         */
        private static int playingRow() {
            for (int i = 0; i < MainActivity.noteItems.size(); i++) {
                if (MainActivity.noteItems.get(i).visible) {
                    return i;
                }
            }
            return -1;
        }

        private void record(String entry) {
            log.add(entry);
            boolean released = !entry.equals(holdAt);
            while (!released) {
                try {
                    // The wait is bounded by ten seconds, so a test that never releases cannot
                    // hang; after the await returns, the loop ends either way.
                    release.await(10, TimeUnit.SECONDS);
                    released = true;
                } catch (InterruptedException e) {
                    // STOP interrupts the task; keep holding until the test releases it.
                }
            }
        }

        @Override
        public void startSound(int slot) {
            record("start " + slot + " @" + playingRow());
        }

        @Override
        public void stopSound(int slot) {
            record("stop " + slot + " @" + playingRow());
        }

        List<String> entries(String filter) {
            List<String> kept = new ArrayList<>();
            // Iterating a synchronizedList needs its lock held by hand, so the matches are copied
            // out under it.
            synchronized (log) {
                for (String entry : log) {
                    if (entry.matches(filter)) {
                        kept.add(entry);
                    }
                }
            }
            return kept;
        }
    }

    private String first;
    private String last;
    private RecordingPlayer recorder;

    /** Rows: a note, a hold, a rest ("P") and another note. */
    private void startSong() {
        start();
        recorder = new RecordingPlayer(activity);
        MainActivity.player = recorder;
        compose("we go now home", "@* - * *");
        // Index 2 is the first note after "-" and "P", and index 3 the second.
        first = MainActivity.noteItems.get(0).availableKeys.get(2);
        last = MainActivity.noteItems.get(3).availableKeys.get(3);
        chooseKey(MainActivity.noteItems.get(0), first);
        // Row 1 stays "-", a hold that lengthens row 0's note, and row 2 becomes a rest.
        chooseKey(MainActivity.noteItems.get(2), "P");
        chooseKey(MainActivity.noteItems.get(3), last);
    }

    private void press(String expected) {
        assertEquals(expected, text(R.id.btnPlay));
        activity.findViewById(R.id.btnPlay).performClick();
    }

    /** Without STOP, playback repeats the rows 100 times (1000 with allowAutoLyrics). */
    private void playToTheEnd() {
        press("PLAY");
        waitFor("playback to end", () -> activity.playTask.getStatus() == AsyncTask.Status.FINISHED);
        idle();
    }

    private static boolean isRed(ScaleRowView row) {
        return row.selectCheckBox.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) row.selectCheckBox.getBackground()).getColor() == Color.RED;
    }

    private int slot(String key) {
        return MainActivity.soundIdMap.get(key);
    }

    @Test
    public void playRunsTheRowsInOrderAndStopEndsIt() {
        startSong();
        // The last note's first start happens while row 3 is shown, and the task blocks there.
        String lastStarted = "start " + slot(last) + " @3";
        recorder.holdAt = lastStarted;
        press("PLAY");
        waitFor("the last row", () -> recorder.log.contains(lastStarted));
        // STOP cancels with an interrupt, which record swallows; releasing afterwards lets the
        // task go on and stop the note.
        press("STOP");
        recorder.release.countDown();
        waitFor("playback to end", () -> activity.playTask.getStatus() == AsyncTask.Status.FINISHED);
        idle();
        assertEquals("PLAY", text(R.id.btnPlay));

        // The filter keeps slots 2 and above, the notes, and drops the clicks at 0 and 1: the
        // first note runs through the hold and stops at the rest. The last note stops after no row
        // is visible anymore.
        assertEquals(Arrays.asList("start " + slot(first) + " @0", "stop " + slot(first) + " @2", lastStarted,
                "stop " + slot(last) + " @-1"), recorder.entries(".* ([2-9]|[1-9][0-9]) .*")); // note slots
        for (int i = 0; i < 4; i++) {
            // Only the row played last is left marked red.
            assertEquals("row " + i, i == 3, isRed(MainActivity.noteItems.get(i)));
        }
    }

    @Test
    public void soundPoolFallbackPlaysTheMappedIds() {
        MainActivity.soundPoolFallback = true;
        startSong();
        playToTheEnd();

        ShadowSoundPool pool = shadowOf(MainActivity.soundPool);
        int[] resources = {rawId(first), R.raw.w21, rawId(last)};
        int[] ids = {slot(first), slot("P"), slot(last)};
        // Rows 0, 2 and 3 play at priorities 101, 103 and 104, and the rest plays its sample at
        // volume 0.
        int[] priorities = {101, 103, 104};
        float[] volumes = {1f, 0f, 1f};
        for (int i = 0; i < 3; i++) {
            List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(resources[i]);
            // A full run repeats the rows 100 times, so each sound has 100 playbacks.
            assertEquals(100, played.size());
            assertEquals(ids[i], played.get(0).soundId);
            assertEquals(priorities[i], played.get(0).priority);
            assertEquals(volumes[i], played.get(0).leftVolume, 0f);
        }
    }

    @Test
    public void clickSoundsOnNotesAndOnAHighlightedHold() {
        startSong();
        activity.findViewById(R.id.clickCheckBox).performClick();
        assertTrue(MainActivity.clickOn);
        MainActivity.noteItems.get(1).selectCheckBox.performClick();
        playToTheEnd();

        List<String> clicks = recorder.entries("start 0 .*");
        // Clicks fall on the two note rows and on the highlighted hold row 1, but not on the rest:
        // 3 per pass times 100 passes is 300.
        assertEquals(300, clicks.size());
        assertEquals(Arrays.asList("start 0 @0", "start 0 @1", "start 0 @3"), clicks.subList(0, 3));
    }

    @Test
    public void melodyHuntComposesAgainOrShowsItsLabel() throws Exception {
        startSong();
        // These settings let the melody hunt compose again during the run; the test expects
        // exactly one new toast, carrying pickedModeNames.
        MainActivity.allowAutoLyrics = true;
        MainActivity.autoLyricsMode = true;
        MainActivity.melodyHuntCount = 999;
        MainActivity.pickedModeNames = "";
        int toasts = ShadowToast.shownToastCount();
        playToTheEnd();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(MainActivity.pickedModeNames.isEmpty());
        assertEquals(MainActivity.pickedModeNames, ShadowToast.getTextOfLatestToast());
        // Composing again gives the included rows 0, 2 and 3 new chords.
        for (int i : new int[] {0, 2, 3}) {
            assertFalse(MainActivity.noteItems.get(i).chordName.equals("-"));
        }

        // The label shows until the next row replaces it, so the updates are run one by one.
        MainActivity.autoLyricsMode = false;
        // With autoLyricsMode off and the lyrics locked, the hunt shows its label instead of
        // composing.
        MainActivity.lyricsLocked = true;
        press("STOP");
        press("PLAY");
        // get() blocks until the task ends, while its screen updates are still queued on the main
        // looper.
        activity.playTask.get();
        TextView harmony = (TextView) activity.findViewById(R.id.activeharmony);
        boolean labelShown = false;
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            labelShown |= harmony.getText().toString().equals("melodyhuntharmony");
        }
        assertTrue(labelShown);
        // No compose ran on this second run, so the toast count is unchanged.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
