/*
 * Severity levels for build messages, each holding the icon shown for it; ERROR and FATAL share
 * one icon and are the only two that isError accepts.
 */
package com.mathworks.toolbox.coder.model;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.toolbox.coder.widgets.GuiUtils;

import javax.swing.Icon;

public enum BuildErrorSeverity {
    INFO(CommonIcon.INFO.getIcon()),
    /**
     * Only the warning icon is scaled for screen DPI.
     */
    WARNING(GuiUtils.scaleForDPI(DialogIcon.WARNING.getIcon())),
    ERROR(CommonIcon.ERROR.getIcon()),
    FATAL(CommonIcon.ERROR.getIcon());

    private final Icon fIcon;

    BuildErrorSeverity(Icon icon) {
        fIcon = icon;
    }

    public Icon getIcon() {
        return fIcon;
    }

    public boolean isError() {
        return this == ERROR || this == FATAL;
    }
}
