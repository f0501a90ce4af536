/*
 * Looks up a preference key from a string resource id; Setting wraps it in a Lazy, so the resource
 * is read only on the first getKey call.
 */
package com.example.steve.roulette;

import android.content.res.Resources;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class KeyResolver extends Lambda<String> implements Function0<String> {
    final int resKeyId;
    final Resources resources;

    KeyResolver(Resources resources, int resKeyId) {
        super(0);
        this.resources = resources;
        this.resKeyId = resKeyId;
    }

    @Override
    public final String invoke() {
        return this.resources.getString(this.resKeyId);
    }
}
