/*
 * Builds a property panel that edits the text, text location, font, appearance (standard shape or
 * image file) and text, edge and face colors of one or more blocks at once. The constructors only
 * store the blocks, and layoutPanel must be called afterward to build the controls. Each create
 * method reads the property from every block and shows the shared value, or "mixed" when the
 * blocks differ. It then attaches a listener that writes the user's choice back to every block.
 * The appearance controls share appearanceBox, refreshImageButton, lastShape and lastShapeIsImage,
 * and they switch the edge and face pickers on or off depending on whether an image is in use.
 */
package com.mathworks.bde.components;

import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.blocks.ImageAssistant;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

/**
 * The block properties common to multiple blocks.
 */

public class BlockPropertyPanel extends MJPanel
{
    
    // Blocks that are getting changed by the properties panel.
    private Block[] blocks;
    
    /**
     * The text picker stays enabled in every case, because enableForIconSpecification toggles only
     * forePicker and backPicker.
     */
    private ColorPicker textColorPicker;
    private ColorPicker forePicker;
    private ColorPicker backPicker;
    
    // Object that changes the user-defined appearance.
    private MJComboBox appearanceBox = null;
    
    // Button that reloads the selected block image
    private MJButton refreshImageButton = null;
    
    /**
     * These controls are kept as fields so that their anonymous listeners can read the current
     * selection when an event fires.
     */
    private MJTextField text;
    private MJComboBox textLocationBox;
    private BDEFontPicker fontPicker;

    
    /**
     * These record the last appearance that was applied, so a cancelled image browse can restore
     * the combo box selection and the picker enablement; lastShape is "mixed" when the blocks
     * started with different appearances.
     */
    private String lastShape = "";
    private boolean lastShapeIsImage = false;

    
    /**
     * The constructor for the properties panel.
     * @param selectedBlocks  the selected Blocks
     */
    public BlockPropertyPanel(Block selectedBlocks[]) 
    {
        // The array is kept by reference, so every listener below changes these same block
        // objects.
        blocks = selectedBlocks;
    }
    
    
    /**
     * The constructor for the properties panel.
     * @param selectedBlock  the selected Block
     */
    public BlockPropertyPanel(Block selectedBlock) 
    {
        blocks = new Block[1];
        blocks[0] = selectedBlock;
    }
    
    
    /**
     * Lays out the controls of this panel.
     */
    public void layoutPanel() 
    {  
        setLayout(new BorderLayout(0, 0));
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        
        // A vertical box stacks each label/control pair, with rigid spacers between the pairs.
        MJPanel layoutPanel = new MJPanel();
        layoutPanel.setLayout(new BoxLayout(layoutPanel, BoxLayout.Y_AXIS));
        
        MJLabel nameLabel = new MJLabel("Text:");
        MJLabel textLabel = new MJLabel("Text Location:");
        MJLabel textFontLabel = new MJLabel("Text Font:");
        MJLabel appearanceLabel = new MJLabel("Block Appearance:");
        
        layoutPanel.add(BDEUI.wrapLabelInPanel(nameLabel));
        layoutPanel.add(createNameTextField());
        layoutPanel.add(Box.createRigidArea(BDEUI.BOX_LAYOUT_SPACE));
        
        layoutPanel.add(BDEUI.wrapLabelInPanel(textLabel));
        layoutPanel.add(createTextLocationComboBox());
        layoutPanel.add(Box.createRigidArea(BDEUI.BOX_LAYOUT_SPACE));
       
        layoutPanel.add(BDEUI.wrapLabelInPanel(textFontLabel));
        layoutPanel.add(createTextFontPicker());
        layoutPanel.add(Box.createRigidArea(BDEUI.BOX_LAYOUT_SPACE));
        
        // Passing null adds no extra shapes, so the list holds only the standard shapes, the
        // blocks' own images and "Image...". This call also sets lastShapeIsImage, which is read
        // after the pickers are built.
        MJPanel appearancePanel = createAppearancePanel(null);
        layoutPanel.add(BDEUI.wrapLabelInPanel(appearanceLabel));
        layoutPanel.add(appearancePanel);
        layoutPanel.add(Box.createRigidArea(BDEUI.BOX_LAYOUT_SPACE));
        
        layoutPanel.add(Box.createRigidArea(BDEUI.BOX_LAYOUT_SPACE));
        
        // The edge and face pickers must exist before enableForIconSpecification runs below,
        // because it dereferences forePicker and backPicker.
        ColorPicker cp = createTextColorPicker();
        layoutPanel.add(BDEUI.createColorPickerPanel(cp, "Text Color (Specify the color of the text.)"));
        layoutPanel.add(Box.createRigidArea(BDEUI.BOX_LAYOUT_SPACE));
        
        cp = createForegroundColorPicker();
        layoutPanel.add(BDEUI.createColorPickerPanel(cp, "Edge Color (Specify the outline color of the block.)"));
        layoutPanel.add(Box.createRigidArea(BDEUI.BOX_LAYOUT_SPACE));
        
        cp = createBackgroundColorPicker();
        layoutPanel.add(BDEUI.createColorPickerPanel(cp, "Face Color (Specify the fill color of the block.)"));
        layoutPanel.add(Box.createRigidArea(BDEUI.BOX_LAYOUT_SPACE));
        
        // the color pickers start enabled unless the blocks use an icon
        enableForIconSpecification(lastShapeIsImage);
        
        // In the NORTH slot the stacked controls keep their preferred height instead of stretching
        // to fill the panel.
        this.add(layoutPanel, BorderLayout.NORTH);
    }
    
    
    /**
     * Create the name TextField for this properties panel.
     * @return  the MJTextField
     */
    public MJTextField createNameTextField() 
    {
        String[] names = new String[blocks.length];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = blocks[i].getName();
        }

