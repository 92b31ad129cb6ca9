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
import javax.swing.event.CellEditorListener;

/**
 * A Colorbar positioner.  Uses AbstractPositionSelector to implement behavior,
 * and fills in the listener hooks and colorbar specific graphics.
 */
public class ColorbarPositionControl extends PropertyControl {
    /**
     * Inner class, so it is created with this outer instance; its valueFor uses its own valueMap.
     */
    protected ColorbarPositionSelector fSelector = new ColorbarPositionSelector();
    protected MJRadioButton fManualBtn = new MJRadioButton(PropertyEditorResources.getBundle().getString(
              "ColorbarPositionControl.value.manual"));  // NOI18N

    // Constructors
    public ColorbarPositionControl() {
        super();
        constructorHelper();
    }
    public ColorbarPositionControl(String name, CellEditorListener ocl) {
        super(name, ocl);
        constructorHelper();
    }

    // ID information
    public String getName() {
        return fSelector.getName();
    }

    public void setName(String s) {
        fSelector.setName(s);
    }

    // Layout
    private boolean forwardEventsToSelector = true;
    private void constructorHelper() {
        fManualBtn.addItemListener(new ItemListener() {
           public void itemStateChanged(ItemEvent e) {
               // Only selection is forwarded, not deselection. Selecting the button sets the
               // selector to index 8 with events.
               if(e.getStateChange() == ItemEvent.SELECTED && forwardEventsToSelector)
                   fSelector.setSelectedItem(fSelector.valueFor("manual"));  // NOI18N
           }
        });
        Box box = Box.createHorizontalBox();
        box.add(fManualBtn);
        box.add(Box.createVerticalGlue());
        MJPanel panel = new MJPanel(new BorderLayout());
        panel.add(fSelector, BorderLayout.CENTER);
        panel.add(box, BorderLayout.SOUTH);
        setCustomEditor(panel);
    }
    public void addEditStoppedSupport() {
        fSelector.addActionListener(action);
    }

    /**
     * Use translation logic to convert values from Matlab into displayable selections.
     */
    public void setDisplayedValue(Object val) {
        // Are we setting it?
        if(val == null) return;

        // This is an identity check against the shared MIXED_VALUES marker. Passing null shows no
        // highlighted region.
        if(val == PropertyControl.MIXED_VALUES) {
            fSelector.setSelectedItemWithoutEvents(null);
        }
        else {
            // Special handling for 'Manual'
            if(val.equals(fSelector.valueFor("manual"))) {  // NOI18N
                // The item listener above is held off, and the selector is set to the manual
                // value without events.
                forwardEventsToSelector = false;
                fManualBtn.setSelected(true);
                forwardEventsToSelector = true;
                fSelector.setSelectedItemWithoutEvents(val);
            } else {
                // ID Match -- this might be redundant
                fSelector.setSelectedItemWithoutEvents(val);
            }
        }
    }

    /**
     * Return the value currently held in the component's UI.
     */
    public Object getDisplayedValue() {
        return fSelector.getSelectedItem();
    }

    // Specialized inner-class for the colorbar position.
    class ColorbarPositionSelector extends AbstractPositionSelector {
       public ColorbarPositionSelector() {
           // Initialize regions
           final Dimension thick = new Dimension(87, 10);
           final Dimension shortThick = new Dimension(47, 10);
           final Dimension tall = new Dimension(11, 54);
           final Dimension shortTall = new Dimension(11, 45);
           // The regions surround the 87x54 inner rect at (28,19). Outside bars use its full width
           // or height: NorthOutside spans y 5..15 above the top edge at 19, SouthOutside starts
           // at 77 below the bottom edge at 73, and EastOutside starts at 120 beyond the right
           // edge at 115.
           addRegion(new SelectableRegion(getStr("northoutside"), valueFor("NorthOutside"), thick, 28, 5));  // NOI18N
           addRegion(new SelectableRegion(getStr("southoutside"), valueFor("SouthOutside"), thick, 28, 77));  // NOI18N
           addRegion(new SelectableRegion(getStr("westoutside"), valueFor("WestOutside"), tall, 13, 19));  // NOI18N
           addRegion(new SelectableRegion(getStr("eastoutside"), valueFor("EastOutside"), tall, 120, 19));  // NOI18N
           addRegion(new SelectableRegion(getStr("north"), valueFor("North"), shortThick, 48, 24));  // NOI18N
           addRegion(new SelectableRegion(getStr("south"), valueFor("South"), shortThick, 48, 59));  // NOI18N
           addRegion(new SelectableRegion(getStr("west"), valueFor("West"), shortTall, 33, 24));  // NOI18N
           addRegion(new SelectableRegion(getStr("east"), valueFor("East"), shortTall, 100, 24));  // NOI18N
       }
       
       private String getStr(String key) {
           return PropertyEditorResources.getBundle().getString("ColorbarPositionControl.value."+key);  // NOI18N
       }

       // Structural requirements
       public Dimension getOverallSize() { return new Dimension(145, 95); }
       /**
        * These return fresh constants and use no fields, because the superclass constructor calls
        * them before this class's fields are set.
        */
       public Rectangle getOuterRect() { return new Rectangle(0, 0, 143, 92); }
       public Rectangle getInnerRect() { return new Rectangle(28, 19, 87, 54); }

       // Index lookup for Matlab position values -- if no match, the first entry
       protected String[] valueMap = {  "North",
					"South",
					"East",
					"West",
					"NorthOutside",
					"SouthOutside",
					"EastOutside",
					"WestOutside",
					"manual"  // NOI18N
                                      };
       /**
        * Returns the index in valueMap, so "East" gives 2 and "manual" gives 8. null or an unknown
        * name gives 0, which is "North". Matching is case-sensitive.
        */
       protected Integer valueFor(String s) {
           if(s == null) {
               return new Integer(0);
           }
           for(int i=0; i<valueMap.length; ++i) {
               if(s.equals(valueMap[i])) {
                   return new Integer(i);
               }
           }
           return new Integer(0);
       }

       // Manual button is not officially part of the group
       protected void onValueChanged(Object newVal) {
           if(newVal == null) return;

	   // Clearing the flag stops the manual button's listener from calling setSelectedItem again,
	   // which would re-enter this method. Manual has no region, so the button is its only
	   // indicator.
	   ColorbarPositionControl.this.forwardEventsToSelector = false;
           if(newVal.equals(valueFor("manual"))) {  // NOI18N
	       ColorbarPositionControl.this.fManualBtn.setSelected(true);
	   } else {
               ColorbarPositionControl.this.fManualBtn.setSelected(false);
           }
           ColorbarPositionControl.this.forwardEventsToSelector = true;
       }
    }
}
