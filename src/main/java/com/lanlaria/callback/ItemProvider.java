/*
 * Filterable2 over RealmRepository that also exposes its current RealmRepository value.
 */
package com.lanlaria.callback;

import com.lanlaria.base.ranking.Filterable2;

public interface ItemProvider extends Filterable2<RealmRepository> {

    RealmRepository getValue();
}
