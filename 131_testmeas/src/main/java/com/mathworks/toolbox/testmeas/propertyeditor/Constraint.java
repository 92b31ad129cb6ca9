package com.mathworks.toolbox.testmeas.propertyeditor;

/**
 * How a property's values are constrained: not at all, or to the constants of its
 * EnumConstraintValues.
 */
public enum Constraint {
    NONE,
    ENUM
}
