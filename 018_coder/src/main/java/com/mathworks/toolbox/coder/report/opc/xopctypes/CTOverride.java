package com.mathworks.toolbox.coder.report.opc.xopctypes;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/** The content type of one part, named by its path. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CT_Override")
public class CTOverride {

    @XmlAttribute(name = "ContentType", required = true)
    protected String contentType;
    @XmlAttribute(name = "PartName", required = true)
    protected String partName;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String value) {
        this.contentType = value;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String value) {
        this.partName = value;
    }
}
