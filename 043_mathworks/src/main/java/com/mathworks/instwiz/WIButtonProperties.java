package com.mathworks.instwiz;

import com.mathworks.instutil.InstUtilResourceBundle;

/**
 * The wizard's standard buttons; each reads its text from "button.NAME" and its mnemonic (one
 * letter) from "button.NAME.mnemonic".
 */
public enum WIButtonProperties implements ButtonProperties {
    BACK("button.back"),
    NEXT("button.next"),
    CANCEL("button.cancel"),
    HELP("button.help"),
    FINISH("button.finish"),
    ADVANCED("button.advanced");

    private final String fKey;

    WIButtonProperties(String key) {
        fKey = key;
    }

    public String getText(InstUtilResourceBundle resources) {
        return resources.getString(fKey);
    }

    public int getMnemonic(InstUtilResourceBundle resources) {
        String mnemonic = resources.getString(fKey + ".mnemonic");
        return mnemonic.length() == 1 ? Character.toUpperCase(mnemonic.charAt(0)) : 0;
    }

    public String getAccessibleName(InstUtilResourceBundle resources) {
        return getText(resources);
    }
}
