/*
 * Runs PinActivity twice within one test. The first start shows the create view, answers an empty
 * PIN with a toast and moves on to LoginActivity once 1234 is given. The second start finds that
 * PIN: it shows the enter view, answers 4321 with a toast and the re-enter view, and accepts 1234.
 * The two phases must run in this order, because the second depends on the PIN the first one
 * stored.
 */
package com.example.steve.jaa.view;

import static com.example.steve.jaa.view.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.example.steve.roulette.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {
    @After
    public void leave() {
        closeAll();
    }

    /**
     * The code sets the text and then fires IME_ACTION_SEND, so the PIN is submitted as the
     * keyboard's send key would submit it, with no button involved.
     */
    private static void submit(PinActivity activity, String pin) {
        EditText field = activity.findViewById(R.id.pin);
        field.setText(pin);
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private static int visibility(PinActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void pinIsCreatedThenAsked() {
        PinActivity first = start(PinActivity.class, null);
        assertEquals(View.VISIBLE, visibility(first, R.id.create_passcode));
        assertEquals(View.GONE, visibility(first, R.id.enter_passcode));
        // An empty PIN counts as too short, so no screen follows.
        submit(first, "");
        assertEquals(first.getString(R.string.message_pin_too_short), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(first).getNextStartedActivity());
        submit(first, "1234");
        next(first, LoginActivity.class);
        // Closing every screen first makes the next PinActivity a fresh start rather than a
        // resumed one.
        closeAll();

        PinActivity later = start(PinActivity.class, null);
        assertEquals(View.GONE, visibility(later, R.id.create_passcode));
        assertEquals(View.VISIBLE, visibility(later, R.id.enter_passcode));
        assertEquals(View.GONE, visibility(later, R.id.reenter_passcode));
        submit(later, "4321");
        assertEquals(later.getString(R.string.message_invalid_pin), ShadowToast.getTextOfLatestToast());
        // The re-enter view appears only after a wrong PIN, having been GONE before.
        assertEquals(View.VISIBLE, visibility(later, R.id.reenter_passcode));
        assertNull(shadowOf(later).getNextStartedActivity());
        submit(later, "1234");
        next(later, LoginActivity.class);
    }
}
