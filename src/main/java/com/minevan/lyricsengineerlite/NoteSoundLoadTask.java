/*
 * Background task that reloads every sample into the native player behind MainActivity.player and
 * records each sample's slot number by name. onPreExecute clears MainActivity.soundsLoaded and
 * shows a loading text. doInBackground unloads earlier assets, loads the two clicks into volumeMap
 * when loadClicks is set, then loads the twelve notes of octaves 6 down to 2 into soundIdMap.
 * onPostExecute sets soundsLoaded and restores the text. Slots come from loadedCount, which starts
 * at 0 for each task, so the clicks take slots 0 and 1 and the notes follow.
 */
package com.minevan.lyricsengineerlite;

import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

class NoteSoundLoadTask extends AsyncTask<Void,Integer,String> {
    /**
     * Next player slot to fill. It advances after each load that does not throw.
     */
    int loadedCount=0;
    /**
     * When false, no note sounds are loaded and soundIdMap is left empty.
     */
    boolean loadNotes=true;
    private MainActivity activity;
    boolean soundsReady = true;
    boolean soundsLoaded=true;
    boolean paused=true;
    boolean enabled=true;
    boolean loadClicks=true;
    /**
     * True from onPreExecute until onLoadFinished.
     */
    boolean loading=false;

    /**
     * loadWavAsset returning false still advances the slot. An exception is swallowed, false is
     * returned, and the slot is reused by the next sound.
     */
    boolean loadNoteSound(String name, int resource, float rate, float Volume){
        boolean response=false;
        try {
            response = MainActivity.player.loadWavAsset(resource, loadedCount, rate);
            // Gain is applied to the slot just loaded, before the count moves on.
            MainActivity.player.setGain(loadedCount, Volume);
            // The map value is the slot index, so a name such as "C#4" leads to its player slot.
            MainActivity.soundIdMap.put(name, loadedCount);
            loadedCount++;
        }catch(Exception err){

        }
        return response;
    }

    /**
     * Works like loadNoteSound but records the slot index under the name in volumeMap.
     */
    boolean loadClickSound(String name, int resource, float rate, float Volume){
        boolean response=false;
        try {
            response = MainActivity.player.loadWavAsset(resource, loadedCount, rate);
            MainActivity.player.setGain(loadedCount, Volume);
            MainActivity.volumeMap.put(name, loadedCount);
            loadedCount++;
        }catch(Exception err){

        }
        return response;
    }


