package com.minevan.lyricsengineerlite;

import java.util.ArrayList;

/**
 * A chord progression for a run of syllables whose stress pattern, one digit a syllable ("1"
 * stressed, "0" not), matches the mode's own.
 */
public class Mode {
    String name;
    // The same text as name, so modeNames and modes sort into the same order.
    String displayName;
    String pattern;
    ArrayList<Chord> chords = new ArrayList<>();

    /**
     * source is one item of R.array.modes_array: name|pattern|Key-Type|info|Key-Type|info...
     */
    public Mode(String source) {
        String[] parts = source.split("\\|");
        name = parts[0];
        displayName = parts[0];
        pattern = parts[1];
        for (int i = 2; i + 1 < parts.length; i += 2) {
            chords.add(new Chord(parts[i], parts[i + 1]));
        }
    }

    boolean matchesStrict(String stressPattern) {
        return pattern.equals(stressPattern);
    }

    /**
     * Every stressed "1" must meet a "1" of the mode; "0" and the medium "2" meet either.
     */
    boolean matchesLoose(String stressPattern) {
        if (stressPattern.length() != pattern.length()) {
            return false;
        }
        for (int i = 0; i < stressPattern.length(); i++) {
            if (stressPattern.charAt(i) == '1' && pattern.charAt(i) != '1') {
                return false;
            }
        }
        return true;
    }
}
