package com.mathworks.toolstrip.plaf;

import com.mathworks.common.icons.IconContainer;
import com.mathworks.common.icons.IconEnumerationUtils;
import javax.swing.ImageIcon;

/**
 * Images the toolstrip look and feel paints with (resources beside this class).
 */
public enum ToolstripIcons implements IconContainer {
    HEADER_BACKGROUND("header_background.png"),
    SHADOW_16("shadow_16.png"),
    SHADOW_24("shadow_24.png"),
    CHECKBOX_CHECKED_POPUPLIST("checkbox_checked_popuplist.png"),
    CHECKBOX_CHECK_ROLLOVER("checkbox_check_rollover.png");

    private final String fName;

    ToolstripIcons(String name) {
        fName = name;
    }

    @Override
    public ImageIcon getIcon() {
        return IconEnumerationUtils.getIcon("/com/mathworks/toolstrip/plaf/resources", fName, ToolstripIcons.class.getClassLoader());
    }
}
