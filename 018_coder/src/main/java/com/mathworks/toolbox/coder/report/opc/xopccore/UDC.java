/*
 * Maps SimpleLiteral, unchanged, to the XML schema type named UDC, adding no members.
 */
package com.mathworks.toolbox.coder.report.opc.xopccore;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UDC")
public class UDC
    extends SimpleLiteral
{


}
