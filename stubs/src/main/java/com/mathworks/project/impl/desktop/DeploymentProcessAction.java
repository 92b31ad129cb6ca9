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
 * Stand-in for the host's deployment project framework (DeploymentProcessAction): a project
 * window's action that starts a deployment process of the client's project. Called members only.
 */
public abstract class DeploymentProcessAction extends ProjectAction {
    private final ProjectClient fClient;

    public DeploymentProcessAction(ProjectClient client, String key, javax.swing.Icon icon) {
        super(key, BuiltInResources.getString("action." + key.toLowerCase(java.util.Locale.ENGLISH)), icon);
        fClient = client;
    }

    public ProjectClient getClient() {
        return fClient;
    }

    /** Starts the process, in the client's window where it shows processes. */
    protected void start(DeploymentProcess process) {
        if (fClient instanceof AbstractProjectClient) {
            ((AbstractProjectClient) fClient).start(process);
            return;
        }
        if (fClient instanceof ToolstripProjectClient) {
            ((ToolstripProjectClient) fClient).start(process);
        }
        process.start();
    }

    /** Tells the user why the project cannot be processed. */
    protected void displayValidationError(InvalidProjectException e) {
        javax.swing.JOptionPane.showMessageDialog(fClient, e.getMessage(), getValue(NAME) == null ? ""
                : String.valueOf(getValue(NAME)), javax.swing.JOptionPane.ERROR_MESSAGE);
    }
}
