package com.mathworks.widgets;

/**
 * This interface is designed to delegate the validity checking
 * to an outside entity.
 */
public interface ValidatableWithHelp {
    /**
     * Gets validity based on state
     *
     * @param state the state in question
     * @return validityWithHelp the current validity paired with a message
     */
    ValidityWithHelp getValidity(final String state);

    /**
     * Gets validity when field is blank
     *
     * @return validityWithHelp the current validity when blank paired with a message
     */
    ValidityWithHelp getValidityWhenBlank();
}
