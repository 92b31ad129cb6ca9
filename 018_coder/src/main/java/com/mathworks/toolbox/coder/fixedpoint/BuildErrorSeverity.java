/*
 * Severity levels for build diagnostics, each tied to the icon drawn for it; ERROR and FATAL share
 * one icon and are the only two that isError reports as errors.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.DialogIcon;

import javax.swing.Icon;

public enum BuildErrorSeverity {
    INFO(CommonIcon.INFO.getIcon()),
    ERROR(CommonIcon.ERROR.getIcon()),
    WARNING(DialogIcon.WARNING.getIcon()),
    FATAL(CommonIcon.ERROR.getIcon());

    private final Icon fIcon;

    BuildErrorSeverity(final Icon icon) {
        fIcon = icon;
    }

    public Icon getIcon() {
        return fIcon;
    }

    public boolean isError() {
        return this == ERROR || this == FATAL;
    }
}
