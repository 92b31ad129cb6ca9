/*
 * Makes sure the sandbox target folder exists before a retrieval, asking the user with a Yes/No
 * question dialog whether to create a missing folder and creating it with Commons IO when they
 * agree. ensureSandboxExists returns whether the caller may carry on.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.sandboxcreation;

import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.retrieval.SandboxCreator;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.commons.io.FileUtils;

public class EnsureSandboxExistsDialog {

    private final SandboxCreator fSandboxCreator;
    private final JComponent fParent;

    public EnsureSandboxExistsDialog(SandboxCreator sandboxCreator, JComponent parent) {
        fSandboxCreator = sandboxCreator;
        fParent = parent;
    }


    public boolean ensureSandboxExists() {
        File sandboxTarget = fSandboxCreator.getSandboxTarget();
        // A null target or a folder that already exists returns true with no prompt.
        if (sandboxTarget != null && !sandboxTarget.exists()) {

            // LinkedHashMap keeps insertion order, so Yes is listed before No; each label maps to
            // the value the dialog returns when it is pressed.
            Map<String, Boolean> buttonNamesAndActions = new LinkedHashMap<String, Boolean>();
            buttonNamesAndActions.put(SlProjectResources.getString("ui.button.yes"), true);
            buttonNamesAndActions.put(SlProjectResources.getString("ui.button.no"), false);
            final boolean create = HTMLMessageDialog.showDialog(
                    SlProjectResources.getString("retrieval.interface.createSandbox"),
                    SlProjectResources.getString("retrieval.interface.noSandbox"),
                    HTMLMessageDialog.Type.QUESTION.getIcon(),
                    buttonNamesAndActions,
                    true,
                    false,
                    ProjectRootComponentFinder.locateParent(fParent)
            );

            if (create) {
                try {
                    // forceMkdir also creates any missing parent folders; on failure the error is
                    // shown and false stops the caller.
                    FileUtils.forceMkdir(sandboxTarget);
                } catch (IOException e) {
                    ProjectExceptionHandler.handle(e, fParent);
                    return false;
                }
            }
            // False here means the user chose No, and nothing was created.
            return create;
        }
        return true;
    }
}
