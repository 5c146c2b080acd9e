package com.minevan.lyricsengineerlite;

/**
 * name is in the "Key-Type" form that ScaleRowView.loadChord splits, e.g. "A-Minor"; info is the
 * text shown in a row's chordText.
 */
public class Chord {
    String name;
    String info;

    public Chord(String name, String info) {
        this.name = name;
        this.info = info;
    }
}
