/*
 * Reads a boolean resource by id when a BooleanSetting first needs its default; invoke boxes the
 * result of resolveBoolean so the Lazy that wraps it can cache the value.
 */
package com.example.steve.roulette;

import android.content.res.Resources;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BooleanDefaultResolver extends Lambda implements Function0 {
    final int resDefaultId;
    final Resources resources;

    public final boolean resolveBoolean() {
        return this.resources.getBoolean(this.resDefaultId);
    }

    BooleanDefaultResolver(Resources resources, int resDefaultId) {
        super(0);
        this.resources = resources;
        this.resDefaultId = resDefaultId;
    }

    @Override
    public Object invoke() {
        return Boolean.valueOf(resolveBoolean());
    }
}
