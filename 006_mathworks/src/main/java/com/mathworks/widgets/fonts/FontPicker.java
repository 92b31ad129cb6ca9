/*
 * Holds the selected font and wraps one child panel: either BasicFontPicker with name, style and
 * size combos, or EnhancedFontPicker, which adds a sample label. A user edit in the child calls
 * setSelectedFont, which stores the font and pushes it back into the child through updateControls.
 * The child then calls fireItemEvent to notify the listeners added through the ItemSelectable
 * methods. Enabled state also flows down to the child, through setEnabled.
 */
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

public class FontPicker extends MJPanel implements ItemSelectable {
    // Global data    
    protected static final String SIZES[] = { "8", "9", "10", "12", "14",
                                               "18", "24", "36", "48" };
    /**
     * Each index equals the matching Font style value: 0 is PLAIN, 1 is BOLD, 2 is ITALIC and 3 is
     * BOLD|ITALIC. BasicFontPicker uses the selected index directly as the style, and uses
     * getStyle() directly as the index.
     */
    protected static final String STYLES[] = { "Plain", "Bold", "Italic", 
                                                "Bold Italic" };

    /**
     * BasicFontPicker only tests for LONG_LAYOUT, so this value or any other unknown value gives
     * the two-row grid arrangement.
     */
    public static final int GRID_LAYOUT = 1;
    public static final int LONG_LAYOUT = 2;

    // Member data
    private Font       fSelectedFont;             //!< The currently selected font
    private Component  fPicker;                 //!< The font picker...
    private ItemListener fItemListener;              //!< Item listener
    public static ResourceBundle sRes= 
        ResourceBundle.getBundle(
        "com.mathworks.widgets.fonts.resources.RES_Fonts");                 //!< Resource bundle

           
    //------------------------- FontPicker ---------------------------------
    // Construct a font picker with all of the provided parameters.
    //----------------------------------------------------------------------
    public FontPicker(Font selectedFont, boolean showSample, int layout, String[] names)
    {
        // Construct the panel
        setLayout(new BorderLayout());
        
        
        // The font must be set before the child is built, because each child constructor calls
        // updateControls, which reads getSelectedFont.
        if (selectedFont == null)
            fSelectedFont = FontPrefs.DEFAULT_TEXT_FONT;
        else
            fSelectedFont = selectedFont;

        // Construct the appropriate picker
        if (showSample)
        {
            // With a sample, the layout argument is ignored; EnhancedFontPicker always builds its
            // inner picker with LONG_LAYOUT.
            fPicker = new EnhancedFontPicker(this, names);
        }
        else
        {
            fPicker = new BasicFontPicker(this, layout, names);
        }
                    
        // Add the picker
        add(fPicker, BorderLayout.CENTER);
    }

    //------------------------- FontPicker ---------------------------------
    // Construct a font picker with the provided parameters and the
    // system font list.
    //----------------------------------------------------------------------
    public FontPicker(Font selectedFont, boolean showSample, int layout)
    {
        // The font name combo is filled from MJUtilities.getFontList.
        this(selectedFont, showSample, layout, MJUtilities.getFontList());

    }

    //------------------------- FontPicker ---------------------------------
    // Construct a font picker with the provided parameters and the long
    // layout.
    //----------------------------------------------------------------------
    public FontPicker(Font selectedFont, boolean showSample, String[] names)
    {
        this(selectedFont, showSample, LONG_LAYOUT, names);
    }

    //------------------------- FontPicker ---------------------------------
    // Construct a font picker with the provided font and whether a sample
    // panel should be displayed.
    //----------------------------------------------------------------------
    public FontPicker(Font selectedFont, boolean showSample)
    {
        this(selectedFont, showSample, LONG_LAYOUT);
    }

    //------------------------- FontPicker ---------------------------------
    // Construct font picker with the provided font
    //----------------------------------------------------------------------
    public FontPicker(Font selectedFont)
    {
        this(selectedFont, false, LONG_LAYOUT);
    }

