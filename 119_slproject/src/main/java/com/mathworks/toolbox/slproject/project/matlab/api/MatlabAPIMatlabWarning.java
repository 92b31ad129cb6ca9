/*
 * A warning that passes a message key and its arguments to AutoConvertableException.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

public class MatlabAPIMatlabWarning extends AutoConvertableException {
    public MatlabAPIMatlabWarning(String messageKey, String... arguments) {
        super(messageKey, arguments);
    }
}
