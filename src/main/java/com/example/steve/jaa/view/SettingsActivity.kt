/*
 * Builds the settings screen from the preferences XML, attaches value formatters to two seek bars,
 * and fills the rotor direction list whose stored values are enum names. When the user picks a
 * direction, RotorDirectionListener parses it, writes it to AppSettings, puts the parsed name back
 * into the list, refreshes the summary and returns false so the framework stores nothing itself.
 * Defaults must be written before the XML is inflated so the preferences start from stored values.
 * Other screens open it through the companion start method.
 */
package com.example.steve.jaa.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceManager
import androidx.core.content.ContextCompat
import com.example.steve.roulette.AppSettings
import com.example.steve.roulette.R
import com.pavelsikun.seekbarpreference.SeekBarPreference
import com.pavelsikun.seekbarpreference.ValueFormatter

class SettingsActivity : PreferenceActivity() {

    object MillisecondsFormatter : ValueFormatter {
        override fun format(value: Int): String? {
            return "%d ms".format(value)
        }

    }

    /**
     * The stored seek bar value is the threshold times the multiplier, so with multiplier 10 a
     * value of 25 shows "2.5", while the maximum, say 50, shows "5+" through integer division.
     */
    class ThresholdFormatter(private val settings: AppSettings) : ValueFormatter {
        override fun format(value: Int): String? {
            // The maximum value is shown as "or more"
            return if (value == settings.riskThreshold.maxValue) {
                "%d+".format(settings.riskThreshold.maxValue / settings.riskThreshold.multiplier)
            } else {
                "%.1f".format(value.toDouble() / settings.riskThreshold.multiplier.toDouble())
            }
        }

    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing false means defaults are written only if they have not been applied before, so
        // values the user already saved are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false)
        addPreferencesFromResource(R.xml.preferences)

        val settings = AppSettings(this)

        with(findPreference(getString(R.string.settings_risk_threshold_multiplied_key)) as SeekBarPreference) {
            setFormatter(
                ThresholdFormatter(
                    settings
                )
            )
        }
        with(findPreference(getString(R.string.settings_predicted_numbers_pronouncement_interval_ms_key)) as SeekBarPreference) {
            setFormatter(
                MillisecondsFormatter
            )
        }

        // Entries and entryValues pair up by index, so each label maps to the enum name at the
        // same position, which the parser turns back into a Direction.
        with(findPreference(getString(R.string.settings_rotor_direction)) as ListPreference) {
            entries = arrayOf(
                getString(R.string.clockwise),
                getString(R.string.anti_clockwise),
                getString(R.string.prompt_for_direction)
            )
            entryValues = arrayOf(
                AppSettings.RotorDirectionSetting.Direction.CLOCKWISE.name,
                AppSettings.RotorDirectionSetting.Direction.COUNTER_CLOCKWISE.name,
                AppSettings.RotorDirectionSetting.Direction.UNDEFINED.name
            )
            // Selects the list item matching the direction currently held in AppSettings rather
            // than whatever the list last stored.
            value = settings.rotorDirection.direction.name

            PreferenceSummary.update(this)

            onPreferenceChangeListener =
                RotorDirectionListener(this, this@SettingsActivity, settings)
        }
    }

    class RotorDirectionListener(
        private val preference: ListPreference,
        activity: SettingsActivity,
        private val settings: AppSettings
    ) : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(changedPreference: Preference?, newValue: Any?): Boolean {
            // The cast holds because every entry value set in onCreate is a String enum name.
            val direction = AppSettings.RotorDirectionSetting.Direction.parser.parse(newValue as String)
            settings.rotorDirection.direction = direction

            // Returning false stops the framework from storing newValue, so the parsed direction is
            // written to the list here.
            preference.value = direction.name

            PreferenceSummary.update(preference)

            // The value has already been applied above
            return false
        }

    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, SettingsActivity::class.java)
            // No options bundle is passed, so the activity opens with default transition
            // behaviour.
            ContextCompat.startActivity(context, intent, null)
        }
    }

}