    protected String loadSoundsInBackground(Void... params) {
        //Clean up native code
        try {
            // Runs before any slot is filled, so the loads below replace what was there. A failure
            // here is ignored and loading continues.
            MainActivity.player.unloadWavAssetsNative();
        }catch(Exception err){

        }

        //Load metronome sounds first
        try{
            if (loadClicks) {
                // A clickVolumePercent of 75 gives a gain of 0.75.
                float clickVolume =
                        ((float) MainActivity.clickVolumePercent / 100.0f);
                // Playback rate is clickSpeed over 90. For example, 90 gives 1.0 and 45
                // gives 0.5.
                float rate = ((float) MainActivity.clickSpeed/ 90.0f);
                // Cleared only when the clicks are reloaded.
                MainActivity.volumeMap.clear();
                loadClickSound("clickstrong",R.raw.strongclick, rate, clickVolume);
                loadClickSound("clickweak",R.raw.weakclick, rate, clickVolume);
            }
        } catch (Exception err) {
        }



        // With soundNumber 1000 or more, or loadNotes false, the notes are skipped and soundIdMap
        // is emptied, since its earlier slots were unloaded above.
        if(MainActivity.soundNumber >= 1000 || loadNotes == false) {
            //Do not load
            MainActivity.soundIdMap.clear();
        }else{
            MainActivity.soundIdMap.clear();

            // A noteVolumePercent of 50 gives a gain of 0.5.
            float Volume =
                    ((float) MainActivity.noteVolumePercent / 100.0f);
            // Same scaling as the click rate, for example noteSpeed 90 gives 1.0.
            float playbackSpeed = ((float) MainActivity.noteSpeed/ 90.0f);

            // Five octaves of twelve names give 60 note slots. With both clicks loaded first, C6
            // takes slot 2 and B2 slot 61.
            for (int i = 6; i > 1; i--) {
                // An exception here abandons the rest of this octave, and the loop goes on with
                // the next one.
                try {
                    // Resource names are the pitch letter, "s" for sharp, the octave, an
                    // underscore and soundNumber, so C#4 with soundNumber 3 is "cs4_3".
                    // getIdentifier returns 0 when no such resource exists.
                    loadNoteSound("C"+String.valueOf(i),activity.getResources().getIdentifier("c" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), playbackSpeed, Volume);
                    loadNoteSound("C#"+String.valueOf(i),activity.getResources().getIdentifier("cs" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), playbackSpeed, Volume);
                    loadNoteSound("D"+String.valueOf(i),activity.getResources().getIdentifier("d" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), playbackSpeed, Volume);
                    loadNoteSound("D#"+String.valueOf(i),activity.getResources().getIdentifier("ds" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), playbackSpeed, Volume);
                    loadNoteSound("E"+String.valueOf(i),activity.getResources().getIdentifier("e" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), playbackSpeed, Volume);
                    loadNoteSound("F"+String.valueOf(i),activity.getResources().getIdentifier("f" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), playbackSpeed, Volume);
                    loadNoteSound("F#"+String.valueOf(i),activity.getResources().getIdentifier("fs" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), playbackSpeed, Volume);
                    loadNoteSound("G"+String.valueOf(i),activity.getResources().getIdentifier("g" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), playbackSpeed, Volume);
                    loadNoteSound("G#"+String.valueOf(i),activity.getResources().getIdentifier("gs" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), playbackSpeed, Volume);
                    loadNoteSound("A"+String.valueOf(i),activity.getResources().getIdentifier("a" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), playbackSpeed, Volume);
                    loadNoteSound("A#"+String.valueOf(i),activity.getResources().getIdentifier("as" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), playbackSpeed, Volume);
                    loadNoteSound("B"+String.valueOf(i),activity.getResources().getIdentifier("b" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), playbackSpeed, Volume);
                    } catch (Exception err) {
                }
            }
        }


        // The result is always null, and onLoadFinished does not use it.
        return null;
    }
    // This runs in UI when background thread finishes
    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread, so it can show the toast and change the TextView.
        onLoadFinished(result);
    }

    protected void onLoadProgress(Integer... values){

    }
    protected void onLoadFinished(String result){
        try {
            // Reverses onPreExecute: loading ends and the shared soundsLoaded flag goes back to
            // true.
            loading = false;
            MainActivity.soundsLoaded = true;
            Toast.makeText(activity, "All sounds are loaded.", Toast.LENGTH_SHORT).show();
            ((TextView) activity.findViewById(R.id.txtVersion)).setText("© Sample Software");
        }catch(Exception error){

        }
    }

    /**
     * The activity supplies resources, the package name and the views that are updated on the UI
     * thread.
     */
    public NoteSoundLoadTask(MainActivity parent_activity) {
        activity = parent_activity;
    }


    @Override
    protected String doInBackground(Void... params) {
        // Runs on a worker thread. Nothing here publishes progress, so onProgressUpdate is never
        // reached from this task.
        return this.loadSoundsInBackground(params);
    }

    // Runs in UI before background thread is called
    @Override
    protected void onPreExecute() {
        // Cleared before the worker starts, so the flag stays false for the whole load.
        MainActivity.soundsLoaded = false;
        ((TextView) activity.findViewById(R.id.txtVersion)).setText("Loading sounds...");
        // Set on the UI thread before the background work begins.
        loading=true;


    }
    // This is called from background thread but runs in UI
    @Override
    protected void onProgressUpdate(Integer... values) {
        onLoadProgress(values);
    }
}
