/*
 * Tests composing from lyrics and rhythm: one ScaleRowView per rhythm token, a mode picked at each
 * phrase start, and each chorded row's keys narrowed to its chord's scale. They also cover how a
 * chosen key changes keyIndex, the note range and the melody. Each test starts a fresh screen in
 * the @Before hook and reads rows through the static MainActivity.noteItems list that compose
 * fills.
 */
package com.minevan.lyricsengineerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ComposeTest extends ScreenTestBase {

    @Before
    public void startScreen() {
        start();
    }

    private ScaleRowView row(int i) {
        return MainActivity.noteItems.get(i);
    }

    /** The row offers "-", "P" and, in every octave, just the notes of its chord's scale. */
    private void assertKeysNarrowedToChord(ScaleRowView row) {
        // chordName has the "Key-Type" form, so chord[0] is the key and chord[1] the scale type
        // passed to buildScale.
        String[] chord = row.chordName.split("-");
        List<String> scale = Arrays.asList(row.buildScale(chord[0], chord[1]).split(" "));
        // The list holds "-" and "P", then each scale note in five octaves, so a seven-note scale
        // gives 2 + 5 * 7 = 37 keys.
        assertEquals(2 + 5 * scale.size(), row.availableKeys.size());
        // The spinner's adapter must be rebuilt along with availableKeys, or the two counts
        // differ.
        assertEquals(row.availableKeys.size(), row.keySpinner.getAdapter().getCount());
        for (String key : row.availableKeys.subList(2, row.availableKeys.size())) {
            // Dropping the last character strips the one-digit octave, so "C#4" is looked up as
            // "C#".
            assertTrue(key + " in " + scale, scale.contains(key.substring(0, key.length() - 1)));
        }
    }

    @Test
    public void composeMakesRowsPicksModesPerPhraseAndNarrowsKeys() {
        // Seven tokens: "*" marks an included row and "@" starts a phrase, so rows 0 and 4 start
        // phrases and row 2 ("-") takes no chord.
        compose("we go now home and stay here", "@* * - * @* * *");

        assertEquals(7, MainActivity.noteItems.size());
        assertEquals(7, ((LinearLayout) activity.findViewById(R.id.rowList)).getChildCount());
        for (int i = 0; i < 7; i++) {
            assertEquals("row " + i, i == 0 || i == 4, !row(i).modeNames.isEmpty());
            if (i == 2) {
                assertEquals("-", row(i).chordName);
                // Row 2 keeps the "C-Chromatic" keys loaded at creation: 2 + 12 * 5 = 62.
                assertEquals(62, row(i).availableKeys.size());
            } else {
                assertNotEquals("-", row(i).chordName);
                assertEquals(row(i).chordInfo, ((TextView) row(i).findViewById(R.id.chordText)).getText().toString());
                assertKeysNarrowedToChord(row(i));
            }
        }
        assertEquals(Arrays.asList("Ballad", "March"), row(0).modeNames);
        // Each picked mode's name is appended with a trailing space, in row order, and compose
        // toasts the whole string.
        assertEquals(row(0).selectedMode.name + " " + row(4).selectedMode.name + " ", MainActivity.pickedModeNames);
        assertEquals(MainActivity.pickedModeNames, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherModeMovesItsChordsOntoTheFollowingRows() {
        compose("we go now home", "@* * - *");
        // Row 0 offers two modes, so this picks whichever index is not selected now.
        int other = row(0).modeNames.indexOf(row(0).selectedMode.name) == 0 ? 1 : 0;

        row(0).modeSpinner.setSelection(other);
        // Selecting only queues the listener's work; idle runs it on the main looper.
        idle();

        Mode chosen = row(0).modes.get(other);
        assertSame(chosen, row(0).selectedMode);
        // The mode's chords go, in order, to the included rows and skip row 2, whose token has no
        // "*".
        int[] chordRows = {0, 1, 3};
        for (int k = 0; k < chordRows.length; k++) {
            assertEquals(chosen.chords.get(k).name, row(chordRows[k]).chordName);
            assertKeysNarrowedToChord(row(chordRows[k]));
        }
        assertEquals("-", row(2).chordName);
    }

    @Test
    public void aChosenKeySetsKeyIndexRangeAndMelody() {
        compose("we go now home", "@* * - *");
        List<String> keys = Arrays.asList(activity.getResources().getStringArray(R.array.keys_array));
        // Indexes 0 and 1 are "-" and "P", so index 5 is the fourth note of the narrowed list; the
        // last entry is the highest.
        String low = row(1).availableKeys.get(5);
        String high = row(3).availableKeys.get(row(3).availableKeys.size() - 1);

        chooseKey(row(1), low);
        assertEquals(low, row(1).selectedKey);
        assertEquals(keys.indexOf(low), row(1).keyIndex);
        // With a single chosen note, the range is that note at both ends.
        assertEquals(keys.indexOf(low), MainActivity.minNoteValue);
        assertEquals(keys.indexOf(low), MainActivity.maxNoteValue);

        chooseKey(row(3), high);
        assertEquals(keys.indexOf(low), MainActivity.minNoteValue);
        assertEquals(keys.indexOf(high), MainActivity.maxNoteValue);
        assertEquals(4, activity.melodyTrack.items.size());
        // Rows 0 and 2 still hold "-", and the melody text keeps a space after every item, the
        // last one included.
        assertEquals("- " + low + " - " + high + " ", activity.melodyTrack.text);

        chooseKey(row(3), "P");
        // "P" has keyIndex 1, which updateNoteRange skips, so the maximum falls back to the low
        // key.
        assertEquals(1, row(3).keyIndex);
        assertEquals(keys.indexOf(low), MainActivity.maxNoteValue);
    }

    @Test
    public void checkBoxHighlightsItsRow() {
        compose("we go", "@* -");
        // The checkbox toggles highlighted on its own row only; a second click clears it.
        row(1).selectCheckBox.performClick();
        assertTrue(row(1).highlighted);
        assertFalse(row(0).highlighted);
        row(1).selectCheckBox.performClick();
        assertFalse(row(1).highlighted);
    }
}
