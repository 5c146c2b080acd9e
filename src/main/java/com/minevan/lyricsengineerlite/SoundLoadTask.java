/*
 * Background task that rebuilds MainActivity's two SoundPool instances and fills the
 * name-to-sample-id maps. soundPool gets sample "P" and 60 notes named C6 through B2, and
 * secondSoundPool gets the strong and weak clicks. onPreExecute stops a running melody through
 * activity.playTask and clears soundsLoaded. doInBackground only issues the load calls, which
 * return ids before decoding finishes. The soundPool listener sets soundsLoaded once sample id 61
 * loads, while onPostExecute does nothing, so readiness follows decoding rather than the end of
 * the task. Each pool plays one stream at a time.
 */
package com.minevan.lyricsengineerlite;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

class SoundLoadTask extends AsyncTask<Void,Integer,String> {
    private MainActivity activity;

    protected String loadSoundsInBackground(Void... params) {
        //load sounds

        MainActivity.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // Registered before any load call, so every completion on this pool reaches the listener.
        MainActivity.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                // Readiness is flagged only when sample id 61, the last of "P" and the 60 notes,
                // completes with status 0 (success).
                if(sampleId == 61 && status == 0){
                    MainActivity.soundsLoaded = true;
                    // Runs from the listener callback, not from onPostExecute.
                    Toast.makeText(activity, "Sounds loaded.", Toast.LENGTH_SHORT).show();
                    ((TextView) activity.findViewById(R.id.txtVersion)).setText("© Sample Software");
                }

            }
        });

        // The clicks get their own pool, so their sample ids are counted apart from the notes and
        // do not move the last note id away from 61.
        MainActivity.secondSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // This listener ignores completions, so the clicks play no part in setting soundsLoaded.
        MainActivity.secondSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {

            }
        });


        // Here the map values are SoundPool sample ids, not the native player slots that
        // NoteSoundLoadTask stores.
        MainActivity.soundIdMap.clear();
        // "P" is loaded first, ahead of the 60 notes that follow.
        MainActivity.soundIdMap.put("P", MainActivity.soundPool.load(activity, R.raw.w21, 1));
        MainActivity.volumeMap.clear();
        MainActivity.volumeMap.put("clickstrong", MainActivity.secondSoundPool.load(activity, R.raw.strongclick, 1));
        MainActivity.volumeMap.put("clickweak", MainActivity.secondSoundPool.load(activity, R.raw.weakclick, 1));

        // Uses the same resource naming as NoteSoundLoadTask, so G3 with soundNumber 2 is "g3_2".
        // An exception skips the rest of that octave.
        for (int i = 6; i > 1; i--) {
            try {
                MainActivity.soundIdMap.put("C" + String.valueOf(i), MainActivity.soundPool.load(activity, activity.getResources().getIdentifier("c" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), 1));
                MainActivity.soundIdMap.put("C#" + String.valueOf(i), MainActivity.soundPool.load(activity, activity.getResources().getIdentifier("cs" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), 1));
                MainActivity.soundIdMap.put("D" + String.valueOf(i), MainActivity.soundPool.load(activity, activity.getResources().getIdentifier("d" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), 1));
                MainActivity.soundIdMap.put("D#" + String.valueOf(i), MainActivity.soundPool.load(activity, activity.getResources().getIdentifier("ds" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), 1));
                MainActivity.soundIdMap.put("E" + String.valueOf(i), MainActivity.soundPool.load(activity, activity.getResources().getIdentifier("e" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), 1));
                MainActivity.soundIdMap.put("F" + String.valueOf(i), MainActivity.soundPool.load(activity, activity.getResources().getIdentifier("f" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), 1));
                MainActivity.soundIdMap.put("F#" + String.valueOf(i), MainActivity.soundPool.load(activity, activity.getResources().getIdentifier("fs" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), 1));
                MainActivity.soundIdMap.put("G" + String.valueOf(i), MainActivity.soundPool.load(activity, activity.getResources().getIdentifier("g" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), 1));
                MainActivity.soundIdMap.put("G#" + String.valueOf(i), MainActivity.soundPool.load(activity, activity.getResources().getIdentifier("gs" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), 1));
                MainActivity.soundIdMap.put("A" + String.valueOf(i), MainActivity.soundPool.load(activity, activity.getResources().getIdentifier("a" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), 1));
                MainActivity.soundIdMap.put("A#" + String.valueOf(i), MainActivity.soundPool.load(activity, activity.getResources().getIdentifier("as" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), 1));
                MainActivity.soundIdMap.put("B" + String.valueOf(i), MainActivity.soundPool.load(activity, activity.getResources().getIdentifier("b" + String.valueOf(i) + "_" + String.valueOf(MainActivity.soundNumber), "raw", activity.getPackageName()), 1));
            } catch (Exception err) {

            }
        }


        // Returning null here does not mean the sounds are ready; loading may still be under way
        // in the pools.
        return null;
    }
    // Runs in UI before background thread is called
    @Override
    protected void onPreExecute() {
        // An exception here, for example from a null playTask, is ignored so that loading still
        // starts.
        try {

        // A running melody is stopped before the pools are replaced. cancelled, which playSong
        // reads before each row, is set as well as the cancel.
        if (((Button) activity.findViewById(R.id.btnPlay)).getText().equals("STOP")){
            ((Button) activity.findViewById(R.id.btnPlay)).setText("PLAY");

            // cancel(true) may also interrupt the play task's thread if it is running.
            activity.playTask.cancel(true);
            activity.playTask.cancelled = true;

        };

        } catch (Exception err) {

        }


        // soundsLoaded stays false until the load listener sees sample id 61 loaded.
        MainActivity.soundsLoaded = false;
        ((TextView) activity.findViewById(R.id.txtVersion)).setText("Loading sounds...");
        // The toast asks the user to wait, since readiness is reported later by the listener.
        Toast.makeText(activity, "Start loading sounds.\n" +
                "Wait till all sounds are loaded before playing melody.", Toast.LENGTH_SHORT).show();
    }
    // This is called from background thread but runs in UI
    @Override
    protected void onProgressUpdate(Integer... values) {
        // Nothing in this task publishes progress, so this stays unused.
        onLoadProgress(values);
    }
    // This runs in UI when background thread finishes
    @Override
    protected void onPostExecute(String result) {
        // onSoundsLoaded is empty, so the task's end changes nothing in the UI.
        onSoundsLoaded(result);
    }

    protected void onLoadProgress(Integer... values){

    }
    protected void onSoundsLoaded(String result){
    }

    /**
     * The activity supplies the context for SoundPool.load, the resources and the views that are
     * updated.
     */
    public SoundLoadTask(MainActivity parent_activity) {
        activity = parent_activity;
    }


    @Override
    protected String doInBackground(Void... params) {
        // Runs on a worker thread, so the pools are created and filled off the UI thread.
        return this.loadSoundsInBackground(params);
    }

}
