/*
 * Validates identifier-format text one character at a time, returning an error message or null
 * when the text is acceptable. A '$' must be followed by M, R or N, and M may appear at most once.
 * Every other character must be an ASCII letter, digit or underscore, and a digit may not come
 * first.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.project.impl.settingsui.validation.ValidationRule;

import java.awt.event.KeyEvent;

public class IdentifierFormatRule extends ValidationRule {

    private static final String GENERAL_ERROR = CoderResources.getString("msg.identifier.general");
    private static final String REPEATED_MANGLE_ERROR = CoderResources.getString("msg.identifier.mangle");

    /**
     * Single key events are never rejected; only the whole text is checked.
     */
    public String getErrorMessage(KeyEvent event) {
        return null;
    }

    /**
     * Examples: "a$Mb$M" fails at the second $M with the repeated-mangle message, "$X" and "1abc"
     * give the general error, and a trailing lone '$' passes because the skip moves past the end.
     */
    public String getErrorMessage(String text) {
        boolean hasSeenMangle = false;
        for (int ii = 0; ii < text.length(); ii++) {
            final char c = text.charAt(ii);

            if (c == '$') {
                ii++;
                if (ii == text.length()) {
                    continue;
                }
                text.charAt(ii);
                if (text.charAt(ii) == 'M') {
                    if (hasSeenMangle) {
                        return REPEATED_MANGLE_ERROR;
                    } else {
                        hasSeenMangle = true;
                    }
                } else if (text.charAt(ii) == 'R' || text.charAt(ii) == 'N') {

                } else {
                    return GENERAL_ERROR;
                }
                continue;
            }

            boolean isAlpha = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
            boolean isNumeric = (c >= '0' && c <= '9');

            if ((isNumeric && ii == 0)
                || (!isAlpha && !(c == '_') && !isNumeric)) {
                return GENERAL_ERROR;
            }
        }

        // null means no problems.
        return null;
    }
}
