package com.mathworks.project.impl.desktop;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/**
 * Stand-in for the host's deployment project framework (PackageAction): the project window's
 * package action, and the prompt for the package file that hands the chosen file on. Called
 * members only.
 */
public class PackageAction extends DeploymentProcessAction {
    private final com.mathworks.util.ReturnRunnable<java.awt.Component> fParentSource;

    /** The package action of a tool whose files are analysed: its client is a project client. */
    public PackageAction(com.mathworks.deployment.desktop.FileAnalysisServiceClient client,
                         com.mathworks.util.ReturnRunnable<java.awt.Component> parentSource) {
        this((ProjectClient) client, parentSource);
    }

    public PackageAction(ProjectClient client, com.mathworks.util.ReturnRunnable<java.awt.Component> parentSource) {
        super(client, "PACKAGE", null);
        fParentSource = parentSource;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        Project project = getClient() == null ? null : getClient().getProject();
        if (project != null) {
            promptForFileAndPackage(fParentSource == null ? getClient() : fParentSource.run(), project, null);
        }
    }

    /**
     * Asks for the zip file to package the project into (beside the project file by default) and
     * hands the chosen file to the packager; nothing is handed on when the user cancels.
     */
    public static void promptForFileAndPackage(java.awt.Component parent, Project project,
                                               com.mathworks.util.ParameterRunnable<java.io.File> packager) {
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
        if (project != null && project.getFile() != null) {
            chooser.setSelectedFile(new java.io.File(project.getFile().getParentFile(),
                    project.getFile().getName().replaceFirst("\\.prj$", "") + ".zip"));
        }
        if (chooser.showSaveDialog(parent) == javax.swing.JFileChooser.APPROVE_OPTION && packager != null) {
            packager.run(chooser.getSelectedFile());
        }
    }
}
