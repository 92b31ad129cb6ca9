/*
 * Edits a colorbar's location with a graphical selector whose clickable regions surround a sketch
 * of the axes, plus a radio button for the "manual" value. The selector and the buttons are kept
 * in step in both directions: selecting the manual button pushes "manual" into the selector, and a
 * selector change updates the buttons through onValueChanged. forwardEventsToSelector is turned
 * off while code changes the buttons, so those changes are not sent back to the selector. The
 * regions are built on the first setDisplayedValue call, and each location name is turned into a
 * value through valueFor, which uses the property's current value.
 */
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

public class ColorbarPositionControl extends PositionPropertyControl {

    protected ColorbarPositionSelector fSelector = new ColorbarPositionSelector();
    protected MJRadioButton fManualBtn = new MJRadioButton(PropertyEditorResources.getBundle().getString("ColorbarPositionControl.value.manual"));
    /**
     * Never added to a container; selecting it within the ButtonGroup is how the manual button
     * gets cleared.
     */
    protected MJRadioButton fSelectorBtn = new MJRadioButton("Selector");

    protected ButtonGroup fButtonGroup = new ButtonGroup();

    public ColorbarPositionControl(String propName, CellEditorListener listener, String name) {
        super(propName, listener);
        constructorHelper();
        // Overrides the name constructorHelper gave from getPropertyName, so the final name is
        // name.propName.
        fSelector.setName(name + "." + propName);
    }
    
    public String getName() {
        String name = null;
        if ( fSelector != null ) { 
            name = fSelector.getName() + "." + getClass().getSimpleName();
        }
        return name;
    }
    
