/*
 * Rewrites file documentation URLs to their localized form and back, handing the actual mapping to
 * a DocUrlLocalizer built on each call from the locale stored for the URL's DocUrlType. apply
 * localizes only file URLs whose lang parameter is missing or not "en", while remove unlocalizes
 * any file URL. Both replace only the BASE part of the builder's URL, and only when the localizer
 * returns a non-null URL that differs from the current one.
 */
package com.mathworks.help.helpui;

import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;

/**
 * A {@link DocUrlNavigationRule} that rewrites file documentation urls to the localized versions
 * of the pages they reference, and can remove that localization again.
 */
public class LocalizationDocUrlRule implements DocUrlNavigationRule {
    /**
     * Holds an entry for every DocUrlType, all set to the constructor's locale.
     */
    private final Map<DocUrlType, Locale> fLocaleMap = new EnumMap<>(DocUrlType.class);

    /**
     * @param locale Locale to use when localizing help URLs
     */
    public LocalizationDocUrlRule(Locale locale) {
        for (DocUrlType docType : DocUrlType.values()) {
            fLocaleMap.put(docType, locale);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends Url> void apply(UrlBuilder<T> urlBuilder, DocUrlType docType) {
        Url original = urlBuilder.toUrl();
        if (needsLocalization(original)) {
            DocUrlLocalizer docUrlLocalizer = getDocUrlLocalizer(fLocaleMap.get(docType));
            Url modified = docUrlLocalizer.localize(original);
            if ((modified != null) && !modified.equals(original)) {
                urlBuilder.rewrite(modified, EnumSet.of(Url.UrlPart.BASE));
            }
        }
    }

    @Override
    public <T extends Url> void remove(UrlBuilder<T> urlBuilder, DocUrlType docType) {
        final Url url = urlBuilder.toUrl();
        if (urlBuilder.getType() == Url.UrlType.FILE) {
            final DocUrlLocalizer docUrlLocalizer = getDocUrlLocalizer(fLocaleMap.get(docType));
            Url modified = docUrlLocalizer.unlocalize(url);
            if (modified != null && !modified.equals(url)) {
                urlBuilder.rewrite(modified, EnumSet.of(Url.UrlPart.BASE));
            }
        }
    }

    private static boolean needsLocalization(Url url) {
        if (url.getType() == Url.UrlType.FILE) {
            String lang = url.getParameterValue("lang");
            // Example: lang=EN or lang=en skips localization; lang=ja or no lang parameter at all
            // localizes.
            return (lang == null) || (!lang.equalsIgnoreCase("en"));
        }
        return false;
    }

    /**
     * Protected so a subclass can supply its own localizer; a new instance is created on every
     * apply or remove.
     */
    protected DocUrlLocalizer getDocUrlLocalizer(Locale locale) {
        return new LocaleDocUrlLocalizer(locale);
    }
}
