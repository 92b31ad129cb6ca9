package com.mathworks.instwiz;

import com.mathworks.instutil.InstUtilResourceBundle;

/**
 * The text, mnemonic and accessible name of a wizard button, from the program's texts.
 */
public interface ButtonProperties {

    String getText(InstUtilResourceBundle resources);

    int getMnemonic(InstUtilResourceBundle resources);

    String getAccessibleName(InstUtilResourceBundle resources);
}
