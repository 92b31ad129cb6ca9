@XmlSchema(namespace = "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", elementFormDefault = XmlNsForm.QUALIFIED)
package com.mathworks.toolbox.coder.report.opc.xopccore;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
