/*
 * Defines the fixed set of wizard buttons, each with three resource bundle keys: its label, its
 * mnemonic and its accessible name. The enum constants are read through the ButtonProperties
 * interface, so code that builds buttons can look up these keys without knowing which button it is
 * building.
 */
package com.mathworks.wizard.ui;

public enum AllButtonProperties implements ButtonProperties {
    NEXT("button.next", "button.next.mnemonic", "button.next.accessible"), BACK("button.back", "button.back.mnemonic",
            "button.back.accessible"), HELP("button.help", "button.help.mnemonic"), CANCEL("button.cancel",
                    "button.cancel.mnemonic"), INSTALL("button.install", "button.install.mnemonic",
                            "button.install.accessible"), FINISH("button.finish",
                                    "button.finish.mnemonic"), ADVANCED("button.advanced", "button.advanced.mnemonic"),
    PRINT("button.print", "button.print.mnemonic"), BROWSE("button.browse", "button.browse.mnemonic",
            "button.browse.accessible"), RESET("button.reset",
                    "button.reset.mnemonic"), PAUSE("button.pause", "button.pause.mnemonic"),
    RESUME("button.resume", "button.resume.mnemonic");

    private final String textKey, mnemonicKey, accessibleNameKey;

    /**
     * The two-argument form reuses the text key as the accessible name key. For example, HELP gets
     * "button.help" for both, while NEXT passes a separate "button.next.accessible" through the
     * three-argument form.
     */
    private AllButtonProperties(String textKey, String mnemonicKey) {
        this(textKey, mnemonicKey, textKey);
    }

    private AllButtonProperties(String textKey, String mnemonicKey, String accessibleNameKey) {
        this.textKey = textKey;
        this.mnemonicKey = mnemonicKey;
        this.accessibleNameKey = accessibleNameKey;
    }

    public String getTextKey() {
        return textKey;
    }

    public String getMnemonicKey() {
        return mnemonicKey;
    }

    public String getAccessibleNameKey() {
        return accessibleNameKey;
    }
}
