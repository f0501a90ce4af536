/*
 * Runs a state's advanceTimer or skip on the main looper, either at once or after a delay.
 * Removing with a null token drops every pending post of this handler, ticks and skips alike, so
 * one cancel stops both kinds.
 */
package com.example.steve.roulette;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a step's timer events over to the main thread.
 */
class StepHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    void postTick(final SpinController.State state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                state.advanceTimer();
            }
        });
    }

    void postDelayed(final SpinController.State state, int ms) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                state.skip();
            }
        }, ms);
    }

    void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
