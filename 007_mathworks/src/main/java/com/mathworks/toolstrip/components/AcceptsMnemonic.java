package com.mathworks.toolstrip.components;

/**
 * A control whose mnemonic the tool set definition may give.
 */
public interface AcceptsMnemonic {
    String getMnemonic();

    void setMnemonic(String mnemonic);
}
