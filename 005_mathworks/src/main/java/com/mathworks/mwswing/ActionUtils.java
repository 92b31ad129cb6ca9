package com.mathworks.mwswing;

import javax.swing.Action;

/**
 * Static utilities for use with javax.swing.Action instances.
 * <p/>
 * The <code>setName</code> method of this class extends the functionality of the
 * <code>Action.NAME</code> property.  Use this method to set the name of an
 * Action.
 * <p/>
 * The <code>setTooltipFromName</code> method will set the tooltip text for the
 * given action to the value of the <code>Action.NAME</code> property, minus
 * any mnemonic text that would have been inserted there.
 *
 * @see javax.swing.Action
 * @see AbstractAction
 * @see MJUtilities
 */
public class ActionUtils
{
    /**
     * Sets the name (<code>Action.NAME</code> property) of a swing Action,
     * handling fancy mnemonic characters in the process.  Also sets the
     * mnemonic key and mnemonic index (if applicable) properties of the
     * action.
     * <p/>
     * The <code>value</code> argument must be a string that may contain an
     * ampersand (&amp;) to signify a mnemonic character.  For example,
     * the string "&amp;one" would result in "one" as the visible name of
     * the action, with the mnemonic key set to the 'O'.  The mnemonic index
     * is only set when the same character, in either case, also appears
     * earlier in the name than the mnemonic character; otherwise it is
     * cleared.
     * <p/>
     * If <code>value</code> is null, the name and the mnemonic properties
     * are cleared.
     * <p/>
     * Finally, if no short description (<code>Action.SHORT_DESCRIPTION</code>)
     * has been set for this action, a short description based on the name will
     * be used.
     *
     * @param action The action whose name property is to be set.
     * @param value  The string that contains possible mnemonic text.
     * @throws IllegalArgumentException
     *          if 'action' is null.
     * @see MJUtilities#exciseAmpersand(java.lang.String)
     * @see MJUtilities#indexOfMnemonic(java.lang.String)
     * @see javax.swing.Action
     * @see javax.swing.Action#NAME
     * @see javax.swing.Action#SHORT_DESCRIPTION
     * @see #setTooltipFromName(javax.swing.Action)
     */
    public static void setName(final Action action, final String value, final boolean translateAmpersand)
    {
        if (translateAmpersand || value == null) {
            setName(action, value);
            return;
        }
        // Without translation an '&' is text: the name stands as given, with no mnemonic.
        setName(action, null);
        action.putValue(Action.NAME, value);
        action.putValue(Action.MNEMONIC_KEY, new Integer(0));
        if (action.getValue(Action.SHORT_DESCRIPTION) == null) {
            setTooltipFromName(action);
        }
    }

    public static void setName(final Action action,
                               final String value)
    {
        // Rejected before any property is written, so a failed call changes nothing.
        if (action == null) {
            throw new IllegalArgumentException("'action' cannot be null");
        }

        if (value == null) {
            action.putValue(Action.NAME, null);
            action.putValue(Action.MNEMONIC_KEY, null);
            action.putValue("MnemonicIndex", null);
            // Returns before the tooltip step, so an existing short description is left as it is.
            return;
        } else {
            action.putValue(Action.NAME, MJUtilities.exciseAmpersand(value));

            //Determine the mnemonic, if any
            int mnemonicIndex = MJUtilities.indexOfMnemonic(value);
            // 0 stands for "no mnemonic", giving key 0.
            char realChar = (mnemonicIndex == -1) ? 0 : value.charAt(mnemonicIndex);
            char upperChar = (realChar == 0) ? 0
                             : Character.toUpperCase(realChar);

            // If new mnemonic is the same as the old, set it first to something else
            //   to force the change event.
            Object currentValue = action.getValue(Action.MNEMONIC_KEY);
            // The key is the upper-case character code, e.g. "&one" gives 'O', 79.
            Integer proposedValue = new Integer(upperChar);
            if ( (currentValue != null) && currentValue.equals(proposedValue)) {
                // 0 is the temporary value; it is also what setTooltipFromName treats as no
                // mnemonic.
                action.putValue(Action.MNEMONIC_KEY, new Integer(0));
            }
            action.putValue(Action.MNEMONIC_KEY, proposedValue);
            // Cleared first so an index left from a previous name can't survive.
            action.putValue("MnemonicIndex", null);

            // The index is only needed when an earlier occurrence of the same letter would
            // otherwise be underlined. mnemonicIndex counts the ampersand, so 1 is subtracted: in
            // "Open &other" 'o' is at 6, and "Open other" has it at 5.
            if (mnemonicIndex != -1) {
                if (value.indexOf(realChar) < mnemonicIndex) {
                    // Slight optimization for the common case, instead
                    // of looking for case issues.
                    action.putValue("MnemonicIndex",
                                    new Integer(mnemonicIndex - 1));
                } else { // Otherwise, check the possibility of the opposite case.
                    // Non-letters stay '\0' and get no index.
                    char reverseCase = '\0';
                    if (Character.isUpperCase(realChar)) {
                        reverseCase = Character.toLowerCase(realChar);
                    } else if (Character.isLowerCase(realChar)) {
                        reverseCase = Character.toUpperCase(realChar);
                    }
                    if (reverseCase != 0) {
                        int reverseCaseIndex = value.indexOf(reverseCase);
                        if ((reverseCaseIndex != -1)
                            && (reverseCaseIndex < mnemonicIndex))
                        {
                            action.putValue("MnemonicIndex",
                                            new Integer(mnemonicIndex - 1));
                        }
                    }
                }
            }
        }

        //set the short description if none exists
        Object shortDesc = action.getValue(Action.SHORT_DESCRIPTION);
        // Only fills an empty short description; once set by an earlier call, renaming does not
        // update it.
        if (shortDesc == null) {
            setTooltipFromName(action);
        }
    }

    /**
     * Sets a short description (<code>Action.SHORT_DESCRIPTION</code>) property
     * based on the NAME property.
     *
     * @param action
     * @see javax.swing.Action#NAME
     * @see javax.swing.Action#SHORT_DESCRIPTION
     */
    public static void setTooltipFromName(final Action action)
    {
        if (action == null) {
            throw new IllegalArgumentException("'action' cannot be null");
        }

        String name = (String) action.getValue(Action.NAME);

        //Tooltips should not have mnemonic information.
        Integer mnemonic = (Integer) action.getValue(Action.MNEMONIC_KEY);
        // A key of 0 means no mnemonic, so the name is used unchanged.
        if ((mnemonic != null) && (mnemonic.intValue() != 0)) {
            name = MJUtilities.removeMnemonicText(name, mnemonic);
        }

        // A null name stores a null short description.
        action.putValue(Action.SHORT_DESCRIPTION, name);
    }

    /**
     * All methods are static, so no instances can be created.
     */
    private ActionUtils()
    {}

} // End: ActionUtils class
