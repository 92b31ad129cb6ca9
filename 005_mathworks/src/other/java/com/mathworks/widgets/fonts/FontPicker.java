package com.mathworks.widgets.fonts;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.FontPrefs;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

/**
 * FontPicker provides several GUI options for selecting a font name, style, and
 * size. The font picker comes in 3 varieties: basic, grid, and enhanced. Two
 * layout options are also provided to specify the layout of the component.
 * <p>
 * Usage:
 * 
 * <pre>
 *   FontPicker.GRID_LAYOUT = 1
 *   FontPicker.LONG_LAYOUT = 2
 * </pre>
 * 
 * The layout argument is a hint in that the layout of the panel will only be
 * used if the isEnhanced argument is set to <code>false</code>
 * </p>
 */
public class FontPicker extends MJPanel implements ItemSelectable {

    // defaults to standard sizes
    protected static final String[] SIZES = {"8", "9", "10", "12", "14", "18", "24", "36", "48"};

    // defaults to standard styles
    protected static final String[] STYLES = {"Plain", "Bold", "Italic", "Bold Italic"};

    /**
     * GRID_LAYOUT
     * 
     * @see #FontPicker(java.awt.Font, boolean, int)
     */
    public static final int GRID_LAYOUT = 1;

    /**
     * LONG_LAYOUT
     * 
     * @see #FontPicker(java.awt.Font, boolean, int)
     */
    public static final int LONG_LAYOUT = 2;

    private Font fSelectedFont;
    private Component fPicker;
    private ItemListener fItemListener;

    /**
     * Loaded when the class initializes; a missing bundle fails class loading.
     */
    public static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.fonts.resources.RES_Fonts");

    /**
     * Creates a picker with the default value, selecting from the specified list
     * of fonts.
     * 
     * @param defaultVal
     *            a Font to display as the currently selected font. If <code>null</code>,
     *            FontPrefs.DEFAULT_TEXT_FONT displays as the currently selected font.
     * @param isEnhanced
     *            If true, an enhanced picker will be created.
     *            <p>
     *            The EnhancedFontPicker displays a MJComboBox for font names and size,
     *            and a MJPanel containing a MultilineLabel with some example text on
     *            it.
     *            <p>
     * @param lay
     *            The specified layout of the picker panel. This is only a hint
     *            in that the layout of the panel will only be used if the isEnhanced
     *            argument is set to <code>false</code>.
     *            <p>
     *            GRID_LAYOUT = 1, LONG_LAYOUT = 2
     *            <p>
     * @param fontList String[] of fontnames.
     */
    public FontPicker(Font defaultVal, boolean isEnhanced, int lay, String[] fontList) {

        this.setLayout(new BorderLayout());
        // The selected font must be set before the picker is built, because the picker's
        // constructor reads it.
        if (defaultVal == null) {
            fSelectedFont = FontPrefs.DEFAULT_TEXT_FONT;
        } else {
            fSelectedFont = defaultVal;
        }
        if (isEnhanced) {
            fPicker = new EnhancedFontPicker(this, fontList);
        } else {
            // Any lay value other than LONG_LAYOUT gives the grid layout.
            fPicker = new BasicFontPicker(this, lay, fontList);
        }

        this.add(fPicker, BorderLayout.CENTER);
    }

    /**
     * Creates a picker with the default value, selecting from the system
     * list of fonts.
     * 
     * @param defaultVal
     *            a Font to display as the currently selected font. If <code>null</code>,
     *            FontPrefs.DEFAULT_TEXT_FONT displays as the currently selected font.
     * @param isEnhanced
     *            If true, an enhanced picker will be created.
     *            <p>
     *            The EnhancedFontPicker displays a MJComboBox for font names and size,
     *            and a MJPanel containing a MultilineLabel with some example text on
     *            it.
     *            <p>
     * @param lay
     *            The specified layout of the picker panel. This is only a hint
     *            in that the layout of the panel will only be used if the isEnhanced
     *            argument is set to <code>false</code>.
     *            <p>
     *            GRID_LAYOUT = 1, LONG_LAYOUT = 2
     *            <p>
     */
    public FontPicker(Font defaultVal, boolean isEnhanced, int lay) {
        this(defaultVal, isEnhanced, lay, MJUtilities.getFontList());
    }

    /**
     * Creates a picker with the default value selecting from the specified list
     * of fonts.
     * 
     * @param defaultVal
     *            a Font to display as the currently selected font. If <code>null</code>,
     *            FontPrefs.DEFAULT_TEXT_FONT displays as the currently selected font.
     * @param isEnhanced
     *            If true, an enhanced picker will be created.
     *            <p>
     *            The EnhancedFontPicker displays a MJComboBox for font names and size,
     *            and a MJPanel containing a MultilineLabel with some example text on
     *            it.
     *            <p>
     * @param fontList
     *            String[] of fontnames.
     */
    public FontPicker(Font defaultVal, boolean isEnhanced, String[] fontList) {
        this(defaultVal, isEnhanced, LONG_LAYOUT, fontList);
    }

