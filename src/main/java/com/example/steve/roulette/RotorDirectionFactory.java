/*
 * Builds the RotorDirectionSetting the first time AppSettings.getRotorDirection is called, handing
 * it the owning instance's resources and shared preferences.
 */
package com.example.steve.roulette;

import android.content.SharedPreferences;
import android.content.res.Resources;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class RotorDirectionFactory extends Lambda<AppSettings.RotorDirectionSetting> implements Function0<AppSettings.RotorDirectionSetting> {
    final AppSettings settings;

    RotorDirectionFactory(AppSettings settings) {
        super(0);
        this.settings = settings;
    }

    @Override
    public final AppSettings.RotorDirectionSetting invoke() {
        Resources resources = AppSettings.resourcesOf(this.settings);
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        SharedPreferences preferences = AppSettings.preferencesOf(this.settings);
        return new AppSettings.RotorDirectionSetting(resources, preferences);
    }
}
