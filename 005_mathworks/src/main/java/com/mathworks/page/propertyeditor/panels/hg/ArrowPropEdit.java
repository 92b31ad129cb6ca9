/*
 * Builds a one-tab property editor for an arrow, with widgets bound to the properties
 * DisplayLineStyle, DisplayLineWidth, DisplayLineColor, StartPoint and EndPoint. getTabNames and
 * mtGetDefaultTab supply the tab's name and its content to PropEditTabPanel. The ArrowGroup
 * constructor stores the width and color widgets in outer fields. After super.initialize loads the
 * properties, initialize uses those fields to enable or disable the widgets by line style. Help
 * lookups use a fixed map name and a prefixed topic key.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.ColorPickerWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.DoubleComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.DoubleVecSpinnerWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EnumComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.MeshPropsGroup;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

public class ArrowPropEdit extends PropEditTabPanel {
 
    /**
     * Static initializers run in text order, so fRes must stay above TAB_STYLE, which reads from
     * it.
     */
    private static ResourceBundle fRes      = 
            ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");

    public static final String   TAB_STYLE   = fRes.getString("tabname.style");
    
    /**
     * this is a non-NLS bit of text used to map context sensitive help topics from RES_hgpanels to
     * topics in the help system.  The user never sees this text.  It is used purely as a key for
     * a map file
     */
    private static final String  HELP_MAP_NAME = "arrow_proped";
    
    /**
     * Both fields stay null until an ArrowGroup is constructed; setState checks for null, so it
     * does nothing if initialize runs before the tab exists.
     */
    DoubleComboboxWidget gLineWidth = null;
    ColorPickerWidget          gLineColor = null;
    
    public ArrowPropEdit(PropertyEnumChoices choices) {
        super(choices);
    }

    protected String[] getTabNames() {
        return new String[] {TAB_STYLE};
    }
    
    protected PropEditGroup mtGetDefaultTab(PropertyEnumChoices choices) {
        return new ArrowGroup(choices);
    }
    
    public boolean hasInfoPanel() {
        return true;
    }
    
    private class ArrowGroup  extends PropEditGroup {
        
        public ArrowGroup(PropertyEnumChoices choices) {
            GridBagConstraints c = new GridBagConstraints();
            
            PropEditPanel panel = new PropEditPanel(this);
            
            setLayout(new BorderLayout());
            add(panel, BorderLayout.NORTH);
            
            panel.setLayout(new GridBagLayout());
            
            // These are the raw values written to DisplayLineStyle; "none" is the value initialize
            // tests to disable the width and color controls.
            String[] lineStyles = new String[] {
                "-",  "--",  ":",  "-.",  "none"};

            EnumComboboxWidget lineStyleWidget = new EnumComboboxWidget("DisplayLineStyle", 
                    lineStyles);
            PropEditPanel.AddLabelControl(lineStyleWidget, fRes.getString("arrow.prompt.displaylinestyle"), 
                    1.0, true, panel, c);
            // Sets the names shown in the combo box to MeshPropsGroup.LINE_STRINGS, in place of
            // the raw style strings.
            lineStyleWidget.setEnumNames(MeshPropsGroup.LINE_STRINGS);
            
            gLineWidth = new DoubleComboboxWidget("DisplayLineWidth");
            PropEditPanel.AddLabelControl(gLineWidth, fRes.getString("arrow.prompt.displaylinewidth"), 1.0, true, 
                panel, c);
            
            gLineColor = new ColorPickerWidget("DisplayLineColor", choices);
            PropEditPanel.ConstrainAddLabel(fRes.getString("arrow.prompt.displaylinecolor"), panel, c);
            PropEditPanel.ConstrainControl(3.0, true, c);
            panel.add(gLineColor, c);
            
            PropEditPanel.ConstrainAddSeparator(true, panel, c);
               
            // StartPoint is edited as a 1-by-2 vector; the call below gives each of the two
            // elements a spinner step of 0.05.
            DoubleVecSpinnerWidget startPointWidget = new DoubleVecSpinnerWidget("StartPoint",  1, 2);
            PropEditPanel.ConstrainAddControl(startPointWidget, 1.0, true, panel, c);
            startPointWidget.setUnitIncrement(new double[] {0.05, 0.05});
            
            DoubleVecSpinnerWidget endPointWidget = new DoubleVecSpinnerWidget("EndPoint",  1, 2);
            PropEditPanel.ConstrainAddControl(endPointWidget, 1.0, true, panel, c);
            endPointWidget.setUnitIncrement(new double[] {0.05, 0.05});

        }
    }
    
    public String getHelpTopicKeyName() {
        // Prefixes the inherited key; for example, an inherited "x" yields "proped_arrow_x".
        return "proped_arrow_" + super.getHelpTopicKeyName();
    }
    
    public String getHelpTopicMapName() {
        return HELP_MAP_NAME;
    }
    
    public void initialize(PropertyPair props) {
        super.initialize(props);
        
        // Only a String value is acted on; an absent property or another type leaves the enabled
        // state as it was. "NONE" or "none" disables width and color, while "-" enables them.
        if (props.containsProperty("DisplayLineStyle")) {
            Object o = props.getValue("DisplayLineStyle");
            if (o instanceof String) {
                setState(!((String) o).equalsIgnoreCase("none")); 
            }
        }
    }
          
    private void setState(boolean isOn) {
        if (gLineColor != null) {
            gLineColor.setEnabled(isOn);
        }
        
        if (gLineWidth != null) {
            gLineWidth.setEnabled(isOn);
        }
    }
}
