/*
 * Builds the IntSetting for the predicted numbers interval the first time
 * AppSettings.getPredictedNumbersInterval is called, taking resources and preferences from the
 * owning AppSettings instance.
 */
package com.example.steve.roulette;

import android.content.SharedPreferences;
import android.content.res.Resources;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PredictedIntervalFactory extends Lambda<AppSettings.IntSetting> implements Function0<AppSettings.IntSetting> {
    final AppSettings settings;

    PredictedIntervalFactory(AppSettings settings) {
        super(0);
        this.settings = settings;
    }

    @Override
    public final AppSettings.IntSetting invoke() {
        Resources resources = AppSettings.resourcesOf(this.settings);
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        SharedPreferences preferences = AppSettings.preferencesOf(this.settings);
        return new AppSettings.IntSetting(resources, preferences,
                R.string.settings_predicted_numbers_pronouncement_interval_ms_key,
                R.integer.settings_predicted_numbers_pronouncement_interval_ms_default_value);
    }
}
