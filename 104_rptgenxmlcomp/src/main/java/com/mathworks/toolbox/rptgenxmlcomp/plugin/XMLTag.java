package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import java.util.ArrayList;
import java.util.Collection;

import org.xml.sax.Attributes;

/**
 * Simple wrapper of the attributes of XML tags and their values
 */
public class XMLTag {
    
    private final Collection<XMLTagAttribute> fAttributes;
    
    private final String fName;

    /**
     * @param name the name of the XML tag
     * @param attributes the attributes of the XML tag
     */
    public XMLTag(final String name, final Attributes attributes) {
        fName = name;
        fAttributes = createAttributes(attributes);
    }

    /**
     * @return the set of attributes associated with this xml tag
     */
    public Collection<XMLTagAttribute> getAttributes() {
        // Returns a copy, so callers cannot change the stored attributes.
        return new ArrayList<XMLTagAttribute>(fAttributes);
    }

    /**
     * @return get the name of the xml tag this is representing
     */
    public String getName() {
        return fName;
    }
    
    private static Collection<XMLTagAttribute>
    createAttributes(final Attributes attributes) {
        final Collection<XMLTagAttribute> attributesFrom = new ArrayList<XMLTagAttribute>();
        // Attributes are copied into new objects here because a SAX Attributes instance is only
        // valid during the parser callback. Qualified names are used, in index order; if there are
        // no attributes, the list is empty.
        for (int index = 0; index < attributes.getLength(); ++index) {
            attributesFrom.add(
                new XMLTagAttribute(attributes.getQName(index),
                                    attributes.getValue(index)));
        }
        return attributesFrom;
    }
}