        // For example, names {"A","A"} display "A", while {"A","B"} display the placeholder
        // "mixed".
        final boolean isMixed = BDEUI.areValuesMixed(names);
        String displayName = "mixed";
        
        if (!isMixed)
        {
            displayName = names[0];
        }

        text = new MJTextField(displayName,10);
        
        // Pressing Enter writes the field's text to every block, even when that text is still
        // "mixed".
        text.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        for (int i = 0; i < blocks.length; i++)
                        {
                            blocks[i].setName(text.getText());
                        }
                    }
                }
                );

        text.addFocusListener(new FocusListener()
                {
                    public void focusGained(FocusEvent evt)
                    {}
                    public void focusLost(FocusEvent evt)
                    {
                        // Losing focus skips the write only when the selection started mixed and
                        // the placeholder is untouched, so distinct names survive a simple
                        // tab-through. isMixed is final so that the anonymous listener can capture
                        // it.
                        if (isMixed && text.getText().equals("mixed"))
                            return;
                        for (int i = 0; i < blocks.length; i++)
                        {
                            blocks[i].setName(text.getText());
                        }
                    }
                    
                }
                );
        
        text.setName("BlockName_TextField");

        return text;
    }
    
    
    /**
     * Create the name location ComboBox for this properties panel.
     * @return  the text location JComboBox
     */
    public MJComboBox createTextLocationComboBox() 
    {
        // Each block's integer text position is used as an index into BlockUI.TEXT_LOCATION. The
        // listener maps back with getSelectedIndex, so the combo items must stay in TEXT_LOCATION
        // order.
        String [] locations = new String[blocks.length];
        for (int i = 0; i < locations.length; i++)
            locations[i] = BlockUI.TEXT_LOCATION[blocks[i].getTextPosition()];

        boolean isMixed = BDEUI.areValuesMixed(locations);
        String displayLocation = "mixed";
        
        if (!isMixed)
        {
            displayLocation = locations[0];
        }
        
        textLocationBox = new MJComboBox();  
        BDEUI.configureComboBoxForMixed(textLocationBox, isMixed);
        BDEUI.populateComboBox(textLocationBox, BlockUI.TEXT_LOCATION);
        textLocationBox.setSelectedItem(displayLocation);
        textLocationBox.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        for (int i = 0; i < blocks.length; i++)
                        {
                            // Choosing "mixed" writes nothing. Choosing a real location applies
                            // its index to each block and turns editing off, so "mixed" can no
                            // longer be typed.
                            if (!((String)textLocationBox.getSelectedItem()).equals("mixed"))
                            {
                                blocks[i].setTextPosition(textLocationBox.getSelectedIndex());
                                //turn off combo box editing
                                textLocationBox.setEditable(false);
                            }
                            
                        }
                    }
                }
                );

        textLocationBox.setName("BlockTextLocation_ComboBox");

        return textLocationBox;
    }


    /**
     * Create the text color picker for this properties panel.
     * @return  the text ColorPicker
     */
    public ColorPicker createTextColorPicker() 
    {
        textColorPicker = new  ColorPicker(ColorPicker.NO_OPTIONS, ColorPicker.TEXT_ICON, "Text Color");

        Color [] colors = new Color[blocks.length];
        for (int i = 0; i < colors.length; i++)
        {
            colors[i] = blocks[i].getTextColor();
        }
        
        // When the colors differ, the picker keeps its default value and no block is changed until
        // the user picks a color.
        if (!BDEUI.areValuesMixed(colors))
        {
            textColorPicker.setValue(colors[0]);
        }
        
        textColorPicker.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {      
                    Object value = textColorPicker.getValue();

                    // A null value leaves every block's text color unchanged.
                    if (value != null)
                    {
                        for (int i = 0; i < blocks.length; i++)
                        {
                            blocks[i].setTextColor((Color)value);
                        }
                    }
                }
            }
        );
        
        textColorPicker.setName ("BlockTextColor_ColorPicker");
        return textColorPicker;
    }


    /**
     * Create the text font picker for this  properties panel.
     * @return  the text BDEFontPicker
     */
    public BDEFontPicker createTextFontPicker() 
    {
        
        // Entry i holds block i's font. The picker keeps this same array and replaces entries in
        // place, so fonts[i] in the listener lines up with blocks[i].
        Font [] nameFonts = new Font[blocks.length];
        for (int i = 0; i < nameFonts.length; i++)
        {
            nameFonts[i] = blocks[i].getFont();
        }

        fontPicker = new BDEFontPicker(nameFonts);
        fontPicker.addItemListener(new ItemListener()
           {
              public void itemStateChanged(ItemEvent evt)
              {
                  Font [] fonts = fontPicker.getSelectedFont();
                  
                  // Every block will get a font assigned.  This means that if the user
                  // starts with a diverse selection, the selected font attributes
                  // will not change.
                  for (int i = 0; i < blocks.length; i++)
                  {
                      blocks[i].setFont(fonts[i]);
                  }
              }
           }
       );
       
       fontPicker.setName("BlockFont_Picker");

       return fontPicker;
    }

    
   /**
     * Create the block appearance panel with its refresh image button.
     * @return  the appearance panel
     */
    public MJPanel createAppearancePanel(Vector extraShapes) 
    {
        MJPanel myPanel = new MJPanel(new BorderLayout(0,4));
        MJComboBox blockAppearanceBox = createAppearanceComboBox(extraShapes);
        
        // The refresh icon is loaded as a classpath resource.
        refreshImageButton = new 
          MJButton (new ImageIcon(getClass().getResource("/com/mathworks/bde/resources/refresh.gif")));
        refreshImageButton.setToolTipText("Refresh block image");
        MJToolBar.configureButton(refreshImageButton);
        // The combo box is attached to the button as a client property, and the listener reads the
        // image name from it rather than from a field.
        refreshImageButton.putClientProperty("Image", blockAppearanceBox);
        refreshImageButton.setName("Block_Appearance_RefreshImage_Button");
        
        // The button starts enabled only if the initial selection is an image entry, neither a
        // standard shape nor "Image...".
        updateStateOfRefreshImageButton();
        
        refreshImageButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                MJComboBox image = (MJComboBox)((MJButton)e.getSource()).getClientProperty("Image");
                // The image named by the selected entry is reloaded, and updateBlockAppearance
                // then re-applies it to the blocks.
                ImageAssistant.refreshImage((String)image.getSelectedItem());
                
                // Update modified block(s)
                updateBlockAppearance();
            }
        });
          
        myPanel.add(blockAppearanceBox, BorderLayout.CENTER);
        myPanel.add(refreshImageButton, BorderLayout.EAST);
        
        return myPanel;
    }

    
    /* This will change the shape or bring up an image window,
     * depending upon the desired attribute.
     */ 
    public MJComboBox createAppearanceComboBox(Vector extraShapes)
    {
        // The field is replaced on each call. updateBlockAppearance and
        // updateStateOfRefreshImageButton read this field, so they follow the most recently
        // created box.
        appearanceBox = new MJComboBox();
        Vector addedShapes = new Vector();
        
        String [] blockShapes = new String[blocks.length];
        for (int i = 0; i < blockShapes.length; i++)
        {
            // A block's shape index is shown as its SHAPES label unless the block uses an icon;
            // then its image string replaces it. A block with an image and a block with a plain
            // shape therefore count as mixed.
            blockShapes[i] = BlockUI.SHAPES[blocks[i].getShape()];
            
            if (blocks[i].getUseIcon())
            {
                blockShapes[i] = blocks[i].getImageString();
                // Each image string is recorded once, even when several blocks share it.
                if (!addedShapes.contains(blockShapes[i]))
                    addedShapes.add(blockShapes[i]);
            }
        }

        boolean isMixed = BDEUI.areValuesMixed(blockShapes);
        String displayBlockShape = "mixed";
        
        if (!isMixed)
        {
            displayBlockShape = blockShapes[0];
        }

        
        // Item order matters: standard shapes first, then the blocks' images, then extras, then
        // "Image..." last. If SHAPES held four entries and one image were added, indices 0–3 would
        // be shapes, 4 the image and 5 "Image...".
        BDEUI.populateComboBox(appearanceBox, BlockUI.SHAPES);
        
        // Add images used by the blocks
        for (int c = 0; c < addedShapes.size(); c++)
            appearanceBox.addItem(addedShapes.elementAt(c));
        
        // Add extra shapes
        if (extraShapes != null)
        {
            for (int c = 0; c < extraShapes.size(); c++)
            {
                // Extras are skipped only when they match a block image; they are not checked
                // against the standard shapes or against each other.
                if (!addedShapes.contains(extraShapes.elementAt(c)))
                    appearanceBox.addItem(extraShapes.elementAt(c));
            }
        }
        
        appearanceBox.addItem("Image...");
        appearanceBox.setSelectedItem(displayBlockShape);
        lastShape = displayBlockShape;
        // Image mode is recorded only when every block shares one appearance and the first block
        // uses an icon.
        lastShapeIsImage = !isMixed && blocks[0].getUseIcon();
        appearanceBox.addActionListener(new ActionListener()
           {
                public void actionPerformed(ActionEvent evt)
                {
                    updateBlockAppearance();
                }
            }
        );

        appearanceBox.setName("Block_Appearance_ComboBox");

        return appearanceBox;
    }
    
    
