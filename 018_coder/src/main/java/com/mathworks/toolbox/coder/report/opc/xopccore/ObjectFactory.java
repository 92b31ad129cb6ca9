package com.mathworks.toolbox.coder.report.opc.xopccore;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/** Creates the core properties classes; JAXB finds the package through it. */
@XmlRegistry
public class ObjectFactory {
    private final static QName _Description_QNAME = new QName("http://purl.org/dc/elements/1.1/", "description");

    public ObjectFactory() {
    }

    public CTCoreProperties createCTCoreProperties() {
        return new CTCoreProperties();
    }

    public SimpleLiteral createSimpleLiteral() {
        return new SimpleLiteral();
    }

    public W3CDTF createW3CDTF() {
        return new W3CDTF();
    }

    @XmlElementDecl(namespace = "http://purl.org/dc/elements/1.1/", name = "description")
    public JAXBElement<SimpleLiteral> createDescription(SimpleLiteral value) {
        return new JAXBElement<SimpleLiteral>(_Description_QNAME, SimpleLiteral.class, null, value);
    }
}
