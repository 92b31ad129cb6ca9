/*
 * Edits a legend position through a grid of sixteen clickable position regions and three radio
 * buttons labelled Best, BestOutside and manual. The value is an Integer index into valueMap, held
 * as the selector's selected item and returned by getDisplayedValue. Clicking a button pushes the
 * matching index into the selector. When the selector's value changes, onValueChanged selects the
 * matching button with forwardEventsToSelector set to false, so the buttons do not write back. A
 * fourth radio button is in the same group but never placed in the panel; selecting it clears the
 * visible buttons when the value is a grid region or mixed.
 */
package com.mathworks.page.dtplottool.propertyeditor.controls;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.event.CellEditorListener;

/**
 * Special PropertyControl version of position selector with string values.
 *
 */

public class LegendPositionControl extends PropertyControl {

    protected LegendPositionSelector fSelector = new LegendPositionSelector();
    protected MJRadioButton fBestBtn = new MJRadioButton(
            PropertyEditorResources.getBundle().getString("LegendPositionControl.value.best"));
    protected MJRadioButton fBestOutsideBtn = new MJRadioButton(
            PropertyEditorResources.getBundle().getString("LegendPositionControl.value.bestoutside"));
    protected MJRadioButton fManualBtn = new MJRadioButton(
            PropertyEditorResources.getBundle().getString("LegendPositionControl.value.manual"));
    
    /**
     * Only ever selected programmatically, because it is not added to any container; its selection
     * stands for a grid position or mixed values.
     */
    protected MJRadioButton fSelectorBtn = new MJRadioButton("Selector");
    protected ButtonGroup fButtonGroup = new ButtonGroup();
    
    public LegendPositionControl() {
        constructorHelper();
    }

    public LegendPositionControl(String name, CellEditorListener cell) {
        super(name, cell);
        constructorHelper();
    }

