package com.lanlaria.callback

import com.lanlaria.base.ranking.Transformer
import com.lanlaria.model.DateRange
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmResults

/**
 * Realm-backed repository; the Transformer yields RealmResults of T for a query of type Q, using
 * the given realm.
 */
abstract class RealmRepository<T : RealmModel, Q>(protected val realm: Realm) : Transformer<T, Q, RealmResults<T>>() {

    /**
     * The span of dates the results are limited to; null leaves them unlimited.
     */
    var dateFilter: DateRange? = null
}
