/*
 * Empty interface with no methods, usable only as a type tag.
 */
package com.lanlaria.callback;

public interface Marker {
}
