/*
 * Edits a colorbar position property through a clickable diagram of eight regions around and
 * inside an axes outline, plus a radio button for the manual position. The selector holds an
 * Integer index into its valueMap, and getDisplayedValue returns that Integer unchanged. Both
 * radio buttons share a group, but only the manual one is placed on screen, so selecting the other
 * one simply clears the manual button. The shared forwardEventsToSelector flag stops the buttons
 * and the selector from echoing changes back to each other.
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

/**
 * PropertyControl for controlling the position of the colorbar.
 */
public class ColorbarPositionControl extends PropertyControl {

    protected ColorbarPositionSelector fSelector;

    protected MJRadioButton fManualBtn;
    /**
     * Never added to a panel; it gives the group a member to select when the position is not
     * manual, which deselects fManualBtn.
     */
    protected MJRadioButton fSelectorBtn;
    protected ButtonGroup fButtonGroup;

    public ColorbarPositionControl(String property, CellEditorListener cellListener, String helpString) {
        super(property, cellListener);
        fSelector = new ColorbarPositionSelector();
        fManualBtn = new MJRadioButton(PropertyEditorResources.getBundle().getString(
                "ColorbarPositionControl.value.manual"));
        fSelectorBtn = new MJRadioButton("Selector");
        fButtonGroup = new ButtonGroup();
        constructorHelper();
        // Runs after constructorHelper, so this helpString-based name replaces the property name
        // set there; with helpString "h" and property "p", getName returns
        // "h.p.ColorbarPositionControl".
        fSelector.setName(helpString + "." + property);
    }
    
    /**
     * Return the name of this component.
     */
    public String getName(){
        if (fSelector != null){
            return fSelector.getName()+"."+this.getClass().getSimpleName();
        }
        return null; 
    }

    /**
     * Lowered around every programmatic button change so the manual button's item listener does
     * not write back into the selector, and raised again right after.
     */
    private boolean forwardEventsToSelector = true;

