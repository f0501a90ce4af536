/*
 * Builds the LastWinningNumber group the first time AppSettings.getLastWinningNumber is called,
 * handing it the owning instance's resources and shared preferences.
 */
package com.example.steve.roulette;

import android.content.SharedPreferences;
import android.content.res.Resources;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LastWinningNumberFactory extends Lambda<AppSettings.LastWinningNumber> implements Function0<AppSettings.LastWinningNumber> {
    final AppSettings settings;

    LastWinningNumberFactory(AppSettings settings) {
        super(0);
        this.settings = settings;
    }

    @Override
    public final AppSettings.LastWinningNumber invoke() {
        Resources resources = AppSettings.resourcesOf(this.settings);
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        SharedPreferences preferences = AppSettings.preferencesOf(this.settings);
        return new AppSettings.LastWinningNumber(resources, preferences);
    }
}
