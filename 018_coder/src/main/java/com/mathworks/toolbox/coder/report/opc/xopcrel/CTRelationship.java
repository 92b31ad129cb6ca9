package com.mathworks.toolbox.coder.report.opc.xopcrel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/** One relationship from a part (or the package) to a target. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CT_Relationship")
public class CTRelationship {

    @XmlAttribute(name = "TargetMode")
    protected STTargetMode targetMode;
    @XmlAttribute(name = "Target", required = true)
    protected String target;
    @XmlAttribute(name = "Type", required = true)
    protected String type;
    @XmlAttribute(name = "Id", required = true)
    protected String id;

    public STTargetMode getTargetMode() {
        return targetMode;
    }

    public void setTargetMode(STTargetMode value) {
        this.targetMode = value;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String value) {
        this.target = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }
}
