package com.mathworks.widgets.fonts;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

//=======================================================================
//          BasicFontPicker
//=======================================================================
class BasicFontPicker extends MJPanel
{
    private FontPicker  fOwner;
    private MJComboBox  fNameChoice;
    private MJComboBox  fStyleChoice;
    private MJComboBox  fSizeCombo;

    /** True while updateControls is setting the controls from the owner's font. */
    private boolean     fUpdating;
    
    /**
     * LONG_LAYOUT puts everything on one row; any other value, GRID_LAYOUT included, gives two
     * rows with the name on top and style plus size below.
     */
    BasicFontPicker(FontPicker aFontPicker,
                    int layout,
                    String names[])
    {
        fOwner = aFontPicker;
        
        // Construct the panel
        setLayout(new BorderLayout());

        // Construct the choice items
        fNameChoice = new MJComboBox(names);
        fStyleChoice = new MJComboBox(FontPicker.STYLES);
        fSizeCombo = new MJComboBox(FontPicker.SIZES);
        fSizeCombo.setEditorColumnCount(4); 
        // The size combo is editable so sizes outside SIZES can be typed; updateSelectedFont
        // parses the text and rejects bad values.
        fSizeCombo.setEditable(true);

        // Construct one of two layouts
        if (layout == FontPicker.LONG_LAYOUT)
        {
            MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.CENTER, 4, 0));
            panel.add(fStyleChoice);
            panel.add(fSizeCombo);
            add(fNameChoice, BorderLayout.CENTER);
            add(panel, BorderLayout.EAST);
        }
        else
        {
            MJPanel panel1 = new MJPanel(new MGridLayout(2, 1, 0, 0, 131072));
            MJPanel panel2 = new MJPanel(new BorderLayout());
            panel2.add(fStyleChoice, BorderLayout.CENTER);
            panel2.add(fSizeCombo, BorderLayout.EAST);
            panel1.add(fNameChoice);
            panel1.add(panel2);
            add(panel1, BorderLayout.CENTER);
        }
        
        // Construct the appropriate handler and listen to the choices
        ChoiceHandler handler = new ChoiceHandler();
        fNameChoice.addItemListener(handler);
        fStyleChoice.addItemListener(handler);
        fSizeCombo.addItemListener(handler);
        // The action listener catches Enter after typing a size; if the typed size is rejected,
        // the controls are reset to the current font.
        fSizeCombo.addActionListener(handler);

        // Update the controls.
        updateControls();
    }
    
    //------------------------- getPreferredSize ---------------------------
    //
    // Preferred size is the panel's preferred size, limited to the width
    // of 35 'M' characters of the current font.
    //----------------------------------------------------------------------
    @Override
    public Dimension getPreferredSize()
    {
        Dimension dim = super.getPreferredSize();
        // Only the width is capped, at 35 'M' widths of the current font; with an 8-pixel 'M' the
        // cap is 280 pixels.
        int padding = getFontMetrics(getFont()).charWidth('M') * 35;
        if (dim.width > padding)
            dim.width = padding;
        return dim;
    }

    /**
     * Component names get the prefix as is, while accessible names are the prefix joined to the
     * localized resource strings.
     */
    public void setNamesWithPrefix(String prefix)
    {
        setName(prefix + "FontPicker");
        fNameChoice.setName(prefix + "NameChoice");
        fStyleChoice.setName(prefix + "StyleChoice");
        fSizeCombo.setName(prefix + "SizeChoice");

        fStyleChoice.getAccessibleContext().setAccessibleName(prefix +
            FontPicker.sRes.getString("font.acc.style"));

        fSizeCombo.getAccessibleContext().setAccessibleName(prefix +
            FontPicker.sRes.getString("font.acc.size"));

        fNameChoice.getAccessibleContext().setAccessibleName(prefix + 
            FontPicker.sRes.getString("font.acc.name"));          
    }

    //------------------------ updateControls ======------------------------
    // Update the controls with the current font
    //----------------------------------------------------------------------
    protected void updateControls()
    {
        fUpdating = true;
        try
        {
            // Get the current font
            Font font = fOwner.getSelectedFont();
            String name = font.getName();
            // The Font style values PLAIN=0, BOLD=1, ITALIC=2 and BOLD|ITALIC=3 match the order of
            // STYLES, so the style is used directly as a combo index.
            int style = font.getStyle();
            int size = font.getSize();

            // Update the name choice
            for (int i = 0; i < fNameChoice.getItemCount(); i++)
            {
                String val = (String)fNameChoice.getItemAt(i);
                // The name selection changes only on an exact match; a font name missing from the
                // list leaves the previous selection in place.
                if (name.equals(val))
                {
                    fNameChoice.setSelectedIndex(i);
                    break;
                }
            }
            // Update the style choice
            fStyleChoice.setSelectedIndex(style);
            // Update the size combo
            fSizeCombo.setSelectedItem(Integer.toString(size));

            // Set the context
            fNameChoice.setEnabled(fOwner.isEnabled());
            // Set the context
            fStyleChoice.setEnabled(fOwner.isEnabled());
            fSizeCombo.setEnabled(fOwner.isEnabled());
        }
        finally
        {
            fUpdating = false;
        }
    }

    //------------------------ updateSelectedFont ======---------------------
    // Updates the font in the owner based on the new selection
    //
    // 1) Gather the new font information
    //    a) Get the font name
    //    b) Get the font style
    //    c) Get the font size.  Note that the size may not have been
    //       entered in the combo box edit area.
    // 2) If the new font is different then set the selected font
    //
    //----------------------------------------------------------------------
    private boolean updateSelectedFont()
    {
        String name = (String)fNameChoice.getSelectedItem();
        // The selected index maps back to a Font style value through the same order as STYLES.
        int style = fStyleChoice.getSelectedIndex();
        Font oldFont = fOwner.getSelectedFont();
        int size = 0;

        try 
        {
            // Non-numeric text, an empty selection (parseInt on null throws
            // NumberFormatException), or a value below 1 all fall back to the old size; "abc" or
            // "0" keep a current size of 12.
            size = Integer.parseInt((String)fSizeCombo.getSelectedItem());
            if (size < 1) size =  oldFont.getSize();
        }
        catch (NumberFormatException e) 
        {
            size =  oldFont.getSize();
        }

        Font newFont = new Font(name, style, size);
        
        boolean fontHasChanged = false;
        // Only a real change updates the owner and returns true. setSelectedFont calls back into
        // updateControls, which sets the combos again; the handler ignores those events.
        if (!name.equals(oldFont.getName()) || style != oldFont.getStyle() || size != oldFont.getSize())
        {
            fOwner.setSelectedFont(newFont);
            fontHasChanged = true;
        }
        return fontHasChanged;
    }

    //
    //========================= ChoiceHandler ============================
    // Handles any changes that the user has made to the font.
    //====================================================================
    private class ChoiceHandler implements ItemListener, TextListener,
                                         ActionListener
    {
        //-----------------------= actionPerformed ===---------------------
        // Handles any actions performed.  This is necessary because we
        // may check for changes in the size when they have hit return
        // after modifying size
        //------------------------------------------------------------------
        public void actionPerformed(ActionEvent evt)
        {
            if (fUpdating)
                return;
            // With no change, for example after rejected size text, the controls are redrawn from
            // the current font, which replaces the rejected text.
            if (updateSelectedFont())
                fOwner.fireItemEvent();
            else
                updateControls();
        }

        //----------------------= textValueChanged ===---------------------
        // Handles any text value changes made to the font size.
        //------------------------------------------------------------------
        public void textValueChanged(TextEvent evt) 
        {
            if (updateSelectedFont())
                fOwner.fireItemEvent();
        }

        public void itemStateChanged(ItemEvent evt) 
        {
            if (fUpdating)
                return;
            // A combo reports both a deselection and a selection; the change check keeps this to
            // one notification per actual font change.
            if (updateSelectedFont())
                fOwner.fireItemEvent();
        }
    }    

}
