package com.mathworks.matlab.api.explorer;

import javax.swing.Icon;

/** The decorations that the file browser itself shows. */
public final class CoreFileDecoration {
    public static final FileDecoration<Icon> ICON = new FileDecoration<Icon>("icon");
    public static final FileDecoration<String> TYPE_NAME = new FileDecoration<String>("typeName");
    public static final FileDecoration<String> DESCRIPTION = new FileDecoration<String>("description");
    public static final FileDecoration<DetailPanel> DETAIL_PANEL = new FileDecoration<DetailPanel>("detailPanel");

    private CoreFileDecoration() {
    }
}
