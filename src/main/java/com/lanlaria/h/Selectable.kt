package com.lanlaria.h

/**
 * Callbacks a main tab receives from its activity; a tab overrides only the ones it needs.
 */
interface Selectable {

    /**
     * The tab has been selected in the bottom navigation.
     */
    fun onTabSelected() {
    }

    /**
     * The activity's action mode has ended.
     */
    fun onActionModeFinished() {
    }

    /**
     * Leaves the tab's selection mode.
     */
    fun clearSelectionMode() {
    }
}
