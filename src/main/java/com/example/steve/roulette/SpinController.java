/*
 * Runs the guided recording of one roulette spin after another as a ring of State steps, driven by
 * operator presses, sound-player ticks and presenter callbacks. start() builds the steps once,
 * links each to a next and sometimes a previous step, and enters the first. Each step's enter()
 * makes it the current state and the sound listener, so confirm(), back(), onSaved() and
 * onPredictions() reach only that step. Steps write into one SpinRecord that the start step
 * replaces every round, and the save step hands it to the presenter. A winning number persisted in
 * settings can be reused as the next round's start number.
 */
package com.example.steve.roulette;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.example.steve.jaa.gson.Coeffs;
import com.example.steve.jaa.presenter.ProfilePresenter;
import com.example.steve.jaa.rpc.RpcApi;
import com.example.steve.jaa.view.DirectionDialog;
import com.example.steve.jaa.view.LogView;
import com.example.steve.jaa.view.WheelNumberDialog;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

// manages the work flow as the user records the spin
public class SpinController {
    private LogView view = null;
    private SoundPlayer sound = null;
    private ProfilePresenter presenter = null;
    /**
     * Current step; set by State.enter() and cleared by release(), so while it is null, presses
     * and callbacks are dropped.
     */
    private State state = null;
    /**
     * Shared by all steps of a round; StartStep.enter() replaces it, so no field carries over into
     * the next round.
     */
    private SpinRecord spin = new SpinRecord();
    private AppSettings settings = null;

    /**
     * Zeroes the field when a number step is entered, before the operator has chosen anything.
     */
    private void resetField(int id)
    {
        storeValue(id, 0);
        // A winning number not yet entered leaves no last winning number for the next spin.
        if (id == R.raw.winning_number)
            getSettings().getLastWinningNumber().clear();
    }

    /**
     * Routes a value by the field's sound resource id; any other id is ignored. A winning number
     * is also saved with the login token, profile name and wheel code, which matchesExpected()
     * later compares before reusing it as the next start number.
     */
    private void storeValue(int id, int value)
    {
        if (id == R.raw.start_number)
            spin.startNumber = value;
        else
        if (id == R.raw.scatter_reference)
            spin.scatterReference = value;
        else
        if (id == R.raw.winning_number) {
            spin.winningNumber = value;
            getSettings().getLastWinningNumber().save(
                    RpcApi.getInstance().token,
                    presenter.profile.name,
                    presenter.profile.type.getCode(),
                    value);
        }
    }

    /**
     * Valid only after start() has set the presenter.
     */
    private Context getContext() { return presenter.getContext(); }

    // lazily created settings
    private AppSettings getSettings()
    {
        if (settings == null)
            settings = new AppSettings(getContext());
        return settings;
    }

    /**
     * True only when start-number input is off, no new session was asked for this round, the
     * stored number is in 0..37, and the stored token, profile name and wheel code all equal the
     * current ones. For example, after switching from a European to an American profile the stored
     * code 0 differs from 1, so the start number is asked for again.
     */
    private boolean matchesExpected()
    {
        // With start-number input on, the operator always enters it, whatever was stored.
        if (getSettings().getStartNumberInput().getValue())
            return false;
        AppSettings.LastWinningNumber lwn = getSettings().getLastWinningNumber();
        return
            (spin.newSession == 0) &&
            Roulette.isValidNumber(lwn.getNumber().getValue()) &&
            lwn.getUserLogin().getValue().equals(RpcApi.getInstance().token) &&
            lwn.getProfileName().getValue().equals(presenter.profile.name) &&
            lwn.getWheelType().getValue() == presenter.profile.type.getCode();
    }

    /**
     * Chooses between the dialog and the spoken variant of each configurable step from the
     * settings at creation time; start() creates each step once, so a changed setting applies only
     * after start() runs again.
     */
    private class StateFactory {
        /**
         * An American wheel lets number steps offer double zero.
         */
        private boolean hasDoubleZero()
        {
            return Roulette.isAmerican(presenter.getRegion());
        }

