/*
 * Resolves localized strings. Plain keys come from a translated bundle, with a non-translated
 * bundle as fallback. Message catalogues are loaded by name on first use and then cached.
 */
package com.mathworks.toolbox.rptgenxmlcomp.util;

import com.mathworks.fl.i18n.XMLMessageSystem;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalResources {
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(LocalConstants.RESOURCEBUNDLE_LOCATION);
    private static final ResourceBundle RESOURCE_BUNDLE_NO_TRANSLATE = ResourceBundle.getBundle(LocalConstants.RESOURCEBUNDLE_NOTRANSLATION_LOCATION);
    private static final Map<String, ResourceBundle> XML_CATALOGUES = new HashMap<String, ResourceBundle>();

    private LocalResources() {}

    public static String getString(String key) {
        String value;
        try {
            value = RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException ex) {
            // A key absent from both bundles still throws MissingResourceException to the caller.
            value = RESOURCE_BUNDLE_NO_TRANSLATE.getString(key);
        }
        return value;
    }

    /**
     * Synchronized because the cache is a plain HashMap. A failure returns a placeholder string
     * instead of throwing. A catalogue that fails to load is never cached, so each call retries
     * loading it.
     */
    public static synchronized String getMessageCatalogString(String catalogue, String key, Object... arguments) {
        if (!XML_CATALOGUES.containsKey(catalogue)) {
            try {
                ResourceBundle resourceBundle = XMLMessageSystem.getBundle(catalogue);
                XML_CATALOGUES.put(catalogue, resourceBundle);
            } catch (Exception ex) {
                return "<missing XML catalog: " + catalogue + '>';
            }
        }
        try {
            return MessageFormat.format(XML_CATALOGUES.get(catalogue).getString(key), arguments);
        } catch (MissingResourceException ex) {
            return "<missing string in XML catalog: " + catalogue + ':' + key + '>';
        }
    }
}
