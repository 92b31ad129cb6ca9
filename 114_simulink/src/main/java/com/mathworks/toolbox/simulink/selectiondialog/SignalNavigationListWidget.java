/*
 * Configures a navigation list for signals. It sets two item icons, five column titles and widths,
 * and the type list used for icons and partitions, then runs the base construction.
 */
package com.mathworks.toolbox.simulink.selectiondialog;

import java.util.ResourceBundle;

public class SignalNavigationListWidget extends NavigationListWidget
{

    public SignalNavigationListWidget()
    {
    }

    protected void construct()
    {
        String subsystemIcon = "resources/SubsystemIcon.gif";
        String testPtIcon = "resources/SignalIcon.gif";
        String associatedItemIconFileNames[];
        String verticalAlignments[];
        associatedItemIconFileNames = (new String[] {
            subsystemIcon, testPtIcon
        });
        // Index-paired with the icon array: "SubSystem" items get the subsystem icon and the null
        // entry takes the signal icon. The same array also sets the partition types.
        verticalAlignments = (new String[] {
            "SubSystem", null
        });
        String titleNames[] = {
            sRes.getString("titlestring.Name"), sRes.getString("titlestring.Path"), sRes.getString("titlestring.TestPoint"), sRes.getString("titlestring.Dimensions"), sRes.getString("titlestring.Type")
        };
        // Pixel widths follow the five titles in order, for example 190 for Name and 85 for Type.
        int itemWidths[] = {
            190, 175, 65, 75, 85
        };
        setItemIconFileNames(associatedItemIconFileNames);
        setItemTypeIconRelationships(verticalAlignments);
        setTitleStrings(titleNames);
        setColumnWidths(itemWidths);
        setPartitionTypes(verticalAlignments);
        super.construct();
    }

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");

}
