/*
 * Lets the user choose a legend location, either by clicking one of sixteen regions on a
 * LegendPositionSelector or by picking the Best or Manual radio button. Values are Integer indices
 * into the selector's valueMap, and Manual stands for "none". The buttons and the selector keep
 * each other in step. A button's item listener sets the selector. The selector's onValueChanged
 * selects the matching button while forwardEventsToSelector is false, so the change is not sent
 * back. A third button shares the button group but is never added to the panel; selecting it
 * clears both visible buttons whenever a region or mixed values are shown.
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
 * Implements a property control for choosing a legend position.
 */

public class LegendPositionControl extends PropertyControl {

    /** UI component to set the value of the legend position property. */
    protected LegendPositionSelector fSelector = new LegendPositionSelector();
    protected MJRadioButton fBestBtn = new MJRadioButton(PropertyEditorResources.getBundle().getString("LegendPositionControl.value.best"));
    protected MJRadioButton fManualBtn = new MJRadioButton(PropertyEditorResources.getBundle().getString("LegendPositionControl.value.manual"));
    /**
     * Hidden member of the group; its label is never displayed.
     */
    protected MJRadioButton fSelectorBtn = new MJRadioButton("Selector");
    /**
     * Makes the three buttons mutually exclusive.
     */
    protected ButtonGroup fButtonGroup = new ButtonGroup();

/** Sole constructor; returns a LegendPositionControl for editing the specified property of the specified owning bean.
 */

public LegendPositionControl(String propertyName, CellEditorListener cellEditorListener, String ownerName) {

    super(propertyName, cellEditorListener);
    constructorHelper();
    // Only the selector gets a name, for example A.P for owner A and property P; getName derives
    // this control's name from it.
    fSelector.setName(ownerName + "." + propertyName);
}

private void constructorHelper() {

    // The control uses the three possible buttons as a view of the selector.
    fButtonGroup.add(fBestBtn);
    fButtonGroup.add(fManualBtn);
    fButtonGroup.add(fSelectorBtn);

    // Selecting a button selects the matching value in the selector, unless the
    // selector itself triggered the change.
    fBestBtn.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent itemEvent) {
            // Only the selected half of a change is acted on; the deselection of the previous
            // button is ignored.
            if (itemEvent.getStateChange() == ItemEvent.SELECTED)
                if (forwardEventsToSelector)
                    fSelector.setSelectedItem(fSelector.valueFor("Best"));
        }});

    // Manual maps to the "none" value, index 18 in valueMap.
    fManualBtn.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent itemEvent) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED)
                if (forwardEventsToSelector)
                    fSelector.setSelectedItem(fSelector.valueFor("none"));
        }});

    // A 20-pixel strut separates the two visible buttons.
    Box radioButtonPanel = Box.createHorizontalBox();
    radioButtonPanel.add(fBestBtn);
    radioButtonPanel.add(Box.createHorizontalStrut(20));
    radioButtonPanel.add(fManualBtn);

    // The selector fills the centre and the buttons run along the bottom.
    MJPanel twoFieldPanel = new MJPanel(new BorderLayout());
    twoFieldPanel.add(fSelector, BorderLayout.CENTER);
    twoFieldPanel.add(radioButtonPanel, BorderLayout.SOUTH);

    setCustomEditor(twoFieldPanel);
}

/**
 * For example, a selector named A.P gives "A.P.LegendPositionControl"; the result is null while
 * the selector is not yet set.
 */
public String getName() {
    if (fSelector != null) {
        return fSelector.getName() + "." + this.getClass().getSimpleName(); //NON-NLS
    }
    else {
        return null;
    }
}

/**
 * Only the selector's action events are listened to; the buttons are not, and a button's choice is
 * passed to the selector by its item listener.
 */
public void addEditStoppedSupport() {
    fSelector.addActionListener(action);
}

    /**
     * Cleared only inside onValueChanged, so button selections made there do not loop back into
     * the selector.
     */
    private boolean forwardEventsToSelector = true;

/**
 * Null is ignored and keeps the current display.
 */
public void setDisplayedValue(Object obj){
    if (obj == null) {
        return;
    } else if (obj == MIXED_VALUES) {
        // Mixed values clear the selector without firing its events and select the hidden button,
        // so no visible button is marked.
        fSelectorBtn.setSelected(true);
        fSelector.setSelectedItemWithoutEvents(null);
    }
    else if (obj.equals(fSelector.valueFor("Best")))
        fBestBtn.setSelected(true);
    else if (obj.equals(fSelector.valueFor("none")))
        fManualBtn.setSelected(true);
    else {
        // Any other index selects the hidden button and marks the matching region without firing
        // the selector's events.
        fSelectorBtn.setSelected(true);
        fSelector.setSelectedItemWithoutEvents(obj);
    }
}

/**
 * Returns the selector's current item, an index produced by valueFor for any value set through the
 * buttons.
 */
public Object getDisplayedValue(){
    return fSelector.getSelectedItem();
}

/**
 * Sixteen regions laid out in five columns and seven row positions; the eight in the middle
 * columns and rows fall inside getInnerRect and the others fall outside it.
 */
class LegendPositionSelector extends AbstractPositionSelector
{
    // Height and width of each selectable region

    private int fRegionWidth  = 18;
    private int fRegionHeight = 10;

