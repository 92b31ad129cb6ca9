package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlComponent;
import com.mathworks.services.Prefs;

/**
 * Builds the HTML components of the desktop's tools. A caller names the kinds it can use, in the
 * order it prefers them; the first kind this installation supports is built. FOLLOW_PREFERENCE
 * stands for the default kind, a preference (set through BrowserInfo.makeDefault, removed by
 * setDefaultType with no kind), and when none of the kinds asked for is supported, the default
 * kind is built.
 */
public final class HtmlComponentFactory {

    public enum HtmlComponentType {
        FOLLOW_PREFERENCE,
        /** The panel of the lightweight browser, com.mathworks.html.HtmlPanel (not built here). */
        HTMLPANEL,
        /** The Swing HTML view of HTMLRenderer. */
        HTMLRENDERER,
        /** An embedded Chromium browser, which this installation does not have. */
        CHROMIUM,
        DUMMY;

        public boolean isSupported() {
            return this == FOLLOW_PREFERENCE || this == HTMLRENDERER;
        }
    }

    private static final String DEFAULT_TYPE_PREF = "HtmlComponent.DefaultType.R2014b";

    private HtmlComponentFactory() {
    }

    public static void setDefaultType(HtmlComponentType type) {
        if (type == null) {
            Prefs.remove(DEFAULT_TYPE_PREF);
        } else if (type != HtmlComponentType.FOLLOW_PREFERENCE && type.isSupported()) {
            Prefs.setStringPref(DEFAULT_TYPE_PREF, type.name());
        }
    }

    private static HtmlComponentType getDefaultType() {
        try {
            HtmlComponentType type = HtmlComponentType.valueOf(
                Prefs.getStringPref(DEFAULT_TYPE_PREF, HtmlComponentType.HTMLRENDERER.name()));
            if (type != HtmlComponentType.FOLLOW_PREFERENCE && type.isSupported()) {
                return type;
            }
        } catch (IllegalArgumentException e) {
            // a kind of another release: the default below
        }
        return HtmlComponentType.HTMLRENDERER;
    }

    public static HtmlComponent buildHtmlComponent() {
        return buildHtmlComponent(HtmlComponentType.FOLLOW_PREFERENCE);
    }

    public static HtmlComponent buildHtmlComponent(HtmlComponentType type) {
        return buildHtmlComponent(new HtmlComponentType[]{type});
    }

    public static HtmlComponent buildHtmlComponent(HtmlComponentType[] types) {
        for (HtmlComponentType type : types) {
            if (type.isSupported()) {
                return build(type == HtmlComponentType.FOLLOW_PREFERENCE ? getDefaultType() : type);
            }
        }
        return build(getDefaultType());
    }

    /** Every kind this installation supports is the HTMLRenderer's. */
    private static HtmlComponent build(HtmlComponentType type) {
        return new HtmlComponentAdapter(new HTMLRenderer(true));
    }
}
