package com.minevan.lyricsengineerlite;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The screen: lyrics and rhythm in, one ScaleRowView per rhythm token, the chart of the chosen
 * keys, and PLAY / STOP.
 */
public class MainActivity extends Activity {
    static boolean isPlaying = false;
    static boolean useMediumStress = false;
    static boolean reverseSort = false;
    static boolean soundsLoaded = false;
    static boolean soundOn = true;
    static boolean soundPoolFallback = false;
    static boolean clickOn = false;
    static boolean allowAutoLyrics = false;
    static boolean autoLyricsMode = false;
    static boolean harmonyEditable = false;
    static boolean lyricsLocked = false;

    static int maxNotes = 64;
    static int notesPerRow = 4;
    static int maxNoteValue = 0;
    static int minNoteValue = 0;
    static int clickVolumePercent = 100;
    static int noteVolumePercent = 100;
    // Playback rates are these values over 90, so 90 plays at the recorded speed.
    static int clickSpeed = 90;
    static int noteSpeed = 90;
    static int soundNumber = 1;
    static int melodyHuntCount = 4;
    static int tempo = 120;
    static int noteType = 8;
    // PlaybackTask stops a SoundPool stream before the next one only below this SDK level.
    static int stopStreamsBelowSdk = 0;
    // Milliseconds taken off the last row's wait, and off every row's.
    static int lastRowShortening = 0;
    static int rowShortening = 0;
    static int syllablesNumber = 8;
    static float volumeRatio = 1.0f;

    static ArrayList<ScaleRowView> noteItems = new ArrayList<>();
    static HashMap<String, Integer> soundIdMap = new HashMap<>();
    static HashMap<String, Integer> volumeMap = new HashMap<>();
    static SoundPool soundPool;
    static SoundPool secondSoundPool;
    static ArrayList<Mode> allModes = new ArrayList<>();
    static String pickedModeNames = "";
    static SamplePlayer player;

    NoteChartView noteChart;
    NoteTrack melodyTrack;
    PlaybackTask playTask;
    int beatsPerBar = 4;
    LinearLayout rowList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppIntegrityChecker integrityChecker = new AppIntegrityChecker(this);
        integrityChecker.verifySignature(this);
        integrityChecker.killIfDebuggable();

        player = new SamplePlayer(this);
        // NoteChartView takes its measured size from the spec as given, so it gets a fixed height.
        noteChart = new NoteChartView(this);
        int chartHeight = (int) (120 * getResources().getDisplayMetrics().density);
        ((LinearLayout) findViewById(R.id.chartHolder)).addView(noteChart,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, chartHeight));
        rowList = (LinearLayout) findViewById(R.id.rowList);
        noteItems.clear();

        allModes.clear();
        for (String item : getResources().getStringArray(R.array.modes_array)) {
            allModes.add(new Mode(item));
        }

        findViewById(R.id.btnCompose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compose(true);
            }
        });
        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButtonClicked();
            }
        });
        ((CheckBox) findViewById(R.id.clickCheckBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton chk, boolean checked) {
                clickOn = checked;
            }
        });

        if (soundPoolFallback) {
            new SoundLoadTask(this).execute();
        } else {
            new NoteSoundLoadTask(this).execute();
        }
    }

    void playButtonClicked() {
        Button btnPlay = (Button) findViewById(R.id.btnPlay);
        if (btnPlay.getText().toString().equals("PLAY")) {
            playTask = new PlaybackTask(this);
            playTask.execute();
            btnPlay.setText("STOP");
        } else {
            playTask.cancel(true);
            btnPlay.setText("PLAY");
        }
    }

    /**
     * newRows makes one row per rhythm token; false keeps the rows and only picks the chords
     * again, as the melody hunt does while playing.
     */
    void compose(boolean newRows) {
        String lyrics = ((EditText) findViewById(R.id.lyricsInput)).getText().toString().trim();
        String rhythm = ((EditText) findViewById(R.id.rhythmInput)).getText().toString().trim();
        if (newRows) {
            rowList.removeAllViews();
            noteItems.clear();
            String[] tokens = rhythm.split(" ");
            for (int i = 0; i < tokens.length; i++) {
                ScaleRowView row = new ScaleRowView(this);
                row.startIndex = i;
                row.included = tokens[i].contains("*");
                // The key listener reads keyNames, which only loadChord fills.
                row.loadChord("C-Chromatic");
                rowList.addView(row);
                noteItems.add(row);
            }
        } else {
            for (ScaleRowView row : noteItems) {
                row.chordName = "-";
                row.chordInfo = "";
                row.updateChordText();
            }
        }

        SongBuilder songBuilder = new SongBuilder(this, "song");
        songBuilder.init(lyrics, rhythm, beatsPerBar);
        pickedModeNames = "";
        for (ScaleRowView row : noteItems) {
            if (row.included && row.chordName.equals("-")) {
                row.invokeCallback(songBuilder);
            }
        }
        Toast.makeText(this, pickedModeNames, Toast.LENGTH_SHORT).show();
        rebuildMelody();
    }

    /**
     * Narrows the keys of rows that got a new chord, then builds the melody from the rows'
     * selected keys, one item per row.
     */
    void rebuildMelody() {
        String keys = "";
        for (ScaleRowView row : noteItems) {
            if (row.updated) {
                row.updated = false;
                row.loadChord(row.chordName);
            }
            keys = keys + row.selectedKey + " ";
        }
        melodyTrack = new NoteTrack(keys.trim(), beatsPerBar);
        melodyTrack.buildText();
        melodyTrack.assignAccents();
        updateNoteRange();
        noteChart.invalidate();
    }

    /**
     * The chart spans the chosen notes: keyIndex 0 ("-") and 1 ("P") are not notes.
     */
    static void updateNoteRange() {
        int min = 0;
        int max = 0;
        for (ScaleRowView row : noteItems) {
            if (row.keyIndex > 1) {
                if (min == 0 || row.keyIndex < min) {
                    min = row.keyIndex;
                }
                if (row.keyIndex > max) {
                    max = row.keyIndex;
                }
            }
        }
        minNoteValue = min;
        maxNoteValue = max;
    }
}
