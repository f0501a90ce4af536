/*
 * Creates the IntSetting for the last winning number when LastWinningNumber first asks for it.
 * Until save stores a number, getValue returns the R.integer.minus_one resource value.
 */
package com.example.steve.roulette;

import android.content.SharedPreferences;
import android.content.res.Resources;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class WinningNumberFactory extends Lambda<AppSettings.IntSetting> implements Function0<AppSettings.IntSetting> {
    final SharedPreferences preferences;
    final Resources resources;

    WinningNumberFactory(Resources resources, SharedPreferences preferences) {
        super(0);
        this.resources = resources;
        this.preferences = preferences;
    }

    @Override
    public final AppSettings.IntSetting invoke() {
        return new AppSettings.IntSetting(this.resources, this.preferences, R.string.settings_last_winning_number_number_key, R.integer.minus_one);
    }
}
