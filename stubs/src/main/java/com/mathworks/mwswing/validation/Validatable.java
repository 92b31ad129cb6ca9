package com.mathworks.mwswing.validation;

/**
 * Stand-in for the host's Swing kit rule that judges a text field's text. Called members only.
 */
public interface Validatable {
    Validity validateText(String value);

    Validity getValidityWhenBlank();
}
