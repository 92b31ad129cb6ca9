package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNode;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.util.PlatformInfo;
import com.mathworks.xml.XMLUtils;

import java.awt.event.InputEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Element;

/**
 * Static helpers that read key bindings from XML into KeyStrokes and write KeyStrokes back as XML
 * attributes. The private constructor keeps the class from being instantiated.
 */
public class KeyBindingReaderUtils {

    static final String ACTION_TAG = "Action";
    static final String CONTEXT_TAG = "Context";
    static final String KEYSET_TAG = "KeySet";

    static final String RES_BUNDLE_ATTRIBUTE = "resbundle";
    static final String FOLLOWS_ATTRIBUTE = "follows";
    static final String ID_ATTRIBUTE = "id";

    static final String UNSPECIFIED_VALUE = "Unspecified";

    static final String LABEL_RES = "Label";

    public static final String CUSTOM_KEY_SET_TAG = "CustomKeySet";

    static final String DERIVED_FROM_ATTRIBUTE = "derivedfrom";
    static final String MODIFIED_DEFAULT_ATTRIBUTE = "modifieddefault";

    private KeyBindingReaderUtils() {
    }

    /**
     * Returns the top XML element in the file, after we verify it is of the correct type.
     * @param lInput stream to interpret in XML
     * @param sTagName tag name for the root element we expect
     * @return SimpleElement of the root tag
     */
    public static SimpleElement getTopElement(final InputStream lInput, final String sTagName)
        throws ReadWriteException {
        BufferedReader lBufferedFileReader = null;
        SimpleElement lTopElement = null;
        try {
            // Setup the reader
            byte[] lInputAsBytes = IOUtils.toByteArray(lInput);  // Read twice: once for the encoding, once for parsing
            // The input is buffered into a byte array because a stream can be read only once, and
            // here it is read twice. With no declared encoding, InputStreamReader falls back to
            // the platform default charset.
            final String sEncoding = XMLUtils.getEncoding(new ByteArrayInputStream(lInputAsBytes));
            if (sEncoding == null) {
                lBufferedFileReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(lInputAsBytes)));
            } else {
                lBufferedFileReader = new BufferedReader(new InputStreamReader(
                                                            new ByteArrayInputStream(lInputAsBytes), sEncoding));
            }
            // Validate the parsed root tag
            SimpleDOMParser lDOMParser = new SimpleDOMParser();
            lTopElement = lDOMParser.parse(lBufferedFileReader);
            // Only the root tag name is checked here. A mismatch is reported as READ_UNKNOWN, with
            // the expected tag name as its argument.
            if (!sTagName.equals(lTopElement.getNodeName())) {
                throw new ReadWriteException(ReadWriteException.IOErrorType.READ_UNKNOWN,
                        "reader.error.missingNode", sTagName);
            }
        } catch (IOException e) {
            throw new ReadWriteException(e, ReadWriteException.IOErrorType.FILE_READ_ERROR);
        } finally {
            // Both the caller's stream and the reader are closed whether parsing succeeds or
            // fails. The caller must not use lInput again after this call.
            IOUtils.closeQuietly(lInput);
            IOUtils.closeQuietly(lBufferedFileReader);
        }
        return lTopElement;

    }

    /**
     * Returns the first instance of the type of node specified by sWhichNode
     * @param pRootElement root element from which to search
     * @param sWhichNode String type of node we are looking for
     * @param sOptionalAttribute optional attribute that we are interested in, can be set to null
     * @return array of Strings. Index 0 is node value, index 1 is value of the attribute.  Either
     * can be null.
     **/
    static String[] getNodeValue(final SimpleNode pRootElement,
                                 final String sWhichNode,
                                 final String sOptionalAttribute) {
        // Only direct children are searched, not deeper descendants. The result is null when no
        // child has the requested name.
        SimpleNodeList  lNodeList = pRootElement.getChildNodes();

        SimpleElement   lElement;
        String[] return_values = null;

        for (int i=0; i < lNodeList.getLength(); i++) {
            lElement = (SimpleElement)(lNodeList.item(i));
            if (lElement != null &&
                lElement.getNodeName().equals(sWhichNode)) {
                return_values = new String[2];
                // Index 0 is the value of the element's first child node, normally its text.
                return_values[0] = lElement.getFirstChild().getNodeValue();
                if (sOptionalAttribute != null && lElement.hasAttribute(sOptionalAttribute))
                    return_values[1] = lElement.getAttribute(sOptionalAttribute);
                break; // only return the first set of attributes
            }
        }
        return return_values;
    }


    /**
     * Gets the appropriate string from the bundle, or throws an exception if it is missing.
     */
    static String getFromRes(final ResourceBundle pResourceBundle,
                             final String sResourcePrefix,
                             final String sItemName,
                             final String sValueName) throws ReadWriteException {
        return getFromRes(pResourceBundle, sResourcePrefix, sItemName, sValueName, true);
    }

    /**
     * Gets the appropriate string from the bundle or throws an exception or nothing,
     * depending on the setting of bRequiredValue.
     */
    static String getFromRes(final ResourceBundle pResourceBundle,
            final String sResourcePrefix,
            final String sItemName,
            final String sValueName,
            final boolean bRequiredValue) throws ReadWriteException {
        assert pResourceBundle != null : "This class has no resource bundle.";
        // The key is built as prefix.item.value; for example, "menu", "Copy" and LABEL_RES give
        // "menu.Copy.Label".
        final String sResourceKey = sResourcePrefix + "." + sItemName + "." + sValueName;
        String sResourceValue = null;
        try {
            // A missing key throws MissingResourceException. The catch below turns that into a
            // null value, so bRequiredValue alone decides what happens next.
            sResourceValue = pResourceBundle.getString(sResourceKey);
        } catch (MissingResourceException e) {
            // A missing key leaves the value null; handled below.
        }
        // A required key fails with the full key name. An optional key returns null.
        if (bRequiredValue && (sResourceValue == null)) {
            throw new ReadWriteException(ReadWriteException.IOErrorType.READ_RESOURCE_ERROR,
                                         "reader.error.missingKey", sResourceKey);
        } else {
            return sResourceValue;
        }
    }

    /**
     * Returns the resource bundle for a given XML Tag, or null if none is specified.
     */
    static ResourceBundle getResourceBundle(final SimpleElement pElement) {
        // When the attribute is absent or empty, the method returns null and loads no bundle.
        String sResourcFile = pElement.getAttribute(RES_BUNDLE_ATTRIBUTE);
        ResourceBundle lResourceBundle = null;
        if (sResourcFile != null && sResourcFile.length() != 0) {
            // This turns a file path into a bundle base name; for example,
            // "com/foo/keys.properties" becomes "com.foo.keys".
            sResourcFile = sResourcFile.replace('/', '.');
            int iCharPos = sResourcFile.lastIndexOf(".properties");
            assert iCharPos != -1 : "Resource file '" + sResourcFile + "' did not end in properties";
            sResourcFile = sResourcFile.substring(0, iCharPos);
            // ResourceBundle.getBundle throws MissingResourceException when no bundle has that
            // base name.
            lResourceBundle = ResourceBundle.getBundle(sResourcFile);
        }
        return lResourceBundle;
    }

    /**
     * Returns a List of KeyStrokeLists as defined by the SimpleElement
     * passed in.  The Element must be a <tt>KeySet</tt> tag or similar
     * structure or presumably an exception will be thrown at some point
     * during the execution of this method.
     */
    static List<KeyStrokeList> createKeyBindings(final SimpleElement pKeyBindingsElement,
                                                 final boolean includeEmpty) {
        // Each direct "Stroke" child becomes a single-stroke list. Each "Sequence" child becomes
        // one multi-stroke list, built from its "Stroke" children in document order. Any other tag
        // is ignored.
        List<KeyStrokeList> keyBindings = new LinkedList<KeyStrokeList>();
        SimpleNodeList lKeySetChildNodes = pKeyBindingsElement.getChildNodes();

        for (int keySetChildIndex = 0; keySetChildIndex < lKeySetChildNodes.getLength(); keySetChildIndex++) {
            SimpleElement lKeySetChild = (SimpleElement)lKeySetChildNodes.item(keySetChildIndex);

            if (lKeySetChild != null) {
                if (lKeySetChild.getNodeName().equals("Stroke")) {
                    keyBindings.add(new KeyStrokeList(getStrokeFromElement(lKeySetChild)));
                } else if (lKeySetChild.getNodeName().equals("Sequence")) {
                    SimpleNodeList lActionSequence = lKeySetChild.getChildNodes();
                    List<KeyStroke> lStrokes = new LinkedList<KeyStroke>();
                    for (int strokeIndex = 0; strokeIndex < lActionSequence.getLength(); strokeIndex++) {
                        SimpleElement lStrokeElement = (SimpleElement)lActionSequence.item(strokeIndex);
                        if (lStrokeElement != null &&
                            lStrokeElement.getNodeName().equals("Stroke")) {
                            lStrokes.add(getStrokeFromElement(lStrokeElement));
                        }
                    }
                    // A Sequence that holds no Stroke children adds nothing.
                    if (!lStrokes.isEmpty()) {
                        KeyStrokeList lSequence =
                        new KeyStrokeList(lStrokes.toArray(new KeyStroke[lStrokes.size()]));
                        keyBindings.add(lSequence);
                    }

                }
            }
        }
        // An empty result becomes null unless includeEmpty is set, so callers of the one-argument
        // overload must handle null.
        return keyBindings.isEmpty() && !includeEmpty ? null : keyBindings;
    }

    /**
     * Returns a List of KeyStrokeLists as defined by the SimpleElement
     * passed in.  The Element must be a <tt>KeySet</tt> tag or similar
     * structure.
     */
    static List<KeyStrokeList> createKeyBindings(final SimpleElement pKeyBindingsElement) {
        return createKeyBindings(pKeyBindingsElement, false);
    }

    /**
     * returns a KeyStroke from an element.
     * @param stroke Element which describes a KeyStroke
     */
    private static KeyStroke getStrokeFromElement(SimpleElement stroke) {
        String keyCode = stroke.getAttribute("code");
        // The "code" attribute holds a key name that is mapped to a virtual key code through
        // sVK_NameToValueMap.
        Integer vCode = (Integer) KeyStrokeUtils.sVK_NameToValueMap.get(keyCode);
        return KeyStrokeUtils.createKeyStroke(vCode,
                                              isModifierOn(stroke, "alt"),
                                              isModifierOn(stroke, "altgraph"),
                                              isModifierOn(stroke, "sysctrl"),
                                              isModifierOn(stroke, "ctrl"),
                                              isModifierOn(stroke, "meta"),
                                              isModifierOn(stroke, "shift"));
    }

    /**
     * Returns whether a given modifier is on.
     * @param stroke element describing the KeyStroke
     * @param modifier modifier (e.g. alt, or shift)
     */
    private static boolean isModifierOn(SimpleElement stroke, String modifier) {
        String sCodeValue = stroke.getAttribute(modifier);
        // A modifier counts as on only when its attribute is "on", in any case. An absent
        // attribute or any other value means off.
        return sCodeValue != null && sCodeValue.equalsIgnoreCase("on");
    }


    /**
     * Adds a KeyStroke to the Element
     * @param element element receiving the key code and modifier attributes
     * @param stroke KeyStroke to describe
     */
    static void addKeyStrokeToElement(Element element, KeyStroke stroke) {
        // This writes the same attribute names that getStrokeFromElement reads, so a stroke can be
        // written and read back. Only modifiers that are set get an attribute, and "off" is never
        // written.
        element.setAttribute("code", KeyStrokeUtils.sVK_ValueToNameMap.get(stroke.getKeyCode()));
        int modifiers = stroke.getModifiers();
        if ((modifiers & InputEvent.ALT_MASK) != 0) {
            element.setAttribute("alt", "on");
        }
        if ((modifiers & InputEvent.ALT_GRAPH_MASK) != 0) {
            element.setAttribute("altgraph", "on");
        }
        // "sysctrl" is written only on Macintosh. On other platforms the stroke is described by
        // the plain modifier flags alone.
        if (PlatformInfo.isMacintosh() &&
                (modifiers & KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK) != 0) {
            element.setAttribute("sysctrl", "on");
        }
        if ((modifiers & InputEvent.CTRL_MASK) != 0) {
            element.setAttribute("ctrl", "on");
        }
        if ((modifiers & InputEvent.META_MASK) != 0) {
            element.setAttribute("meta", "on");
        }
        if ((modifiers & InputEvent.SHIFT_MASK) != 0) {
            element.setAttribute("shift", "on");
        }
    }
}
