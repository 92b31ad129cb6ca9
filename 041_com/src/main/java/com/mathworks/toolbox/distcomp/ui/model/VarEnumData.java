/*
 * Holds a function name together with a collection of localized messages, resolved once at
 * construction from message keys through resource bundles under a shared package prefix. A plain
 * key is looked up in the default bundle, while a key with a colon names its own bundle.
 */
package com.mathworks.toolbox.distcomp.ui.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Class for holding values for variably enumerated types
 */

public class VarEnumData {

    private final String fMatlabFunctionName;
    private final Collection<String> fTranslatedMessages;

    private static final String RESOURCES_PREFIX = "com.mathworks.toolbox.distcomp.ui.resources.";
    private static final String DEFAULT_RESOURCE_BUNDLE_NAME = "RES_ui";

    /**
     * Loaded once when the class initializes; if the bundle cannot be found, class initialization
     * fails.
     */
    private static final ResourceBundle DEFAULT_MESSAGE_BUNDLE = ResourceBundle.getBundle(RESOURCES_PREFIX + DEFAULT_RESOURCE_BUNDLE_NAME);

    private static Collection<String> translateMessageKeys(Collection<String> messageKeys) {
        List<String> messages = new ArrayList<String>();
        for (String key : messageKeys) {
            messages.add(translateMessageKey(key));
        }
        return messages;
    }

    /**
     * For "Foo:bar" this looks up bar in the bundle
     * com.mathworks.toolbox.distcomp.ui.resources.Foo. Tokens after a second colon are ignored,
     * and an unknown key throws MissingResourceException.
     */
    private static String translateMessageKey(String messageKey) {
        String[] tokens = messageKey.split(":");
        if (tokens.length == 1) {
            return DEFAULT_MESSAGE_BUNDLE.getString(tokens[0]);
        } else {
            ResourceBundle bundle = ResourceBundle.getBundle(RESOURCES_PREFIX + tokens[0]);
            return bundle.getString(tokens[1]);
        }
    }

    /**
     * The stored collection holds translated text rather than the given keys.
     */
    public VarEnumData(String matlabFunctionName, Collection<String> translatedMessages) {
        fMatlabFunctionName = matlabFunctionName;

        // Translate all keys (resolve conversion to localized values for each variable enum's messages)
        fTranslatedMessages = translateMessageKeys(translatedMessages);
    }

    public String getMatlabFunctionName() {
        return fMatlabFunctionName;
    }

    /**
     * Returns a read-only view, so callers cannot change the stored messages.
     */
    public Collection<String> getTranslatedMessages() {
        return Collections.unmodifiableCollection(fTranslatedMessages);
    }
}
