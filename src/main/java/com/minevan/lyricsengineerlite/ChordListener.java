package com.minevan.lyricsengineerlite;

/**
 * Picks a Mode for the run of rows that starts at the given row; ScaleRowView.invokeCallback
 * calls it.
 */
public interface ChordListener {
    Mode pickMode(int startNoteIndex);
}
