package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.CheckboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.ColormapWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EditareaWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EditfieldWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EnumRadioGroupWidget;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

/**
 * Creates the property editor for hg colorbar objects.
 */
public class ColorbarPropEdit extends PropEditTabPanel {
    //
    //	RESOURCES, CONSTANTS
    //
    private static ResourceBundle fRes=ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");

    //	TAB NAMES
    public static final String TAB_SCALE=fRes.getString("axes.tabname.scale");

    // LOCAL WIDGETS
    private EditareaWidget wTickLabel;
    /**
     * Set only when ColorbarGroup is built and null before that; initialize() below relies on both
     * being assigned.
     */
    private EditfieldWidget wTick;


    //	INTERNAL GROUP CLASSES
    /**
     * ColorbarPropEdit.ColorbarGroup
     *
     * COLORBAR PROPERTY EDITOR
     *
     *      Ticks, tick labels, colormap, orientation and direction.
     */
    private class ColorbarGroup extends PropEditGroup {
        //
        //	CONSTRUCTOR
        //
        /**
         * Creates all Group Colorbar Controls.
         * @param choices (map of current choices for controls),
         */
        public ColorbarGroup(PropertyEnumChoices choices) {
            // create temp stuff
            PropEditPanel panel = new PropEditPanel(this);
            setLayout(new BorderLayout());
            add(panel, BorderLayout.NORTH);
            panel.setLayout(new GridBagLayout());
            GridBagConstraints cons = new GridBagConstraints();

            // Ticks manual/auto control
            CheckboxWidget wTickMode = new CheckboxWidget("TickMode", new String[] { "auto", "manual" });
            PropEditPanel.AddLabelControl(wTickMode, fRes.getString("axes.prompt.ticks"), 1.0, false, panel, cons);
            wTickMode.setPromptString("Auto");

            // text field for tick locations (Tick)
            wTick = new EditfieldWidget("Tick", 4);
            wTick.setHasPrompt(false);
            PropEditPanel.ConstrainAddControl(wTick, 1.0, true, panel, cons);

            // Tick labels manual/auto control
            CheckboxWidget wTickLabelMode = new CheckboxWidget("TickLabelMode", new String[] { "auto", "manual" });
            PropEditPanel.AddLabelControl(wTickLabelMode, fRes.getString("axes.prompt.ticklabels"), 1.0, false, panel, cons);
            wTickLabelMode.setPromptString("Auto");

            // editarea for Tick Labels, TickLabel
            wTickLabel = new EditareaWidget("TickLabel", 2) {
                public Dimension getMinimumSize() {
                    // pad out minimum size to whatever preferred size is
                    Dimension min=super.getMinimumSize();
                    // Raise the minimum height to the preferred height so the grid cannot squeeze
                    // the tick label area below the height it asks for. The width keeps the
                    // superclass minimum.
                    min.height=super.getPreferredSize().height;

                    return min;
                }//end getMinimumSize
            };
            wTickLabel.setHasPrompt(false);
            wTickLabel.setNumRows(9);
            wTickLabel.setHScrollStyle(1);
            PropEditPanel.ConstrainAddControl(wTickLabel, 1.0, true, panel, cons);

            // add separator
            PropEditPanel.ConstrainAddSeparator(true, panel, cons);

            // colormap
            ColormapWidget wColormap = new ColormapWidget(2);
            wColormap.setHasPrompt(false);

            // The colormap is laid out in three steps instead of ConstrainAddControl, using the
            // widget's own prompt name as its label. ConstrainControl must run before panel.add,
            // because GridBagLayout takes the constraints at the moment of adding.
            PropEditPanel.ConstrainAddLabel(wColormap.getPromptName(),panel, cons);
            PropEditPanel.ConstrainControl(1.0, true, cons);
            panel.add(wColormap, cons);


            // add separator
            PropEditPanel.ConstrainAddSeparator(false, panel, cons);

            // Orientation Control
            EnumRadioGroupWidget wOrientation = new EnumRadioGroupWidget("Orientation", new String[] { "vert", "horiz" });
            // Display names are matched by position to the values given above, so the first is
            // "vert" and the second "horiz". Keep both arrays in the same order.
            wOrientation.setEnumNames(new String[] {
                                          fRes.getString("cbar.prompt.vertical"),
                                          fRes.getString("cbar.prompt.horizontal")
                                      });
            PropEditPanel.AddLabelControl(wOrientation, fRes.getString("cbar.prompt.orientation"), 1.0, true, panel, cons);
            wOrientation.setOrientation(1);

            // Dir control
            EnumRadioGroupWidget wDir = new EnumRadioGroupWidget("Dir", new String[] { "reverse", "normal" });
            PropEditPanel.AddLabelControl(wDir, fRes.getString("cbar.prompt.dir"), 1.0, true, panel, cons);
            wDir.setOrientation(1);

        }//end object constructor

