package com.mathworks.fl.i18n;

import com.mathworks.resource_core.BaseMsgID;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * class helping to localize MSGID for XML message system
 */


public class XMLMessageSystem {

    static {
       // Native methods of this class only link after this load; a missing library fails class
       // initialization.
       System.loadLibrary("nativei18n");
     }

    private static native boolean nativeInitializeMessageCatalog(String catalogPath);

    private static native Locale nativeGetGlobalMwMessagesLocale();

    public static ResourceBundle getBundle(String catalogID) {
        // The locale is asked of native code on every call, so a change to the global messages
        // locale applies to the next lookup.
        return getBundle(catalogID, nativeGetGlobalMwMessagesLocale());
    }

    public static ResourceBundle getBundle(String catalogID, Locale locale) {
        return ResourceBundle.getBundle(catalogID, locale, new XMLResourceBundleControl());
    }

    /**
     * Get an i18n message from BaseMsgID using the global messages locale
     * obtained from native code.
     *
     * @param msgID the message to localize
     * @return the localized message
     */
    public static String getMessageFromCatalog(BaseMsgID msgID) {
        return getMessageFromCatalog(msgID, nativeGetGlobalMwMessagesLocale());
    }

    /**
     * Get an i18n message from BaseMsgID from a specific locale.
     *
     * @param msgID the message to localize
     * @param locale the locale to look the message up in
     * @return the localized message
     */
    public static String getMessageFromCatalog(BaseMsgID msgID, Locale locale) {
        String value = XMLMessageSystemJNI.nativeGetMessageFromCatalog(
                msgID.getCatalogId(), msgID.getMessageId(), locale.toLanguageTag());
        // The catalog text is used as a MessageFormat pattern, so its braces and single quotes are
        // special; arguments fill {0}, {1} and so on.
        MessageFormat mf = new MessageFormat(value);
        return mf.format(msgID.getArguments());
    }

    /**
     * Initialize XML message system, this will call nativeInitializeMessageCatalog function in native code
     * which will initialize the catalog file we will be using for our localizing process
     * @param catalogPath path of the message catalog
     * @return true if initialization succeeded, false when it failed
     */
    public static boolean initializeXMLMessageSystem(String catalogPath){
        return nativeInitializeMessageCatalog(catalogPath);
    }

}
