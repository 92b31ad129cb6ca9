package com.mathworks.mwswing;

import javax.swing.Action;

/**
 * Utility methods for <code>javax.swing.Action</code> and its implementations.
 */
public class ActionUtils {

    public static void setName(final Action action, final String name) {
        setName(action, name, true);
    }

    /**
     * <p>
     * Set an <code>Action</code>'s menu text for menu items, buttons and tool-bar
     * buttons. The <code>Action.NAME</code> property string is set to
     * <code>name</code>. If <code>translateAmpersand</code> is true, <i>&amp;</i>
     * characters are treated as mnemonic markers.
     * </p>
     * <hr />
     * <p>
     * The property <code>Action.MNEMONIC_KEY</code> is set to the upper-case mnemonic
     * character, or 0 if <code>name</code> has no mnemonic.
     * </p>
     * <p>
     * The property "MnemonicIndex" is set to the shifted mnemonic index when the
     * mnemonic character also occurs earlier in <code>name</code>, otherwise
     * <code>null</code>.
     * 
     * @param action
     *            the action to update
     * @param name
     *            the text to set as the name
     * @param translateAmpersand
     *            if true, treat &amp; as mnemonic markers and remove from the
     *            string
     * @exception IllegalArgumentException
     *                if <code>action</code> is null
     * @pre action != null
     */
    public static void setName(final Action action, final String name,
            final boolean translateAmpersand) {
        // A null name clears the name, mnemonic and index. The tooltip is left untouched.
        if (action == null) {
            throw new IllegalArgumentException("'action' cannot be null");
        }
        if (name == null) {
            action.putValue(Action.NAME, null);
            action.putValue(Action.MNEMONIC_KEY, null);
            action.putValue("MnemonicIndex", null);
            return;
        }
        action.putValue("AmpersandIsMnemonic", translateAmpersand);
        action.putValue(Action.NAME, translateAmpersand ? MJUtilities.exciseAmpersand(name)
                : name);

        // With translation off there is never a mnemonic, so MNEMONIC_KEY becomes 0.
        final int mnemonicIndex = translateAmpersand ? MJUtilities.indexOfMnemonic(name)
                : -1;
        final char mnemonicChar = (mnemonicIndex == -1) ? '\0' : name.charAt(mnemonicIndex);
        final char mnemonicKey = mnemonicChar == '\0' ? '\0' : Character
                .toUpperCase(mnemonicChar);
        final Object mnemonic = action.getValue(Action.MNEMONIC_KEY);
        // Setting 0 first guarantees a real change when the key is re-set to the same value.
        // Property change events are not fired when old and new values are equal.
        if ((mnemonic != null) && mnemonic.equals((int) mnemonicKey)) {
            action.putValue(Action.MNEMONIC_KEY, (int) 0);
        }
        action.putValue(Action.MNEMONIC_KEY, (int) mnemonicKey);
        action.putValue("MnemonicIndex", null);
        // The index is stored only when the mnemonic letter, in either case, also appears earlier;
        // otherwise it stays null. For "Look &Left", the mnemonic is at 6 and 'L' is also at 0, so
        // the stored index is 5, one less for the removed ampersand.
        if (mnemonicIndex != -1) {
            // If there is more than one occurrence of the mnemonic shift the index back
            if (name.indexOf(mnemonicChar) < mnemonicIndex) {
                action.putValue("MnemonicIndex", mnemonicIndex - 1);
            }
            // Or if there is also another character before the mnemonic which is of
            // different case
            else {
                char otherCaseCharacter = 0;
                // Get it with the case we don't have
                if (Character.isUpperCase(mnemonicChar)) {
                    otherCaseCharacter = Character.toLowerCase(mnemonicChar);
                } else if (Character.isLowerCase(mnemonicChar)) {
                    otherCaseCharacter = Character.toUpperCase(mnemonicChar);
                }

                if (otherCaseCharacter != 0) {
                    final int otherCaseIndex = name.indexOf(otherCaseCharacter);
                    if ((otherCaseIndex != -1) && (otherCaseIndex < mnemonicIndex)) {
                        action.putValue("MnemonicIndex",
                                mnemonicIndex - 1);
                    }
                }
            }
        }
        // A tooltip already set, including one derived from an earlier name, is kept. A rename
        // does not refresh it.
        if (action.getValue(Action.SHORT_DESCRIPTION) == null) {
            setTooltipFromName(action);
        }
    }

    /**
     * Change the tool-tip for an existing action to be the same as its name
     * 
     * @param action
     *            a non-null Action
     * @exception IllegalArgumentException
     *                if <code>action</code> is null
     * @pre action != null
     */
    public static void setTooltipFromName(final Action action) {
        if (action == null) {
            throw new IllegalArgumentException("'action' cannot be null");
        }

        String plainText = (String) action.getValue(Action.NAME);
        final Integer mnemonicKey = (Integer) action.getValue(Action.MNEMONIC_KEY);
        if ((mnemonicKey != null) && (mnemonicKey.intValue() != 0)) {
            // A key of 0 means no mnemonic, and the name is used unchanged.
            plainText = MJUtilities.removeMnemonicText(plainText, mnemonicKey);
        }
        action.putValue(Action.SHORT_DESCRIPTION, plainText);
    }

    /**
     * No public constructor.
     */
    private ActionUtils() {
    }

}
