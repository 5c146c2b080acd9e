/*
 * Unit tests of the rules: BeatTrack spans, accents and beat links, NoteTrack rests and accents,
 * ScaleRowView.buildScale, Mode matching and SongBuilder.pickMode. The helpers copy one field of
 * every item into an array, so a whole track is checked in one assert.
 */
package com.minevan.lyricsengineerlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class RulesTest extends ScreenTestBase {

    private static int[] spans(BeatTrack track) {
        int[] spans = new int[track.items.size()];
        for (int i = 0; i < spans.length; i++) {
            spans[i] = track.items.get(i).span;
        }
        return spans;
    }

    private static int[] accents(BeatTrack track) {
        int[] accents = new int[track.items.size()];
        for (int i = 0; i < accents.length; i++) {
            accents[i] = track.items.get(i).accent;
        }
        return accents;
    }

    private static BeatNote note(BeatTrack track, int i) {
        return track.items.get(i);
    }

    @Test
    public void beatTrackSpansCountOnlyFollowingHolds() {
        // The double space yields an empty token as its own item, so the track has six items.
        BeatTrack track = new BeatTrack("a - - b  c", 4);
        track.prepare();
        // "a" covers itself and two "-" holds, so its span is 3; "b" has span 1 because the empty
        // token does not extend it. The holds and the empty token get -1.
        assertArrayEquals(new int[] {3, -1, -1, 1, -1, 1}, spans(track));
        assertEquals("a - - b  c ", track.text);
    }

    @Test
    public void beatTrackAccentsTakeTheGroupsStrongestBeatAndMediumStressOnlyWhenAsked() {
        BeatTrack track = new BeatTrack("a b - d", 4);
        track.prepare();
        // By default only the strongest beat of a group is accented; with useMediumStress, "b"
        // also gets the medium level 2.
        assertArrayEquals(new int[] {1, 0, 0, 0}, accents(track));

        MainActivity.useMediumStress = true;
        track.prepare();
        assertArrayEquals(new int[] {1, 2, 0, 0}, accents(track));
    }

    @Test
    public void beatTrackLinksBeatsIntoARingPastHolds() {
        BeatTrack track = new BeatTrack("a - b c", 4);
        track.prepare();
        // next skips holds and the last beat wraps to the first, while a hold's own links stay
        // null.
        assertSame(note(track, 2), note(track, 0).next);
        assertSame(note(track, 3), note(track, 2).next);
        assertSame(note(track, 0), note(track, 3).next);
        assertSame(note(track, 0), note(track, 2).previous);
        assertNull(note(track, 1).next);
    }

    @Test
    public void noteTrackRestsEndAGroupAndAnyWeightIsStress() {
        NoteTrack track = new NoteTrack("C4 - P E4", 4);
        track.buildText();
        track.assignAccents();
        int[] spans = new int[4];
        for (int i = 0; i < 4; i++) {
            spans[i] = track.items.get(i).span;
        }
        // The rest "P" ends C4's group, so C4 spans itself and one hold (2) and P gets -1.
        assertArrayEquals(new int[] {2, -1, -1, 1}, spans);
        assertEquals(1, track.items.get(0).accent);
        assertEquals(0, track.items.get(2).accent);

        NoteTrack plain = new NoteTrack("C4 D4 E4 F4", 4);
        plain.buildText();
        plain.assignAccents();
        // In four plain notes, the third gets an accent and the fourth none.
        assertEquals(1, plain.items.get(2).accent);
        assertEquals(0, plain.items.get(3).accent);
    }

    @Test
    public void buildScaleWrapsPastBAndKnowsNoOtherTypes() {
        ScaleRowView row = new ScaleRowView(start());
        // B Major wraps past B to C#, and an unknown type gives an empty scale.
        assertEquals("B C# D# E F# G# A#", row.buildScale("B", "Major"));
        assertEquals("F# G# A B C# D E", row.buildScale("F#", "Minor"));
        assertEquals("", row.buildScale("C", "Unknown"));
    }

    @Test
    public void modesMatchStrictlyOrLoosely() {
        Mode rise = new Mode("Rise|10|C-Major|C|G-Major|G");
        assertTrue(rise.matchesStrict("10"));
        assertFalse(rise.matchesStrict("11"));
        assertTrue(rise.matchesLoose("10"));
        // Loose matching fails only where a "1" meets the mode's "0", or where the lengths differ.
        assertTrue(rise.matchesLoose("00"));
        assertTrue(rise.matchesLoose("22"));
        assertFalse(rise.matchesLoose("11"));
        assertFalse(rise.matchesLoose("01"));
        assertFalse(rise.matchesLoose("100"));
    }

    @Test
    public void pickModeWalksBackToTheHoldBeforeItsRow() {
        start();
        compose("we go now home and", "@* * - * *");
        SongBuilder builder = new SongBuilder(activity, "song");
        builder.init("we go now home and", "@* * - * *", 4);

        // Row 4 has no "@", yet pickMode fills its modeNames, and the mode it returns is one of
        // them.
        Mode picked = builder.pickMode(4);

        assertEquals(Arrays.asList("Drone", "Lean"), MainActivity.noteItems.get(4).modeNames);
        assertTrue(MainActivity.noteItems.get(4).modes.contains(picked));
    }

    @Test
    public void pickModeShrinksToTheLongestMatchWithinTheSyllableBound() {
        start();
        compose("we go now home and", "@* * * * *");
        assertEquals(Arrays.asList("Blues", "Drive", "Pop"), MainActivity.noteItems.get(0).modeNames);

        // syllablesNumber caps the matched run at 2 syllables, so the shorter modes are offered.
        MainActivity.syllablesNumber = 2;
        compose("we go now home and", "@* * * * *");
        assertEquals(Arrays.asList("Drone", "Rise"), MainActivity.noteItems.get(0).modeNames);
    }
}
