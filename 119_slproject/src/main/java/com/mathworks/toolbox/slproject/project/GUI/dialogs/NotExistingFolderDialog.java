/*
 * Asks whether to go ahead when a folder does not exist, and returns true for Yes and false for
 * No. The dialog is a warning HTMLMessageDialog whose body is the missing-folder resource text
 * filled in with the path. The ThreadCheck annotation marks the method for callers that are not on
 * the event dispatch thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class NotExistingFolderDialog {

    @ThreadCheck(access = NotEDT.class)
    public static boolean showDialog(File path, Component parent) {
        // A LinkedHashMap keeps insertion order, so the Yes button is added before No. Each label
        // maps to the boolean that showDialog returns when that button is chosen.
        Map<String, Boolean> options = new LinkedHashMap<String, Boolean>();

        String title = SlProjectResources.getString("interface.dialog.missingFolder.title");
        String body = SlProjectResources.getString("interface.dialog.missingFolder", path);

        options.put(SlProjectResources.getString("ui.button.yes"), true);
        options.put(SlProjectResources.getString("ui.button.no"), false);
        return HTMLMessageDialog.showDialog
                (title, body, HTMLMessageDialog.Type.WARNING, options, false, parent);
    }
}
