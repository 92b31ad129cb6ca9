package com.mathworks.instwiz;

/**
 * The install programs' message box: shown over the wizard's window, and logged there.
 */
public final class WIOptionPane {

    private WIOptionPane() {
    }

    /**
     * messageType as JOptionPane's; optionType -1 for an OK box, else JOptionPane's option type.
     * Returns the chosen option.
     */
    public static int show(InstWizardIntf app, String message, String title, int messageType, int optionType) {
        return app.showPanel(message, title, messageType, optionType);
    }
}
