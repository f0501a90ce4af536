/*
 * Checks the settings screen against AppSettings. Picking the first entry of the rotor direction
 * list moves AppSettings' reading from UNDEFINED to CLOCKWISE and shows that entry as the summary.
 * The threshold formatter prints values in tenths, with the top value shown as a plus.
 */
package com.example.steve.jaa.view;

import static com.example.steve.jaa.view.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.widget.ListView;

import com.example.steve.roulette.AppSettings;
import com.example.steve.roulette.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingsActivityTest {
    @After
    public void leave() {
        closeAll();
    }

    @Test
    public void chosenRotorDirectionIsWhatAppSettingsReads() {
        ProfilesActivity profiles = start(ProfilesActivity.class, null);
        // The settings screen is reached from the profiles menu, as a user would reach it, and not
        // started directly.
        shadowOf(profiles).clickMenuItem(R.id.settingsMenuItem);
        SettingsActivity settings = next(profiles, SettingsActivity.class);
        assertEquals(AppSettings.RotorDirectionSetting.Direction.UNDEFINED,
                new AppSettings(settings).getRotorDirection().getDirection());

        ListPreference direction = (ListPreference) settings.findPreference(settings.getString(R.string.settings_rotor_direction));
        ListView list = settings.getListView();
        // The preference list has no lookup by key, so the row whose item is the direction
        // preference itself is found and clicked, which opens its choice dialog.
        for (int i = 0; i < list.getCount(); ++i)
            if (list.getItemAtPosition(i) == direction)
                list.performItemClick(null, i, i);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Entry 0 is the one AppSettings then reads as CLOCKWISE, as the assertions below require.
        shadowOf(dialog).clickOnItem(0);
        // The list posts its dismissal to the dialog's window, which Robolectric never attaches.
        dialog.dismiss();
        // waitFor runs the main looper until the dialog is closed, so the work posted by the click
        // has run before the value and the summary are read.
        waitFor("the choice", () -> !dialog.isShowing());

        assertEquals(AppSettings.RotorDirectionSetting.Direction.CLOCKWISE,
                new AppSettings(settings).getRotorDirection().getDirection());
        assertEquals(settings.getString(R.string.clockwise), direction.getSummary());
    }

    @Test
    public void riskThresholdFormatterShowsTenthsAndTheMaximumAsOrMore() {
        SettingsActivity.ThresholdFormatter formatter =
                new SettingsActivity.ThresholdFormatter(new AppSettings(start(SettingsActivity.class, null)));
        // The formatter takes tenths: 25 shows as 2.5, and 50, the top of the range, shows as 5+
        // rather than 5.0.
        assertEquals("2.5", formatter.format(25));
        assertEquals("5+", formatter.format(50));
    }
}
