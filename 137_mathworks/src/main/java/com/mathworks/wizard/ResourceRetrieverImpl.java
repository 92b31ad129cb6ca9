package com.mathworks.wizard;

import com.mathworks.wizard.resources.WizardResourceKey;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Reads the wizard's texts from its resource bundle and fills in the arguments with MessageFormat.
 */
public class ResourceRetrieverImpl implements ResourceRetriever {
    private static final String BUNDLE_NAME = "com.mathworks.wizard.resources.RES_Wizard_notranslation";

    public String getResource(WizardResourceKey key, Object... arguments) {
        return MessageFormat.format(ResourceBundle.getBundle(BUNDLE_NAME).getString(key.getKey()), arguments);
    }
}
