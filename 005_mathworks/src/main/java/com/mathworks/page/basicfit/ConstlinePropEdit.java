package com.mathworks.page.basicfit;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.LinePropsGroup;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.GridLayout;
import java.util.ResourceBundle;

/**
 * Inspector panel for constline
 */
public class ConstlinePropEdit extends PropEditTabPanel {
    /**
     * A missing bundle fails class initialization, not panel creation.
     */
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    private static ResourceBundle fResBF = ResourceBundle.getBundle("com.mathworks.page.basicfit.resources.RES_BFDS");
    private String fName;

    /**
     * Static fields initialize in textual order, so fRes must stay declared above this line or
     * this lookup fails when the class loads.
     */
    public static final String TAB_STYLE = fRes.getString("tabname.style");

    public ConstlinePropEdit(PropertyEnumChoices pc) {
        super(pc);
    }

    /**
     * Returns the names of the tabs in this panel.
     *
     * @returns - array of tab names.
     */
    protected String[] getTabNames() {
        String[] categoryNames = {TAB_STYLE};
        return categoryNames;
    }

    protected PropEditGroup mtGetDefaultTab(PropertyEnumChoices pc) {
        return new ConstlineGroup(pc);
    }

    /**
     * Returns whether the panel has an information tab
     */
    public boolean hasInfoPanel() {
        return true;
    }

    /**
     * Style tab with color, linestyle and width options for constline
     */
    private class ConstlineGroup extends PropEditGroup {
        public ConstlineGroup(PropertyEnumChoices pc) {
            // One row, two columns, 5-pixel gaps; only the line properties group is added.
            setLayout(new GridLayout(1, 2, 5, 5));

            // Use a composite line properties group to handle color, style and width
            LinePropsGroup lineProps = new LinePropsGroup(pc);
            add(lineProps);
        }

        public String getHelpTopicKeyName() {
            return "";
        }

        public String getHelpTopicMapName() {
            return "";
        }
    }

    public String getObjectType()
    {
        // The title comes from the basic fit bundle; a missing key throws
        // MissingResourceException.
        return fResBF.getString("title.constLine");
    }

}
