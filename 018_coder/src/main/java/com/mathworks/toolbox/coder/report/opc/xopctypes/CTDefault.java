package com.mathworks.toolbox.coder.report.opc.xopctypes;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/** The content type of every part whose name ends in the extension. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CT_Default")
public class CTDefault {

    @XmlAttribute(name = "Extension", required = true)
    protected String extension;
    @XmlAttribute(name = "ContentType", required = true)
    protected String contentType;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String value) {
        this.extension = value;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String value) {
        this.contentType = value;
    }
}
