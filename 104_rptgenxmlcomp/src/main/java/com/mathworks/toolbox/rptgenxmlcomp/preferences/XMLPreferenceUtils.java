/*
 * Supplies the path shared by the xml preference classes: an immutable one-element list holding
 * the group name "xml".
 */
package com.mathworks.toolbox.rptgenxmlcomp.preferences;

import java.util.Collections;
import java.util.List;

public class XMLPreferenceUtils {
    private static final String SETTING_GROUP_NAME = "xml";

    private XMLPreferenceUtils() {}

    public static List<String> getRootPath() {
        return Collections.singletonList(SETTING_GROUP_NAME);
    }
}
