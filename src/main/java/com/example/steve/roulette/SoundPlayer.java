/*
 * Each sound gets a fresh MediaPlayer. play releases the current player before creating the next,
 * so at most one exists. Completion frees the player and then calls onTick. stop ends a sound
 * early without any onTick, and release also drops the listener, so later completions go
 * unreported.
 */
package com.example.steve.roulette;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound at a time and tells its listener when a sound has finished.
 */
public class SoundPlayer implements MediaPlayer.OnCompletionListener {
    public interface Listener {
        void onTick();
    }

    /**
     * The sounds of the numbers 0 to 36; index 37 is 00.
     */
    public static final int[] NUMBER_SOUNDS = {
            R.raw.number_0, R.raw.number_1, R.raw.number_2, R.raw.number_3, R.raw.number_4, R.raw.number_5,
            R.raw.number_6, R.raw.number_7, R.raw.number_8, R.raw.number_9, R.raw.number_10, R.raw.number_11,
            R.raw.number_12, R.raw.number_13, R.raw.number_14, R.raw.number_15, R.raw.number_16, R.raw.number_17,
            R.raw.number_18, R.raw.number_19, R.raw.number_20, R.raw.number_21, R.raw.number_22, R.raw.number_23,
            R.raw.number_24, R.raw.number_25, R.raw.number_26, R.raw.number_27, R.raw.number_28, R.raw.number_29,
            R.raw.number_30, R.raw.number_31, R.raw.number_32, R.raw.number_33, R.raw.number_34, R.raw.number_35,
            R.raw.number_36,
            R.raw.number_00
    };

    private final Context context;
    private MediaPlayer player = null;
    private Listener listener = null;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void play(int id) {
        stop();
        player = MediaPlayer.create(context, id);
        // Completion comes back to this object, not straight to the listener, so the finished
        // player is freed first.
        player.setOnCompletionListener(this);
        player.start();
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void release() {
        stop();
        listener = null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The slot is cleared before onTick, so a listener that calls play from onTick starts a
        // new sound with no old player to release.
        stop();
        if (listener != null)
            listener.onTick();
    }
}
