/*
 * Builds the BooleanSetting for the graphical rotor direction input the first time
 * AppSettings.getRotorDirectionGraphicalInput is called, taking resources and preferences from the
 * owning AppSettings instance.
 */
package com.example.steve.roulette;

import android.content.SharedPreferences;
import android.content.res.Resources;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class RotorDirectionGraphicalFactory extends Lambda<AppSettings.BooleanSetting> implements Function0<AppSettings.BooleanSetting> {
    final AppSettings settings;

    RotorDirectionGraphicalFactory(AppSettings settings) {
        super(0);
        this.settings = settings;
    }

    @Override
    public final AppSettings.BooleanSetting invoke() {
        Resources resources = AppSettings.resourcesOf(this.settings);
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        SharedPreferences preferences = AppSettings.preferencesOf(this.settings);
        return new AppSettings.BooleanSetting(resources, preferences,
                R.string.settings_rotor_direction_graphical_input,
                R.bool.settings_rotor_direction_graphical_input_default_value);
    }
}
