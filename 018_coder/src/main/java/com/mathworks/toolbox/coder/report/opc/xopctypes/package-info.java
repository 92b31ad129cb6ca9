/**
 * Binds every JAXB type in this package to the OPC content-types namespace with qualified
 * elements.
 */
@XmlSchema(namespace = "http://schemas.openxmlformats.org/package/2006/content-types", elementFormDefault = XmlNsForm.QUALIFIED)
package com.mathworks.toolbox.coder.report.opc.xopctypes;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
