/*
 * Builds the desktop toolstrip's parallel toolset, or returns null when isToolboxInstalled reports
 * the toolbox missing. createToolSet declares a single drop-down tool with a shared 24 and 16
 * pixel icon set and a localized label and description. It then binds an action whose popup
 * listener builds a fresh list each time the drop-down opens. MLDesktopParallelMenu.populate fills
 * that list with profile entries and a Job Monitor item, and the list is handed back through the
 * popup callback.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;

public class ParallelToolSetFactory {

    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");
    private static final String CONTENTS_FILE = "toolbox/distcomp/Contents.m";

    private ParallelToolSetFactory() { }

    /**
     * Returns null when the toolbox is absent, so callers must check for null before adding the
     * toolset.
     */
    public static TSToolSet createToolSet() {
        if (!isToolboxInstalled()) {
            return null;
        }

        // Toolset contents.
        TSToolSetContents contents = new TSToolSetContents("parallel_toolset");

        // Toolset instance.
        TSToolSet toolset = new TSToolSet(contents);

        // Shared icon.
        IconSet iset = new IconSet(new Icon[]{ IconEnumerationUtils.getIcon("parallel_ts_24.png"),
                                               IconEnumerationUtils.getIcon("parallel_ts_16.png") });

        // Tool parameters.
        contents.addTool(new TSToolSetContents.ToolParameters("parallel")
                         .setType(TSToolSetContents.ToolType.DROP_DOWN)
                         .setIcon(iset)
                         .setLabel(sRes.getString("HomeTab.Parallel.Name"))
                         .setDescription(sRes.getString("HomeTab.Parallel.Description")),
                         new TSToolSetContents.Dependency[0]);

        // Tool action; it does nothing itself, the popup listener supplies the list.
        Action parallelAction = new MJAbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) { }
        };

        // Set the popup listener.
        parallelAction.putValue("PopupListener", new PopupListener() {
            // The anchor component is not used; the list is shown only through the callback.
            public void onPopupEvent(JComponent anchor, PopupCallback callback) {
                // A new model and list are built on every popup, so the items and list listener
                // that populate adds are never duplicated across openings.
                DefaultListModel listModel = new DefaultListModel();
                PopupList list = new PopupList(listModel);

                // Add items.
                MLDesktopParallelMenu.populate(list);

                // Finally, show the list.
                callback.show(list);
            }
        });

        // Uses the same "parallel" id that was passed to addTool above, so keep the two equal when
        // renaming.
        toolset.configureAndAdd("parallel", parallelAction);

        return toolset;
    }

    private static boolean isToolboxInstalled() {
        // The toolbox counts as installed when its Contents.m exists under the MATLAB root.
        return new File(Matlab.matlabRoot(), CONTENTS_FILE).exists();
    }

}
