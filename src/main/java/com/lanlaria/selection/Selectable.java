package com.lanlaria.selection;

/**
 * Marks a screen whose items can be selected.
 */
public interface Selectable {
}
