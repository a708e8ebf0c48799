// Small stand-in for the PinLockView library (com.andrognito.pinlockview),
// written for this app because no registry here serves it.
package com.andrognito.pinlockview;

/** Callbacks from {@link PinLockView} as digits are entered or deleted. */
public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
