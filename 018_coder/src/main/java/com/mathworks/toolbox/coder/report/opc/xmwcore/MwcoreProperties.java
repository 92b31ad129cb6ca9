package com.mathworks.toolbox.coder.report.opc.xmwcore;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds the protected fields directly, so JAXB ignores the getters and setters. Every
 * field must stay listed in propOrder, or context creation fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "contentType",
    "contentTypeFriendlyName",
    "matlabRelease",
    "matlabVersion"
})
@XmlRootElement(name = "mwcoreProperties", namespace="http://schemas.mathworks.com/package/2012/coreProperties")
public class MwcoreProperties {

    // In JAXB, required only shapes the schema. Callers must set these three fields before
    // marshalling for the output to conform.
    @XmlElement(required = true)
    protected String contentType;
    @XmlElement(required = true)
    protected String contentTypeFriendlyName;
    @XmlElement(required = true)
    protected String matlabRelease;
    // matlabVersion has no required flag, so it may be absent. propOrder writes it last.
    protected String matlabVersion;

    /**
     * Gets the value of the contentType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Sets the value of the contentType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContentType(String value) {
        this.contentType = value;
    }

    /**
     * Gets the value of the contentTypeFriendlyName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContentTypeFriendlyName() {
        return contentTypeFriendlyName;
    }

    /**
     * Sets the value of the contentTypeFriendlyName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContentTypeFriendlyName(String value) {
        this.contentTypeFriendlyName = value;
    }

    /**
     * Gets the value of the matlabRelease property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMatlabRelease() {
        return matlabRelease;
    }

    /**
     * Sets the value of the matlabRelease property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMatlabRelease(String value) {
        this.matlabRelease = value;
    }

    /**
     * Gets the value of the matlabVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMatlabVersion() {
        return matlabVersion;
    }

    /**
     * Sets the value of the matlabVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMatlabVersion(String value) {
        this.matlabVersion = value;
    }

}
