/*
 * Callbacks for a verification being requested and for the account being activated.
 */
package com.lanlaria.registration;

public interface VerificationListener {
    void onVerificationRequested();
    void onActivated();
}
