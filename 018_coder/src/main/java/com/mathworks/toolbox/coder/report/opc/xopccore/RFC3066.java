/*
 * Maps SimpleLiteral, unchanged, to the XML schema type named RFC3066, adding no members.
 */
package com.mathworks.toolbox.coder.report.opc.xopccore;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RFC3066")
public class RFC3066
    extends SimpleLiteral
{


}