        //	PropertyChanged
        /**
         * Catch whenever the Tick and TickLabel props get set by the user and change Modes.
         *
         * @param prop PropertyPair
         */
        public void propertyChanged(PropertyPair prop) {

            // if the Tick locations was typed in, or TickLabel Used, then set the respective mode
            if (prop.containsProperty("Tick"))
                prop.put("TickMode", "manual");
            // Each mode is put into the same pair before super.propertyChanged runs, so the mode
            // change is sent together with the edited value. A pair carrying both Tick and
            // TickLabel gets both modes set to manual.
            if (prop.containsProperty("TickLabel"))
                prop.put("TickLabelMode", "manual");

            // now do the standard thing
            super.propertyChanged(prop);
        }

        //
        //	INITIALIZE
        //
        /**
         * Initialize enabling of Tick and TickLabel with respect to their respective modes.
         * @param values (group's property values)
         */
        public void initialize(PropertyPair values) {

            // The base class initializes from the values first; the enable state below is then set
            // from the same pair.
            super.initialize(values);

            // enable wTick only when TickMode is not auto
            if (values.containsProperty("TickMode")) {
                Object prop = values.getValue("TickMode");

                // A missing key or a non-String value leaves wTick's enabled state as it was. The
                // match ignores case, and any string other than "auto", not just "manual", enables
                // the field.
                if (prop instanceof String) {
                    boolean isAuto = ((String) prop).equalsIgnoreCase("auto");
                    wTick.setEnabled(!isAuto);
                }
            }

            // enable wTickLabel only when TickLabelMode is not auto
            if (values.containsProperty("TickLabelMode")) {
                Object prop = values.getValue("TickLabelMode");

                // Same rule as for TickMode: only a String equal to "auto", ignoring case,
                // disables the tick label area; anything else that is not a String changes
                // nothing.
                if (prop instanceof String) {
                    boolean isAuto = ((String) prop).equalsIgnoreCase("auto");
                    wTickLabel.setEnabled(!isAuto);
                }//end if prop String
            }
        }//end initialize


    }//end ColorbarGroup
    //
    //	CONSTRUCTOR
    //
    /**
     * Creates the colorbar property editor.
     *
     * @param choices Map of options vectors.
     */
    public ColorbarPropEdit(PropertyEnumChoices choices) {
        super(choices);
    }
    //
    //	ABSTRACT CLASS IMPLEMENTATION (PropEditTabPanel)
    //
    /**
     * Create all tab panels.
     *
     * @return String[] (text of all panels)
     */
    protected String[] getTabNames() {
        // Only one tab, the scale tab, which mtGetDefaultTab fills with ColorbarGroup.
        return new String[] {
                   TAB_SCALE
               };
    }
    //
    //	ABSTRACT CLASS IMPLEMENTATION (PropEditTabPanel)
    //
    /**
     * Have ColorbarGroup be the default panel.
     * @param choices Map of current choices for controls.
     * @return ColorbarGroup
     */
    protected PropEditGroup mtGetDefaultTab(PropertyEnumChoices choices) {
        // Building this group assigns wTick and wTickLabel, so it must exist before initialize()
        // is called on it.
        return new ColorbarGroup(choices);
    }//end mtGetDefaultTab


    public boolean hasInfoPanel() {
        return true;
    }

    /**
     * Build the custom portion of the help topic key.
     * @return  help topic key for this panel.
     */
    public String getHelpTopicKeyName() {
        // The base key gets the colorbar prefix, so a base key "x" becomes "proped_colorbar_x".
        return new StringBuffer().append("proped_colorbar_").append(super.getHelpTopicKeyName()).toString();
    }

    /**
     * Build the custom portion of the help topic map.
     * @return  help topic map name for this panel.
     */
    public String getHelpTopicMapName() {
        return "colorbar_proped";
    }

}//end class ColorbarPropEdit
