/*
 * Builds the icon editor's tool palette: twelve image buttons in a two-column PaletteLayout grid,
 * with a ColorSwatch flowed below them. Selecting a button stores its index as the current tool
 * and, once setArea has been called, passes that index to the IconEditorArea; selections made
 * before then only update the stored index. The foreground and background color getters and
 * setters delegate to the swatch and repaint it.
 */
package com.mathworks.beans.editors.iconeditor;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWImageResource;

import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/*
 * An image-based palette of drawing tools, followed by a color swatch.
 */

class ToolPalette extends BevelPanel implements ItemListener
{
    /**
     * Each tool constant is also the position of that tool in RES, sIcons and fButtons. The grid
     * puts tool i in column i % 2 of row i / 2, so MARQUEE_SELECT and LASSO_SELECT share the top
     * row. NUM_TOOLS is the count, not a tool.
     */
    static final int
        MARQUEE_SELECT  = 0,
        LASSO_SELECT    = 1,
        PENCIL          = 2,
        PAINTBRUSH      = 3,
        ERASER          = 4,
        EYEDROPPER      = 5,
        PAINTBUCKET     = 6,
        TEXT            = 7,
        LINE            = 8,
        RECTANGLE       = 9,
        ROUND_RECT      = 10,
        OVAL            = 11,
        NUM_TOOLS       = 12;
    
    /**
     * Icon paths in tool-constant order; moving an entry changes which icon a tool's button shows.
     */
    private final static String[] RES = 
    {
        "resources/marqueeselect.gif",
        "resources/lassoselect.gif",
        "resources/pencil.gif",
        "resources/paintbrush.gif",
        "resources/eraser.gif",
        "resources/eyedropper.gif",
        "resources/paintbucket.gif",
        "resources/text.gif",
        "resources/line.gif",
        "resources/rectangle.gif",
        "resources/roundrect.gif",
        "resources/oval.gif"
    };
    
    /**
     * Static, so every palette shares the images that the first constructor loaded through
     * initIcons.
     */
    private static Image[] sIcons = null;
    private MWExclusiveGroup fGroup;
    private MWButton[] fButtons;
    private int fSelectedTool;
    private ColorSwatch fSwatch;
        
    //cached image area; when tools are selected, they need to tell
    //the area to switch roles
    private IconEditorArea fArea;
    
    ToolPalette()
    {
        setOpaque(false);
        // Two grid columns, a 6 pixel side margin and an 8 pixel vertical gap.
        setLayout(new PaletteLayout(2, 6, 8));
        
        if(sIcons == null)
        {
            //load the image icons from the resources
            initIcons();
        }
        
        fSelectedTool = PENCIL;
        fGroup = new MWExclusiveGroup();
        fButtons = new MWButton[NUM_TOOLS];
        
        for(int i = 0; i < NUM_TOOLS; i++)
        {
            // All buttons share one MWExclusiveGroup, and each reports its state changes to
            // itemStateChanged.
            fButtons[i] = new MWButton(sIcons[i], fGroup);
            fButtons[i].addItemListener(this);
            add(fButtons[i], PaletteLayout.GRIDDED);
            // Every button starts disabled, so only the seven re-enabled below can be chosen.
            fButtons[i].setEnabled(false);
        }
        
        //only allow access to a few buttons:
        fButtons[PENCIL].setEnabled(true); //default
        fButtons[PAINTBRUSH].setEnabled(true);
        fButtons[ERASER].setEnabled(true);
        fButtons[PAINTBUCKET].setEnabled(true);
        fButtons[EYEDROPPER].setEnabled(true);
        fButtons[LINE].setEnabled(true);        
        fButtons[RECTANGLE].setEnabled(true);
 
        //select the pencil tool from the onset
        fButtons[fSelectedTool].setState(true);
        
        //build and add the color palette...
        fSwatch = new ColorSwatch();
        // FLOWED places the swatch under the grid at the left side margin.
        add(fSwatch, PaletteLayout.FLOWED);
    }
    
    void setArea(IconEditorArea area)
    {
        fArea = area;
    }

    int getSelectedTool()
    {
        return fSelectedTool;
    }
    
    public void itemStateChanged(ItemEvent event)
    {
        Object target = event.getSource();
        // Only SELECTED changes update the tool; DESELECTED events are ignored.
        if(event.getStateChange() == ItemEvent.SELECTED)
        {
            for(int i = 0; i < NUM_TOOLS; i++)
            {
                if(fButtons[i] == target)
                {
                    // The loop index equals the tool constant because the buttons were created in
                    // constant order.
                    fSelectedTool = i;
                    
                    if(fArea != null)
                    {
                        fArea.setTool(fSelectedTool);
                    }
                    
                    break;
                }
            }
        }
    }
    
    byte getSelectedFG()
    {
        return fSwatch.getSelectedFG();
    }
    
    void setSelectedFG(byte value)
    {
        fSwatch.setSelectedFG(value);
        // Requests a repaint within 5 milliseconds so the new color shows.
        fSwatch.repaint(5L);
    }
    
    byte getSelectedBG()
    {
        return fSwatch.getSelectedBG();
    }
    
    void setSelectedBG(byte value)
    {
        fSwatch.setSelectedBG(value);
        fSwatch.repaint(5L);
    }
    
    //load the icons
    private void initIcons()
    {
        if(sIcons == null)
        {
            sIcons = new Image[NUM_TOOLS];
        }
        
        //get the image icons
        for(int i = 0; i < RES.length; i++)
        {
            MWImageResource rc = new MWImageResource(RES[i]);
            sIcons[i] = rc.getImage();
        }        
    }
}
