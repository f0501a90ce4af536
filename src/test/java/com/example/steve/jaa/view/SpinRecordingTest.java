/*
 * Plays whole spins through ProfileActivity with the volume-up key, answering dialogs and waiting
 * on the screen's log and on the sounds that TestSupport records as played. Each test signs in as
 * a different account and adds one profile, so no spins carry over between tests on the class-wide
 * server. Preferences written before open switch between dialog entry and spoken entry. waitForLog
 * only checks that the log contains the text, so each awaited text has to mark a single step.
 */
package com.example.steve.jaa.view;

import static com.example.steve.jaa.view.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.steve.roulette.R;
import com.example.steve.roulette.SoundPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SpinRecordingTest extends ServerTest {
    /**
     * open sets this field, and every helper that reads the log or sends keys uses it.
     */
    private ProfileActivity profile;

    /** Signs in, adds a profile of the given wheel and opens it. */
    private void open(String email, boolean american) {
        ProfilesActivity profiles = next(signIn(port, email, PASSWORD), ProfilesActivity.class);
        Button type = profiles.findViewById(R.id.change_type_button);
        if (american)
            type.performClick();
        // The profile is named Wheel, so its title is Wheel(eu) or Wheel(am).
        type(profiles, R.id.new_profile, "Wheel");
        ((ViewGroup) type.getParent()).getChildAt(2).performClick();
        ListView list = profiles.findViewById(R.id.profiles_list_view);
        waitFor("the profile", () -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        profile = next(profiles, ProfileActivity.class);
    }

    private String log() {
        return ((TextView) profile.findViewById(R.id.log)).getText().toString();
    }

    private void waitForLog(String text) {
        try {
            waitFor("log " + text, () -> log().contains(text));
        } catch (AssertionError e) {
            // On a timeout the whole log goes into the message, showing where the spin stalled.
            throw new AssertionError("the log shows:\n" + log(), e);
        }
    }

    private void press(int times) {
        for (int i = 0; i < times; ++i) {
            // Each press is a down event and its matching up with the same times, so it counts as
            // a short press.
            long now = SystemClock.uptimeMillis();
            KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0);
            profile.dispatchKeyEvent(down);
            profile.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        }
    }

    private void longPress() {
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0);
        profile.dispatchKeyEvent(down);
        // A repeat carrying FLAG_LONG_PRESS half a second later makes the hold a long press before
        // the up arrives.
        profile.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, now + 500, 1, KeyEvent.FLAG_LONG_PRESS));
        profile.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static void pickNumber(int position) {
        GridView grid = dialog(WheelNumberDialog.class).findViewById(R.id.numbersGridView);
        // Grid positions are one below the numbers logged: position 4 logs 5, position 11 logs 12
        // and position 16 logs 17.
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
    }

    /** A spoken number: tens and ones counted by presses, then taken once it is read out. */
    private void count(int tens, int ones, int number) {
        // Each group of presses waits for its prompt. count(1, 2, 12) waits for the tens prompt
        // and presses once, then waits for the ones prompt and presses twice, then confirms with
        // one press once number 12 is read back.
        waitForSound(R.raw.enter_tens);
        press(tens);
        waitForSound(R.raw.enter_ones);
        press(ones);
        waitForSound(SoundPlayer.NUMBER_SOUNDS[number]);
        press(1);
    }

    @Test
    public void dialogRoundIsSavedAndPredictsTheNextSpin() {
        open("dan@example.com", false);
        assertEquals("Wheel(eu)", profile.getTitle().toString());
        // The first round records a full spin. The second stops as soon as predictions show, so
        // the final check sees what the saved spin produced.
        for (int round = 1; round <= 2; ++round) {
            waitForLog("Start\n");
            press(1);
            waitForLog("New session? no\nDirection: ");
            dialog(DirectionDialog.class).findViewById(R.id.clockwise_button).performClick();
            pickNumber(4);
            waitForLog("Clock\nStart number: 5\nPredictions: ");
            if (round == 2)
                break;
            waitForSound(R.raw.risk);
            waitForLog("Ready for spin\n");
            // After Ready for spin, three presses lead to the winning number. The scatter
            // reference logged equals the start number, 5 here and 23 in the spoken test.
            press(3);
            waitForLog("Scatter reference: 5\nWinning number: ");
            pickNumber(16);
            // The diamond is logged as A with no further input, and one press then saves the spin.
            waitForLog("Winning number: 17\nDiamond: A\n");
            press(1);
            waitForLog("Saved");
            // The saved clockwise spin is counted under CW only, and ACW stays at zero spins.
            assertTrue(log(), log().contains("ACW\nRisk: 0.00\nMax Edge: 0.00%\nTotal Spins: 0\n\n"
                    + "CW\nRisk: 0.00\nMax Edge: 0.00%\nTotal Spins: 1\n"));
            // One press after Saved goes back to Start for the next round.
            press(1);
        }
        // The second round predicts 17, the winning number saved in the first round.
        waitForLog("Predictions: 17\n");
    }

    @Test
    public void aSpinLeftAtItsWinningNumberLeavesTheNextStartNumberToBeAsked() {
        // With start_number_input off, the start number comes from the last winning number when
        // there is one. The direction is fixed to clockwise, so neither question waits for the
        // user here.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("start_number_input", false)
                .putString("rotor_direction", "CLOCKWISE")
                .commit();
        open("bob@example.com", false);
        waitForLog("Start\n");
        press(1);
        pickNumber(4);
        waitForLog("Ready for spin\n");
        press(3);
        waitForLog("Winning number: ");
        // The spin is left while its winning number is still open, so there is no winning number
        // to carry into the next spin.
        leaveAndReturn(profile);
        // The dialog of the left spin must be closed on return, not shown again.
        assertFalse("the left spin's dialog is gone", ShadowDialog.getLatestDialog().isShowing());
        press(1);
        waitForLog("Direction: Clock\nStart number: ");
        pickNumber(11);
        // With no winning number to reuse, the start number is asked again, and position 11 logs
        // as 12.
        waitForLog("Direction: Clock\nStart number: 12\n");
    }

    @Test
    public void directionTakenInThePauseAfterItsAnnouncementAsksTheStartNumberOnce() {
        // Both the start number and the direction are read out and chosen by presses here, instead
        // of through dialogs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("graphical_number_input", false)
                .putBoolean("rotor_direction_graphical_input", false)
                .commit();
        open("ann@example.com", false);
        waitForLog("Start\n");
        press(1);
        waitForLog("New session? no\nDirection: ");
        waitForSound(R.raw.anti);
        // The press comes 100 ms after the anti sound, in the pause before the next announcement,
        // and it picks anticlockwise.
        run(100);
        press(1);
        count(1, 2, 12);
        waitForLog("Direction: Anti\nStart number: 12\nPredictions: ");
        // A further 1.5 s lets any late step run before the start number is counted.
        run(1500);
        // The first and last index of Start number match only if it appears in the log once.
        assertEquals(log(), log().indexOf("Start number"), log().lastIndexOf("Start number"));
    }

    @Test
    public void spokenEntryCountsPressesAndTheLastWinningNumberStandsIn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("graphical_number_input", false)
                .putBoolean("start_number_input", false)
                .putString("rotor_direction", "CLOCKWISE")
                .commit();
        // true switches the type to am, which has 00, the sound at index 37.
        open("eve@example.com", true);
        waitForLog("Start\n");
        press(1);
        waitForLog("New session? no\nDirection: Clock\nStart number: ");
        // Two presses for the tens and three for the ones give 23.
        count(2, 3, 23);
        waitForLog("Start number: 23\nPredictions: \nReady for spin\n");
        press(3);
        waitForLog("Scatter reference: 23\nWinning number: ");
        // For the winning number, the sounds are awaited up to enter_ones and then singleordouble.
        // Two presses there are read back as sound 37, which the log shows as 00.
        waitForSound(R.raw.enter_ones);
        waitForSound(R.raw.singleordouble);
        press(2);
        waitForSound(SoundPlayer.NUMBER_SOUNDS[37]);
        press(1);
        waitForLog("Winning number: 00\nDiamond: A\n");
        press(1);
        waitForLog("Saved");
        press(1);

        waitForLog("Start\n");
        press(1);
        // The second spin's start number is the first spin's winning number, 00, taken without
        // asking.
        waitForLog("New session? no\nDirection: Clock\nStart number: 00\nPredictions: \nReady for spin\n");
        // A long press at Ready for spin backs out to Start.
        longPress();
        waitForLog("Start\n");
        run(300);
        // 300 ms later the log holds only Start, so the long press did not also count as a short
        // press.
        assertEquals("a long press only backs out", "Start\n", log());
        press(1);
        waitForLog("New session? ");
        // A long press while New session? is waiting answers yes. The earlier spins, with no long
        // press, logged no.
        longPress();
        waitForLog("New session? yes\nDirection: Clock\nStart number: ");
        // The new session asks for the start number instead of reusing 00. count(0, 7, 7) enters 7
        // with no tens presses.
        count(0, 7, 7);
        waitForLog("Start number: 7\n");
    }
}
