/**
 * Binds this package's elements to the 2014 corePropertiesExtension namespace, qualifying local
 * elements too.
 */
@XmlSchema(namespace = "http://schemas.mathworks.com/package/2014/corePropertiesExtension", elementFormDefault = XmlNsForm.QUALIFIED)
package com.mathworks.toolbox.coder.report.opc.xmwcoreext;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
