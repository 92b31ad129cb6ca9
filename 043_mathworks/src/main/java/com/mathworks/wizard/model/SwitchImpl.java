/*
 * Holds one boolean field, which is false until setValue is first called.
 */
package com.mathworks.wizard.model;

public final class SwitchImpl implements Switch {
    private boolean value;

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
