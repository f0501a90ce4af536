package com.example.steve.jaa.view

import android.preference.ListPreference

/**
 * Shows a list preference's chosen entry as its summary.
 */
object PreferenceSummary {
    @Suppress("DEPRECATION")
    fun update(preference: ListPreference) {
        preference.summary = preference.entry
    }
}
