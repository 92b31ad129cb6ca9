package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.event.CellEditorListener;

/**
 * Lets the user pick a legend location on a map of regions, or through the Best and Manual
 * buttons. The selector's selected item is the control's value.
 */
public class LegendPositionControl extends PositionPropertyControl {

    protected LegendPositionSelector fSelector = new LegendPositionSelector();
    protected MJRadioButton fBestBtn = 
        new MJRadioButton(PropertyEditorResources.getBundle().getString("LegendPositionControl.value.best"));
    protected MJRadioButton fManualBtn = 
        new MJRadioButton(PropertyEditorResources.getBundle().getString("LegendPositionControl.value.manual"));
    /**
     * fSelectorBtn is in the button group but never added to a panel. Selecting it clears both
     * visible buttons when a region is chosen.
     */
    protected MJRadioButton fSelectorBtn = new MJRadioButton("Selector");
    protected ButtonGroup fButtonGroup = new ButtonGroup();
    
    /**
     * Creates the control for the given property.
     */
    public LegendPositionControl(String propName, CellEditorListener editor, String parentName) {
        super(propName, editor);
        fSelector.setName(parentName + "." + propName);
        constructorHelper();
    }
    
    /**
     * Do construction that cannot be finished before the superclass's constructor has been called.
     */
    protected void constructorHelper() {
        
        fButtonGroup.add(fBestBtn);
        fButtonGroup.add(fManualBtn);
        fButtonGroup.add(fSelectorBtn);

        fBestBtn.setName("Legend.BestBtn");
        fManualBtn.setName("Legend.ManualBtn");
        
        fBestBtn.addItemListener(new ItemListener() {
            // When the best button is selected it effectively forces the selectable widget to the
            // value for best.
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED && forwardEventsToSelector) {
                    // Selecting Best writes the Best value into the selector, except while
                    // onValueChanged is updating the buttons.
                    fSelector.setSelectedItem(fSelector.valueFor("Best"));
                }
            }
        
        });
        fManualBtn.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // When the manual button is selected it effectively forces the selectable widget
                // to the value for "none"
                if (e.getStateChange() == ItemEvent.SELECTED && forwardEventsToSelector) {
                    fSelector.setSelectedItem(fSelector.valueFor("none"));
                }
            }
        
        });
        
        Box optionBox = Box.createHorizontalBox();
        optionBox.add(fBestBtn);
        optionBox.add(Box.createHorizontalStrut(20));
        optionBox.add(fManualBtn);
        
        
        MJPanel customEditor = new MJPanel(new BorderLayout());
        customEditor.add(fSelector, BorderLayout.CENTER);
        customEditor.add(optionBox, BorderLayout.SOUTH);
        setCustomEditor(customEditor);
    }
    
    /**
     * Overrides the basic name from getName
     */
    public String getName() {
        // fSelector is a field initializer, so it is null while the superclass constructor runs;
        // null is returned then.
        if (fSelector != null) {
            return fSelector.getName() + "." + this.getClass().getSimpleName();
        } else {
            return null;
        }
    }
    
    public void addEditStoppedSupport() {
        // Only selector action events are hooked up to end an edit.
        fSelector.addActionListener(action);
    }
      
    /**
    * The display model value to set on the display control. The value is placed
     * in the selector and the matching button is selected.
     * 
     * @param value The value to set in the selector 
     *
     */
    public void setDisplayedValue(Object value) {
        // Regions are built lazily on first display. valueFor, used while building them, reads the
        // control's current value.
        if (fSelector.getRegionCount() == 0) {
            // Build the selectable regions if they have not already been built.
            fSelector.init();
        }
        
        // A null value leaves the display unchanged.
        if (value == null) return;
        
        if (value == MIXED_VALUES) {
            // Set no selection in the selector for mixed values.
            fSelectorBtn.setSelected(true);
            fSelector.setSelectedItemWithoutEvents(null);
        } else {
            // Both "Best" and "best" select the Best button. Selecting a button here fires its
            // listener, which also moves the selector to the matching value.
            if (value.equals(fSelector.valueFor("Best")) || value.equals(fSelector.valueFor("best"))) {
                fBestBtn.setSelected(true);
           } else if (value.equals(fSelector.valueFor("none"))) {
                fManualBtn.setSelected(true);
            } else {
                fSelectorBtn.setSelected(true);
    
                // The region is set without events, so updating the display is not reported as an
                // edit.
                fSelector.setSelectedItemWithoutEvents(value);
            }
        }
    }

    /**
    * The value of the control when changed.
    *
    * @return The current value without any translation.
    */
    public Object getDisplayedValue() {
        return fSelector.getSelectedItem();
    }
    
    // False while the buttons are updated from the selector, so their listeners do not write back.
    private boolean forwardEventsToSelector = true;
    
    /**
     * Best, BestOutside and none are in valueMap but have no region on the map.
     */
    class LegendPositionSelector extends AbstractPositionSelector {
        private int fRegionWidth = 18;
        private int fRegionHeight = 10;
        
        
        /**
         * Builds the different regions at the appropriate points.
         *
         */
        public void init() {
            valueMap = new String[] {
                "North",
                "South",
                "East",
                "West",
                "NorthEast",
                "SouthEast",
                "NorthWest",
                "SouthWest",
                "NorthOutside",
                "SouthOutside",
                "EastOutside",
                "WestOutside",
                "NorthEastOutside",
                "SouthEastOutside",
                "NorthWestOutside",
                "SouthWestOutside",
                "Best",
                "BestOutside",
                "none"
            };
            
            // Columns step by the region width plus an 11 pixel gap: 5, 34, 63, 92 and 121. The
            // outer two lie outside the inner rectangle (x 28 to 115) and hold the Outside
            // positions.
            int lefterColumn = 5;
            int leftColumn = lefterColumn + fRegionWidth + 11;
            int middleColumn = leftColumn + fRegionWidth + 11;
            int rightColumn = middleColumn + fRegionWidth + 11;
            int righterColumn = rightColumn + fRegionWidth + 11;
            
            // Rows are 5, 19, 25, 41, 57, 63 and 77. Rows 5 and 77 fall above and below the inner
            // rectangle (y 19 to 73) and hold NorthOutside and SouthOutside.
            int topRow = 5;
            int middleRow = topRow + fRegionHeight + 4;
            int upperMiddleRow = middleRow + 6;
            int nextToMiddleRow = upperMiddleRow + fRegionHeight + 6;
            int lowerMiddleRow = nextToMiddleRow + fRegionHeight + 6;
            int nextToBottomRow =  lowerMiddleRow + 6;
            int bottomRow = nextToBottomRow + fRegionHeight + 4;
            
            final Dimension regSize = new Dimension(fRegionWidth, fRegionHeight);
            
            addRegion(new SelectableRegion(getStr("northoutside"), valueFor("NorthOutside"), regSize, middleColumn, topRow));
            addRegion(new SelectableRegion(getStr("northwestoutside"), valueFor("NorthWestOutside"), regSize, lefterColumn, middleRow));
            addRegion(new SelectableRegion(getStr("northwest"), valueFor("NorthWest"), regSize, leftColumn, upperMiddleRow));
            addRegion(new SelectableRegion(getStr("north"), valueFor("North"), regSize, middleColumn, upperMiddleRow));
            addRegion(new SelectableRegion(getStr("northeast"), valueFor("NorthEast"), regSize, rightColumn, upperMiddleRow));
            addRegion(new SelectableRegion(getStr("northeastoutside"), valueFor("NorthEastOutside"), regSize, righterColumn, middleRow));
            addRegion(new SelectableRegion(getStr("westoutside"), valueFor("WestOutside"), regSize, lefterColumn, nextToMiddleRow));
            addRegion(new SelectableRegion(getStr("west"), valueFor("West"), regSize, leftColumn, nextToMiddleRow));
            addRegion(new SelectableRegion(getStr("east"), valueFor("East"), regSize, rightColumn, nextToMiddleRow));
            addRegion(new SelectableRegion(getStr("eastoutside"), valueFor("EastOutside"), regSize, righterColumn, nextToMiddleRow));
            addRegion(new SelectableRegion(getStr("southwestoutside"), valueFor("SouthWestOutside"), regSize, lefterColumn, nextToBottomRow));
            addRegion(new SelectableRegion(getStr("southwest"), valueFor("SouthWest"), regSize, leftColumn, lowerMiddleRow));
            addRegion(new SelectableRegion(getStr("south"), valueFor("South"), regSize, middleColumn, lowerMiddleRow));
            addRegion(new SelectableRegion(getStr("southeast"), valueFor("SouthEast"), regSize, rightColumn, lowerMiddleRow));
            addRegion(new SelectableRegion(getStr("southeastoutside"), valueFor("SouthEastOutside"), regSize, righterColumn, nextToBottomRow));
            addRegion(new SelectableRegion(getStr("southoutside"), valueFor("SouthOutside"), regSize, middleColumn, bottomRow));
        }
                 
       /**
        * Labels come from the resource bundle under "LegendPositionControl.value." plus the
        * lower-case key.
        */
       private String getStr(String key) {
            return PropertyEditorResources.getBundle().getString("LegendPositionControl.value." + key);
        }  
        
        /**
         * Sets the overall size of the selector (including the border)
         */
        public Dimension getOverallSize() {
            return new Dimension(145, 95);
        }
        
        /**
         * Returns the size of the rectagle to fill
         */
        public Rectangle getOuterRect() {
            return new Rectangle(0, 0, 143, 92);
        }
        
        /**
         * Inner rectangle
         *
         */
        public Rectangle getInnerRect() {
            return new Rectangle(28, 19, 87, 54);
        }
        
        /**
         * Convenience routine for looking up the value of a string selection.
         */
        protected Object valueFor(String str) {
            return getValueFor(str, LegendPositionControl.this.getValue());
        }
        
        /**
         * Notification that the value has changed so that the buttons can be updated
         * to reflect the new value.
         */
        protected void onValueChanged(Object val) {
            if (val == null) {
                // Make sure we do not get null.
                return;
            } else {
                // Forwarding stays off while the buttons follow the selector, so their listeners
                // do not write Best or none back into it.
                forwardEventsToSelector = false;
                
                // Select the button that matches the new value.
                if (val.equals(valueFor("Best"))) {
                    fBestBtn.setSelected(true);
                } else if (val.equals(valueFor("none"))) {
                    fManualBtn.setSelected(true);
                } else {
                    // Any value other than Best or none selects the hidden fSelectorBtn, which
                    // clears both visible buttons.
                    fSelectorBtn.setSelected(true);
                }
                forwardEventsToSelector = true;
            }
        }
    }
}
