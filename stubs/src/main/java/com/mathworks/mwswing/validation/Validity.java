package com.mathworks.mwswing.validation;

/**
 * Stand-in for the host's Swing kit validation state of a text field. Called members only, and
 * the INVALID state the kit's fields show.
 */
public enum Validity {
    VALID, WARNING, INVALID
}
