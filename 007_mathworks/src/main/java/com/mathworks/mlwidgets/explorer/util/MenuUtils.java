package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The file browser's "New" menu items: a new folder, and a new file of each template that the
 * browser's extensions register, made in the table's folder.
 */
public final class MenuUtils {

    private MenuUtils() {
    }

    public static MJAbstractAction getNewFolderOption(final FileTable table) {
        return new MJAbstractAction(ExplorerResources.getString("action.NEW_FOLDER")) {
            public void actionPerformed(ActionEvent e) {
                table.createNewFolder();
            }
        };
    }

    public static List<MJAbstractAction> getNewFileOptions(final FileTable table) {
        List<MJAbstractAction> actions = new ArrayList<MJAbstractAction>();
        for (final NewFileTemplate template : ExplorerExtensionRegistry.getInstance().getNewFileTemplates()) {
            actions.add(new MJAbstractAction(template.getName()) {
                public void actionPerformed(ActionEvent e) {
                    table.createNewFile(template);
                }
            });
        }
        return actions;
    }
}
