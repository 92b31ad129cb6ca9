/*
 * Makes ResourceBundle.getBundle load message catalogs in one "xml" format for exactly the
 * requested locale, with no candidate or fallback chain. The control checks its arguments and
 * builds a nested bundle, which loads the catalog through native calls when it is constructed and
 * then looks up each key in that catalog.
 */
package com.mathworks.fl.i18n;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Customise how ResourceBundle instances to be constructed and loaded.
 */


public class XMLResourceBundleControl extends ResourceBundle.Control {

    static{
        System.loadLibrary("nativei18n");
    }

    @Override
    public List<String> getFormats(String baseName) {
        return Collections.singletonList("xml");
    }

    @Override
    public List<Locale> getCandidateLocales(String baseName, Locale locale) {
        // Only the requested locale is tried, so a request for fr_CA never falls back to a fr or
        // root bundle.
        return Collections.singletonList(locale);
    }

    /**
     * Returning null stops getBundle from retrying with the default locale when loading fails.
     */
    @Override
    public Locale getFallbackLocale(String baseName, Locale locale) {
        // No fallback
        return null;
    }

    @Override
    public ResourceBundle newBundle(final String catalogID,
                                    final Locale defaultLocale,
                                    String format,
                                    ClassLoader loader,
                                    boolean reload) {
        // This check runs only when assertions are enabled; getFormats offers no other format
        // anyway.
        assert format.equals("xml");
        if(catalogID == null )
            throw new java.lang.IllegalArgumentException("'catalogID' cannot be null");

        if(defaultLocale == null)
            throw new java.lang.IllegalArgumentException("'locale' cannot be null");

        return new XMLResourceBundle(catalogID, defaultLocale);
    }

    /**
     * A customized ResourceBundle backed by the native XML message catalog.
     */
    private static class XMLResourceBundle extends ResourceBundle {
        private final String messageCatalogName;
        private final Locale messageCatalogLocale;
        private final Locale obtainedMessageCatalogLocale;

        XMLResourceBundle(String catalogID, Locale locale) {
            this.messageCatalogName = catalogID;
            this.messageCatalogLocale = locale;
            // The native loader may report a locale other than the requested one, and getLocale
            // returns the reported one.
            obtainedMessageCatalogLocale =
                    XMLMessageSystemJNI.nativeLoadMessageCatalog(messageCatalogName,
                            messageCatalogLocale.toLanguageTag());
        }

        @Override
        protected Object handleGetObject(String key) {
            try {
                return XMLMessageSystemJNI.nativeGetMessageFromCatalog(messageCatalogName, key,
                        messageCatalogLocale.toLanguageTag());
            } catch (Exception e) {
                // With no parent bundle set, a null here makes getObject throw
                // MissingResourceException for that key.
                return null;
            }
        }

        @Override
        public Enumeration<String> getKeys() {
            String[] keys;
            try {
                keys = XMLMessageSystemJNI.nativeGetKeysFromCatalog(messageCatalogName, messageCatalogLocale.toLanguageTag());
            } catch (Exception e) {
                // A failed key lookup yields an empty enumeration instead of an exception.
                keys = new String[0];
            }
            return Collections.enumeration(Arrays.asList(keys));
        }

        @Override
        public Locale getLocale() {
            return obtainedMessageCatalogLocale;
        }
    }
}
