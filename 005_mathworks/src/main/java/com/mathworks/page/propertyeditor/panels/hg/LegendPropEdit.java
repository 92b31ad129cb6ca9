package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.CheckboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.ColorPickerWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EnumComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.FontPropsGroup;
import com.mathworks.page.utils.MatlabData;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

/**
 * Provides a legend property editor.
 */

public class LegendPropEdit extends PropEditTabPanel {
    //
    //	RESOURCES, CONSTANTS
    //
    private static ResourceBundle fRes = ResourceBundle.getBundle(
                                             "com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    //
    //	INTERNAL GROUP CLASSES
    //
    private class StyleGroup extends PropEditGroup {
        //
        //	CONSTRUCTOR
        //
        /**
         * @param choices mapping of choices vector for controls
         */
        public StyleGroup(PropertyEnumChoices choices) {
            PropEditPanel panel = new PropEditPanel(this);
            GridBagConstraints cons = new GridBagConstraints();
            setLayout(new BorderLayout());
            add(panel, BorderLayout.NORTH); // created temp panel
            panel.setLayout(new GridBagLayout());
            // text group
            FontPropsGroup textFontGroup = new FontPropsGroup(choices, false);
            PropEditPanel.ConstrainAddControl(textFontGroup, 2.0, true, panel, cons);
            // visible checkbox
            CheckboxWidget wVisible = new CheckboxWidget("Visible", new String[]{"on", "off"});
            PropEditPanel.AddLabelControl(wVisible, fRes.getString("legend.prompt.Legend"), 1.0, true, panel, cons);
            wVisible.setPromptString(fRes.getString("legend.prompt.Visible"));
            // color box
            PropEditPanel.AddLabelControl(new ColorPickerWidget("Color", choices), fRes.getString("axes.prompt.Color"),
                    1.0, true, panel, cons);
            // display names of the position modes
            String[] promptStr = new String[]{
                fRes.getString("legend.enum.PositionMode.0"), fRes.getString("legend.enum.PositionMode.1"),
                fRes.getString("legend.enum.PositionMode.2"), fRes.getString("legend.enum.PositionMode.3"),
                fRes.getString("legend.enum.PositionMode.4"), fRes.getString("legend.enum.PositionMode.-1")};
            // position mode values
            Object[] equivVals = new Object[]{new double[]{0.0}, new double[]{1.0}, new double[]{2.0},
                                              new double[]{3.0}, new double[]{4.0}, new double[]{-1.0}
                                             };
            // create a new combobox that shows values not in the list as text
            EnumComboboxWidget wPositionMode = new EnumComboboxWidget("PositionMode", equivVals) {
                // A PositionMode value outside the six listed is shown as text in the combobox
                // rather than being left blank.
                protected void initializeNotRecognized(Object value) {
                    fSelectableComboControl.setText(MatlabData.convertToText(value), true);
                }
                // When an unrecognized key comes back on update, the typed text is cleared.
                protected void updateNotRecognized(String key) {
                    fSelectableComboControl.resetText();
                }
            };
            // Display names match the values by index: 0 through 4 map to 0.0 through 4.0, and the
            // last maps to -1.0. Each value is a one-element double array, so all six arrays must
            // keep the same order.
            wPositionMode.setEnumNames(promptStr);
            PropEditPanel.AddLabelControl(wPositionMode, fRes.getString("legend.prompt.PositionMode"), 1.0,
                    true, panel, cons);
        }
    }
    //
    //	CONSTRUCTOR
    //
    /**
     * Creates the legend property editor.
     *
     * @param choices Map of option vectors for various controls.
     */
    public LegendPropEdit(PropertyEnumChoices choices) {
        super(choices);
    }

    //
    //	ABSTRACT CLASS IMPLEMENTATION (PropEditTabPanel)
    //
    /**
     * Create all (2) tab panels.
     *
     * @return String[] (text of all panels)
     */
    protected String[] getTabNames() {
        return new String[]{
                   fRes.getString("tabname.text"), fRes.getString("tabname.style")
               };
    }

    protected int getDefaultTabNameIndex() {
        // Index 1 is the "style" name in getTabNames, which is the StyleGroup from
        // mtGetDefaultTab. The text tab at index 0 comes from mtGetNonDefaultTabs, so changing the
        // name order here means changing this index too.
        return 1;
    }

    //
    //	ABSTRACT CLASS IMPLEMENTATION (PropEditTabPanel)
    //
    /**
     * Set the default tab to a StyleGroup.
     *
     * @param choices Map of current choices for controls
     * @return StyleGroup
     */
    protected PropEditGroup mtGetDefaultTab(PropertyEnumChoices choices) {

        // font units and interpreter choices
        choices.put("FontUnits", new String[]{"points", "pixels", "inches", "centimeters"});
        // These entries are put into choices before StyleGroup is built, so the FontPropsGroup
        // created from the same map can see them. The caller's map is changed as a result.
        choices.put("Interpreter", new String[]{"tex", "none"});
        return new StyleGroup(choices);
    }//end mtGetDefaultTab

    /**
     * Add all other tab panels.
     * @param choices PropertyEnumChoices
     * @return Component[]
     */
    protected Component[] mtGetNonDefaultTabs(PropertyEnumChoices choices) {
        // The text panel is built from the same choices, which already hold the FontUnits and
        // Interpreter entries added above.
        return new Component[]{
                   TextPropEdit.getTextPanel(this,choices)
               };
    }//end mtGetNonDefaultTab

    public boolean hasInfoPanel() {
        // The legend editor shows no info panel, unlike the colorbar editor.
        return false;
    }//end hasInfoPanel()

    /**
     * Build the custom portion of the help topic key.
     *
     * @return  help topic key for this panel.
     */
    public String getHelpTopicKeyName() {
        // The base key gets the legend prefix, so a base key "x" becomes "proped_legend_x".
        return new StringBuffer().append("proped_legend_").append(super.getHelpTopicKeyName()).toString();
    }

    /**
     * Build the custom portion of the help topic map.
     *
     * @return  help topic map name for this panel.
     */
    public String getHelpTopicMapName() {
        return "legend_proped";
    }
}//end class LegendPropEdit
