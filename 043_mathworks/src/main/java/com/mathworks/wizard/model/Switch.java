/*
 * Contract for one boolean setting that can be read and changed.
 */
package com.mathworks.wizard.model;

public interface Switch {
    boolean getValue();
    void setValue(boolean value);
}
