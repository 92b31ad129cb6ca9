/*
 * Maps each silent-mode error to a key in one resource bundle, and formats the looked-up text with
 * MessageFormat.
 */
package com.mathworks.wizard.ui.silent;

import com.mathworks.instutil.PlatformImpl;
import com.mathworks.instutil.ResourceLocaleFactory;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public enum SilentResourceKeys {
    WELCOME_ERROR("welcome.error"),
    LICENSE_AGREEMENT_ERROR("licenseagreement.error"),
    FIK_ERROR("fik.error"),
    LICENSE_NUMBER_ERROR("licensenumber.error"),
    PRODUCT_SELECTION_ERROR("productselection.error"),
    FOLDER_SELECTION_ERROR("folderselection.error"),
    LICENSE_FILE_ERROR("licensefile.error"),
    USERACCOUNT_ERROR("useraccount.error"),
    ACTIVATION_KEY_ERROR("activationkey.error");

    private static final String BUNDLE_NAME = "com.mathworks.wizard.ui.silent.resources.RES_Silent_notranslation";
    /**
     * The bundle is loaded through ResourceLocaleFactory for the current platform. This happens in
     * the static initializer, so a failure here stops the enum class from loading.
     */
    private static final ResourceBundle BUNDLE = ResourceLocaleFactory.createResourceLocale(new PlatformImpl()).getBundle(BUNDLE_NAME);

    private final String resourceKey;

    SilentResourceKeys(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    public String getString(Object... variables) {
        // Placeholders such as {0} are filled from variables in order; with no variables passed,
        // as ExitImmediatelyStep does, placeholders are left unfilled in the text.
        return MessageFormat.format(getBundleString(), variables);
    }

    private String getBundleString() {
        return BUNDLE.getString(resourceKey);
    }
}
