package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.openxml4j.opc.PackagePart;

/**
 * Indexes every w:style child of the styles part both by name and by id.
 */
public class Stylesheet extends ReportPackagePart {

    // Members
    Map<String, Style> fStyleNameMap;                   // Map of styles indexed by style names
    Map<String, Style> fStyleIdMap;                     // Map of styles indexed by style ids

    /**
     * Create the stylesheet from the report part specified.
     */
    public Stylesheet(PackagePart stylesPart) throws StyledReportException {
        super(stylesPart);
        
        fStyleNameMap = new HashMap<String, Style>();
        fStyleIdMap = new HashMap<String, Style>();

        // Get all style definitions
        List<Element> styleElements = getDocRootImpl().elements(ElementType.W_STYLE); 
        for (Element style : styleElements) {
            Style newStyle = Style.createInstance(style, this);
            // A later style with the same name or id replaces the earlier one in that map, so the
            // two maps can hold different counts.
            fStyleNameMap.put(newStyle.getName(), newStyle);
            fStyleIdMap.put(newStyle.getId(), newStyle);
        }
    }


    /**
     * Get the style name map.
     */
    public final Map<String, Style> getStyleNameMap() {
        return fStyleNameMap;
    }

    /**
     * Get the style id map.
     */
    public final Map<String, Style> getStyleIdMap() {
        return fStyleIdMap;
    }

    /**
     * Get the collection of styles. This is used for iteration.
     */
    public final Collection<Style> getStyles() {
        // Iterates the name map, so styles that share a name appear only once.
        return getStyleNameMap().values();
    }

    /**
     * Get the style instance from the stylesheet for the specified style ID. This may return null
     * if the style is not known.
     */
    public final Style getStyle(String styleId) {
         return (getStyleIdMap().get(styleId));
    }

    /**
     * Get the style instance from the stylesheet for the specified style name. This may return null
     * if the style is not known.
     */
    public final Style getStyleByName(String styleName) {
         return (getStyleNameMap().get(styleName));
    }

    /**
     * Get the ID attribute for the style with the given name. Return null if the style name does
     * not exist.
     */
    public String getStyleId(String name) {
        Style style = getStyleByName(name);

        return (style != null) ? style.getId() : null;
    }

    /**
     * Get the collection of styles with type paragraph.
     */
    public Map<String, Style> getParagraphStyleMap() {
        // A new map is built on each call and keyed by name; changing it does not affect the
        // stylesheet.
        Map<String, Style> styles = new HashMap<String, Style>();

        for (Style style : getStyles()) {
            if (style.getType().equals("paragraph")) {
                styles.put(style.getName(), style);
            }
        }

        return styles;
    }

    /**
     * Get the collection of styles with type character.
     */
    public Map<String, Style> getCharacterStyleMap() {
        // Same filtering as for paragraphs, for type "character".
        Map<String, Style> styles = new HashMap<String, Style>();

        for (Style style : getStyles()) {
            if (style.getType().equals("character")) {
                styles.put(style.getName(), style);
            }
        }

        return styles;
    }

    /**
     * Get the collection of styles with type table.
     */
    public Map<String, Style> getTableStyleMap() {
        // Same filtering as for paragraphs, for type "table".
        Map<String, Style> styles = new HashMap<String, Style>();

        for (Style style : getStyles()) {
            if (style.getType().equals("table")) {
                styles.put(style.getName(), style);
            }
        }

        return styles;
    }

}
