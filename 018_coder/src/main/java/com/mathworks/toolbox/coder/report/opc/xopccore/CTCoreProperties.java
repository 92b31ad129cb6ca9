package com.mathworks.toolbox.coder.report.opc.xopccore;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** The core properties part of a package: its category, creation time and description. */
@XmlRootElement(name = "coreProperties")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CT_CoreProperties", propOrder = {
    "category",
    "created",
    "description"
})
public class CTCoreProperties {

    protected Object category;
    @XmlElement(namespace = "http://purl.org/dc/terms/")
    protected SimpleLiteral created;
    @XmlElementRef(name = "description", namespace = "http://purl.org/dc/elements/1.1/", type = JAXBElement.class, required = false)
    protected JAXBElement<SimpleLiteral> description;

    public Object getCategory() {
        return category;
    }

    public void setCategory(Object value) {
        this.category = value;
    }

    public SimpleLiteral getCreated() {
        return created;
    }

    public void setCreated(SimpleLiteral value) {
        this.created = value;
    }

    public JAXBElement<SimpleLiteral> getDescription() {
        return description;
    }

    public void setDescription(JAXBElement<SimpleLiteral> value) {
        this.description = value;
    }
}
