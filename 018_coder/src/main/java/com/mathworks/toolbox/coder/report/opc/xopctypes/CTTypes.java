package com.mathworks.toolbox.coder.report.opc.xopctypes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The content types part of a package ("[Content_Types].xml"): Default entries by file extension
 * and Override entries by part name.
 */
@XmlRootElement(name = "Types")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CT_Types", propOrder = {
    "defaultOrOverride"
})
public class CTTypes {

    @XmlElements({
        @XmlElement(name = "Default", type = CTDefault.class),
        @XmlElement(name = "Override", type = CTOverride.class)
    })
    protected List<Object> defaultOrOverride;

    public List<Object> getDefaultOrOverride() {
        if (defaultOrOverride == null) {
            defaultOrOverride = new ArrayList<Object>();
        }
        return defaultOrOverride;
    }
}
