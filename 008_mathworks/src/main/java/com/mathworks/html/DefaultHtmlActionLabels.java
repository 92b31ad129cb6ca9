/*
 * Reads each standard action's label from the RES_HtmlPanel bundle, loaded once when the class
 * loads.
 */
package com.mathworks.html;

import java.util.Locale;
import java.util.ResourceBundle;

public class DefaultHtmlActionLabels implements BasicHtmlActionLabels {

    private static final ResourceBundle LABEL_BUNDLE = ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");

    public String getLabel(StandardHtmlActionId standardHtmlActionId) {
        // Locale.ENGLISH keeps lowercasing independent of the default locale. If toString gives
        // the constant name, GO_BACK becomes key "action.label.go_back".
        return LABEL_BUNDLE.getString("action.label." + standardHtmlActionId.toString().toLowerCase(Locale.ENGLISH));
    }

}
