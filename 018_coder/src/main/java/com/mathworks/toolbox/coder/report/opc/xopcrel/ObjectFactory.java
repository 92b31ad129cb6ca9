/*
 * Registry that JAXB consults to create the relationship types and to wrap them as top-level
 * Relationship or Relationships elements in the OPC relationships namespace.
 */
package com.mathworks.toolbox.coder.report.opc.xopcrel;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
    /**
     * Element names used by the two wrapping methods below; each must match the name in its
     * XmlElementDecl annotation.
     */
    private final static QName _Relationship_QNAME = new QName("http://schemas.openxmlformats.org/package/2006/relationships", "Relationship");
    private final static QName _Relationships_QNAME = new QName("http://schemas.openxmlformats.org/package/2006/relationships", "Relationships");

    public ObjectFactory() {
    }

    public CTRelationships createCTRelationships() {
        return new CTRelationships();
    }

    public CTRelationship createCTRelationship() {
        return new CTRelationship();
    }

    @XmlElementDecl(namespace = "http://schemas.openxmlformats.org/package/2006/relationships", name = "Relationship")
    public JAXBElement<CTRelationship> createRelationship(CTRelationship value) {
        // A null scope marks the declaration as global, so the wrapper can serve as a document
        // root.
        return new JAXBElement<CTRelationship>(_Relationship_QNAME, CTRelationship.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.openxmlformats.org/package/2006/relationships", name = "Relationships")
    public JAXBElement<CTRelationships> createRelationships(CTRelationships value) {
        return new JAXBElement<CTRelationships>(_Relationships_QNAME, CTRelationships.class, null, value);
    }
}
