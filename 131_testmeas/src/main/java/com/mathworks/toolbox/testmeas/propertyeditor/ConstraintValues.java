package com.mathworks.toolbox.testmeas.propertyeditor;

/**
 * The values a property may take; without a constraint every value is valid.
 */
public class ConstraintValues {

    public boolean isValid(final Object newValue) {
        return true;
    }
}
