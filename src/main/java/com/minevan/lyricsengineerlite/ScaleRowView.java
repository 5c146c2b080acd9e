/*
 * Builds one editor row from the mainline layout, with a highlight checkbox, a key spinner, a mode
 * spinner and four panels. loadChord splits a "key-type" pattern, turns it into a space-separated
 * note list through buildScale, and fills the key spinner with "-", "P" and every key name whose
 * note is in that list. Picking a key stores it, finds its position in keyNames and has the owning
 * MainActivity rebuild its melody, recompute its note range and redraw its chart. Picking a mode
 * takes the Mode at the same position and spreads its chords over the rows in
 * MainActivity.noteItems from startIndex on. The modes and modeNames lists are read by the same
 * position, so sortModes sorts both with one ordering rule.
 */
package com.minevan.lyricsengineerlite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ScaleRowView  extends LinearLayout {
    /**
     * Orders Mode objects by name with String.compareTo, so ordering is case-sensitive and any
     * uppercase letter sorts before every lowercase one; passing anything but a Mode throws
     * ClassCastException.
     */
    public class ModeComparator implements java.util.Comparator {
        public int compareNames(Mode a,Mode b) {
            return a.name.compareTo(b.name);
        }
        @Override
        public int compare(Object a,Object b) {
            return compareNames((Mode)a,(Mode)b);
        }
    }
    /**
     * Plain case-sensitive String ordering, used on modeNames so it sorts the same way
     * ModeComparator sorts modes.
     */
    public class StringComparator implements java.util.Comparator {
        public int compareStrings(String a,String b) {
            return a.compareTo(b);
        }
        @Override
        public int compare(Object a,Object b) {
            return compareStrings((String)a,(String)b);
        }
    }
    /**
     * Orders modes by their names read backwards, so names are grouped by ending; for example
     * "Lydian" ("naidyL") sorts before "Dorian" ("nairoD") because 'd' comes before 'r' at the
     * fourth character.
     */
    public class ReversedModeComparator implements java.util.Comparator {
        public int compareReversedNames(Mode a,Mode b) {
            return reverse(a.name).compareTo(reverse(b.name));
        }
        @Override
        public int compare(Object a,Object b) {
            return compareReversedNames((Mode)a,(Mode)b);
        }
    }
    /**
     * String version of ReversedModeComparator, kept in step with it so modeNames and modes end up
     * in the same order.
     */
    public class ReversedStringComparator implements java.util.Comparator {
        public int compareReversed(String a,String b) {
            return reverse(a).compareTo(reverse(b));
        }
        @Override
        public int compare(Object a,Object b) {
            return compareReversed((String)a,(String)b);
        }
    }
    /**
     * Reverses the characters with StringBuilder.reverse; a null input throws
     * NullPointerException.
     */
    static public String reverse(String input) {
        return (new StringBuilder(input).reverse()).toString();
    }

    /**
     * Inflates the row's children and attaches the listeners; it runs from the constructor before
     * the context and mainActivity fields are set, which works because those fields are only read
     * later, when a listener fires.
     */
    private void initViews(Context context) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so the findViewById calls below search this row only.
        inflate.inflate(R.layout.mainline, this);
        selectCheckBox = (CheckBox) findViewById(R.id.selectCheckBox);
        selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton chk, boolean checked) {
                // Keeps highlighted equal to the checkbox state on every toggle.
                highlighted = selectCheckBox.isChecked();
            }
        });
        keySpinner = (Spinner) findViewById(R.id.keySpinner);
        // The spinner starts with the full keys_array list; loadChord later replaces this adapter
        // with one over availableKeys.
        ArrayAdapter<CharSequence> keysAdapter = ArrayAdapter.createFromResource(context, R.array.keys_array, android.R.layout.simple_spinner_item);
        keysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        keySpinner.setAdapter(keysAdapter);
        keySpinner.setSelection(0);
        keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedKey = parent.getItemAtPosition(pos).toString();
                // rebuildMelody is called before keyIndex is looked up below, while
                // updateNoteRange and the chart redraw run after it.
                mainActivity.rebuildMelody();
                // Finds the chosen key's position in keyNames, not in the spinner's list; if the
                // key is absent, for example "-" or "P", keyIndex keeps its old value. keyNames is
                // null until loadChord has run.
                for (int i = 0; i < keyNames.size(); i++) {
                    if (keyNames.get(i).equals(selectedKey)) {
                        keyIndex = i;
                        break;
                    }
                }
                MainActivity.updateNoteRange();
                ((MainActivity)context).noteChart.invalidate();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        modeSpinner = (Spinner) findViewById(R.id.modeSpinner);
        // The adapter wraps the modeNames list, which is empty at this point; refreshModeSpinner
        // later notifies this adapter after that list changes.
        modeAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, modeNames);
        modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setSelection(0);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    // pos is an index into modes, which only works while modes and modeNames hold
                    // the same entries in the same order. An empty modes list or a null chord list
                    // throws, and the empty catch drops that selection.
                    selectedMode = modes.get(pos);
                    applyModeToRows();
                } catch (Exception exc) {
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        firstPanel = (LinearLayout) findViewById(R.id.firstPanel);
        secondPanel = (LinearLayout) findViewById(R.id.secondPanel);
        thirdPanel = (LinearLayout) findViewById(R.id.thirdPanel);
        fourthPanel = (LinearLayout) findViewById(R.id.fourthPanel);
    }

    // Scale degrees are 1-based semitone offsets from the key; an unknown type gives an empty scale.
    String buildScale(String key,String type) {
        // The twelve note names are listed twice so that start plus an offset up to 12, minus one,
        // stays in range: from B at index 11 the highest index is 22, inside the 24 entries.
        String keys = "C C# D D# E F F# G G# A A# B C C# D D# E F F# G G# A A# B";
        String[] keysList = keys.split(" ");
        ArrayList<Integer> scalenotes = new ArrayList<>();
        // Each list holds 1-based semitone steps from the key: 1 is the key itself and 12 is
        // eleven semitones above it. Type names must match exactly, case and spelling included.
        if (type.equals("Major")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(5);
            scalenotes.add(6);
            scalenotes.add(8);
            scalenotes.add(10);
            scalenotes.add(12);
        } else if (type.equals("Minor")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(4);
            scalenotes.add(6);
            scalenotes.add(8);
            scalenotes.add(9);
            scalenotes.add(11);
        } else if (type.equals("Major Penthatonic")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(5);
            scalenotes.add(8);
            scalenotes.add(10);
        } else if (type.equals("Minor Penthatonic")) {
            scalenotes.add(1);
            scalenotes.add(4);
            scalenotes.add(6);
            scalenotes.add(8);
            scalenotes.add(11);
        } else if (type.equals("Acoustic")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(5);
            scalenotes.add(7);
            scalenotes.add(8);
            scalenotes.add(10);
            scalenotes.add(11);
        } else if (type.equals("Blues")) {
            scalenotes.add(1);
            scalenotes.add(4);
            scalenotes.add(6);
            scalenotes.add(7);
            scalenotes.add(8);
            scalenotes.add(11);
        } else if (type.equals("Chromatic")) {
            scalenotes.add(1);
            scalenotes.add(2);
            scalenotes.add(3);
            scalenotes.add(4);
            scalenotes.add(5);
            scalenotes.add(6);
            scalenotes.add(7);
            scalenotes.add(8);
            scalenotes.add(9);
            scalenotes.add(10);
            scalenotes.add(11);
            scalenotes.add(12);
        } else if (type.equals("Melodic Minor")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(4);
            scalenotes.add(6);
            scalenotes.add(9);
            scalenotes.add(10);
            scalenotes.add(12);
        } else if (type.equals("Melodic Minor Asc")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(4);
            scalenotes.add(6);
            scalenotes.add(8);
            scalenotes.add(10);
            scalenotes.add(12);
        } else if (type.equals("Harmonics")) {
            scalenotes.add(1);
            scalenotes.add(4);
            scalenotes.add(5);
            scalenotes.add(6);
            scalenotes.add(8);
            scalenotes.add(10);
        } else if (type.equals("Bebop Major")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(5);
            scalenotes.add(6);
            scalenotes.add(8);
            scalenotes.add(9);
            scalenotes.add(10);
            scalenotes.add(12);
        } else if (type.equals("Bebop Dominant")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(5);
            scalenotes.add(8);
            scalenotes.add(9);
            scalenotes.add(10);
            scalenotes.add(11);
            scalenotes.add(12);
        } else if (type.equals("Gypsy")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(4);
            scalenotes.add(7);
            scalenotes.add(8);
            scalenotes.add(9);
            scalenotes.add(11);
        } else if (type.equals("Dorian")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(4);
            scalenotes.add(6);
            scalenotes.add(8);
            scalenotes.add(10);
            scalenotes.add(11);
        } else if (type.equals("Phrygian")) {
            scalenotes.add(1);
            scalenotes.add(2);
            scalenotes.add(5);
            scalenotes.add(6);
            scalenotes.add(8);
            scalenotes.add(9);
            scalenotes.add(11);
        } else if (type.equals("Lydian")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(5);
            scalenotes.add(7);
            scalenotes.add(8);
            scalenotes.add(10);
            scalenotes.add(12);
        } else if (type.equals("Mixolydian")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(5);
            scalenotes.add(6);
            scalenotes.add(8);
            scalenotes.add(10);
            scalenotes.add(11);
        } else if (type.equals("Locrian")) {
            scalenotes.add(1);
            scalenotes.add(2);
            scalenotes.add(4);
            scalenotes.add(6);
            scalenotes.add(7);
            scalenotes.add(9);
            scalenotes.add(11);
        } else if (type.equals("Persian")) {
            scalenotes.add(1);
            scalenotes.add(2);
            scalenotes.add(5);
            scalenotes.add(6);
            scalenotes.add(7);
            scalenotes.add(9);
            scalenotes.add(12);
        } else if (type.equals("Neapolitan Minor")) {
            scalenotes.add(1);
            scalenotes.add(2);
            scalenotes.add(4);
            scalenotes.add(6);
            scalenotes.add(8);
            scalenotes.add(9);
            scalenotes.add(12);
        } else if (type.equals("Neapolitan Major")) {
            scalenotes.add(1);
            scalenotes.add(2);
            scalenotes.add(4);
            scalenotes.add(6);
            scalenotes.add(8);
            scalenotes.add(10);
            scalenotes.add(12);
        } else if (type.equals("Istrian")) {
            scalenotes.add(1);
            scalenotes.add(2);
            scalenotes.add(4);
            scalenotes.add(5);
            scalenotes.add(7);
            scalenotes.add(8);
        } else if (type.equals("Iwato")) {
            scalenotes.add(1);
            scalenotes.add(2);
            scalenotes.add(6);
            scalenotes.add(7);
            scalenotes.add(11);
        } else if (type.equals("Insen")) {
            scalenotes.add(1);
            scalenotes.add(2);
            scalenotes.add(6);
            scalenotes.add(8);
            scalenotes.add(11);
        } else if (type.equals("In")) {
            scalenotes.add(1);
            scalenotes.add(2);
            scalenotes.add(6);
            scalenotes.add(8);
            scalenotes.add(10);
        } else if (type.equals("Hirajoshi")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(4);
            scalenotes.add(8);
            scalenotes.add(9);
        } else if (type.equals("Yo")) {
            scalenotes.add(1);
            scalenotes.add(4);
            scalenotes.add(6);
            scalenotes.add(8);
            scalenotes.add(12);
        } else if (type.equals("Hungarian minor")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(4);
            scalenotes.add(7);
            scalenotes.add(8);
            scalenotes.add(9);
            scalenotes.add(12);
        } else if (type.equals("Flamenco")) {
            scalenotes.add(1);
            scalenotes.add(2);
            scalenotes.add(5);
            scalenotes.add(6);
            scalenotes.add(8);
            scalenotes.add(9);
            scalenotes.add(12);
        } else if (type.equals("Algerian")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(4);
            scalenotes.add(7);
            scalenotes.add(8);
            scalenotes.add(9);
            scalenotes.add(12);
        } else if (type.equals("Enigmatic")) {
            scalenotes.add(1);
            scalenotes.add(2);
            scalenotes.add(5);
            scalenotes.add(7);
            scalenotes.add(9);
            scalenotes.add(11);
            scalenotes.add(12);
        } else if (type.equals("Half diminished")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(4);
            scalenotes.add(6);
            scalenotes.add(7);
            scalenotes.add(9);
            scalenotes.add(11);
        } else if (type.equals("Tritone")) {
            scalenotes.add(1);
            scalenotes.add(2);
            scalenotes.add(5);
            scalenotes.add(7);
            scalenotes.add(8);
            scalenotes.add(11);
        } else if (type.equals("Prometheus")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(5);
            scalenotes.add(7);
            scalenotes.add(10);
            scalenotes.add(11);
        } else if (type.equals("Ukrainian Dorian")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(4);
            scalenotes.add(7);
            scalenotes.add(8);
            scalenotes.add(10);
            scalenotes.add(11);
        } else if (type.equals("MajorJ")) {
            scalenotes.add(1);
            scalenotes.add(3);
            scalenotes.add(4);
            scalenotes.add(5);
            scalenotes.add(6);
            scalenotes.add(8);
            scalenotes.add(10);
            scalenotes.add(11);
        } else if (type.equals("MinorJ")) {
            scalenotes.add(1);
            scalenotes.add(2);
            scalenotes.add(4);
            scalenotes.add(6);
            scalenotes.add(7);
            scalenotes.add(8);
            scalenotes.add(9);
            scalenotes.add(11);
        }
        // A key that is not in the list, such as "-", leaves start at 0, so the scale is built on
        // C.
        int start = 0;
        for (int i = 0; i < keysList.length; i++) {
            if (keysList[i].equals(key)) {
                start = i;
                break;
            }
        }
        String scaleItem = "";
        for (int i = 0; i < scalenotes.size(); i++) {
            // Trace for key "D", type "Major": start is 2, and offsets 1,3,5,6,8,10,12 give
            // indices 2,4,6,7,9,11,13, which gives "D E F# G A B C#".
            int idx = start + scalenotes.get(i) - 1;
            String newItem = keysList[idx];
            scaleItem = scaleItem + newItem + " ";
        }
        // Drops the trailing space; when no type matched, the result is the empty string.
        scaleItem = scaleItem.trim();
        return scaleItem;
    }

    /**
     * "-" is the placeholder for no key chosen; selectKey falls back to it when a key is not in
     * availableKeys.
     */
    String selectedKey = "-";
    String selectedStyle = "-";
    String chordName = "-";
    String chordInfo = "";
    Context context;
    boolean highlighted = false;
    boolean pending = false;
    /**
     * Position of this row's first chord slot in MainActivity.noteItems; applyModeToRows starts
     * there and invokeCallback passes it on.
     */
    int startIndex = 0;
    boolean active = false;
    boolean marked = false;
    int minDegree = 1;
    int maxDegree = 1;
    int weight = 0, maxWeight = 0, beatLevel = 0, barLevel = 0, lastIndex = -1;
    /**
     * Index of selectedKey within keyNames, which keeps the full keys_array order and not the
     * filtered spinner order.
     */
    int keyIndex = 0;

    CheckBox selectCheckBox;
    Spinner keySpinner;
    Spinner modeSpinner;
    ArrayList<String> keyNames,styleNames;
    ArrayAdapter modeAdapter;
    ArrayList<String> availableKeys;
    /**
     * Parallel lists: modeNames.get(i) must be the name of modes.get(i) for the mode spinner
     * listener to pick the right Mode.
     */
    ArrayList<Mode> modes = new ArrayList<>();
    ArrayList<String> modeNames = new ArrayList<>();
    Mode selectedMode;
    LinearLayout firstPanel;
    LinearLayout secondPanel;
    LinearLayout thirdPanel;
    LinearLayout fourthPanel;

    void setRedBackground() {
        selectCheckBox.setBackgroundColor(Color.RED);
    }

    public void loadChord(String chordPattern) {
        // The pattern must contain "-" with text after it, or the [1] index throws. These locals
        // only feed buildScale; the selectedKey field used by selectKey is not changed here.
        String selectedKey = chordPattern.split("-")[0];
        String selectedItem = chordPattern.split("-")[1];
        String scaleItem = buildScale(selectedKey,selectedItem);
        // keyNames and styleNames are reloaded from resources on each call, so edits made to them
        // earlier are lost.
        keyNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.keys_array)));
        styleNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.styles_array)));
        availableKeys = new ArrayList<>();
        // "-" and "P" are always the first two choices, ahead of the keys that match the scale.
        availableKeys.add("-");
        availableKeys.add("P");
        String[] scaleNotes = scaleItem.split(" ");
        for (java.util.ListIterator<String> iter = keyNames.listIterator(); iter.hasNext(); ) {
            String keyName = iter.next();
            // Drops the last character of each key name and compares the rest with the scale
            // notes; a key name is added once at most, in keys_array order. An empty key name
            // would make substring throw.
            String strippedKey = keyName.substring(0,keyName.length()-1);
            for (int i = 0; i < scaleNotes.length; i++) {
                if (strippedKey.equals(scaleNotes[i])) {
                    availableKeys.add(keyName);
                    break;
                }
            }
        }

        // The spinner gets a new adapter first, so selectKey can then find selectedKey in the new
        // list.
        refreshKeySpinner();
        selectKey();
    }
    /**
     * Sorts both lists with the same rule, chosen by MainActivity.reverseSort, to keep them
     * parallel; this holds only while modeNames holds exactly the names of modes.
     */
    void sortModes() {
        if (MainActivity.reverseSort) {
            Collections.sort(modes, new ReversedModeComparator());
            Collections.sort(modeNames,new ReversedStringComparator());
        }else {
            Collections.sort(modes, new ModeComparator());
            Collections.sort(modeNames,new StringComparator());
        }
    }

    void clearBackground() {
        selectCheckBox.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Looks up selectedStyle in styleNames and sets the key spinner to that position; if the style
     * is missing it resets to "-" and position 0. Before loadChord sets styleNames, the lookup
     * throws and the empty catch leaves everything unchanged.
     */
    void selectStyle() {
        try {
            ArrayList<String> itemList = styleNames;
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).equals(selectedStyle)) {
                    keySpinner.setSelection(i);
                    return;
                }
            }
            selectedStyle = "-";
            keySpinner.setSelection(0);
        } catch (Exception exc) {
        }
    }
    void selectKey() {
        try {
            Spinner keySpinner = (Spinner) findViewById(R.id.keySpinner);
            ArrayList<String> itemList = availableKeys;
            // Updates keyIndex from the full keyNames list before looking for the key in the
            // shorter availableKeys list, because the two positions differ.
            for (int i = 0; i < keyNames.size(); i++) {
                if (keyNames.get(i).equals(selectedKey)) {
                    keyIndex = i;
                    break;
                }
            }
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).equals(selectedKey)) {
                    keySpinner.setSelection(i);
                    return;
                }
            }
            // A key missing from availableKeys, for example one outside a newly loaded scale, is
            // reset to "-" and the spinner goes to its first entry.
            selectedKey = "-";
            keySpinner.setSelection(0);
        } catch (Exception exc) {
        }
    }
    void updateChordText() {
        try {
            // Shows chordInfo; if the layout has no chordText view, the exception is swallowed and
            // the text stays as it was.
            TextView chordText = (TextView)findViewById(R.id.chordText);
            chordText.setText(chordInfo);
        } catch (Exception exc) {}
    }
    /**
     * Each call installs a new adapter over the current availableKeys list.
     */
    void refreshKeySpinner() {
        Spinner keySpinner = (Spinner) findViewById(R.id.keySpinner);
        ArrayAdapter adp = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, availableKeys);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        keySpinner.setAdapter(adp);
    }
    void refreshModeSpinner() {
        // Sorting first means the new adapter shows names in the same order as modes, as the mode
        // listener needs.
        sortModes();
        Spinner modeSpinner = (Spinner) findViewById(R.id.modeSpinner);
        ArrayAdapter adp = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item,modeNames);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(adp);
        // modeAdapter also wraps modeNames, so it is told about the change even though the spinner
        // now uses the new adapter.
        modeAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the spinner to the position whose name equals selectedMode.name; with selectedMode
     * null the lookup throws and the catch leaves the selection unchanged.
     */
    void selectMode() {
        try {
            Spinner modeSpinner = (Spinner) findViewById(R.id.modeSpinner);
            ArrayList<String> itemList = modeNames;
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).equals(selectedMode.name)) {
                    modeSpinner.setSelection(i);
                    break;
                }
            }
        } catch (Exception exc) {
        }

    }

    boolean updated = false;
    // Puts each chord of the selected mode on the next row that is included or already holds a chord.
    void applyModeToRows() {
        // from moves past each filled row, so every chord goes to a different row and the chords
        // keep their order.
        int from = startIndex;
        for (Chord chord:selectedMode.chords) {
            for (int i = from; i<MainActivity.noteItems.size(); i++) {
                // A row that is not included is skipped only when it has no chord ("" or "-"); a
                // row that is not included but already holds a chord is overwritten.
                if (!MainActivity.noteItems.get(i).included) {
                    if (MainActivity.noteItems.get(i).chordName.equals("") || MainActivity.noteItems.get(i).chordName.equals("-")) {
                        continue;
                    }
                }
                ScaleRowView row = MainActivity.noteItems.get(i);
                row.chordName = chord.name;
                row.chordInfo = chord.info;
                // Example with startIndex 2: row 2 is included, row 3 is not included and holds
                // "-", row 4 is included, so chord 0 goes to row 2 and chord 1 goes to row 4. A
                // chord with no suitable row left is dropped.
                from = i + 1;
                row.updated = true;
                // Rows after startIndex lose their own mode list and selection, so only the row at
                // startIndex keeps its mode choices.
                if (i>startIndex) {
                    row.selectedMode = null;
                    row.modes.clear();
                    row.modeNames.clear();
                    row.refreshModeSpinner();
                    row.modeAdapter.notifyDataSetChanged();
                }
                row.updateChordText();
                break;
            }
        }
        // Runs once, after all chords are placed; a null selectedMode throws before this line is
        // reached.
        mainActivity.rebuildMelody();
    }

    /**
     * Passes this row's startIndex to the listener; a null listener or any error from pickMode is
     * swallowed.
     */
    void invokeCallback(ChordListener listener) {
        try {
            listener.pickMode(startIndex);
        } catch (Exception exc) {}
    }

    boolean included = false;
    boolean visible = false;

    MainActivity mainActivity;
    /**
     * context must be a MainActivity, or the cast in this constructor throws ClassCastException.
     */
    public ScaleRowView(Context context) {
        super(context);
        initViews(context);
        this.context = context;
        this.mainActivity = (MainActivity)context;
    }

    /**
     * Adds nothing to the superclass call; the children are inflated by initViews in the
     * constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
