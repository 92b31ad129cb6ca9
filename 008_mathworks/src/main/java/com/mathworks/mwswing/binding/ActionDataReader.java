package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Helper class that builds ActionData objects given an XML Stream. The input stream must be an XML file that complies with the Actions
 * DTD.
 * 
 * 
 */
public final class ActionDataReader {
    /** Resulting list of ActionData objects. */
    private final List<ActionData> fActions;

    /** Top-level element for XML document. */
    private static final String ACTIONS_TAG = "Actions";

    /** Internal tag for icon names. */
    private static final String ICON_TAG = "Icon";

    /** Tag to specify an alternate ID. */
    private static final String ALT_ID_TAG = "AltID";

    /** Tag to specify if the Action by default is hidden in Preference Panel. */
    private static final String HIDDEN_ATTRIBUTE = "hidden";

    /** Attribute which describes the path where an icon can found. */
    private static final String ICON_PACKAGE_ATTRIBUTE = "package";

    /** Property key to use when finding the localized Category for the Action. */
    private static final String CATEGORY_RES = "Category";

    /** Property key to use when finding the localized Description for the Action. */
    private static final String DESCRIPTION_RES = "Description";

    /** Property key to use when finding the localized Tooltip for the Action. */
    private static final String TOOLTIP_RES = "Tooltip";

    /** Property key to use when finding the localized Preference Panel Label for the Action. */
    private static final String PREF_PANEL_NAME_RES = "PreferenceLabel";

    /** Resource bundle specified in the XML file. */
    private final ResourceBundle fResBundle;

    /**
     * Constructor.
     * 
     * @param is
     *            an InputStream holding the content for an XML document that adhers to the Actions DTD
     * @param managerReg
     *            a KeyBindingManagerRegistry object that will describe the keymaps that the DTD file will reference
     * @throws IllegalArgumentException
     *             if is or managerReg is null
     * @throws ReadWriteException
     *             if the contents of <code>is</code> aren't XML or doesn't adhere to the Actions DTD
     */
    public ActionDataReader(final InputStream is, final KeyBindingManagerRegistry managerReg) throws ReadWriteException {
        // Actions are kept in document order.
        fActions = new LinkedList<ActionData>();

        if (is == null) {
            throw new IllegalArgumentException("InputStream cannot be null");
        }

        if (managerReg == null) {
            throw new IllegalArgumentException("KeyBindingManagerRegistry cannot be null");
        }

        // The root element must be "Actions". Its resource bundle supplies every localized string
        // read through getFromRes.
        final SimpleElement top = KeyBindingReaderUtils.getTopElement(is, ACTIONS_TAG);
        fResBundle = KeyBindingReaderUtils.getResourceBundle(top);

        // Every element named "Action" becomes one ActionData. The first invalid one aborts the
        // whole read with ReadWriteException.
        final SimpleNodeList actions = top.getElementsByTagName("Action");
        for (int i = 0; i < actions.getLength(); ++i) {
            fActions.add(createAction((SimpleElement) actions.item(i), managerReg));
        }
    }

    /**
     * Helper method.
     * 
     * @param action
     *            an ActionData element that describes the resultant ActionData
     * @param managerReg
     *            describes the available keymaps supported by the input ActionData object
     * @return an ActionData object built using the values in <action>
     * @throws ReadWriteException
     *             if <code>action</code> isn't valid to ActionData within the given <code>managerReg</code>
     */
    private ActionData createAction(final SimpleElement action, final KeyBindingManagerRegistry managerReg) throws ReadWriteException {
        final String id = action.getAttribute("id");
        final String[] icon = KeyBindingReaderUtils.getNodeValue(action, ICON_TAG, ICON_PACKAGE_ATTRIBUTE);

        final String iconName = (icon != null) ? icon[0] : null;
        final String iconPackage = (icon != null) ? icon[1] : null;
        final String hiddenStr = action.getAttribute(HIDDEN_ATTRIBUTE);
        // A missing attribute means not hidden. Boolean.valueOf accepts "true" in any case and
        // treats any other text as false.
        final boolean hidden = (hiddenStr == null) ? false : Boolean.valueOf(hiddenStr).booleanValue();

        // Label, Category and Description are required. Tooltip and PreferenceLabel are optional,
        // and when they are null ActionData substitutes its own fallbacks.
        final ActionData result = new ActionData(id, getFromRes(id, "Label", true), getFromRes(id,
                CATEGORY_RES, true), //
                getFromRes(id, DESCRIPTION_RES, true), getFromRes(id, TOOLTIP_RES, false), iconName, iconPackage, getFromRes(id,
                        PREF_PANEL_NAME_RES, false), hidden);

        final SimpleNodeList children = action.getChildNodes();

        for (int i = 0; i < children.getLength(); ++i) {
            final SimpleElement child = (SimpleElement) children.item(i);
            // Children other than KeySet and AltID are ignored.
            if ((child != null) && child.getNodeName().equals("KeySet")) {
                // Contains keybindings
                final String setID = child.getAttribute("id");
                final List<KeyStrokeList> keyBindings = KeyBindingReaderUtils.createKeyBindings(child, true);
                // An empty KeySet for a named set marks that set as having no bindings. An empty
                // "Unspecified" KeySet adds nothing.
                if ((keyBindings.isEmpty() && (!setID.equals("Unspecified")))) { // Note "Unspecified" is valid
                    // The registry turns the set ID from the XML into a DefaultKeyBindingSetID.
                    result.setNoBindingsForDefaultSet(managerReg.getDefaultKeyBindingSet(setID));
                } else {
                    for (final KeyStrokeList keyBinding : keyBindings) {
                        if (setID.equals("Unspecified")) {
                            result.addUnspecifiedBinding(keyBinding);
                        } else {
                            result.addDefaultSetBinding(managerReg.getDefaultKeyBindingSet(setID), keyBinding);
                        }
                    }
                }

            } else if ((child != null) && child.getNodeName().equals(ALT_ID_TAG)) {
                result.addAlternateID(child.getAttribute("id"));
            }
        }

        // This must come last. It freezes the object so that getBindings, equals and hashCode
        // work, and it blocks any further bindings.
        result.initializationFinished();
        return result;
    }

    /**
     * Returns the list of ActionData objects that have been built. This list is immutable.
     * 
     * @return the parsed Actions
     */
    public Collection<ActionData> getActions() {
        return Collections.unmodifiableList(fActions);
    }

    /**
     * Helper method.
     */
    private String getFromRes(final String rawID, final String property, final boolean throwException) throws ReadWriteException {
        // throwException is true for the required properties; the optional ones pass false.
        return KeyBindingReaderUtils.getFromRes(fResBundle, "Action", rawID, property, throwException);
    }
}
