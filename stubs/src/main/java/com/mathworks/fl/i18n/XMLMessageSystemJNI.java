package com.mathworks.fl.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for the host's native bridge com.mathworks.fl.i18n.XMLMessageSystemJNI (not in any
 * part), in plain Java. Called members only. A message catalogue "component:name" for a locale is
 * the file resources/<component>/<locale>/<name>.xml on the class path, in the XML form of
 * java.util.Properties (entry elements: key -> text). The locale folder is the language tag
 * (e.g. en-US), else its language (en), else en.
 */
public class XMLMessageSystemJNI {
    private static final Map<String, Properties> sCatalogs = new ConcurrentHashMap<String, Properties>();
    private static final Map<String, Locale> sCatalogLocales = new ConcurrentHashMap<String, Locale>();

    public static Locale nativeLoadMessageCatalog(String catalogID, String languageTag) {
        catalog(catalogID, languageTag);
        return sCatalogLocales.get(catalogID + "/" + languageTag);
    }

    public static String nativeGetMessageFromCatalog(String catalogID, String messageID, String languageTag) {
        String text = catalog(catalogID, languageTag).getProperty(messageID);
        if (text == null)
            throw new MissingResourceException("No message " + messageID + " in catalog " + catalogID,
                    catalogID, messageID);
        return text;
    }

    public static String[] nativeGetKeysFromCatalog(String catalogID, String languageTag) {
        return catalog(catalogID, languageTag).stringPropertyNames().toArray(new String[0]);
    }

    private static Properties catalog(String catalogID, String languageTag) {
        String cacheKey = catalogID + "/" + languageTag;
        Properties catalog = sCatalogs.get(cacheKey);
        if (catalog != null)
            return catalog;
        int colon = catalogID.indexOf(':');
        if (colon < 0)
            throw new IllegalArgumentException("Catalog ID must be component:name, not " + catalogID);
        String component = catalogID.substring(0, colon);
        String name = catalogID.substring(colon + 1);
        for (String folder : new String[]{languageTag, Locale.forLanguageTag(languageTag).getLanguage(), "en"}) {
            String path = "resources/" + component + "/" + folder + "/" + name + ".xml";
            InputStream in = XMLMessageSystemJNI.class.getClassLoader().getResourceAsStream(path);
            if (in == null)
                continue;
            catalog = new Properties();
            try {
                catalog.loadFromXML(in);
            } catch (IOException e) {
                throw new MissingResourceException("Cannot read " + path + ": " + e.getMessage(), catalogID, "");
            }
            sCatalogLocales.put(cacheKey, Locale.forLanguageTag(folder));
            sCatalogs.put(cacheKey, catalog);
            return catalog;
        }
        throw new MissingResourceException("No message catalog " + catalogID + " for " + languageTag, catalogID, "");
    }
}