    /**
     * Creates a picker with the default value.
     * 
     * @param defaultVal
     *            a Font to display as the currently selected font. If <code>null</code>,
     *            FontPrefs.DEFAULT_TEXT_FONT displays as the currently selected font.
     * @param isEnhanced
     *            If true, an enhanced picker will be created.
     *            <p>
     *            The EnhancedFontPicker displays a MJComboBox for font names and size,
     *            and a MJPanel containing a MultilineLabel with some example text on
     *            it.
     *            <p>
     */
    public FontPicker(Font defaultVal, boolean isEnhanced) {
        this(defaultVal, isEnhanced, LONG_LAYOUT);
    }

    /**
     * Creates a picker with a specified default value.
     * 
     * @param defaultVal
     *            a Font to display as the currently selected font. If <code>null</code>
     *            FontPrefs.DEFAULT_TEXT_FONT displays as the currently selected font.
     */
    public FontPicker(Font defaultVal) {
        this(defaultVal, false, LONG_LAYOUT);
    }

    /**
     * Creates a picker with the default text font.
     */
    public FontPicker() {
        this(null, false, LONG_LAYOUT);
    }

    /**
     * Gets the currently selected font.
     * 
     * @return the currently selected Font.
     */
    public Font getSelectedFont() {
        return fSelectedFont;
    }

    /**
     * Changes the currently selected font and updates the controls.
     * 
     * @param defaultVal
     *            the Font to select as the current font.
     */
    public void setSelectedFont(Font defaultVal) {
        // Must not be null, because the pickers read its name, style and size. No item event is
        // fired here; listeners hear only of changes made through the controls.
        fSelectedFont = defaultVal;
        updateControls();
    }

    /**
     * Sets whether the sample space text should be antialiased.
     * 
     * @param state
     *            true to turn antialiasing on
     */
    public void setSampleAntialiased(boolean state) {
        // Has no effect on a basic picker.
        if (fPicker instanceof EnhancedFontPicker) {
            ((EnhancedFontPicker) fPicker).setAntialiased(state);
        }
    }

    /**
     * Queries whether this picker is antialiased.
     * 
     * @return <code>true</code> if and only if the picker is an
     *         enhanced picker and the sample text is antialiased.
     */
    public boolean isSampleAntialiased() {
        boolean result = false;
        if (fPicker instanceof EnhancedFontPicker) {
            result = ((EnhancedFontPicker) fPicker).isAntialiased();
        }
        return result;
    }

    /**
     * Sets the whole contents of this component to be enabled or disabled.
     * 
     * @param flag
     *            true to enable this component
     */
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
        // Propagates the new enabled state to the child controls.
        updateControls();
    }

    /**
     * Gets the selected font in an array
     * 
     * @return the currently selected Font.
     */
    public Object[] getSelectedObjects() {
        // Always a single-element array holding the selected Font.
        return new Object[] {getSelectedFont()};
    }

    /**
     * Adds a listener that is called whenever the selected item changes.
     * 
     * @param listener
     *            the ItemListener to add.
     */
    public void addItemListener(ItemListener listener) {
        // A null listener leaves the chain unchanged.
        fItemListener = AWTEventMulticaster.add(fItemListener, listener);
    }

    /**
     * Removes an item listener that was listening to the selected item.
     * 
     * @param listener
     *            the ItemListener to remove.
     */
    public void removeItemListener(ItemListener listener) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, listener);
    }

    /**
     * Adds a name prefix to all the components of the pickers. For example,
     * ("Header") would prefix all the components with "Header".
     * 
     * @param n
     *            String prefix to add to the component names
     */
    public void setNamesWithPrefix(String n) {
        // The child names are set first. The picker's own name is then set last, so for a basic
        // picker "HeaderPicker" replaces "HeaderFontPicker".
        if (fPicker instanceof BasicFontPicker) {
            ((BasicFontPicker) fPicker).setNamesWithPrefix(n);
        } else if (fPicker instanceof EnhancedFontPicker) {
            ((EnhancedFontPicker) fPicker).setNamesWithPrefix(n);
        }
        fPicker.setName(n + "Picker");
    }

    private void updateControls() {
        if (fPicker instanceof BasicFontPicker) {
            ((BasicFontPicker) fPicker).updateControls();
        } else if (fPicker instanceof EnhancedFontPicker) {
            ((EnhancedFontPicker) fPicker).updateControls();
        }
    }

    /**
     * Sends an ITEM_STATE_CHANGED event whose item is the selected Font and whose state is
     * SELECTED. Nothing is sent when no listener is registered.
     */
    protected void fireItemEvent() {
        if (fItemListener != null) {
            ItemEvent evt = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedFont(),
                    ItemEvent.SELECTED);
            fItemListener.itemStateChanged(evt);
        }
    }

}
