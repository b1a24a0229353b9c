/*
 * Declares one getter returning a filter of whatever type T the implementer picks.
 */
package com.lanlaria.base.ranking

interface Filterable2<T> {
    fun getFilter(): T
}
