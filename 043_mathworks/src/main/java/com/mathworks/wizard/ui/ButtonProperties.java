/*
 * Resource bundle keys for a button's label, mnemonic and accessible name.
 */
package com.mathworks.wizard.ui;

public interface ButtonProperties {
    String getTextKey();

    String getMnemonicKey();

    String getAccessibleNameKey();
}
