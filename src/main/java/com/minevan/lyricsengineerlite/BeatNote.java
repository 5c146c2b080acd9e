package com.minevan.lyricsengineerlite;

/**
 * One token of a BeatTrack: a NoteItem that, after linkBeats, also knows the neighbouring beats.
 */
public class BeatNote extends NoteItem {
    BeatNote next;
    BeatNote previous;

    public BeatNote(String text, int period) {
        super(text, period);
    }
}