/**
 * Function to change the appearance of the blocks depending upon user input.
 */
public void updateBlockAppearance ()
{
    // This count is the boundary index: selections below it are standard shapes, and the final
    // index is the browse entry.
    int sizeOfNot = BlockUI.SHAPES.length;
    // The refresh button is disabled first and re-enabled only when an image entry is applied.
    refreshImageButton.setEnabled(false); 
        
    for (int i = 0; i < blocks.length; i++ )
    {
        // The selection cannot change during the loop, so each block receives the same shape or
        // image.
        int selected = appearanceBox.getSelectedIndex();
        String shape = (String) appearanceBox.getSelectedItem();
        
        // Turn off image modification if an item is chosen that is not single value.
        if (!shape.equals("mixed"))
        {

            if (selected < sizeOfNot) 
            {
                // this is a standard block shape
                blocks[i].setUseIcon(false);
                blocks[i].setShape(appearanceBox.getSelectedIndex());
                lastShape = shape;
                enableForIconSpecification(false);
                lastShapeIsImage = false;
            }
            else 
            {
                // The browse entry returns at once, so the loop stops at the first block;
                // browseForImage applies the chosen file to all blocks itself.
                if(selected == appearanceBox.getItemCount() - 1)
                {
                    // the last entry browses for an image file
                    browseForImage();                            
                    return;
                }
                else 
                {
                    // this is an image icon or icons from expansion pack
                    blocks[i].setUseIcon(true);
                    blocks[i].setImageString(shape);
                    lastShape = shape;
                    lastShapeIsImage = true;
                    enableForIconSpecification(true);
                    refreshImageButton.setEnabled(true); 
                }
            }
        }
    }
}

