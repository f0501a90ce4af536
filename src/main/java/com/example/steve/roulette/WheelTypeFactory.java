/*
 * Creates the IntSetting for the last result's wheel type when LastWinningNumber first asks for
 * it. Until save stores a type, getValue returns the R.integer.minus_one resource value.
 */
package com.example.steve.roulette;

import android.content.SharedPreferences;
import android.content.res.Resources;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class WheelTypeFactory extends Lambda<AppSettings.IntSetting> implements Function0<AppSettings.IntSetting> {
    final SharedPreferences preferences;
    final Resources resources;

    WheelTypeFactory(Resources resources, SharedPreferences preferences) {
        super(0);
        this.resources = resources;
        this.preferences = preferences;
    }

    @Override
    public final AppSettings.IntSetting invoke() {
        return new AppSettings.IntSetting(this.resources, this.preferences, R.string.settings_last_winning_number_wheel_type_key, R.integer.minus_one);
    }
}
