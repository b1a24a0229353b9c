package com.lanlaria.composer.popups.keyboard

/**
 * Listener interface for the keyboard popup's tabs.
 */
interface KeyboardTabListener {

    /**
     * Called with the page at the selected tab's position each time a tab is selected.
     */
    fun onTabSelected(popup: KeyboardPopup2)

}
