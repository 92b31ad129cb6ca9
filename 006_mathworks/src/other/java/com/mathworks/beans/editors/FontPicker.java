package com.mathworks.beans.editors;

import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

//========================================================================================
/**
 * A configurable gui component for picking the attributes of an Font. Supports the look
 * and feel of the java.awt.Choice component, but lets you get and set the value more in
 * the style of Font.
 */
public class FontPicker extends MWPanel implements ItemSelectable {

    // Stock constants
    protected static final String[] SIZES = new String[] { 
            "9", "10", "12", "14", "18", "24", "36", "48" };
    /**
     * Index i matches the Font style value i: PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC 3.
     */
    protected static final String[] STYLES = new String[] { 
            "Plain", "Bold", "Italic", "Bold Italic" };
    /**
     * The family names are read once, when the class loads.
     */
    protected static final String[] NAMES = 
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

    // Data members.
    private Font fSelectedFont;
    /**
     * This holds either a BasicFontPicker or an EnhancedFontPicker; updateControls dispatches on
     * which one.
     */
    private Component fPicker;
    private ItemListener fItemListener;
    /**
     * The delegates read their labels and sample text from this bundle. It loads during class
     * initialization.
     */
    protected static ResourceBundle sRes = 
                ResourceBundle.getBundle("com.mathworks.beans.editors.resources.RES_Editors");

    /**
     * @param initialValue
     *      The Font to use as the initial value; the default UI font is used when null.
     * @param alternateLayout
     *      Whether the alternate style layout should be used (with a sample display
     *      of the font).
     */
    public FontPicker(Font initialValue, boolean alternateLayout) {
        setLayout(new BorderLayout());

        // First initialize the selectedFont with the given font or the default UI font.
        if (initialValue == null) {
            // The selected font must be set before the delegate is built, because
            // EnhancedFontPicker's constructor calls updateControls, which reads it.
            fSelectedFont = Decorations.getFont(0);
        } else {
            fSelectedFont = initialValue;
        }

        // Initialize the picker control - enhanced or just basic
        if (alternateLayout) {
            fPicker = new EnhancedFontPicker(this);
        } else {
            fPicker = new BasicFontPicker(this);
        }
        add(fPicker, BorderLayout.CENTER);
    }

    /** Construct from Font, but don't use alternate layout. */
    public FontPicker(Font initialValue) {
        this(initialValue, false /* alternateLayout */);
    }

    /** The no-arg constructor - the displays value can be set later. */
    public FontPicker() { 
        this(null /* font */, false /* alternateLayout */);
    }

    /** 
     * Returns the currently selected font.
     */
    public Font getSelectedFont() { return fSelectedFont; }

    /**
     * Sets the currently selected font.
     */
    public void setSelectedFont(Font font) {
        // Setting the font does not notify listeners; only fireItemEvent does.
        fSelectedFont = font;
        updateControls();
    }

    /** Enables or disables the picker and refreshes its controls. */
    public void setEnabled(boolean enabled) {
        // The super call comes first so the delegates see the new enabled state when they refresh.
        super.setEnabled(enabled);
        updateControls();
    }

    /** Returns an array containing the Font.*/
    public Object[] getSelectedObjects() {
        // This always returns a single-element array, holding null if no font is selected.
        return new Object[] { getSelectedFont() };
    }

    //........................................................................................
    // Methods for managing listeners.
    //

    /** Add the font listener. */
    public void addItemListener(ItemListener listener) {
        // The multicaster chains listeners, and adding a null listener leaves the chain unchanged.
        fItemListener = (ItemListener)AWTEventMulticaster.add(fItemListener, listener);
    }

    /** Remove the font listener. */
    public void removeItemListener(ItemListener listener) {
        fItemListener = (ItemListener)AWTEventMulticaster.remove(fItemListener, listener);
    }

    /** Tell the delegate to update. */
    private void updateControls() {
        // Tell our delegate to do the update work.
        if (fPicker instanceof BasicFontPicker) {
            ((BasicFontPicker)fPicker).updateControls();
        } else if (fPicker instanceof EnhancedFontPicker) {
            ((EnhancedFontPicker)fPicker).updateControls();
        }
    }

    /** Fires an item event. */
    protected void fireItemEvent() {
        if (fItemListener != null) {
            // The event's item is the selected font, and its state is always SELECTED.
            ItemEvent fontEvent = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                                                    getSelectedFont(), ItemEvent.SELECTED);
            fItemListener.itemStateChanged(fontEvent);
        }
    }

}
