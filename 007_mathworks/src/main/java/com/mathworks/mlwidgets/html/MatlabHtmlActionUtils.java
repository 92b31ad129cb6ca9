package com.mathworks.mlwidgets.html;

import java.util.Locale;

import com.mathworks.html.StandardHtmlActionId;

/**
 * Names under which the HTML actions register with the key bindings: the id in lower case, words
 * joined by '-' (as "open-selection" for the selection actions).
 */
public final class MatlabHtmlActionUtils {
    private MatlabHtmlActionUtils() {
    }

    public static String getKeyBindingActionId(StandardHtmlActionId id) {
        return id.name().toLowerCase(Locale.ENGLISH).replace('_', '-');
    }
}
