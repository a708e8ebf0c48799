// Small stand-in for the PinLockView library (com.andrognito.pinlockview),
// written for this app because no registry here serves it.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A numeric keypad (1-9, 0, Delete). Each key Button has its text as tag and content description
 * ("0".."9", "Delete"). The PIN is never cleared automatically; the user deletes digits.
 */
public class PinLockView extends LinearLayout {
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", null, "0", "Delete"};

    private final StringBuilder pin = new StringBuilder();
    private int pinLength = 4;
    private IndicatorDots dots;
    private PinLockListener listener;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        // No custom attribute is read from attrs here, so pinLength stays 4 until setPinLength is
        // called; the library's PinLockView reads the PIN length from its attributes.
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onKey((String) v.getTag());
            }
        };
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            View key;
            if (KEYS[i] == null) {
                key = new View(context);
            } else {
                Button b = new Button(context);
                b.setText(KEYS[i]);
                b.setTag(KEYS[i]);
                b.setContentDescription(KEYS[i]);
                b.setOnClickListener(click);
                key = b;
            }
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private void onKey(String key) {
        if ("Delete".equals(key)) {
            if (pin.length() == 0) return;
            pin.deleteCharAt(pin.length() - 1);
        } else {
            if (pin.length() >= pinLength) return;
            pin.append(key);
        }
        String p = pin.toString();
        if (dots != null) dots.updateDot(p.length());
        if (listener == null) return;
        // In this stub onPinChange fires on every key, even when the PIN becomes full or empty;
        // the library calls onComplete instead of onPinChange at full length, and onEmpty instead
        // of onPinChange at zero.
        listener.onPinChange(p.length(), p);
        if (p.length() == 0) {
            listener.onEmpty();
        } else if (p.length() == pinLength && !"Delete".equals(key)) {
            listener.onComplete(p);
        }
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        dots = indicatorDots;
        if (dots != null) {
            dots.setPinLength(pinLength);
            dots.updateDot(pin.length());
        }
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        if (pin.length() > pinLength) pin.setLength(pinLength);
        if (dots != null) {
            dots.setPinLength(pinLength);
            dots.updateDot(pin.length());
        }
    }

    public int getPinLength() {
        return pinLength;
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        listener = pinLockListener;
    }
}