    /**
     * While false, selecting the manual button does not push "manual" into the selector; it is set
     * false only around code-driven button changes.
     */
    private boolean forwardEventsToSelector = true;
    private void constructorHelper() {
        fButtonGroup.add(fManualBtn);
        fButtonGroup.add(fSelectorBtn);
        fManualBtn.setName("Colorbar.ManualBtn");
        
        fManualBtn.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only a selection made while forwarding is on is passed on; deselection events
                // are ignored.
                if (e.getStateChange() == ItemEvent.SELECTED && forwardEventsToSelector) {
                    fSelector.setSelectedItem(fSelector.valueFor("manual"));
                }
            }
        });
        
        // Panel to hold the manual button
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(fManualBtn);
        buttonBox.add(Box.createVerticalGlue());
        
        MJPanel wrapper = new MJPanel(new BorderLayout());
        wrapper.add(fSelector, BorderLayout.CENTER);
        wrapper.add(buttonBox, BorderLayout.SOUTH);
        
        setCustomEditor(wrapper);
        fSelector.setName(getPropertyName());
    }
    
    public void addEditStoppedSupport() {
        fSelector.addActionListener(action);
    }
    
    public void setDisplayedValue(Object value) {
        // The regions are built once, on the first display, when the selector still has none.
        if (fSelector.getRegionCount() == 0)
            fSelector.init();

        // A null value leaves both the selector and the buttons as they are.
        if (value == null)
            return;

        if(value == MIXED_VALUES) {
            fSelector.setSelectedItemWithoutEvents(null);
        } else if (value.equals(fSelector.valueFor("manual"))) {
            // Forwarding is off around setSelected, so the listener does not call setSelectedItem;
            // the selector is then updated without events.
            forwardEventsToSelector = false;
            fManualBtn.setSelected(true);
            forwardEventsToSelector = true;
            fSelector.setSelectedItemWithoutEvents(value);
        } else {
            // No guard is needed here: the listener sits only on the manual button and ignores the
            // deselection this causes.
            fSelectorBtn.setSelected(true);
            fSelector.setSelectedItemWithoutEvents(value);
        }
    } 

    public Object getDisplayedValue() {
        return fSelector.getSelectedItem();
    }

    
    class ColorbarPositionSelector extends AbstractPositionSelector {
        
        public void init() {
            // "manual" gets no region below; it can be reached only through the button.
            valueMap = new String[]{"North", "South", "East", "West", "NorthOutside", "SouthOutside", "EastOutside", "WestOutside", "manual"};
            
            int horCbarWidth = 87;
            int horCbarHeight = 10;
            
            int vertCbarWidth = 11;
            int vertCbarHeight = 54;
            
            Dimension horizontalBar = new Dimension(horCbarWidth, horCbarHeight);
            Dimension smallHorizontalBar = new Dimension(47, horCbarHeight);
            Dimension verticalBar = new Dimension(vertCbarWidth, vertCbarHeight);
            Dimension smallVerticalBar = new Dimension(vertCbarWidth, 45);
            
            int topVertscbarOffset = 5;
            int midVertscbarOffset = 19;
            int horscbarTopOffset = 24;
            
            int leftHorscbarOffset = 5;
            int horscbarBotOffset = 77;
            
            int leftVertscbarOffset = 13;
                        
            int midHorscbarOffset = 28;
            
            int rightVertscbarOffset = 120;
          
            int midHorsmbarOffset = 48;
            
            // Coordinates are in the selector's pixel space, with the inner axes rectangle at
            // (28,19), 87x54; NorthOutside is an 87x10 bar at x=28, y=5, above the inner top edge
            // at 19.
            addRegion(new SelectableRegion(
                    getStr("northoutside"), valueFor("NorthOutside"), 
                    horizontalBar, midHorscbarOffset, topVertscbarOffset));
            
            // y=77 puts the bar just below the inner bottom edge, which is at 19+54=73.
            addRegion(new SelectableRegion(
                    getStr("southoutside"), valueFor("SouthOutside"), 
                    horizontalBar, midHorscbarOffset, horscbarBotOffset));
            
            addRegion(new SelectableRegion(
                    getStr("westoutside"), valueFor("WestOutside"), 
                    verticalBar, leftVertscbarOffset, midVertscbarOffset));
            
            // x=120 is just right of the inner right edge, which is at 28+87=115.
            addRegion(new SelectableRegion(
                    getStr("eastoutside"), valueFor("EastOutside"), 
                    verticalBar, rightVertscbarOffset, midVertscbarOffset));
            
            addRegion(new SelectableRegion(
                    getStr("north"), valueFor("North"), 
                    smallHorizontalBar, midHorsmbarOffset, horscbarTopOffset));
            
            // y = 24+10+25 = 59, near the bottom of the inner rectangle.
            addRegion(new SelectableRegion(
                    getStr("south"), valueFor("South"), 
                    smallHorizontalBar, midHorsmbarOffset, horscbarTopOffset + horCbarHeight + 25));
            
            // x = 5+28 = 33 for West, and 120-20 = 100 for East below, both inside the inner
            // rectangle.
            addRegion(new SelectableRegion(
                    getStr("west"), valueFor("West"), 
                    smallVerticalBar, leftHorscbarOffset + 28, horscbarTopOffset));
            
            addRegion(new SelectableRegion(
                    getStr("east"), valueFor("East"), 
                    smallVerticalBar, rightVertscbarOffset - 20, horscbarTopOffset));
        }
        
        private String getStr(String valueName) {
            return PropertyEditorResources.getBundle().getString("ColorbarPositionControl.value." + valueName);
        }
        
        
        public Dimension getOverallSize() {return new Dimension(145, 95); }
        public Rectangle getOuterRect() {return new Rectangle(0, 0, 143, 92); }   
        public Rectangle getInnerRect() {return new Rectangle(28, 19, 87, 54); }
        
        protected Object valueFor(String valueName) {
            // Resolved against the property's current value, so the values match the form of that
            // value.
            return getValueFor(valueName, ColorbarPositionControl.this.getValue());
        }

        /**
         * Updates the radio buttons to match a selector change; forwarding is off so selecting the
         * manual button does not set the selector again.
         */
        protected void onValueChanged(Object newValue) {            
            if (newValue == null)
                return;
            
            forwardEventsToSelector = false;
            if (newValue.equals(valueFor("manual"))) {
                fManualBtn.setSelected(true);
            } else {
                fSelectorBtn.setSelected(true);
            }
            forwardEventsToSelector = true;
        }
    }
   
}
