/*
 * Checks a fixed-point suffix, which must be non-empty and made only of underscores, ASCII letters
 * and digits.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.project.impl.settingsui.validation.ValidationRule;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.awt.event.KeyEvent;
import java.util.regex.Pattern;

/**
 * Provides validation of the suffix for fixed-point configuration.
 */
public class FixedPointSuffixValidationRule extends ValidationRule {
    private static final Pattern VALIDATION_PATTERN = Pattern.compile("^[_a-zA-Z0-9]*$");

    /**
     * Single key events never yield an error; only the full text is checked.
     */
    public String getErrorMessage(final KeyEvent event) {
        return null;
    }

    public String getErrorMessage(final String text) {
        // The empty check is needed because the starred pattern matches "". For example, "_fx1"
        // passes, while "fx-1" and "" both get the message.
        return text.isEmpty() || !VALIDATION_PATTERN.matcher(text).matches() ?
            CoderResources.getString("wfa.fixedpoint.emptySuffix.message") :
            null;
    }
}
