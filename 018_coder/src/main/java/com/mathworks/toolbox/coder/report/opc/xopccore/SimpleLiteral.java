package com.mathworks.toolbox.coder.report.opc.xopccore;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/** A Dublin Core value: text content with an optional language; the encoding schemes extend it. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SimpleLiteral", namespace = "http://purl.org/dc/elements/1.1/", propOrder = {
    "content"
})
@XmlSeeAlso({Box.class, DCMIType.class, DDC.class, IMT.class, ISO3166.class, ISO6392.class, LCC.class, LCSH.class,
    MESH.class, Period.class, Point.class, RFC1766.class, RFC3066.class, TGN.class, UDC.class, URI.class, W3CDTF.class})
public class SimpleLiteral {

    @XmlMixed
    protected List<String> content;
    @XmlAttribute(name = "lang", namespace = "http://www.w3.org/XML/1998/namespace")
    protected String lang;

    public List<String> getContent() {
        if (content == null) {
            content = new ArrayList<String>();
        }
        return content;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String value) {
        this.lang = value;
    }
}