        private boolean isGraphicalInput()
        {
            return getSettings().getGraphicalNumberInput().getValue();
        }

        State create(StateId sid)
        {
            switch (sid) {
                case DIRECTION:
                    return getSettings().getRotorDirectionGraphicalInput().getValue() ?
                            new DirectionDialogStep() :
                            new DirectionTimerStep();
                case ENTER_START_NUMBER:
                    return isGraphicalInput() ?
                            new StartNumberDialogStep(hasDoubleZero()) :
                            new StartNumberEntryStep(hasDoubleZero());
                case ENTER_SCATTER_REFERENCE_NUMBER:
                    return isGraphicalInput() ?
                            new ScatterDialogStep(hasDoubleZero()) :
                            new ScatterEntryStep(hasDoubleZero());
                case ENTER_WINNING_NUMBER:
                    return isGraphicalInput() ?
                            new NumberDialogStep(R.raw.winning_number, "Winning number", hasDoubleZero()) :
                            new NumberEntryStep(R.raw.winning_number, "Winning number", hasDoubleZero());
                default:
                    // Reached only for an id without a case above.
                    throw new IllegalArgumentException("Unknown state: " + sid.name());
            }
        }
    }

    private enum StateId {
        DIRECTION,
        ENTER_START_NUMBER,
        ENTER_SCATTER_REFERENCE_NUMBER,
        ENTER_WINNING_NUMBER;
    }

    /**
     * Base step with no-op input handlers. finishStep() stops the step and enters next; proceed()
     * stops it and enters previous. The timer splits a total time into ten intervals of at least
     * 100 ms, and advanceTimer() calls skip() once the elapsed time reaches the total.
     */
    class State implements SoundPlayer.Listener {
        /**
         * Set once by start(); when a link is null, finishStep() or proceed() only stops this
         * step.
         */
        private State next = null;
        private State previous = null;
        /**
         * Receives this state from the Timer thread through postTick() and delayed posts from
         * showDelayed(); stopTimer() cancels it.
         */
        StepHandler timerCallback = new StepHandler();
        private Timer timer = null;
        private int totalTime = 0;
        private int interval = 0;
        private int elapsed = 0;
        // The step's open dialog, if any; stopTimer() takes it down.
        Dialog dialog = null;

        @Override
        public void onTick() {}

