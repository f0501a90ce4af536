/*
 * Builds the BooleanSetting for the start number input the first time
 * AppSettings.getStartNumberInput is called, taking resources and preferences from the owning
 * AppSettings instance.
 */
package com.example.steve.roulette;

import android.content.SharedPreferences;
import android.content.res.Resources;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class StartNumberFactory extends Lambda<AppSettings.BooleanSetting> implements Function0<AppSettings.BooleanSetting> {
    final AppSettings settings;

    StartNumberFactory(AppSettings settings) {
        super(0);
        this.settings = settings;
    }

    @Override
    public final AppSettings.BooleanSetting invoke() {
        Resources resources = AppSettings.resourcesOf(this.settings);
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        SharedPreferences preferences = AppSettings.preferencesOf(this.settings);
        return new AppSettings.BooleanSetting(resources, preferences,
                R.string.settings_start_number_input_key,
                R.bool.settings_start_number_input_default_value);
    }
}
