/*
 * Reads the risk threshold's maximum from an integer resource on the first
 * RiskThresholdSettings.getMaxValue call; invoke boxes the int for the Lazy that caches it.
 */
package com.example.steve.roulette;

import android.content.res.Resources;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MaxValueResolver extends Lambda implements Function0 {
    final Resources resources;

    public final int resolveMaxValue() {
        return this.resources.getInteger(R.integer.settings_risk_threshold_multiplied_max_value);
    }

    MaxValueResolver(Resources resources) {
        super(0);
        this.resources = resources;
    }

    @Override
    public Object invoke() {
        return Integer.valueOf(resolveMaxValue());
    }
}
