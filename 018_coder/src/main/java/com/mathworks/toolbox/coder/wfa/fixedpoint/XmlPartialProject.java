/*
 * Maps a flat list of key/value strings for JAXB, written as a partialData root holding a props
 * wrapper of prop elements. Each prop element carries its key as an attribute and its value as
 * text. NONE access means only the annotated fields are bound, so the getters and setters play no
 * part in the XML.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "partialData")
@XmlAccessorType(XmlAccessType.NONE)
public final class XmlPartialProject {

    @XmlElementWrapper(name = "props")
    @XmlElement(name = "prop")
    private List<XmlParam>  fProperties = new LinkedList<XmlParam>();

    public List<XmlParam> getProperties() {
        return fProperties;
    }

    public void setProperties(List<XmlParam> fProperties) {
        this.fProperties = fProperties;
    }

    @XmlAccessorType(XmlAccessType.NONE)
    public static final class XmlParam {

        @XmlAttribute(name = "key")
        private String fKey;

        @XmlValue
        private String fValue;

        public XmlParam(String key, String value) {
            fKey = key;
            fValue = value;
        }

        /**
         * The no-argument constructor lets JAXB create instances while unmarshalling.
         */
        public XmlParam() {}

        public String getKey() { return fKey; }

        public void setKey(String fKey) { this.fKey = fKey; }

        public String getValue() { return fValue; }

        public void setValue(String fValue) { this.fValue = fValue; }

    }

}
