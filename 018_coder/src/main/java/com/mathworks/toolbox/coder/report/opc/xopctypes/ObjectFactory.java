package com.mathworks.toolbox.coder.report.opc.xopctypes;

import javax.xml.bind.annotation.XmlRegistry;

/** Creates the content types classes; JAXB finds the package through it. */
@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public CTTypes createCTTypes() {
        return new CTTypes();
    }

    public CTDefault createCTDefault() {
        return new CTDefault();
    }

    public CTOverride createCTOverride() {
        return new CTOverride();
    }
}
