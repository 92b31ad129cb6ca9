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
 * Stand-in for the host's deployment project framework (HelpAction): the project window's help
 * action, which opens the help page of the client's target in the help browser. Called members only.
 */
public class HelpAction extends ProjectAction {
    private final ProjectClient fClient;

    public HelpAction(ProjectClient client) {
        super("HELP", BuiltInResources.getString("action.help"), ICON);
        fClient = client;
    }

    public HelpAction() {
        this(null);
    }

    public static final javax.swing.Icon ICON = null;

    public void actionPerformed(java.awt.event.ActionEvent e) {
        Project project = fClient == null ? null : fClient.getProject();
        if (project != null && project.getConfiguration().getTarget() != null
                && project.getConfiguration().getTarget().getHelpMapPath() != null) {
            com.mathworks.mlservices.MLHelpServices.cshDisplayTopic(
                    project.getConfiguration().getTarget().getHelpMapPath(), project.getConfiguration().getTarget().getKey());
        }
    }
}
