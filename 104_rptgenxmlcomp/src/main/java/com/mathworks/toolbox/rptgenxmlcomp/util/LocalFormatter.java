/*
 * Looks up the pattern for a key through LocalResources and fills its {0}-style placeholders with
 * MessageFormat.
 */
package com.mathworks.toolbox.rptgenxmlcomp.util;

import java.text.MessageFormat;

public class LocalFormatter {
    private LocalFormatter() {}

    public static String format(String key, Object... arguments) {
        return MessageFormat.format(LocalResources.getString(key), arguments);
    }
}
