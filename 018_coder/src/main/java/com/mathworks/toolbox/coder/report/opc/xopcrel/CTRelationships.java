/*
 * Holds the relationship entries bound to the Relationships root element; JAXB fills the list
 * field directly on unmarshal.
 */
package com.mathworks.toolbox.coder.report.opc.xopcrel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CT_Relationships complex type.
 */
@XmlRootElement(name = "Relationships")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CT_Relationships", propOrder = {
    "relationship"
})
public class CTRelationships {

    // Each entry reads and writes as a Relationship child element, in list order.
    @XmlElement(name = "Relationship")
    protected List<CTRelationship> relationship;

    /**
     * Gets the value of the relationship property.
     * 
     */
    public List<CTRelationship> getRelationship() {
        // Creates the list on first use, so the getter never returns null and callers add entries
        // to the returned live list.
        if (relationship == null) {
            relationship = new ArrayList<CTRelationship>();
        }
        return relationship;
    }

}
