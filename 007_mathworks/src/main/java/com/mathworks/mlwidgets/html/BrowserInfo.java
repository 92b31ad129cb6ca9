/*
 * Maps each supported HTML component implementation to its identifier and its factory component
 * type, so that an entry can be looked up from a component or an identifier and installed as the
 * factory default. Lookups match on the identifier's unique id string. makeDefault checks support
 * and the identifier's pre-default hook before it changes the factory's default type.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.DummyHtmlComponent;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlComponentIdentifier;

/**
 * For each supported HtmlComponent implementation, a BrowserInfo entry must be added to the values of
 * the enumeration type.
 */
public enum BrowserInfo {
    ICEBROWSER(
            HtmlComponentAdapter.getHTMLRendererIdentifier(),
            HtmlComponentFactory.HtmlComponentType.HTMLRENDERER
    ),
    DUMMY(
            DummyHtmlComponent.ID,
            HtmlComponentFactory.HtmlComponentType.DUMMY
    )
    ;

    private final HtmlComponentIdentifier fId;
    private final HtmlComponentFactory.HtmlComponentType fHtmlComponentType;

    private BrowserInfo(HtmlComponentIdentifier id, HtmlComponentFactory.HtmlComponentType componentType) {
        fId = id;
        fHtmlComponentType = componentType;
    }

    HtmlComponentIdentifier getIdentifier() {
        return fId;
    }

    /**
     * Returns null when the component reports no identifier; otherwise returns the entry whose
     * unique id matches, or null if none does.
     */
    public static BrowserInfo forHtmlComponent(HtmlComponent htmlComponent) {
        final HtmlComponentIdentifier id = htmlComponent.getId();
        if (id == null) {
            return null;
        }
        return forId(id);
    }

    /**
     * Linear scan over all constants; id must be non-null because its unique id is read directly.
     */
    public static BrowserInfo forId(HtmlComponentIdentifier id) {
        for (BrowserInfo browserInfo : values()) {
            if (id.getUniqueId().equals(browserInfo.getIdentifier().getUniqueId())) {
                return browserInfo;
            }
        }
        return null;
    }

    /**
     * @return whether both the HtmlComponent type and its identifier are supported
     */
    public boolean isSupported() {
        return fHtmlComponentType.isSupported() && fId.isSupported();
    }

    public boolean makeDefault() {
        // Short-circuits, so beforeSetAsDefault runs only for a supported entry; a false result
        // from it leaves the factory default unchanged.
        if (!isSupported() || !fId.beforeSetAsDefault()) {
            return false;
        }
        HtmlComponentFactory.setDefaultType(fHtmlComponentType);
        return true;
    }
}
