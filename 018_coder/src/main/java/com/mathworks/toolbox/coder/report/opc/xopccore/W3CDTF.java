/*
 * Maps SimpleLiteral, unchanged, to the schema type W3CDTF, which is placed explicitly in the
 * dc/terms namespace.
 */
package com.mathworks.toolbox.coder.report.opc.xopccore;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "W3CDTF", namespace = "http://purl.org/dc/terms/")
public class W3CDTF
    extends SimpleLiteral
{


}
