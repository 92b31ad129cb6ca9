package com.mathworks.widgets;

import com.mathworks.mwswing.validation.Validity;

/**
 * Pairs a validity with a helpful message
 */
public final class ValidityWithHelp {
    /**
     * Immutable pair. The message may be null, which makes TextFieldWithBalloonTip hide its
     * balloon.
     */
    private final Validity fValidity;
    private final String fMessage;

    /**
     * @param validity a validity without explanation
     */
    public ValidityWithHelp(final Validity validity) {
        // Leaves the message null.
        this(validity, null);
    }

    /**
     * @param validity a validity
     * @param message  an explanation that goes with the validity
     */
    public ValidityWithHelp(final Validity validity, final String message) {
        fValidity = validity;
        fMessage = message;
    }

    /**
     * Getter for message
     *
     * @return fMessage gets the message associated with this validity
     */
    public String getMessage() {
        return fMessage;
    }

    /**
     * Getter for validity
     *
     * @return fValidity gets the validity
     */
    public Validity getValidity() {
        return fValidity;
    }
}
