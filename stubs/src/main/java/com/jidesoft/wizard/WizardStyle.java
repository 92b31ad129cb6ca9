/*
 * Stand-in for JIDE's commercial wizard framework (com.jidesoft.wizard, served by no registry): the
 * wizards' look, kept as a number; this stand-in draws every style alike. Called members only.
 */
package com.jidesoft.wizard;

public final class WizardStyle {

    private static int sStyle;

    private WizardStyle() {
    }

    public static void setStyle(int style) {
        sStyle = style;
    }

    public static int getStyle() {
        return sStyle;
    }
}
