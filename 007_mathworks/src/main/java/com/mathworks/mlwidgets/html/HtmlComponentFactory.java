package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlComponent;

/**
 * Builds the HTML components of the desktop's tools. A caller names the kinds it can use, in the
 * order it prefers them; the first kind this installation supports is built. FOLLOW_PREFERENCE
 * stands for the default kind (set through BrowserInfo.makeDefault), and when none of the kinds
 * asked for is supported, the default kind is built.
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

    private static volatile HtmlComponentType sDefaultType = HtmlComponentType.HTMLRENDERER;

    private HtmlComponentFactory() {
    }

    public static void setDefaultType(HtmlComponentType type) {
        if (type != HtmlComponentType.FOLLOW_PREFERENCE && type.isSupported()) {
            sDefaultType = type;
        }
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
                return build(type == HtmlComponentType.FOLLOW_PREFERENCE ? sDefaultType : type);
            }
        }
        return build(sDefaultType);
    }

    private static HtmlComponent build(HtmlComponentType type) {
        return new HtmlComponentAdapter(new HTMLRenderer(true));
    }
}
