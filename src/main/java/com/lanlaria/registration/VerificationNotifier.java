/*
 * Process-wide, eagerly created notifier that forwards the two verification events to its
 * registered VerificationListener objects through SafeList's runLocked; RegistrationApi.verifyCode
 * raises both events.
 */
package com.lanlaria.registration;

import com.lanlaria.base.collections.SafeList;

public class VerificationNotifier extends SafeList<VerificationListener> implements VerificationListener {
    private static final VerificationNotifier INSTANCE = new VerificationNotifier();

    public static VerificationNotifier getInstance() {
        return INSTANCE;
    }

    @Override
    public void onVerificationRequested() {
        runLocked(() -> toObservable().forEach(VerificationListener::onVerificationRequested));
    }

    @Override
    public void onActivated() {
        runLocked(() -> toObservable().forEach(VerificationListener::onActivated));
    }
}
