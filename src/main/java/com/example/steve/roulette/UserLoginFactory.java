/*
 * Creates the StringSetting for the last result's user login when LastWinningNumber first asks for
 * it. The default is passed in directly, so getValue and writeDefault always have one.
 */
package com.example.steve.roulette;

import android.content.SharedPreferences;
import android.content.res.Resources;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class UserLoginFactory extends Lambda<AppSettings.StringSetting> implements Function0<AppSettings.StringSetting> {
    final SharedPreferences preferences;
    final Resources resources;

    UserLoginFactory(Resources resources, SharedPreferences preferences) {
        super(0);
        this.resources = resources;
        this.preferences = preferences;
    }

    @Override
    public final AppSettings.StringSetting invoke() {
        return new AppSettings.StringSetting(this.resources, this.preferences, R.string.settings_last_winning_number_user_login_key, "");
    }
}
