/*
 * Stand-in for the native sample player behind MainActivity.player. The real one fronts a native
 * audio engine, a device that is not rebuilt here: this one makes no sound. It keeps each slot's
 * raw resource, rate and gain, refuses a resource that can't be opened, and keeps which slots are
 * sounding.
 */
package com.minevan.lyricsengineerlite;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

public class SamplePlayer {
    private final Context context;
    private final HashMap<Integer, Integer> resources = new HashMap<>();
    private final HashMap<Integer, Float> rates = new HashMap<>();
    private final HashMap<Integer, Float> gains = new HashMap<>();
    private final HashSet<Integer> sounding = new HashSet<>();

    public SamplePlayer(Context context) {
        this.context = context;
    }

    public boolean loadWavAsset(int resId, int slot, float rate) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            in.read();
        } catch (Exception err) {
            return false;
        }
        resources.put(slot, resId);
        rates.put(slot, rate);
        return true;
    }

    public void setGain(int slot, float gain) {
        gains.put(slot, gain);
    }

    public void unloadWavAssetsNative() {
        resources.clear();
        rates.clear();
        gains.clear();
        sounding.clear();
    }

    public void startSound(int slot) {
        if (resources.containsKey(slot)) {
            sounding.add(slot);
        }
    }

    public void stopSound(int slot) {
        sounding.remove(slot);
    }
}
