package com.mathworks.bde.components;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * A generic font picker that will allow the user to change the properties of
 * s font object.  One or more fonts can be passed into the picker and the
 * user can change the attributes of those fonts.  By calling each attribute
 * separately, this font picker will create a new font, overriding the old
 * font passed into the picker. 
 * 
 * The following font values will be changed when the combobox selection is
 * changed. 
 * 
 * -  Name
 * -  Style
 * -  Size
 */
public class BDEFontPicker extends MJPanel implements ItemSelectable, ActionListener 
{
    /**
     * Each combo carries NAME, STYLE or SIZE under this client property, and actionPerformed reads
     * it to choose the update. A combo without it throws on the cast.
     */
    private static final String ACTION = "ACTION";
    private static final int NAME = 0;
    private static final int STYLE = 1;
    private static final int SIZE = 2;
    
    public static final String[] SIZES = { "8", "9", "10", "12", "14", "18", "24", "36", "48" };
    /**
     * The order matches the Font style values PLAIN 0, BOLD 1, ITALIC 2 and BOLD|ITALIC 3, so a
     * font's style indexes this array directly and an index here is a valid style.
     */
    public static final String[] STYLES = { "Plain", "Bold", "Italic", "Bold Italic" };
    
    private Font[] currentFont;
    /**
     * This holds the last accepted size text, or "mixed". Invalid typed sizes fall back to it.
     */
    private String currentFontSize = "12";
    
    private MJComboBox fontName;
    private MJComboBox fontStyle;
    private MJComboBox fontSize;
    
    private Vector listeners = new Vector();
    
    
    /**
     * The constructor.  The user has started with one font and will change the interface accordingly
     * @param desiredFont font to be changed
     */
    public BDEFontPicker(Font desiredFont) 
    {
        currentFont = new Font[1];
        currentFont[0] = desiredFont;
        // The combos must exist before setSelectedFont writes into them.
        layoutPanel();
        setSelectedFont (desiredFont);
    }


    /**
     * The constructor.  The user has started with an array of fonts and will change the interface accordingly.
     * @param desiredFonts array of font objects to be changed in the interface
     */
    public BDEFontPicker(Font[] desiredFonts) 
    {
        // The caller's array is kept, not copied. Edits replace its elements in place, so the
        // caller sees the changed fonts.
        currentFont = desiredFonts;
        layoutPanel();
        setSelectedFont (desiredFonts);
    }
    