    public LegendPositionSelector()
    {
        // Columns step by the region width plus an 11-pixel gap: x = 5, 34, 63, 92, 121.
        int x1 = 5;
        int x2 = x1 + fRegionWidth  + 11;
        int x3 = x2 + fRegionWidth  + 11;
        int x4 = x3 + fRegionWidth  + 11;
        int x5 = x4 + fRegionWidth  + 11;

        // Rows are y = 5, 19, 25, 41, 57, 63, 77; y2 and y6 sit 6 pixels beyond y3 and y5 for the
        // corner outside regions.
        int y1 = 5;
        int y2 = y1 + fRegionHeight + 4;
        int y3 = y2 + 6;
        int y4 = y3 + fRegionHeight + 6;
        int y5 = y4 + fRegionHeight + 6;
        int y6 = y5 + 6;
        int y7 = y6 + fRegionHeight + 4;

        // All regions share the 18 by 10 size.
        Dimension regionSize = new Dimension(fRegionWidth, fRegionHeight);

        // North outside spans y 5 to 15, which ends above the inner rectangle's top at 19.
        addRegion(new SelectableRegion(getStr("northoutside"),     valueFor("NorthOutside"),        regionSize, x3, y1));
        addRegion(new SelectableRegion(getStr("northwestoutside"),    valueFor("NorthWestOutside"), regionSize, x1, y2));
        addRegion(new SelectableRegion(getStr("northwest"),    valueFor("NorthWest"), regionSize, x2, y3));
        addRegion(new SelectableRegion(getStr("north"),    valueFor("North"),    regionSize, x3, y3));
        addRegion(new SelectableRegion(getStr("northeast"), valueFor("NorthEast"), regionSize, x4, y3));
        addRegion(new SelectableRegion(getStr("northeastoutside"),    valueFor("NorthEastOutside"), regionSize, x5, y2));
        addRegion(new SelectableRegion(getStr("westoutside"),    valueFor("WestOutside"), regionSize, x1, y4));
        addRegion(new SelectableRegion(getStr("west"),    valueFor("West"),    regionSize, x2, y4));
        addRegion(new SelectableRegion(getStr("east"), valueFor("East"), regionSize, x4, y4));
        addRegion(new SelectableRegion(getStr("eastoutside"),    valueFor("EastOutside"), regionSize, x5, y4));
        addRegion(new SelectableRegion(getStr("southwestoutside"),    valueFor("SouthWestOutside"), regionSize, x1, y6));
        addRegion(new SelectableRegion(getStr("southwest"),    valueFor("SouthWest"), regionSize, x2, y5));
        addRegion(new SelectableRegion(getStr("south"),    valueFor("South"),    regionSize, x3, y5));
        addRegion(new SelectableRegion(getStr("southeast"), valueFor("SouthEast"), regionSize, x4, y5));
        addRegion(new SelectableRegion(getStr("southeastoutside"),    valueFor("SouthEastOutside"), regionSize, x5, y6));
        // South outside spans y 77 to 87, below the inner rectangle's bottom at 73 and within the
        // outer rectangle's height of 92.
        addRegion(new SelectableRegion(getStr("southoutside"),     valueFor("SouthOutside"),        regionSize, x3, y7));

    }

    // Looks up the localized label for a position.

    private String getStr (String id) {
        // Labels come from the keys "LegendPositionControl.value." followed by the id.
        return PropertyEditorResources.getBundle().getString("LegendPositionControl.value." + id);
    }

    // Fixed geometry of the selector.

    public Dimension getOverallSize()
    {
        // Slightly larger than the outer rectangle of 143 by 92; the rightmost region ends at 121
        // + 18 = 139.
        return new Dimension(145, 95);
    }

    public Rectangle getOuterRect()
    {
        return new Rectangle(0, 0, 143, 92);
    }

    public Rectangle getInnerRect()
    {
        // Spans x 28 to 115 and y 19 to 73, so columns x2 to x4 (34 to 110) and rows y3 to y5 (25
        // to 67) lie inside, while x1 (ending at 23) and x5 (starting at 121) lie outside.
        return new Rectangle(28, 19, 87, 54);
    }

    // Position names; the index of a name is its numeric value.

    protected String[] valueMap = {
                                          "North", "South", "East", "West",
                                          "NorthEast", "SouthEast", "NorthWest", "SouthWest",
                                          "NorthOutside", "SouthOutside", "EastOutside", "WestOutside",
                                          "NorthEastOutside", "SouthEastOutside", "NorthWestOutside", "SouthWestOutside",
                                          "Best", "BestOutside", "none"
                                  };


    /*
    // Returns the index of the named position, or 0 for a null or unknown name. */

    protected Integer valueFor(String name) {

    // Linear search; for example "Best" gives 16 and "none" gives 18.
    if (name == null) {
        return new Integer(0);
    }

    for (int loop = 0; loop < valueMap.length; loop++) {
        if (name.equals(valueMap[loop])) {
           return new Integer(loop);
        }
    }

    // Unknown names also return 0, the same value as "North".
    return new Integer(0);
    }

    /**
     * Mirrors the selector's new value on the radio buttons.
     */
    protected void onValueChanged(Object value) {

    // Null leaves the buttons as they are.
    if (value == null) {
        return;
    }

    // Stops the Best and Manual listeners from setting the selector again while a button is
    // selected here.
    forwardEventsToSelector = false;
        if (value.equals(valueFor("Best")))
        fBestBtn.setSelected(true);
        else if (value.equals(valueFor("none")))
        fManualBtn.setSelected(true);
    else {
        // For a region the hidden button is selected, which deselects Best and Manual.
        fSelectorBtn.setSelected(true);
        }
    // Restored afterwards so user clicks on the buttons are forwarded again.
    forwardEventsToSelector = true;
    }
}

}
