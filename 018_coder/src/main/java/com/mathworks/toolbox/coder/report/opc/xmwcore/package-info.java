/**
 * Binds this package's elements to the 2012 coreProperties namespace, with local elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://schemas.mathworks.com/package/2012/coreProperties", elementFormDefault = XmlNsForm.QUALIFIED)
package com.mathworks.toolbox.coder.report.opc.xmwcore;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
