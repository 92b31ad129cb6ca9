package com.mathworks.toolstrip.factory;

import com.mathworks.mwswing.SimpleElement;
import java.io.Writer;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;

/**
 * Reading the attributes of toolstrip definition files (tool sets, tab configurations, quick
 * access settings), and writing them back.
 */
public final class XMLUtils {
    static final String ID_ATTRIBUTE = "id";
    static final String RESOURCE_BUNDLE_ATTRIBUTE = "resource_bundle";

    private XMLUtils() {
    }

    /** The element's required "id" attribute. */
    public static String readIdAttribute(SimpleElement element, String tag) throws DataFormatException {
        if (!element.hasAttribute(ID_ATTRIBUTE)) {
            throw new DataFormatException("Missing required attribute " + tag + ":" + ID_ATTRIBUTE);
        }
        return element.getAttribute(ID_ATTRIBUTE);
    }

    public static boolean readBooleanAttribute(SimpleElement element, String attribute, boolean defaultValue)
            throws DataFormatException {
        if (!element.hasAttribute(attribute)) {
            return defaultValue;
        }
        String value = element.getAttribute(attribute);
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        throw new DataFormatException("Not a boolean: " + attribute + "=" + value);
    }

    public static int readIntegerAttribute(SimpleElement element, String attribute, int defaultValue)
            throws DataFormatException {
        if (!element.hasAttribute(attribute)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(element.getAttribute(attribute).trim());
        } catch (NumberFormatException e) {
            throw new DataFormatException("Not an integer: " + attribute + "=" + element.getAttribute(attribute));
        }
    }

    public static float readFloatAttribute(SimpleElement element, String attribute, float defaultValue)
            throws DataFormatException {
        if (!element.hasAttribute(attribute)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(element.getAttribute(attribute).trim());
        } catch (NumberFormatException e) {
            throw new DataFormatException("Not a number: " + attribute + "=" + element.getAttribute(attribute));
        }
    }

    /** The bundle the "resource_bundle" attribute names, or null without one. */
    public static ResourceBundle readResourceBundleAttribute(SimpleElement element) throws DataFormatException {
        if (!element.hasAttribute(RESOURCE_BUNDLE_ATTRIBUTE)) {
            return null;
        }
        String name = element.getAttribute(RESOURCE_BUNDLE_ATTRIBUTE);
        try {
            return ResourceBundle.getBundle(name);
        } catch (java.util.MissingResourceException e) {
            throw new DataFormatException("Missing resource bundle " + name);
        }
    }

    /** The bundle's string under the key kind.name.property, as "Tool.run.Label". */
    public static String getString(ResourceBundle bundle, String kind, String name, String property) {
        return bundle.getString(kind + "." + name + "." + property);
    }

    /** The bundle's string under the key that joins the parts with dots, as "Tool.run.Label". */
    public static String getString(ResourceBundle bundle, String[] keyParts) {
        return bundle.getString(String.join(".", keyParts));
    }

    public static void serializeXML(Document document, Writer writer, String encoding) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(document), new StreamResult(writer));
    }
}