public void browseForImage()
{
    // The "image" key makes the chooser open in the directory of the last image approved through
    // this key, or in the MATLAB current directory.
    MJFileChooser fileChooser = new BDEFileChooser("image");
    String[] acceptedImageTypes = new String[3];
    acceptedImageTypes[0] = "gif";
    acceptedImageTypes[1] = "jpg";
    acceptedImageTypes[2] = "png";
    FileChooserFilter filter = new FileChooserFilter(acceptedImageTypes, "Image (.gif, .jpg, .png)");
    fileChooser.setFileFilter(filter);
    int retVal = fileChooser.showOpenDialog(appearanceBox);

    if (retVal == JFileChooser.APPROVE_OPTION)
    {
        String string = fileChooser.getSelectedFile().getAbsolutePath();
        // The new path is inserted just before "Image...", so that entry stays last and the index
        // rules used by updateBlockAppearance still hold.
        appearanceBox.insertItemAt(string, appearanceBox.getItemCount()-1);
        appearanceBox.setSelectedItem(string);
        
        for (int i = 0; i < blocks.length; i++ )
        {
           blocks[i].setImageString(string);  
           blocks[i].setUseIcon(true);
        }
        lastShape = string;
        enableForIconSpecification(true);

        // Here the hook does nothing, so saving the path is left to whatever overrides it.
        saveImageToPreferenceFile(string);
    }
    else
    {
        // After a cancel, the previous appearance is shown again and the pickers are set to match
        // it, because "Image..." is still selected at this point.
        appearanceBox.setSelectedItem(lastShape);
        enableForIconSpecification(lastShapeIsImage);
    }
    
    updateStateOfRefreshImageButton();
}
    

    /**
     * Enable the refresh image button only when an image entry is selected.
     */
    private void updateStateOfRefreshImageButton()
    {
        // This uses the same index rules as updateBlockAppearance: only positions between the
        // standard shapes and the final "Image..." entry count as images.
        int selected = appearanceBox.getSelectedIndex();

        if (selected < BlockUI.SHAPES.length ||
                selected == appearanceBox.getItemCount() - 1)
        {
            refreshImageButton.setEnabled(false);
        } else {
            // this is an image icon or icons from expansion pack
            refreshImageButton.setEnabled(true);
        }
    }
    

    /**
     * Hook for saving the selected image; does nothing here.
     * @param filename selected
     */
    public void saveImageToPreferenceFile(String filename)
    {
    }
    
    
    /**
     * Disable foreground/background pickers if an icon is specified for the block.
     * @param enable true if an icon is specified
     */
    public void enableForIconSpecification (boolean enable)
    {
        // The flag is inverted: passing true (an icon is used) disables both pickers, since an
        // image replaces the drawn edge and fill.
        forePicker.setEnabled(!enable);
        backPicker.setEnabled(!enable);
        
    }
    

    /**
     * Create the foreground ColorPicker for this properties panel.
     * @return  the foreground ColorPicker
     */
    public ColorPicker createForegroundColorPicker() 
    {
        forePicker = new ColorPicker(ColorPicker.MARKER, ColorPicker.LINE_ICON, "Edge Color");

        Color[] colors = new Color[blocks.length];
        for (int i = 0; i < colors.length; i++)
        {
            colors[i] = blocks[i].getForeground();
        }
       
        if (!BDEUI.areValuesMixed(colors))
        {
            forePicker.setValue(colors[0]);
        }
        
        
        
        forePicker.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    Object value = forePicker.getValue();

                    // Any value that is not a Color, including null, clears the foreground of
                    // every block to null instead of leaving it unchanged.
                    if (value instanceof Color)
                    {
                        for (int i = 0; i < blocks.length; i++)
                        {
                            blocks[i].setForeground((Color)value);
                        }
                    }
                    else
                    {
                        for (int i = 0; i < blocks.length; i++)
                        {
                            blocks[i].setForeground(null);
                        }
                    }
                }
            }
        );

        forePicker.setName("Block_ForegroundColor_Picker");

        return forePicker;
    }
    
    
    /**
     * Create the background ColorPicker for this block properties panel.
     * @return  the background ColorPicker
     */
    public ColorPicker createBackgroundColorPicker() 
    {
        backPicker = new ColorPicker(ColorPicker.MARKER, ColorPicker.FILL_ICON, "Face Color");

        Color[] colors = new Color[blocks.length];
        for (int i = 0; i < colors.length; i++)
        {
            colors[i] = blocks[i].getBackground();
        }

        if (!BDEUI.areValuesMixed(colors))
        {
            backPicker.setValue(colors[0]);
        }
        
        backPicker.addActionListener( new ActionListener()
            {

                public void actionPerformed(ActionEvent evt)
                {   
                    Object value = backPicker.getValue();

                    // This mirrors the edge picker: a Color is applied to all blocks, and any
                    // other value clears every block's background to null.
                    if (value instanceof Color)
                    {
                        for (int i = 0; i < blocks.length; i++)
                        {
                            blocks[i].setBackground((Color)value);
                        }
                    }
                    else
                    {
                        for (int i = 0; i < blocks.length; i++)
                        {
                            blocks[i].setBackground(null);
                        }
                    }
                }
            }
        );

        backPicker.setName("Block_BackgroundColor_Picker");

        return backPicker;
    }
}
