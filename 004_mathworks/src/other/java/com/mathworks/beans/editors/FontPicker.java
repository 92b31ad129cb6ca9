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

/**
 * This class defines the font picker custom editor component.  The
 * font picker contains three component parts:<br>
 * 1) Name list<br>
 * 2) Size list<br>
 * 3) Style toggles<br>
 */
public class FontPicker extends MWPanel implements ItemSelectable
{
    /////////////////////////////////////////////////////////////
    // Static Data
    /////////////////////////////////////////////////////////////

    /* Default font sizes */
    protected static final String[]  SIZES = {"9", "10", "12", "14", "18", "24", "36", "48"};

    /* Default font styles */
    protected static final String[]  STYLES = {"Plain", "Bold", "Italic", "Bold Italic"};

    /* Default font names */
    protected static final String[]  NAMES = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

    /////////////////////////////////////////////////////////////
    // Local Data
    /////////////////////////////////////////////////////////////

    private Font                fSelectedFont;
    /**
     * Holds either an EnhancedFontPicker or a BasicFontPicker; updateControls dispatches on which
     * one.
     */
    private Component           fPicker;
    /**
     * Multicaster chain built by AWTEventMulticaster; null while no listener is registered.
     */
    private ItemListener        fItemListener;

    /**
     * Resource bundle containing i18n strings.
     */
    protected static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.beans.editors.resources.RES_Editors");

    ////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////


    /**
     * Construct a font picker with the enhanced or basic UI.
     */
    public FontPicker(Font selected, boolean enhanced) {
        setLayout(new BorderLayout());

        // Fall back to the default font if none is given
        if (selected == null) {
            fSelectedFont = Decorations.getFont(0);
        } else {
            fSelectedFont = selected;
        }

        // Create the main controls
        if (enhanced) {
            // fSelectedFont is set before the child picker is built because the child's
            // constructor reads the selection.
            fPicker = new EnhancedFontPicker(this);
        } else {
            fPicker = new BasicFontPicker(this);
        }
        add(fPicker, BorderLayout.CENTER);
    }

    /**
     * Construct a basic font picker with the given font selected.
     */
    public FontPicker(Font selected) {
        this(selected, false);
    }

    /**
     * Construct a simple font picker with all of the properties
     * defaulting to the system font.
     */
    public FontPicker()
    {
        this(null, false);
    }

    /**
     * Return the currently selected font
     */
    public Font getSelectedFont(){
        return fSelectedFont;
    }

    /**
     * set the currently selected font
     */
    public void setSelectedFont(Font font){
        // Unlike the constructor, this applies no fallback, so a null font is stored as given.
        fSelectedFont = font;
        updateControls();
    }

    /**
     * Change the enable state of the font picker
     */
    public void setEnabled(boolean enable) {
        // updateControls passes the new enabled state on to the child controls.
        super.setEnabled(enable);
        updateControls();
    }

    /**
     * Implements ItemSelectable interface
     */
    public Object[] getSelectedObjects() {
        // Always a one-element array; the element is null after setSelectedFont(null).
        return new Object[] {getSelectedFont()} ;
    }

    /**
     * Implements ItemSelectable interface
     */
    public void addItemListener(ItemListener listener) {
        fItemListener = AWTEventMulticaster.add(fItemListener, listener);
    }

    /**
     * Implements ItemSelectable interface
     */
    public void removeItemListener(ItemListener listener) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, listener);
    }

    /**
     * Update the appearance of all of the controls that make up
     * the font picker.
     */
    private void updateControls() {
        // fPicker is null until the constructor assigns it; instanceof is false for null, so
        // nothing is updated then.
        if (fPicker instanceof BasicFontPicker) {
            ((BasicFontPicker) fPicker).updateControls();
        } else if (fPicker instanceof EnhancedFontPicker) {
            ((EnhancedFontPicker) fPicker).updateControls();
        }
    }

    /**
     * Fire an event to any listeners
     */
    protected void fireItemEvent() {
         if (fItemListener != null){
            // The event carries the current font as its item, with state SELECTED.
            ItemEvent evt = new ItemEvent(this,
                                          ItemEvent.ITEM_FIRST,
                                          getSelectedFont(),
                                          ItemEvent.SELECTED);
            fItemListener.itemStateChanged(evt);
         }
    }

}
