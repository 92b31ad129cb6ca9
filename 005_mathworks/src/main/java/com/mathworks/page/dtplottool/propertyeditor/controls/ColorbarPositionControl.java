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
import javax.swing.event.CellEditorListener;

/**
 * The ColorbarPositionControl class is used in the Colorbar Property
 * Editor page.  See AbstractPositionSelector for the inner
 * workings of this class.
 */
public class ColorbarPositionControl extends PropertyControl
{
    /**
     * Field initializers run before the constructor body, so both components exist when
     * constructorHelper runs.
     */
    protected ColorbarPositionSelector fSelector = new ColorbarPositionSelector();
    protected MJRadioButton fManualBtn = new MJRadioButton(PropertyEditorResources.getBundle().getString("ColorbarPositionControl.value.manual"));

    /**
     * Construct an uninitialized ColorbarPositionControl.
     */
    public ColorbarPositionControl()
    {
        super();

        constructorHelper();
    }

    /**
     * Construct an initialized ColorbarPositionControl.
     * @param name the string name for this control.
     * @param t any object that should be notified upon focus lost or
     * selection of another control.
     */
    public ColorbarPositionControl(String name, CellEditorListener t)
    {
        super(name, t);

        constructorHelper();
    }

    /**
     * Return the name of this Component.
     */
    public String getName()
    {
        return fSelector.getName();
    }

    /**
     * Set the name of this Component.
     */
    public void setName(String name)
    {
        if (fSelector != null) // null while the base constructor names the control
            fSelector.setName(name);
    }

    /**
     * Cleared while onValueChanged syncs the manual button. Without it the button's ItemListener
     * would call setSelectedItem again, refire events and recurse.
     */
    private boolean forwardEventsToSelector = true;
    private void constructorHelper()
    {
        ItemListener hack = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Only selection counts; deselecting the manual button does nothing. Selecting it
                // goes through setSelectedItem, so listeners hear it like a click.
                if (e.getStateChange() == ItemEvent.SELECTED && forwardEventsToSelector)
                    fSelector.setSelectedItem(fSelector.valueFor("manual"));
            }
        };
        fManualBtn.addItemListener(hack);

        Box labelPanel = Box.createHorizontalBox();
        labelPanel.add(fManualBtn);
        labelPanel.add(Box.createVerticalGlue());

        MJPanel outer = new MJPanel(new BorderLayout());
        outer.add(fSelector, BorderLayout.CENTER);
        outer.add(labelPanel, BorderLayout.SOUTH);

        // Now make this all one component
        setCustomEditor(outer);
    }

    /**
     * Add the correct listener to make sure that any changes can be
     * forwarded to the Property Editor.
     */
    public void addEditStoppedSupport()
    {
        // The manual button needs no listener of its own here: its selection reaches the
        // selector's ActionListeners through setSelectedItem.
        fSelector.addActionListener(action);
    }

    /**
     * Set the displayed value for this component.  Note that clients must
     * not specify a null value; it will result in no status change.
     */
    public void setDisplayedValue(Object data)
    {
        // A null value leaves both the selector and the manual button unchanged.
        if (data == null)
            return;

        if (data == PropertyControl.MIXED_VALUES)
        {
            fManualBtn.setSelected(false);
            fSelector.setSelectedItemWithoutEvents(null);
        }
        else
        {
            // The button's ItemListener is held off and the selector set without events, so a
            // manual value fires no selection events. Other values deselect the button.
            if (data.equals(fSelector.valueFor("manual")))
            {
                forwardEventsToSelector = false;
                fManualBtn.setSelected(true);
                forwardEventsToSelector = true;
                fSelector.setSelectedItemWithoutEvents(data);
            }
            else
            {
                fManualBtn.setSelected(false);
                fSelector.setSelectedItemWithoutEvents(data);
            }
        }
    }

    /**
     * Return the displayed value for this component.
     */
    public Object getDisplayedValue()
    {
        return fSelector.getSelectedItem();
    }


    /**
     * The selector that all of the heavy lifting is delegated to.
     */
    class ColorbarPositionSelector extends AbstractPositionSelector
    {
        public ColorbarPositionSelector()
        {
            // Outside strips match the inner rect's edges: horizS is 87 wide like the inner rect,
            // and vertS is 54 tall. For example, SouthOutside sits at y 77 = 19 + 54 + 4.
            Dimension horizXs = new Dimension(47, 10);
            Dimension horizS = new Dimension(87, 10);
            Dimension vertS = new Dimension(11, 54);
            Dimension vertXs = new Dimension(11, 45);

            // Outside the axis
            addRegion(new SelectableRegion(getStr("northoutside"),
                    valueFor("NorthOutside"), horizS, 28, 5));
            addRegion(new SelectableRegion(getStr("southoutside"),
                    valueFor("SouthOutside"), horizS, 28, 77));
            addRegion(new SelectableRegion(getStr("westoutside"),
                    valueFor("WestOutside"), vertS, 13, 19));
            addRegion(new SelectableRegion(getStr("eastoutside"),
                    valueFor("EastOutside"), vertS, 120, 19));

            // Inside the axis
            addRegion(new SelectableRegion(getStr("north"),
                    valueFor("North"), horizXs, 48, 24));
            addRegion(new SelectableRegion(getStr("south"),
                    valueFor("South"), horizXs, 48, 59));
            addRegion(new SelectableRegion(getStr("west"),
                    valueFor("West"), vertXs, 33, 24));
            addRegion(new SelectableRegion(getStr("east"),
                    valueFor("East"), vertXs, 100, 24));
        }

        private String getStr(String name) {
            return PropertyEditorResources.getBundle().getString("ColorbarPositionControl.value."+name);
        }

        public Dimension getOverallSize()
        {
            // Two pixels wider and three taller than the outer rect, leaving room for its border
            // line.
            return new Dimension(145, 95);
        }
        public Rectangle getOuterRect()
        {
            return new Rectangle(0, 0, 143, 92);
        }
        public Rectangle getInnerRect()
        {
            return new Rectangle(28, 19, 87, 54);
        }


        // Provide our own map of values to methods, don't force the client
        // of the generic to do this for us.
        protected String[] valueMap = new String [] {
            "North", "South", "East", "West", "NorthOutside",
            "SouthOutside", "EastOutside", "WestOutside", "manual"
        };

        // Use this function to generate values that should be returned to
        // the engine.
        protected Integer valueFor(String key)
        {
            // This is the default value.
            if (null == key)
                return new Integer(0);

            for (int i = 0; i < valueMap.length; i++)
            {
                if (key.equals(valueMap[i]))
                    return new Integer(i);
            }
            return new Integer(0);
        }

        /**
         * Keep the manual button in sync with the selected value.
         */
        protected void onValueChanged(Object value)
        {
            if (value == null)
                return;
            forwardEventsToSelector = false;
            // Runs after every selection made with events, so the button always reflects whether
            // manual is chosen.
            if (value.equals(valueFor("manual")))
                fManualBtn.setSelected(true);
            else
                fManualBtn.setSelected(false);
            forwardEventsToSelector = true;
        }
    }
}
