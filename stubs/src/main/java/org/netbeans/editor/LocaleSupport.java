package org.netbeans.editor;

/** Stands in for the early NetBeans editor library's LocaleSupport: localized texts by key (the key when none). */
public class LocaleSupport {
    private LocaleSupport() {
    }

    public static String getString(String key) {
        return key;
    }

    public static String getString(String key, String defaultValue) {
        return (defaultValue != null) ? defaultValue : key;
    }

    public static char getChar(String key, char defaultValue) {
        return defaultValue;
    }
}