    private void constructorHelper() {
        fButtonGroup.add(fManualBtn);
        fButtonGroup.add(fSelectorBtn);

        fManualBtn.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only a user-driven selection of the manual button moves the selector, to the
                // index of "manual"; deselection events are ignored.
                if (e.getStateChange() == ItemEvent.SELECTED && forwardEventsToSelector) {
                    fSelector.setSelectedItem(fSelector.valueFor("manual"));
                }
            }
        });

        Box btnPanel = Box.createHorizontalBox();
        btnPanel.add(fManualBtn);
        btnPanel.add(Box.createVerticalGlue());

        MJPanel mainPanel = new MJPanel(new BorderLayout());
        mainPanel.add(fSelector, BorderLayout.CENTER);
        mainPanel.add(btnPanel, BorderLayout.SOUTH);

        // The editor is the panel with the diagram above the manual button, not the selector
        // alone.
        setCustomEditor(mainPanel);
        fSelector.setName(this.getPropertyName());
    }

    public void addEditStoppedSupport() {
        fSelector.addActionListener(action);
    }

    public void setDisplayedValue(Object value) {
        // A null value leaves both the buttons and the selector unchanged.
        if (value == null) {
            return;
        }

        if (value == PropertyControl.MIXED_VALUES) {
            // Clears the selection for mixed values; the radio buttons keep their current state.
            fSelector.setSelectedItemWithoutEvents(null);
        } else if (value.equals(fSelector.valueFor("manual"))) {
            // The item listener is held off while this button is selected, and the selector is
            // moved to the manual value (index 8) without events.
            forwardEventsToSelector = false;
            fManualBtn.setSelected(true);
            forwardEventsToSelector = true;
            fSelector.setSelectedItemWithoutEvents(value);
        } else {
            // No listener is attached to this button, so the flag need not be lowered here.
            fSelectorBtn.setSelected(true);
            fSelector.setSelectedItemWithoutEvents(value);
        }
    }

    public Object getDisplayedValue() {
        // Returns the Integer index, for example 6 for EastOutside, or null after mixed values.
        return fSelector.getSelectedItem();
    }

    /**
     * A specialized position selector that keeps the radio buttons of the
     * property control in sync with its selection.
     */
    class ColorbarPositionSelector extends AbstractPositionSelector {
        public ColorbarPositionSelector() {

            // Horizontal outside strips are 87 wide and vertical ones 54 high, the same as the
            // inner rectangle's width and height; the narrow sizes are for the four regions drawn
            // inside it.
            Dimension horizontalDim = new Dimension(87, 10);
            Dimension narrowHorizontalDim = new Dimension(47, 10);
            Dimension verticalDim = new Dimension(11, 54);
            Dimension narrowVerticalDim = new Dimension(11, 45);

            // The trailing 28 and 19 used by the outside strips equal the inner rectangle's x and
            // y origin.
            addRegion(new SelectableRegion(getStr("northoutside"), valueFor("NorthOutside"), horizontalDim,
                    28 , 5));
            addRegion(new SelectableRegion(getStr("southoutside"), valueFor("SouthOutside"), horizontalDim,
                    28 , 77));
            addRegion(new SelectableRegion(getStr("westoutside"), valueFor("WestOutside"), verticalDim,
                    13, 19));
            addRegion(new SelectableRegion(getStr("eastoutside"), valueFor("EastOutside"), verticalDim,
                    120, 19));

            addRegion(new SelectableRegion(getStr("north"), valueFor("North"), narrowHorizontalDim,
                    48, 24));
            addRegion(new SelectableRegion(getStr("south"), valueFor("South"), narrowHorizontalDim,
                    48, 59));
            addRegion(new SelectableRegion(getStr("west"), valueFor("West"), narrowVerticalDim,
                    33, 24));
            addRegion(new SelectableRegion(getStr("east"), valueFor("East"), narrowVerticalDim,
                    100, 24));
        }

        /**
         * Looks up the localized label for a position.
         */
        private String getStr(String key) {
            return PropertyEditorResources.getBundle().getString("ColorbarPositionControl.value." + key);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.mathworks.page.plottool.propertyeditor.controls.AbstractPositionSelector#getOverallSize()
         */
        public Dimension getOverallSize() {
            return new Dimension(145, 95);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.mathworks.page.plottool.propertyeditor.controls.AbstractPositionSelector#getOuterRect()
         */
        public Rectangle getOuterRect() {
            return new Rectangle(0, 0, 143, 92);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.mathworks.page.plottool.propertyeditor.controls.AbstractPositionSelector#getInnerRect()
         */
        public Rectangle getInnerRect() {
            return new Rectangle(28, 19, 87, 54);
        }

        /**
         * The order fixes the stored Integers: North 0, South 1, East 2, West 3, the Outside names
         * 4 to 7 and manual 8, so reordering changes every value this control reads or writes.
         */
        protected String[] valueMap = { "North", "South", "East", "West", "NorthOutside", "SouthOutside",
                "EastOutside", "WestOutside", "manual" };

        /**
         * Converts a position name to its index in valueMap. Unknown or null
         * names map to 0.
         */
        protected Integer valueFor(String value) {
            if (value == null) {
                // A result of 0 therefore cannot be told apart from North.
                return new Integer(0);
            } else {
                for (int i = 0; i < valueMap.length; i++) {
                    if (value.equals(valueMap[i])) {
                        return new Integer(i);
                    }
                }
            }
            return new Integer(0);
        }

        /**
         * Mirrors a new selection onto the radio buttons: index 8 selects the manual button, any
         * other index selects the hidden one.
         */
        protected void onValueChanged(Object value) {
            if (value == null)
                return;

            // Without lowering the flag, selecting the manual button here would fire its item
            // listener and set the selector again.
            forwardEventsToSelector = false;
            if (value.equals(valueFor("manual"))) {
                fManualBtn.setSelected(true);
            } else {
                fSelectorBtn.setSelected(true);
            }
            forwardEventsToSelector = true;
        }
    }
}
