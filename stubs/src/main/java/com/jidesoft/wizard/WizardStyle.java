/*
 * Stand-in for JIDE's commercial wizard style (com.jidesoft.wizard.WizardStyle, served by no registry): the
 * look that wizard dialogs made after the call take. The stand-in's WizardDialog has one look, so the style
 * is only kept. Called members only.
 */
package com.jidesoft.wizard;

public class WizardStyle {

    private static int sStyle;

    public static void setStyle(int style) {
        sStyle = style;
    }
}
