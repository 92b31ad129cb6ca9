/*
 * Stand-in for the host comparison tool's settable value for the report window
 * (com.mathworks.comparisons.gui.util.SetableUIChangeNotifier): tells its listeners only when the value changes.
 */
package com.mathworks.comparisons.gui.util;

import com.mathworks.comparisons.util.SettableAlwaysNotify;

import java.util.Objects;

public class SetableUIChangeNotifier<T> extends SettableAlwaysNotify<T> {
    public SetableUIChangeNotifier(T value) {
        super(value);
    }

    @Override
    public void set(T value) {
        if (!Objects.equals(value, get())) {
            super.set(value);
        }
    }
}
