/*
 * Repeats an action on a Handler created in the constructor: each run of the action posts the next
 * run after the tick delay, until stop removes the pending callback.
 */
package pl.belsanix.ar.util;

import android.os.Handler;

public class UiFriendlyTimer {

    private int timerDelay;
    private Handler handler;
    private Runnable action;
    private long startTime;
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            action.run();
            scheduleNextAction();
        }

        private void scheduleNextAction() {
            handler.postDelayed(this, timerDelay);
        }
    };

    public UiFriendlyTimer() {
        handler = new Handler();
    }

    public void start(int timerTick, Runnable action) {
        this.action = action;
        this.timerDelay = timerTick;
        // A startTime of zero means stopped. Calling start while running only replaces the action
        // and delay, which take effect at the next scheduling, and does not post a second chain.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
            handler.removeCallbacks(timerTask);
            handler.post(timerTask);
        }
    }

    public void stop() {
        handler.removeCallbacks(timerTask);
        // Resetting startTime lets the next start post the task again.
        startTime = 0L;
    }
}
