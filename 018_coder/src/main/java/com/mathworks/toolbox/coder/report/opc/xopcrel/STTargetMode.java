/*
 * Lists the two allowed target modes, External and Internal, and converts each to and from its XML
 * text.
 */
package com.mathworks.toolbox.coder.report.opc.xopcrel;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ST_TargetMode")
@XmlEnum
public enum STTargetMode {

    @XmlEnumValue("External")
    EXTERNAL("External"),
    @XmlEnumValue("Internal")
    INTERNAL("Internal");
    private final String value;

    STTargetMode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the text exactly and case-sensitively; any other value, including null, throws
     * IllegalArgumentException.
     */
    public static STTargetMode fromValue(String v) {
        for (STTargetMode c: STTargetMode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
