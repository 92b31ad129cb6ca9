/*
 * Boolean message; the constructor argument is passed unchanged as the flag that getValue returns.
 */
package com.mathworks.activationclient.model.message;

public class ValidActivationKeyForA2akOffEntitlement extends BooleanActivationMessage {
    public ValidActivationKeyForA2akOffEntitlement(final boolean validActivationKeyForA2akOffEntitlement) {
        super(validActivationKeyForA2akOffEntitlement);
    }
}