    //------------------------- FontPicker ---------------------------------
    // Construct font picker with the default font
    //----------------------------------------------------------------------
    public FontPicker()
    {
        this(null, false, LONG_LAYOUT);
    }

    public Font getSelectedFont()
    {
        return fSelectedFont;
    }

    public void setSelectedFont(Font font)
    {
        // The font must be non-null, since BasicFontPicker.updateControls calls getName on it.
        // This does not fire an item event itself; only the child's change handler calls
        // fireItemEvent, and only after a real change.
        fSelectedFont = font;
        updateControls();
    }

    public void setSampleAntialiased(boolean antiAliased)
    {
        // A basic picker has no sample, so this call does nothing then, and isSampleAntialiased
        // reports false.
        if (fPicker instanceof EnhancedFontPicker)
            ((EnhancedFontPicker)fPicker).setAntialiased(antiAliased);
    }

    public boolean isSampleAntialiased()
    {
        if (fPicker instanceof EnhancedFontPicker)
            return ((EnhancedFontPicker)fPicker).isAntialiased();
        return false;   
    }

    @Override
    public void setEnabled(boolean b)
    {
        // The superclass call comes first, so that isEnabled already returns the new value when
        // updateControls copies it to the combos and the sample.
        super.setEnabled(b);  
        updateControls();
    }
    
    //------------------------ getSelectedObjects =======---------------------
    //
    // ItemSelectable implementation
    //
    //----------------------------------------------------------------------    
    public Object[] getSelectedObjects()
    {
        // The ItemSelectable selection is always exactly one element, the current font.
        Object[] selectedObjects = new Object[1];
        selectedObjects[0] = getSelectedFont();
        return selectedObjects;
    }

    //------------------------ addItemListener =======-----------------------
    //
    // ItemSelectable implementation
    //
    //----------------------------------------------------------------------    
    public void addItemListener(ItemListener l)
    {
        // AWTEventMulticaster chains listeners into one ItemListener. Adding to a null chain
        // simply returns the new listener, so fItemListener stays null until the first listener is
        // added.
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }
    
    //------------------------ removeItemListener =======--------------------
    //
    // ItemSelectable implementation
    //
    //----------------------------------------------------------------------    
    public void removeItemListener(ItemListener l)
    {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }    
    
    public void setNamesWithPrefix(String prefix)
    {
        if (fPicker instanceof BasicFontPicker)
            ((BasicFontPicker)fPicker).setNamesWithPrefix(prefix);
        else if (fPicker instanceof EnhancedFontPicker)
            ((EnhancedFontPicker)fPicker).setNamesWithPrefix(prefix);
        
        // Child controls get their own prefixed names first; this line then names the child panel
        // itself.
        fPicker.setName(prefix + "Picker");
    }
    
  

    //------------------------ updateControls ======------------------------
    // Update the controls with the current font
    //----------------------------------------------------------------------
    private void updateControls()
    {
        // fPicker is typed as Component, so the update is routed by checking its concrete class.
        if (fPicker instanceof BasicFontPicker)
            ((BasicFontPicker)fPicker).updateControls();
        else if (fPicker instanceof EnhancedFontPicker)
            ((EnhancedFontPicker)fPicker).updateControls();
    }
      
    //------------------------ fireItemEvent ========---------------------------
    // Notify listeners that the selected font has been changed.
    //----------------------------------------------------------------------
    protected void fireItemEvent()
    {
        if (fItemListener != null)
        {
            // ITEM_FIRST is the same id as ITEM_STATE_CHANGED. The item passed along is the newly
            // selected font.
            ItemEvent itemEvent = new ItemEvent(
                this,
                ItemEvent.ITEM_FIRST,
                getSelectedFont(),
                ItemEvent.SELECTED);
            
            fItemListener.itemStateChanged(itemEvent);
        }
    } 
}
