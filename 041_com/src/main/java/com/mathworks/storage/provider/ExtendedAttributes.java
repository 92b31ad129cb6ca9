package com.mathworks.storage.provider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents extended attributes for a storage object.
 */
public class ExtendedAttributes
{
    // Use hashmap to ensure uniqueness over extended attribute name
    private Map<String, ExtendedAttribute> fExtendedAttributes = new HashMap<>(1);

    /**
     * Add a new extended attribute with a given name and value.
     * Attributes are uniquely identified by name, so adding an attribute
     * with the same name as another previously added attribute will
     * override the value and there will not be two attributes with that
     * name.
     *
     * @param name attribute name
     * @param value attribute value
     */
    public void addAttribute(String name, String value)
    {
        fExtendedAttributes.put(name, new ExtendedAttribute(name, value));
    }

    /**
     * Get all extended attributes.
     * @return all attributes
     */
    public ExtendedAttribute[] getAllAttributes()
    {
        // HashMap order is unspecified, so attributes come back in no fixed order. copyOf turns
        // the Object[] into a new ExtendedAttribute[] on each call, with zero length when empty.
        Object[] attributes = fExtendedAttributes.values().toArray();
        return Arrays.copyOf(attributes, attributes.length, ExtendedAttribute[].class);
    }
}
