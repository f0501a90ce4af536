/*
 * Fetches Resources from the held Context when the lazy resources field of AppSettings is first
 * read, which happens on the first factory call.
 */
package com.example.steve.roulette;

import android.content.Context;
import android.content.res.Resources;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ResourcesProvider extends Lambda<Resources> implements Function0<Resources> {
    final Context context;

    ResourcesProvider(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public final Resources invoke() {
        return this.context.getResources();
    }
}