    /**
     * This method sets up the basic container.
     * 
     */
    private void layoutPanel() 
    {
        this.setLayout(new BorderLayout(4, 0));  
                
        fontName = new MJComboBox(MJUtilities.getFontList());
        fontStyle = new MJComboBox(STYLES);
        fontSize = new MJComboBox(SIZES);
        
        fontName.putClientProperty(ACTION, new Integer(NAME));
        fontName.addActionListener(this);
        fontName.setName("FontName_ComboBox");
        
        fontStyle.putClientProperty(ACTION, new Integer(STYLE));
        fontStyle.addActionListener(this);
        fontStyle.setName("FontStyle_ComboBox");
        
        fontSize.putClientProperty(ACTION, new Integer(SIZE));
        fontSize.addActionListener(this);
        // We have to make the font size combo editable to allow the user to type in an arbitrary font size
        fontSize.setEditable(true);
        fontSize.setName("FontSize_ComboBox");
        
        MJPanel flowPanel = new MJPanel(new BorderLayout(4, 0));
        flowPanel.add(fontStyle, BorderLayout.CENTER);
        flowPanel.add(fontSize, BorderLayout.EAST);
        
        this.add(fontName, BorderLayout.CENTER);
        this.add(flowPanel, BorderLayout.EAST);
    }

    
    /**
     * Get the entire font.
     * @return currentFont
     */ 
    public Font[] getSelectedFont() 
    {
        return currentFont;
    }
    
    
    /**
     * Set the font based on a Font object.
     * @param desiredFont
     */
    public void setSelectedFont(Font desiredFont) 
    {
        String name = desiredFont.getName();
        int style = desiredFont.getStyle();
        int size = desiredFont.getSize();
        
        fontName.setSelectedItem(name);
        fontStyle.setSelectedIndex(style);
        fontSize.setSelectedItem(Integer.toString(size));
        // A single font replaces any multi-font array held before.
        currentFont = new Font[1];
        currentFont[0] = desiredFont;
        currentFontSize = (String) fontSize.getSelectedItem();
     }

    
    /* 
     * Set the font based on a Font array.
     */
    private void setSelectedFont(Font[] desiredFonts) 
    {
        // Each attribute is compared on its own. For example, Arial Bold 12 and Arial Bold 14 show
        // Arial, Bold and "mixed" for size.
        String[] fontNames = new String[desiredFonts.length];
        String[] fontStyles = new String[desiredFonts.length];
        String[] fontSizes = new String[desiredFonts.length];
        
        for (int i = 0; i < fontNames.length; i++)
        {
            Font tempFont = desiredFonts[i];
            fontNames[i] = tempFont.getName();
            fontStyles[i] = STYLES[tempFont.getStyle()];
            fontSizes[i] = Integer.toString(tempFont.getSize());
        }
        
        boolean isNameMixed = areValuesMixed(fontNames);
        boolean isStyleMixed = areValuesMixed(fontStyles);
        boolean isSizeMixed = areValuesMixed(fontSizes);
        
        String displayName = "mixed";
        String displayStyle = "mixed";
        String displaySize = "mixed";
        
        if (!isNameMixed) 
        {
            displayName = fontNames[0];
        }
        
        if (!isStyleMixed) 
        {
            displayStyle = fontStyles[0];
        }
        
        if (!isSizeMixed) 
        {
            displaySize = fontSizes[0];
        }
        
        if (!isNameMixed && !isStyleMixed && !isSizeMixed)
        {
            
            // In the oddball case where the user may have selected just one block with a font,
            // then mixed will not show. 
            this.setSelectedFont(desiredFonts[0]);
        }
        else
        {
            this.setSelectedFont(displayName, displayStyle, displaySize);
        }
        
        // This must come last, because the single-font branch above resets currentFont to one
        // font, and the full array is restored here.
        currentFont = desiredFonts;
    }

    /**
     * Set the font based on individual components.
     * @param fontString
     * @param fontStyle
     * @param fontSize
     */
    public void setSelectedFont(String fontString, String fontStyle, String fontSize) 
    {
        // A non-editable JComboBox won't display an item that is not in its list, so the combo is
        // made editable to show "mixed". The size combo is always editable.
        if (fontString.equals("mixed"))
            this.fontName.setEditable(true);
            
        if (fontStyle.equals("mixed"))
            this.fontStyle.setEditable(true);
        
        this.fontName.setSelectedItem(fontString);
        this.fontStyle.setSelectedItem(fontStyle);
        this.fontSize.setSelectedItem(fontSize);
        currentFontSize = fontSize;
    }

    
    /**
     * Listener for the combo boxes.
     */
     public void actionPerformed(ActionEvent event) 
    {
        int action = ((Integer)((MJComboBox)event.getSource()).getClientProperty(ACTION)).intValue();
        
        switch (action) 
        {
            case NAME:
                updateFontName();
                break;
            case STYLE:
                updateFontStyle();
                break;
            case SIZE:
                updateFontSize();
                break;
            default: break;
        }
        
        // Listeners are notified even when a "mixed" selection changed nothing.
        fireItemEvent();
    }
     
     
     private void updateFontName()
     {
        String fontNameDesired = (String) fontName.getSelectedItem();

         // Choosing a real name leaves edit mode. Only fonts whose name differs are rebuilt, and
         // the others keep their existing Font object.
         if (!fontNameDesired.equals("mixed"))
         {
            fontName.setEditable(false);
            for (int i = 0; i < currentFont.length; i++)
            {
                Font tempFont = currentFont[i];
                if (!tempFont.getName().equals(fontNameDesired)) 
                {
                    currentFont[i] = new Font  (fontNameDesired, tempFont.getStyle(), tempFont.getSize());
                }
            }
        }
     }


