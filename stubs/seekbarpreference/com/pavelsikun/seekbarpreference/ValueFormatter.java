/*
 * Stand-in for the seek bar preference library, which no registry serves: only the members that
 * SettingsActivity calls. This is the formatter of the shown value.
 */
package com.pavelsikun.seekbarpreference;

public interface ValueFormatter {
    String format(int value);
}
