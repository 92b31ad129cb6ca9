/*
 * Lets JAXB and callers create empty MwcoreProperties instances for the coreProperties binding.
 */
package com.mathworks.toolbox.coder.report.opc.xmwcore;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public MwcoreProperties createMwcoreProperties() {
        return new MwcoreProperties();
    }

}
