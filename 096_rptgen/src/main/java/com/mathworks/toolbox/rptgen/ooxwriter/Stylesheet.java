/*
 * Wraps the styles part and parses every w:style child of its root once, at construction, into two
 * maps keyed by display name and by style id. Lookups by name or id are then plain map reads, and
 * the per-type maps are rebuilt from the name map on each call.
 */
package com.mathworks.toolbox.rptgen.ooxwriter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.openxml4j.opc.PackagePart;

/**
 * <p>A stylesheet contains the styling elements of a report.</p>
 *
 * <p>The <code>Stylesheet</code> class is a wrapper for the
 * OOXML <code>w:styles</code> part.</p>
 */
public class Stylesheet extends ReportPackagePart
{
    /**
     * Keyed by w:name; with duplicate names the later style wins, and fStyleIdMap behaves the same
     * for duplicate ids.
     */
    Map<String, Style> fStyleNameMap = new HashMap<String, Style>();
    Map<String, Style> fStyleIdMap = new HashMap<String, Style>();

    public Stylesheet(PackagePart part) throws StyledReportException
    {
        super(part);
        
        List styleElements = getDocRootImpl().elements(ElementType.W_STYLE);
        for (Iterator i = styleElements.iterator(); i.hasNext(); )
        {
            Element elem = (Element) i.next();
            // A style with an unrecognised w:type aborts construction with StyledReportException.
            Style s = Style.createInstance(elem, this);
            fStyleNameMap.put(s.getName(), s);
            fStyleIdMap.put(s.getId(), s);
        }
    }

    /*
     * Internal methods
     */
    public final Map<String, Style> getStyleNameMap()
    {
        return fStyleNameMap;
    }
    
    public final Map<String, Style> getStyleIdMap()
    {
        return fStyleIdMap;
    }

    /*
     * External methods
     */
    public final Collection<Style> getStyles() {
    	// Drawn from the name map, so a style hidden by a duplicate name is left out.
    	return getStyleNameMap().values();
    }
    
 	public final Style getStyle(String styleId) {
 		return getStyleIdMap().get(styleId);
 	}
 
 	
 	public final Style getStyleByName(String name) {
 		return getStyleNameMap().get(name);
 	}
 	
    /**
     * Null when no style has that name.
     */
    public String getStyleId(String styleName)
    {
        Style s = getStyleByName(styleName);
        return (s != null) ? s.getId() : null;
    }

	/**
	 * A new map on each call, keyed by name, so changing it does not affect the stylesheet.
	 */
	public Map<String, Style> getParagraphStyleMap() {
		Map<String, Style> m = new HashMap<String, Style>();
		for(Style s : getStyles()){
			if(s.getType().equals("paragraph")){
				m.put(s.getName(), s);
			}
		}
		return m;
	}

	public Map<String, Style> getCharacterStyleMap() {
		Map<String, Style> m = new HashMap<String, Style>();
		for(Style s : getStyles()){
			if(s.getType().equals("character")){
				m.put(s.getName(), s);
			}
		}
		return m;
	}

	public Map<String, Style> getTableStyleMap() {
		Map<String, Style> m = new HashMap<String, Style>();
		for(Style s : getStyles()){
			if(s.getType().equals("table")){
				m.put(s.getName(), s);
			}
		}
		return m;
	}
}
