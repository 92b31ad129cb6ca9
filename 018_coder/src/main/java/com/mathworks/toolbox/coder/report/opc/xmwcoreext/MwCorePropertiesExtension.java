/*
 * Binds a mwcoreProperties root element in the 2014 extension namespace, mapping just a
 * matlabVersion child.
 */
package com.mathworks.toolbox.coder.report.opc.xmwcoreext;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "http://schemas.mathworks.com/package/2014/corePropertiesExtension", name = "mwcoreProperties")
@XmlAccessorType(XmlAccessType.NONE)
public class MwCorePropertiesExtension {
    /**
     * Because access type is NONE, JAXB maps only this annotated field and ignores the getter and
     * setter.
     */
    @XmlElement(name="matlabVersion")
    private String fMatlabVersion;

    public String getMatlabVersion() {
        return fMatlabVersion;
    }

    public void setMatlabVersion(String matlabVersion) {
        fMatlabVersion = matlabVersion;
    }
}
