package com.mathworks.util;

import java.util.Locale;

/*
 * Stand-in for the host library's com.mathworks.util.LanguageUtils (in no part): the language of
 * the session, from the default locale. Called members only.
 */
public class LanguageUtils {

    private LanguageUtils() {
    }

    public static boolean isJapanese() {
        return Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
    }

    public static boolean isEnglish() {
        return Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
    }

    /** Whether the default locale's language is Chinese, Japanese or Korean. */
    public static boolean isCJK() {
        String language = java.util.Locale.getDefault().getLanguage();
        return language.equals("zh") || language.equals("ja") || language.equals("ko");
    }
}
