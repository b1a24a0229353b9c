/*
 * Implemented by fragments that decide whether a back press may leave them; SettingsActivity pops
 * only on true.
 */
package com.lanlaria.activities.settings;

public interface BackPressHandler {
    boolean handleBackPress();
}
