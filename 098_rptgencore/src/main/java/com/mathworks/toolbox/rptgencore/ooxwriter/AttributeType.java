/*
 * Holds shared QName constants for the attribute names that the writer classes read and set on DOM
 * elements; all are in the W namespace except R_ID and XML_SPACE. Interface fields are implicitly
 * static and final, so callers name them directly, as in
 * getImpl().attributeValue(AttributeType.W_VAL).
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.QName;

/**
 * This class defines known QNames for attributes in the DOM tree.
 * 
 *
 */
public interface AttributeType {
	/**
	 * R_ID and W_ID share the local name "id" but differ in namespace, so they match different
	 * attributes.
	 */
	public final QName R_ID = new QName("id", Namespaces.R);

	/**
	 * AbstractNumDef stores this as a decimal string and getId() reads it back with
	 * Integer.parseInt.
	 */
	public final QName W_ABSTRACTNUMID = new QName("abstractNumId",
			Namespaces.W);

	public final QName W_AFTER = new QName("after", Namespaces.W);

	public final QName W_AFTERAUTOSPACING = new QName("afterAutospacing",
			Namespaces.W);

	public final QName W_AFTERLINES = new QName("afterLines", Namespaces.W);

	public final QName W_BEFORE = new QName("before", Namespaces.W);

	public final QName W_BEFOREAUTOSPACING = new QName("beforeAutospacing",
			Namespaces.W);

	public final QName W_BEFORELINES = new QName("beforeLines", Namespaces.W);

	public final QName W_COLOR = new QName("color", Namespaces.W);

	public final QName W_FLDCHARTYPE = new QName("fldCharType", Namespaces.W);

	public final QName W_HANGING = new QName("hanging", Namespaces.W);

	public final QName W_ID = new QName("id", Namespaces.W);

	public final QName W_LEFT = new QName("left", Namespaces.W);

	public final QName W_NAME = new QName("name", Namespaces.W);

	public final QName W_NUMID = new QName("numId", Namespaces.W);

	public final QName W_RIGHT = new QName("right", Namespaces.W);

	public final QName W_STYLEID = new QName("styleId", Namespaces.W);

	public final QName W_TYPE = new QName("type", Namespaces.W);

	/**
	 * Holds the value of a property element, such as the linked style ID read by
	 * getLinkedStyleId().
	 */
	public final QName W_VAL = new QName("val", Namespaces.W);

	public final QName W_W = new QName("w", Namespaces.W);

	public final QName XML_SPACE = new QName("space", Namespaces.XML);
}