     private void updateFontStyle()
     {
        String fontStyleDesired = (String) fontStyle.getSelectedItem();

         // The default format of this string is "mixed".  We don't want to change anything 
         //if this value is selected because the previous selection will bet set for that style.
         
         if (!fontStyleDesired.equals("mixed"))
         {
            // Turn off edit mode once something has been made to avoid confusion.
            fontStyle.setEditable(false);
            
            for (int i = 0; i < currentFont.length; i++)
            {
                Font tempFont = currentFont[i];
                if (!STYLES[tempFont.getStyle()].equals(fontStyleDesired))
                {
                    currentFont[i] = new Font(tempFont.getName(), getStyle(fontStyleDesired), tempFont.getSize());
                }
            }
        }
     }
     

     private void updateFontSize()
     {
        // If the font size field is applied without any size values selected, additional
        // error handling will need to occur.
        
        String fontSizeDesired = (String) fontSize.getSelectedItem();
        if (fontSizeDesired.equals("mixed"))
        {
            // The default format of this string is "mixed".  We don't want to change anything 
            return;
        }
        
        
        // Check for negative sizes first
        try
        {
            // Zero is accepted. Negative or non-numeric text reverts to the last accepted size, so
            // typing "-3" or "abc" after 12 shows 12 again.
            int temp = Integer.parseInt(fontSizeDesired);
            if (temp < 0)
                fontSizeDesired = currentFontSize;
        }
        catch (NumberFormatException e)
        {
            fontSizeDesired = currentFontSize;
        }

        // Turn off the listener in order to update the drop-down menu.   
        fontSize.removeActionListener(this);
        fontSize.setSelectedItem(fontSizeDesired);
        fontSize.addActionListener(this);
       
        // After a revert this holds the same value again, so it is always the last valid size or
        // "mixed".
        currentFontSize = fontSizeDesired;
        // The previous size may still be "mixed"; then there is no size to apply.
        if (fontSizeDesired.equals("mixed"))
        {
            return;
        }
        int sizeDesired = Integer.parseInt(fontSizeDesired);

        for (int i = 0; i < currentFont.length; i++)
        {
            Font tempFont = currentFont[i];

            if (tempFont.getSize() != sizeDesired) 
            {
                currentFont[i] = new Font(tempFont.getName(), tempFont.getStyle(), sizeDesired);
            }            
        }
     }
      

    /**
     * Returns the STYLES index, which equals the Font style value. Returns -1 when the name is not
     * in STYLES.
     */
    private int getStyle(String style) 
    {
        for (int i = 0; i < STYLES.length; i++) 
        {
            if (style.equals(STYLES[i]))
            {
                return i;
            }
        }
        
        // No matching style name
        return -1;
    }
       
     
     public Object[] getSelectedObjects() 
     {
        Object[] selectedObject = new Object[1];
        // The only selected object is the whole Font array.
        selectedObject[0] = getSelectedFont();
        return selectedObject;
     }


    public void addItemListener(ItemListener listener) 
    {
        // A listener that is already registered is not added a second time.
        if (!listeners.contains(listener))
            listeners.addElement(listener);
    }
    
    
    public void removeItemListener(ItemListener listener) 
    {
        listeners.removeElement(listener);
    }

    
    /**
     * Fires the listeners of the change in the font picker.
     */
    public void fireItemEvent() 
    {
        for (int i = 0; i < listeners.size(); i++) 
        {
            ItemListener listener = (ItemListener) listeners.elementAt(i);
            // Each listener gets its own new event, carrying the Font array as the item.
            listener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedFont(), ItemEvent.SELECTED));
        }
    }
    
    
    /**
     * Equality is taken as transitive, so comparing neighbours suffices: for ["A","A","B"] the
     * second pair reports mixed. A single value counts as not mixed, and so does an empty array
     * because the loop never runs. Null elements throw.
     */
    protected boolean areValuesMixed(Object[] objects)
    {
        if (objects.length == 1)
            return false;
        
        for (int i = 0; i < objects.length - 1; i++) 
        {
            if (!objects[i].equals(objects[i + 1])) 
            {
                return true;
            }
        }
        return false;
    }
}