        void setPrevious(State s) { previous = s; }
        public void onResult(boolean result, Coeffs coeffs) {}
        public void onNumbers(int [] numbers) {}
        void proceed()
        {
            stopTimer();
            if (previous != null)
                previous.enter();
        }
        void startTimer(int ms)
        {
            stopTimer();
            totalTime = ms;
            // For example, startTimer(2000) ticks every 200 ms and ten advances reach 2000;
            // startTimer(500) uses the 100 ms floor and needs five.
            interval = Math.max(100, totalTime / 10);
            timer = new Timer();
            // The task runs on the Timer's own thread and only passes this state to timerCallback.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerCallback.postTick(State.this);
                }
            }, interval, interval);
        }

        void showDelayed(int interval) {
            timerCallback.postDelayed(this, interval);
        }

        void setNext(State s) { next = s; }
        void stopTimer()
        {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // Zeroing elapsed means a restarted timer always counts from the beginning.
            elapsed = 0;
            timerCallback.cancel();
            if (dialog != null)
                dialog.dismiss();
        }
        void finishStep()
        {
            stopTimer();
            if (next != null)
                next.enter();
        }
        public void confirm() {}
        public void back() {}
        void advanceTimer()
        {
            // With startTimer(2000), the tenth call brings elapsed to 2000 and calls skip() after
            // the timer is stopped.
            elapsed += interval;
            if (elapsed >= totalTime) {
                stopTimer();
                skip();
            }
        }

        public void skip() {}
        /**
         * Gives a fresh full window without rescheduling; the counting stages call it on every
         * press.
         */
        void resetTimer() { elapsed = 0; }

        /**
         * Silences the previous step's sound and routes sound ticks here before becoming current;
         * subclasses call it before their own setup.
         */
        public void enter() {
            sound.stop();
            sound.setListener(this);
            state = this;
        }
    }

    /**
     * Opens each round with a fresh SpinRecord and a cleared log; the next press, short or long,
     * moves on to the session question.
     */
    private class StartStep extends State {
        @Override
        public void confirm() {
            finishStep();
        }

        @Override
        public void back() {
            confirm();
        }

        @Override
        public void enter() {
            super.enter();
            spin = new SpinRecord();
            view.clear();
            view.append("Start\n");
            sound.play(R.raw.start);
        }
    }

    private class SessionStep extends State {
        /**
         * 0 until the prompt sound ticks, 1 while the 2 s answer window runs, 2 once the operator
         * has answered yes.
         */
        private int phase = 0;

        @Override
        public void onTick() {
            // A tick in phase 1 is ignored; the running window decides.
            switch (phase) {
                case 0:
                    phase = 1;
                    startTimer(2000);
                    break;
                case 2:
                    finishStep();
                    break;
            }
        }

        @Override
        public void back()
        {
            // Only back() answers yes; confirm() keeps the base no-op, so that press is ignored
            // here.
            if (phase == 0 || phase == 1) {
                stopTimer();
                // A new session makes PredictionStep finish without predicting and makes
                // matchesExpected() refuse the stored start number.
                spin.newSession = 1;
                phase = 2;
                getSettings().getLastWinningNumber().clear();
                // The replayed prompt's tick, now in phase 2, ends the step.
                sound.play(R.raw.session);
                view.append("yes\n");
            }
        }

        @Override
        public void skip()
        {
            // skip() is what advanceTimer() calls when the answer window runs out without a yes.
            view.append("no\n");
            finishStep();
        }

        @Override
        public void enter() {
            super.enter();
            phase = 0;
            sound.play(R.raw.session);
            view.append("New session? ");
        }
    }

    /**
     * Uses the direction fixed in settings when it is defined and finishes at once; only an
     * undefined setting asks the operator, in the way the subclass chooses.
     */
    private abstract class DirectionStep extends State
    {
        abstract void promptDirection();

        @Override
        public void enter() {
            super.enter();
            view.append("Direction: ");
            AppSettings.RotorDirectionSetting.Direction d =
                    getSettings().getRotorDirection().getDirection();
            if (d != AppSettings.RotorDirectionSetting.Direction.UNDEFINED) {
                Roulette.Direction dir = Roulette.Direction.fromDirection(d);
                // toBit() gives 1 for clockwise and 0 for anticlockwise.
                spin.direction = dir.toBit();
                view.appendLine(dir.isClockwise() ? "Clock" : "Anti");
                finishStep();
                return;
            }
            promptDirection();
        }
    }

    private class DirectionDialogStep extends DirectionStep
            implements DirectionDialog.OnDirectionSelectedListener
    {
        @Override
        public void onDirectionSelected(DirectionDialog dialog, Roulette.Direction direction) {
            view.appendLine(direction.isClockwise() ? "Clock": "Anti");
            spin.direction = direction.toBit();
            dialog.dismiss();
            finishStep();
        }

        @Override
        void promptDirection()
        {
            // Kept in the shared dialog field so stopTimer() dismisses it too; as it cannot be
            // cancelled, a selection is the only way on.
            dialog = new DirectionDialog(getContext(), this);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Speaks clockwise and anticlockwise in turn, a new announcement 1.5 s after each sound tick,
     * until the operator presses; the press takes whichever was spoken last.
     */
    private class DirectionTimerStep extends DirectionStep
        implements Handler.Callback
    {
        private boolean clockwise = false;
        private boolean done = false;
        /**
         * Built when start() creates the step, so it uses that thread's looper.
         */
        private Handler handler = new Handler(this);

        @Override
        public void onTick() {
            if (done)
                finishStep();
            else
                handler.sendEmptyMessageDelayed(0, 1500);
        }

        @Override
        public void confirm()
        {
            // Locks in the direction last announced, drops a pending announcement and ignores
            // further presses; the next tick ends the step.
            if (!done) {
                handler.removeMessages(0);
                view.appendLine(clockwise ? "Clock" : "Anti");
                sound.play(clockwise ? R.raw.clock : R.raw.anti);
                // Stored as 1 or 0, the same encoding as Roulette.Direction.toBit().
                spin.direction = clockwise ? 1 : 0;
                done = true;
            }
        }

        @Override
        public void back()
        {
            confirm();
        }

        @Override
        void stopTimer() {
            // Also drops a pending announcement, as when the controller is released.
            super.stopTimer();
            handler.removeMessages(0);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Runs only before a choice: confirm() drops the pending message.
            clockwise = !clockwise;
            sound.play(clockwise ? R.raw.clock : R.raw.anti);
            return true;
        }

        @Override
        void promptDirection()
        {
            // Starting at true and flipping once makes the first announcement anticlockwise.
            done = false;
            clockwise = true;
            handleMessage(null);
        }
    }

    /**
     * Collects a number by presses counted against spoken prompts: presses during the tens window
     * add tens up to 3, presses during the ones window add ones up to 9, and each window expiring
     * moves on. The value is then spoken, and a press within 2 s stores it. For example, tens 2
     * and ones 5 store 25, while tens 3 and ones 9 give 39, capped to 36.
     */
    private class NumberEntryStep extends State {
        int field;
        String title;
        private boolean allowExtra;
        /**
         * 0 field prompt playing, 1 counting tens, 2 counting ones, 3 about to speak the value, 4
         * waiting for confirmation, 5 choosing single or double zero.
         */
        private int step = 0;
        private int tens = 0;
        private int ones = 0;
        private int value = 0;
        /**
         * Presses during the zero choice: none abandons the entry, one keeps 0, two or more make
         * it 37, spoken and shown as double zero.
         */
        private int zeroPresses = 0;

        NumberEntryStep(int id, String title, boolean canDoublezero) {
            field = id;
            this.title = title;
            allowExtra = canDoublezero;
        }

        @Override
        public void onTick() {
            switch (step) {
                case 0: // enter tens digit
                    step = 1;
                    sound.play(R.raw.enter_tens);
                    break;

                case 1: // count tens
                case 2: // count ones
                case 4: // wait for confirmation of the value
                    // Each tick in these stages restarts the 2 s window whose expiry calls skip().
                    startTimer(2000);
                    break;

                case 3: // play value
                    step = 4;
                    sound.play(SoundPlayer.NUMBER_SOUNDS[value]);
                    break;

                case 5: // wait for extra choice
                    startTimer(1000);
                    break;
            }
        }

        @Override
        public void confirm()
        {
            switch (step) {
                case 1: // count tens
                    tens = Math.min(3, tens + 1);
                    resetTimer();
                    break;

                case 2: // count ones
                    ones = Math.min(9, ones + 1);
                    resetTimer();
                    break;

                case 4: // finish the number
                    stopTimer();
                    // Keeps the stored value within 0..37, the range formatNumber() and
                    // isValidNumber() accept.
                    value = Math.max(0, Math.min(37, value));
                    storeValue(field, value);
                    view.append(Roulette.formatNumber(value) + "\n");
                    finishStep();
                    break;

                case 5: // choose extra
                    ++zeroPresses;
                    break;
            }
        }

        @Override
        public void back()
        {
            switch (step) {
                case 3: // skip replay
                case 4: // skip finish
                    stopTimer();
                    // proceed() enters previous: the start step for the start number, and the step
                    // itself for scatter reference and winning number, which restarts their entry.
                    proceed();
                    break;
                default:
                    confirm();
                    break;
            }
        }

        @Override
        public void skip()
        {
            switch (step) {
                case 1:
                    step = 2;
                    sound.play(R.raw.enter_ones);
                    break;

                case 2:
                    // prepare replay
                    value = Math.min(36, 10 * tens + ones);
                    if (!allowExtra || value != 0) {
                        step = 3;
                        sound.play(R.raw.confirm);
                    } else {
                        step = 5;
                        sound.play(R.raw.singleordouble);
                    }
                    break;

                case 4:
                    view.append("\n");
                    // Letting the confirmation window expire discards the value and leaves via
                    // proceed().
                    proceed();
                    break;

                case 5: // skip second zero
                    // For example, two presses turn 0 into 37 and one press keeps 0; both are then
                    // spoken for confirmation.
                    if (zeroPresses > 1)
                        value = 37;
                    if (zeroPresses > 0) {
                        step = 3;
                        sound.play(R.raw.confirm);
                    } else {
                        view.append("\n");
                        proceed();
                    }
                    break;
            }
        }

        @Override
        public void enter() {
            super.enter();
            value = 0;
            ones = 0;
            tens = 0;
            zeroPresses = 0;
            view.append(title + ": ");
            step = 0;
            // Clears the field on entry; for the winning number this also drops the persisted last
            // winning number.
            resetField(field);
            // The field id is also the resource id of its spoken prompt.
            sound.play(field);
        }
    }

    /**
     * Takes a number from a non-cancelable wheel dialog; allowExtra is passed to the dialog as the
     * double-zero option.
     */
    private class NumberDialogStep extends State
        implements WheelNumberDialog.OnNumberSelectedListener {

        int field;
        String title;
        private boolean allowExtra;

        NumberDialogStep(int id, String title, boolean canDoublezero) {
            field = id;
            this.title = title;
            allowExtra = canDoublezero;
        }

        @Override
        public void onNumberSelected(WheelNumberDialog dialog, int n) {
            dialog.dismiss();
            storeValue(field, n);
            view.append(Roulette.formatNumber(n) + "\n");
            finishStep();
        }

        @Override
        public void enter() {
            super.enter();
            view.append(title + ": ");
            resetField(field);
            dialog = new WheelNumberDialog(getContext(), allowExtra, this);
            dialog.setTitle("Enter " + title);
            dialog.setCancelable(false);
            dialog.show();
        }
    }


    // expectation:  The start number expectation only comes into play
    // when the operator has not explicitly chosen the new session option.

    private class StartNumberDialogStep extends NumberDialogStep {
        // if the last winning number is the expected start number,
        // we skip prompting the user
        // else
        // we use the dialog to get the start number

        StartNumberDialogStep(boolean canDoublezero) {
            super(R.raw.start_number, "Start number", canDoublezero);
        }

        @Override
        public void enter() {
            // On a match the step never becomes current and opens no dialog; finishStep() enters
            // the prediction step directly.
            if (matchesExpected()) {
                int n = getSettings().getLastWinningNumber().getNumber().getValue();
                view.append(title + ": " + Roulette.formatNumber(n) + "\n");
                storeValue(field, n);
                finishStep();
            }
            else
                super.enter();
        }
    }

    // expectation:
    //  If the user has changed the profile, the wheel type, or user name, then
    //  the expectation no longer holds.
    //
    //  If the user requests a new session, then the expectation no longer holds.


    private class StartNumberEntryStep extends NumberEntryStep {
        private int stage = 0; // 0 == top state, 1 = say starting number, 2 == present number

        StartNumberEntryStep(boolean canDoublezero) {
            super(R.raw.start_number, "Start number", canDoublezero);
        }

        @Override
        public void onTick() {
            switch (stage) {
                case 0:
                    super.onTick();
                    break;
                case 1:
                    stage = 2;
                    // spin.startNumber was filled from the stored winning number in enter().
                    sound.play(SoundPlayer.NUMBER_SOUNDS[spin.startNumber]);
                    view.append(Roulette.formatNumber(spin.startNumber) + "\n");
                    break;
                case 2:
                    finishStep();
                    break;
            }
        }

        @Override
        public void confirm()
        {
            if (stage == 0)
                super.confirm();
            else
                finishStep();
        }

        @Override
        public void back()
        {
            if (stage == 0)
                super.back();
            else
                finishStep();
        }

        @Override
        public void enter() {
            // On a match the digit prompts are bypassed: super.enter() still speaks the field
            // prompt and logs the title, the stored number is saved, and stage 1 makes the next
            // tick speak and log it and the following tick finish. A press at stage 1 or 2
            // finishes at once. Without a match, stage 0 hands every event to the digit entry.
            final boolean match = matchesExpected();
            stage = 0;

            super.enter();

            if (!match)
                return;

            AppSettings.LastWinningNumber lwn =
                    getSettings().getLastWinningNumber();
            storeValue(field, lwn.getNumber().getValue());
            stage = 1;
        }
    }

    /**
     * With scatter reference input off, the start number is copied in without opening the dialog,
     * and the step never becomes current.
     */
    private class ScatterDialogStep extends NumberDialogStep {
        ScatterDialogStep(boolean canDoublezero) {
            super(R.raw.scatter_reference, "Scatter reference", canDoublezero);
        }

        @Override
        public void enter() {
            if (getSettings().getScatterReferenceInput().getValue()) {
                super.enter();
            } else {
                view.append(title + ": " + Roulette.formatNumber(spin.startNumber) + "\n");
                storeValue(R.raw.scatter_reference, spin.startNumber);
                finishStep();
            }
        }
    }

    // Scatter reference: the start number is used
    // unless the scatter reference input is enabled.
    //
    private class ScatterEntryStep extends NumberEntryStep {
        ScatterEntryStep(boolean canDoublezero) {
            super(R.raw.scatter_reference, "Scatter reference", canDoublezero);
        }

        @Override
        public void enter() {
            if (getSettings().getScatterReferenceInput().getValue()) {
                super.enter();
            } else {
                view.append(title + ": ");
                view.append(Roulette.formatNumber(spin.startNumber) + "\n");
                storeValue(R.raw.scatter_reference, spin.startNumber);
                finishStep();
            }
        }
    }


    /**
     * Records two intervals from three presses marking start, middle and end of the spin, in
     * milliseconds. Each accepted press plays a warning sound; after the third, each tick opens a
     * 5 s window whose expiry calls skip() and ends the step.
     */
    private class TimingStep extends State {
        private int phase = 0;
        private long startTime = 0;
        private long midTime = 0;
        private long endTime = 0;

        @Override
        public void onTick()
        {
            if (phase == 4)
                startTimer(5000);
        }

        @Override
        public void confirm()
        {
            switch (phase) {
                case 0:
                    startTime = System.currentTimeMillis();
                    phase = 2;
                    break;

                case 2:
                    midTime = System.currentTimeMillis();
                    phase = 3;
                    break;

                case 3:
                    endTime = System.currentTimeMillis();
                    phase = 4;
                    // For presses at 1000, 3500 and 8000 ms, timing1 is 2500 and timing2 is 4500.
                    spin.timing1 = (int)(midTime - startTime);
                    spin.timing2 = (int)(endTime - midTime);
                    break;

                default:
                    // Presses after the third change nothing and play no sound.
                    return;
            }
            sound.play(R.raw.warning);
        }

        @Override
        public void back()
        {
            // Only before the first press does back() leave, returning to the start step.
            if (phase == 0)
                proceed();
        }

        @Override
        public void skip() { finishStep(); }

        @Override
        public void enter() {
            super.enter();
            phase = 0;
            sound.play(R.raw.ready_for_spin);
            view.append("Ready for spin\n");
        }
    }

    /**
     * Asks the presenter for predictions from the direction and start number, then speaks them one
     * per tick, either right away or after the configured delay, logging them comma-separated. A
     * press logs the rest silently and ends the step; a new session skips the request.
     */
    private class PredictionStep extends State {
        private int [] predictions = null;
        private int index = 0;
        private int delay = 0;

        private void playCurrent() {
            sound.play(SoundPlayer.NUMBER_SOUNDS[predictions[index]]);
            appendCurrent();
        }

        private void appendCurrent() {
            // predictions should not be empty
            if (index > 0)
                view.append(", ");
            view.append(Roulette.formatNumber(predictions[index]));
        }

        @Override
        public void onTick()
        {
            ++index;
            if  (index < predictions.length) {
                // A delay of 0 or less speaks the next number on the tick itself.
                if (delay <= 0)
                    playCurrent();
                else
                    showDelayed(delay);
            }
            else {
                view.append("\n");
                finishStep();
            }
        }

        @Override
        public void onNumbers(int [] numbers) {
            predictions = numbers;

            index = 0;
            delay = getSettings().getPredictedNumbersInterval().getValue();
            view.append("Predictions: ");

            // An empty list plays only the risk sound; its tick moves index to 1, past the end,
            // which logs the newline and finishes.
            if (predictions.length > 0 && index < predictions.length)
                playCurrent();
            else
                sound.play(R.raw.risk);
        }

        @Override
        public void confirm()
        {
            // Presses before onNumbers() has run are ignored.
            if (predictions == null)
                return;
            stopTimer();
            sound.stop();
            // For example, with three predictions and the first spoken, this logs the second and
            // third.
            while (++index < predictions.length)
                appendCurrent();
            view.append("\n");
            finishStep();
        }

        @Override
        public void back() {confirm();}

        @Override
        public void skip() { playCurrent(); }

        @Override
        public void enter() {
            super.enter();
            predictions = null;
            if (spin.newSession == 1)
                finishStep();
            else
                presenter.predict(spin.direction, spin.startNumber);
        }
    }

    /**
     * When diamond input is on, the letters A to D are spoken one per tick, wrapping after D,
     * until a press picks the current one; that letter is spoken again and a second press within
     * the 2 s window records it. Letting that window expire re-enters the step, since its previous
     * link is itself. With diamond input off, A is recorded at once.
     */
    private class DiamondStep extends State {
        private final int[] sounds = {
                R.raw.a, R.raw.b, R.raw.c, R.raw.d
        };

        private final String[] labels = {
                "A", "B", "C", "D"
        };

        private int phase = 0;
        private int index = 0;

        private void select(int n) {
            view.append(labels[n] + "\n");
            spin.diamond = n;
        }

        @Override
        public void onTick() {
            // The first tick after the prompt both leaves phase 0 and, since index starts at -1,
            // plays A.
            if (phase == 0)
                phase = 1;
            if (phase == 1) {
                ++index;
                if (index >= sounds.length)
                    index = 0;
                sound.play(sounds[index]);
            }
            else
                startTimer(2000);
        }

        @Override
        public void confirm() {
            switch (phase) {
                case 1:
                    if (index >= 0) {
                        phase = 2;
                        sound.play(sounds[index]);
                    }
                    break;

                case 2:
                    select(index);
                    finishStep();
                    break;
            }
        }

        @Override
        public void back() { confirm(); }

        @Override
        public void skip() {
            view.append("\n");
            proceed();
        }

        @Override
        public void enter()
        {
            super.enter();
            view.append("Diamond: ");
            if (!getSettings().getDiamondInput().getValue()) {
                select(0);
                finishStep();
            }
            else {
                phase = 0;
                index = -1;
                sound.play(R.raw.diamond);
            }
        }
    }

    /**
     * Sends the finished record on the first press and reports the result; once a result has
     * arrived, another press ends the round and returns to the start step. Skipping before sending
     * ends the round unsaved.
     */
    private class SaveStep extends State {
        private boolean sent = false;
        private boolean saved = false;

        /**
         * Empty text for a missing direction block; Locale.US keeps a dot as decimal separator, so
         * a risk of 0.5 shows as "Risk: 0.50".
         */
        private String describe(String dir, Coeffs.DirectionCoefficients dc) {
            if (dc == null)
                return "";
            return String.format(Locale.US,
                    "%s\nRisk: %.2f\nMax Edge: %.2f%%\nTotal Spins: %d",
                    dir, dc.risk, dc.maxEdge, dc.totalSpins);
        }

        @Override
        public void onTick() {
            if (sent)
                return;

            // Until the record is sent, each tick posts this step to timerCallback with a 3 s
            // delay.
            showDelayed(3000);
        }

        @Override
        public void onResult(boolean ok, Coeffs result) {
            // Set on failure too, so the next press still moves on.
            saved = true;
            sound.play(R.raw.saved);
            // Coefficients are listed only for a successful call with a non-null result; otherwise
            // "Save failed" is logged.
            view.append(ok && result != null ?
                String.format(Locale.US,
                    "\nSaved\n\n%s\n\n%s\n\n" + "PermC: %f\n" + "CoeffA: %f\n" + "XYZ3D: %f\n" + "Res: %f\n",
                    describe("ACW",result.antiClockwise),
                    describe("CW", result.clockwise), result.permc,result.coeffa, result.xyz3d, result.res) :
                "\nSave failed\n"
            );
        }

        @Override
        public void confirm() {
            if (!sent) {
                sent = true;
                presenter.requestCoefficients(spin.direction,
                        spin.startNumber, spin.newSession, spin.scatterReference, spin.winningNumber,
                        spin.timing1, spin.timing2, spin.diamond);
            }
            else
            if (saved)
                finishStep();
        }

        @Override
        public void back() { confirm(); }

        @Override
        public void skip() {
            // After sending, skip() does nothing, so the round ends only by a press after a
            // result.
            if (!sent)
                finishStep();
        }

        @Override
        public void enter() {
            super.enter();
            sent = false;
            saved = false;
            sound.play(R.raw.confirm_send);
        }
    }

    // PUBLIC

    public void confirm()
    {
        // Forwards a press to the current step; a no-op before start() and after release().
        if (state != null)
            state.confirm();
    }

    /**
     * Builds each step once and links the round in order: start, session, direction, start number,
     * predictions, timing, scatter reference, winning number, diamond, save, then start again.
     * Previous links decide where proceed() goes: the start-number and timing steps return to the
     * start step, while scatter reference, winning number and diamond point at themselves so
     * proceed() restarts them; the other steps have no previous link.
     */
    public void start(Context context, LogView logView, ProfilePresenter presenter) {
        view = logView;
        // The sound player made here is freed by release().
        sound = new SoundPlayer(context);
        this.presenter = presenter;

        StateFactory factory = new StateFactory();

        StartStep startStep = new StartStep();
        State directionStep = factory.create(StateId.DIRECTION);
        State startNumberStep = factory.create(StateId.ENTER_START_NUMBER);
        State sessionStep = new SessionStep();
        State predictionStep = new PredictionStep();
        State timingStep = new TimingStep();
        State scatterStep = factory.create(StateId.ENTER_SCATTER_REFERENCE_NUMBER);
        State winningStep = factory.create(StateId.ENTER_WINNING_NUMBER);
        State diamondStep = new DiamondStep();
        State saveStep = new SaveStep();

        startStep.setNext(sessionStep);
        sessionStep.setNext(directionStep);
        directionStep.setNext(startNumberStep);

        startNumberStep.setNext(predictionStep);
        startNumberStep.setPrevious(startStep);
        predictionStep.setNext(timingStep);

        timingStep.setNext(scatterStep);
        timingStep.setPrevious(startStep);

        scatterStep.setNext(winningStep);
        scatterStep.setPrevious(scatterStep); // sic

        winningStep.setNext(diamondStep);
        winningStep.setPrevious(winningStep); // sic

        diamondStep.setNext(saveStep);
        diamondStep.setPrevious(diamondStep); // sic

        saveStep.setNext(startStep);  // start again

        // Entering the first step plays the start sound; from here on everything is event-driven.
        startStep.enter();
    }

    public void onSaved(boolean saved, Coeffs result) {
        // Only SaveStep reacts; other steps inherit the no-op onResult().
        if (state != null)
            state.onResult(saved, result);
    }

    public void onPredictions(int [] numbers) {
        // Only PredictionStep reacts; other steps ignore the numbers.
        if (state != null)
            state.onNumbers(numbers);
    }

    public void back()
    {
        // A long press drives back(), which most steps treat like confirm.
        if (state != null)
            state.back();
    }

    public void release()
    {
        // Drops the step's pending ticks and dialog; with state cleared, later result and prediction
        // callbacks are ignored.
        if (state != null)
            state.stopTimer();
        state = null;
        // The null check lets release() run before start().
        if (sound != null)
            sound.release();
    }

}