    private void constructorHelper() {
    	    	
    	// The group keeps at most one of the four buttons selected, so selecting any of them
    	// deselects the others.
    	fButtonGroup.add(fBestBtn);
    	fButtonGroup.add(fBestOutsideBtn);
    	fButtonGroup.add(fManualBtn);    	    	
    	fButtonGroup.add(fSelectorBtn);
    	    	
    	fBestBtn.addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e) {
				// The flag prevents a loop: onValueChanged selects these buttons in response to
				// the selector, and without the check this listener would set the same value into
				// the selector again.
				if(e.getStateChange() == ItemEvent.SELECTED && forwardEventsToSelector){
					fSelector.setSelectedItem(fSelector.valueFor("Best"));
				}				
			}
    		
    	});
    	fBestOutsideBtn.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED && forwardEventsToSelector){
					fSelector.setSelectedItem(fSelector.valueFor("BestOutside"));
				}				
			}
    		
    	});
    	fManualBtn.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED && forwardEventsToSelector){
					// The manual button maps to "none", index 18 in valueMap.
					fSelector.setSelectedItem(fSelector.valueFor("none"));
				}				
			}
    		
    	});
    	
        Box btns = Box.createHorizontalBox();
        btns.add(fBestBtn);
        btns.add(Box.createHorizontalStrut(20));
        btns.add(fBestOutsideBtn);
        btns.add(Box.createHorizontalStrut(20));
        btns.add(fManualBtn);
    	
        MJPanel custom = new MJPanel(new BorderLayout());
        custom.add(fSelector, BorderLayout.CENTER);
        custom.add(btns, BorderLayout.SOUTH);
        
        setCustomEditor(custom);
    }

    /**
     * Get the name of this control
     */
    public String getName() {
        return fSelector.getName();
    }

    /**
     * Set the name of this control
     */
    public void setName(String name) {
        if (fSelector != null) // null while the base constructor names the control
            fSelector.setName(name);
    }

    /**
     * Enable active edit-stopped support.
     */
    public void addEditStoppedSupport() {
        // Only the selector gets the edit-stopped listener; the radio buttons reach the value
        // through fSelector.setSelectedItem.
        fSelector.addActionListener(action);
    }

    /**
     * Update the editor UI based on the given object value
     */
    public void setDisplayedValue(Object displayValue) {
        // Null leaves both the buttons and the selector as they are.
        if (displayValue == null) {
            return;
        }
        // MIXED_VALUES is compared by reference. It selects the hidden button, which leaves no
        // visible button selected, and clears the selector without firing events.
        if (displayValue == MIXED_VALUES) {
            fSelectorBtn.setSelected(true);
            fSelector.setSelectedItemWithoutEvents(null);
        } else if (displayValue.equals(fSelector.valueFor("Best"))) {
            // If the button was not already selected, its ItemListener runs with
            // forwardEventsToSelector true, so the selector also takes the matching index (16 for
            // Best).
            fBestBtn.setSelected(true);
        } else if (displayValue.equals(fSelector.valueFor("BestOutside"))) {
        	fBestOutsideBtn.setSelected(true);
        } else if (displayValue.equals(fSelector.valueFor("none"))) {
            fManualBtn.setSelected(true);
        } else{
        	fSelectorBtn.setSelected(true);
        	// Any other value, such as Integer 0 for North, goes into the selector silently, and
        	// the hidden button clears the visible ones.
        	fSelector.setSelectedItemWithoutEvents(displayValue);
        }
    }

    /**
     * Get the object value associated with this editor's display
     */
    public Object getDisplayedValue() {
        // An Integer index into valueMap, or null after mixed values were displayed.
        return fSelector.getSelectedItem();
    }


    // Special control object
    class LegendPositionSelector extends AbstractPositionSelector {
    
        /**
         * Every region is an 18 by 10 cell; the coordinates below are derived from these sizes.
         */
        private int fRegionWidth    = 18;
        private int fRegionHeight   = 10;

        public LegendPositionSelector() {
        	
            // Columns are 11 pixels apart, giving lefts x0=5, x1=34, x2=63, x3=92, x4=121. Rows
            // give tops y0=5, y1=19, y2=25, y3=41, y4=57, y5=63, y6=77. Inside positions use x1 to
            // x3 and y2 to y4, which fall within the inner rectangle (28,19)-(115,73); outside
            // positions lie between it and the outer rectangle.
            int x0 = 5;
            int x1 = x0 + fRegionWidth + 11;
            int x2 = x1 + fRegionWidth + 11;
            int x3 = x2 + fRegionWidth + 11;
            int x4 = x3 + fRegionWidth + 11;

            int y0 = 5;
            int y1 = y0 + fRegionHeight + 4;
            int y2 = y1 + 6;
            int y3 = y2 + fRegionHeight + 6;
            int y4 = y3 + fRegionHeight + 6;
            int y5 = y4 + 6;
            int y6 = y5 + fRegionHeight + 4;

            Dimension cellSize = new Dimension(fRegionWidth, fRegionHeight);
            
            // The centre cell (x2, y3) has no region. Best, BestOutside and none have no region
            // either and can only be chosen with the radio buttons.
            addRegion(new SelectableRegion(
                    getStr("northoutside"), valueFor("NorthOutside"), 
                    cellSize, x2, y0));
            addRegion(new SelectableRegion(
                    getStr("northwestoutside"), valueFor("NorthWestOutside"), 
                    cellSize, x0, y1));
            addRegion(new SelectableRegion(
                    getStr("northwest"), valueFor("NorthWest"), 
                    cellSize, x1, y2));
            addRegion(new SelectableRegion(
                    getStr("north"), valueFor("North"), 
                    cellSize, x2, y2));
            addRegion(new SelectableRegion(
                    getStr("northeast"), valueFor("NorthEast"), 
                    cellSize, x3, y2));
            addRegion(new SelectableRegion(
                    getStr("northeastoutside"), valueFor("NorthEastOutside"), 
                    cellSize, x4, y1));
            addRegion(new SelectableRegion(
                    getStr("westoutside"), valueFor("WestOutside"), 
                    cellSize, x0, y3));
            addRegion(new SelectableRegion(
                    getStr("west"), valueFor("West"), 
                    cellSize, x1, y3));
            addRegion(new SelectableRegion(
                    getStr("east"), valueFor("East"), 
                    cellSize, x3, y3));
            addRegion(new SelectableRegion(
                    getStr("eastoutside"), valueFor("EastOutside"), 
                    cellSize, x4, y3));
            addRegion(new SelectableRegion(
                    getStr("southwestoutside"), valueFor("SouthWestOutside"), 
                    cellSize, x0, y5));
            addRegion(new SelectableRegion(
                    getStr("southwest"), valueFor("SouthWest"), 
                    cellSize, x1, y4));
            addRegion(new SelectableRegion(
                    getStr("south"), valueFor("South"), 
                    cellSize, x2, y4));
            addRegion(new SelectableRegion(
                    getStr("southeast"), valueFor("SouthEast"), 
                    cellSize, x3, y4));
            addRegion(new SelectableRegion(
                    getStr("southeastoutside"), valueFor("SouthEastOutside"), 
                    cellSize, x4, y5));
            addRegion(new SelectableRegion(
                    getStr("southoutside"), valueFor("SouthOutside"), 
                    cellSize, x2, y6));
        }
        
        private String getStr(String key) {
            return PropertyEditorResources.getBundle().getString("LegendPositionControl.value." + key);
        }

        /**
         * Fixed sizes chosen to enclose the coordinates above: the lowest cell ends at y=87 and
         * the rightmost at x=139.
         */
        public Dimension  getOverallSize() { return new Dimension(145, 95); }
        public Rectangle  getOuterRect() { return new Rectangle(0, 0, 143, 92); }
        public Rectangle  getInnerRect() { return new Rectangle(28, 19, 87, 54); }
        
        /**
         * An entry's array position is the stored property value, so reordering these entries
         * changes which integer means which position.
         */
        protected String[] valueMap = new String[] { 
                "North", "South", "East", "West", 
                "NorthEast", "SouthEast", "NorthWest", "SouthWest",
                "NorthOutside", "SouthOutside", "EastOutside", "WestOutside",
                "NorthEastOutside", "SouthEastOutside", "NorthWestOutside", "SouthWestOutside",
                "Best","BestOutside","none"
        };
        
        /**
         * A linear search. A null or unknown string returns 0, the same value as "North"; for
         * example, valueFor("BestOutside") returns 17.
         */
        protected Integer valueFor(String value) { 
            if (value != null) {
                for (int i = 0; i < valueMap.length; i++) {
                    if (value.equals(valueMap[i])) {
                        // Each call makes a new Integer, so every comparison in this file uses
                        // equals rather than ==.
                        return new Integer(i);
                    }
                }
            }
            return new Integer(0);
        }

        /**
         * Syncs the radio buttons with the selector's value without
         * forwarding their events back to the selector.
         */
        
        
        protected void onValueChanged(Object obj) {
        	if(obj == null)
        		return;
        	
        	// The outer-class flag mutes the button listeners while they are set from here, since
        	// the selector already holds this value.
        	forwardEventsToSelector = false;
        	
        	if(obj.equals(valueFor("Best")))
        		fBestBtn.setSelected(true);
        	else if(obj.equals(valueFor("BestOutside")))
        		fBestOutsideBtn.setSelected(true);
        	else if(obj.equals(valueFor("none")))
        		fManualBtn.setSelected(true);
        	else{        		
        		// Grid positions select the hidden button so that none of the three visible
        		// buttons appears chosen.
        		fSelectorBtn.setSelected(true);
        	}
        	
        	forwardEventsToSelector = true;
        }
        

    }
    
    /**
     * True except during onValueChanged; all three button listeners read it.
     */
    private boolean forwardEventsToSelector = true;
    
}
