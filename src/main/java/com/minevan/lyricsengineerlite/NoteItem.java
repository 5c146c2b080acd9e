package com.minevan.lyricsengineerlite;

/**
 * One token of a NoteTrack, a key name such as "C#4", "-" or "P", with its stress levels;
 * BeatNote adds the links between beats.
 */
public class NoteItem {
    String text;
    int period;
    int span = 0;
    int index = 0;
    int beatLevel = 0;
    int barLevel = 0;
    int weight = 0;
    int maxWeight = 0;
    int accent = 0;

    public NoteItem(String text, int period) {
        this.text = text;
        this.period = period;
    }
}
