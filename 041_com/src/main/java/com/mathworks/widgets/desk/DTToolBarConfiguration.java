package com.mathworks.widgets.desk;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Ordered visible and hidden item keys for one tool bar. In the visible list, SEPARATOR_KEY marks
 * a separator.
 */
public class DTToolBarConfiguration {

    /**
     * Written to XML as an empty Separator element rather than a Key. An item actually keyed with
     * this string would therefore read back as a separator.
     */
    public static final String SEPARATOR_KEY = "Tool Bar Separator Key";

    private List<String> fVisibleKeys;
    private List<String> fHiddenKeys;

    private static final String TOOL_BAR_TAG = "ToolBar"; //$NON-NLS-1$
    private static final String VISIBLE_TAG = "Visible"; //$NON-NLS-1$
    private static final String HIDDEN_TAG = "Hidden"; //$NON-NLS-1$
    private static final String KEY_TAG = "Key"; //$NON-NLS-1$
    private static final String SEPARATOR_TAG = "Separator";
    
    /**
     * Construct a configuration that will display the tool bar items with the given 
     * keys. The retrieved visible key list will contain a copy of the keys used in
     * this constructor.
     */
    public DTToolBarConfiguration( List<String> visibleKeys ) {
        // make a copy of the keys
        fVisibleKeys = new ArrayList<String>(visibleKeys );
        // The hidden list is an immutable empty list.
        fHiddenKeys = Collections.emptyList();
    }
    
    public DTToolBarConfiguration( List<String> visibleKeys, List<String> hiddenKeys ) {
        // make copies of the keys
        fVisibleKeys = new ArrayList<String>(visibleKeys);
        fHiddenKeys = new ArrayList<String>(hiddenKeys);
    }

	/** Get the item keys which should be visible for this tool bar */
	public List<String> getVisibleItemKeys() {
		return Collections.unmodifiableList(fVisibleKeys);
	}
    /** Get the modifiable list of item keys which should be visible for this tool bar */
    public List<String> getModifiableVisibleKeys() {
        // This is the live list, and changing it changes equals, hashCode and toXML. When the XML
        // had no Visible section, it is an immutable empty list, and adding to it throws.
        return fVisibleKeys;
    }

	/** Get the item keys which should be hidden for this tool bar */
	public List<String> getHiddenItemKeys() {
		return Collections.unmodifiableList(fHiddenKeys);
	}

    /**
     * Hidden keys are ignored here; use equalsIncludingHidden to compare them too.
     */
    public boolean equals( Object obj ) {

        if ( !(obj instanceof DTToolBarConfiguration) ) return false;

        DTToolBarConfiguration tbc = (DTToolBarConfiguration)obj;

        return fVisibleKeys.equals( tbc.fVisibleKeys );
    }
    
    public int hashCode() {
        return fVisibleKeys.hashCode();
    }
    
    public boolean equalsIncludingHidden( DTToolBarConfiguration tbc ) {
        return fVisibleKeys.equals(tbc.fVisibleKeys) && fHiddenKeys.equals(tbc.fHiddenKeys);
    }

    /**
     * Example: visible ["Cut", SEPARATOR_KEY, "Copy"] gives ToolBar > Visible > Key(Cut),
     * Separator, Key(Copy). An empty list writes no element. A supplied element gets children
     * appended, and its existing content is kept.
     */
    public Element toXML( Document doc, Element elt ) {
        // create a new element if the provided element is null
        if ( elt == null ) {
            elt = doc.createElement(TOOL_BAR_TAG);
        }

        if ( fVisibleKeys.size() > 0 ) {
            Element visible = doc.createElement(VISIBLE_TAG);
            Element curElt = null;
            for( String key : fVisibleKeys ) {
                if ( SEPARATOR_KEY.equals(key) ) {
                    curElt = doc.createElement(SEPARATOR_TAG);
                    visible.appendChild(curElt);
                } else {
                    Element key_tag = doc.createElement(KEY_TAG);
                    Text keyText = doc.createTextNode(key);
                    key_tag.appendChild(keyText);

                    visible.appendChild(key_tag);
                }
            }
            elt.appendChild(visible);
        }

        if ( fHiddenKeys.size() > 0 ) {
            Element hidden = doc.createElement(HIDDEN_TAG);
            for( String key : fHiddenKeys ) {
                Element key_tag = doc.createElement(KEY_TAG);
                Text keyText = doc.createTextNode(key);
                key_tag.appendChild(keyText);

                hidden.appendChild(key_tag);
            }
            elt.appendChild(hidden);
        }
        
        return elt;
    }

    /** Construct a datamodel from its XML representation */
    public DTToolBarConfiguration( SimpleElement xml ) {
        SimpleNodeList children = xml.getChildElements();

        // Unknown tags are skipped. A repeated Visible or Hidden section replaces the list read
        // earlier.
        for( int i = 0; i < children.getLength(); i++ ) {
            SimpleElement curElt = (SimpleElement)children.item(i);
            String tagName = curElt.getNodeName();
            if ( VISIBLE_TAG.equals(tagName) ) {
                fVisibleKeys = new ArrayList<String>();
                SimpleNodeList keys = curElt.getChildElements();
                SimpleElement key;
                for (int j = 0; j < keys.getLength(); j++ ) {
                    key = (SimpleElement)keys.item(j);
                    String identifier = key.getNodeName();
                    if ( KEY_TAG.equals(identifier) ) {
                        fVisibleKeys.add( key.getText() );
                    } else if (SEPARATOR_TAG.equals(identifier) ) {
                        fVisibleKeys.add( SEPARATOR_KEY );
                    }
                }
            } else if ( HIDDEN_TAG.equals(tagName) ) {
                fHiddenKeys = new ArrayList<String>();
                SimpleNodeList keys = curElt.getChildElements();
                SimpleElement key;
                for (int j = 0; j < keys.getLength(); j++ ) {
                    key = (SimpleElement)keys.item(j);
                    if ( KEY_TAG.equals(key.getNodeName()) ) {
                        fHiddenKeys.add( key.getText() );
                    }
                }                
            }
        }
        
        // if nothing was defined for hidden or visible, set the key list(s) to empty
        if ( fVisibleKeys == null ) fVisibleKeys = Collections.emptyList();
        // Sections that are absent end up as immutable empty lists.
        if ( fHiddenKeys == null ) fHiddenKeys = Collections.emptyList();
    }
}
