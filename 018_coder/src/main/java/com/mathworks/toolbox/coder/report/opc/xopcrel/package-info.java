/**
 * Binds this package's elements to the OPC relationships namespace, qualifying local elements.
 */
@XmlSchema(namespace = "http://schemas.openxmlformats.org/package/2006/relationships", elementFormDefault = XmlNsForm.QUALIFIED)
package com.mathworks.toolbox.coder.report.opc.xopcrel;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
