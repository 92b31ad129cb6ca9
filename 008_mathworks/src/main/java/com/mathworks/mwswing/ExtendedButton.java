package com.mathworks.mwswing;

/**
* ExtendedButton is an interface for extra functionality and other
* necessary additions to the standard components used in a UI.
*<p>
*Many of the standard elements in a GUI, such as buttons
*and menu items, can have both an icon and a text label. Sometime a
*menu item or button must be programatically changed to remove all text,
*letting the icon do the describing.
*</p>
*
*/
public interface ExtendedButton
{
    /**
     * Turns on and off Automatic Mnemonics, when text is set.
     *
     * @param boo
     *            whether Automatic Mnemonics are enabled.
     */

     public void setAutoMnemonicEnabled(boolean boo);

    /**
     * Shows whether or not Automatic Mnemonics are enabled
     * for this button.
     *
     * @return boolean
     */
     public boolean isAutoMnemonicEnabled();

    /**
     * Returns {@code true} if the button is hiding the label,
     * {@code false} otherwise.
     *
     * @return true if the button label is hidden
     */
    public boolean isTextHidden();

    /**
     * Make this button show only the icon.
     */
    public void hideText();
    
    /**
     * Gets the button's text label
     * that is used to hide and reveal the text.
     *
     * @return the hidden text label.
     */
    public String getHiddenText();

    /**
     * Make the button show both icon and label.
     */
    public void unHideText();
}
