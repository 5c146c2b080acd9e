package com.minevan.lyricsengineerlite;

/**
 * One token of a BeatTrack: its text, its stress levels and, after linkBeats, the neighbouring
 * beats.
 */
public class BeatNote {
    String text;
    int period;
    int span = 0;
    int index = 0;
    int beatLevel = 0;
    int barLevel = 0;
    int weight = 0;
    int maxWeight = 0;
    int accent = 0;
    BeatNote next;
    BeatNote previous;

    public BeatNote(String text, int period) {
        this.text = text;
        this.period = period;
    }
}
