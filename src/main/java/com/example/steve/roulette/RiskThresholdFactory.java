/*
 * Builds the RiskThresholdSettings the first time AppSettings.getRiskThreshold is called, handing
 * it the owning instance's resources and shared preferences.
 */
package com.example.steve.roulette;

import android.content.SharedPreferences;
import android.content.res.Resources;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class RiskThresholdFactory extends Lambda<AppSettings.RiskThresholdSettings> implements Function0<AppSettings.RiskThresholdSettings> {
    final AppSettings settings;

    RiskThresholdFactory(AppSettings settings) {
        super(0);
        this.settings = settings;
    }

    @Override
    public final AppSettings.RiskThresholdSettings invoke() {
        Resources resources = AppSettings.resourcesOf(this.settings);
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        SharedPreferences preferences = AppSettings.preferencesOf(this.settings);
        return new AppSettings.RiskThresholdSettings(resources, preferences);
    }
}
