/*
 * Builds Swing actions that, when fired, pass a stored command string to MLExecuteServices for
 * execution. Two fixed actions open a new figure, one also opening plot tools, with labels from
 * the workspace resource bundle and a component name. getGraphingActions turns parallel arrays of
 * variable names, sizes and classes into plot argument descriptors. It then asks PlotMetadata
 * which plot commands fit that data and wraps each command in its own action.
 */
package com.mathworks.mlwidgets.workspace.graphics;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class GraphingActionFactory {
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.mlwidgets.workspace.resources.RES_Workspace");

    private GraphingActionFactory() {}

    public static MJAbstractAction getNewFigureAction() {
        return new GraphingAction(bundle.getString("menu.newFigure"), "figure;", "NewFigure");
    }

    public static MJAbstractAction getNewPlotToolAction() {
        return new GraphingAction(bundle.getString("menu.newPlotTool"), "figure; plottools;", "NewPlotTool");
    }

    public static MJAbstractAction[] getGraphingActions(String[] varNames, String[] varSize, String[] varClasses, boolean plotTileAvailable) {
        // Starts empty so callers get a zero-length array, not null, when no descriptors can be
        // built.
        MJAbstractAction[] plotActions = new MJAbstractAction[0];
        {
            PlotArgDescriptor[] descrips = PlotArgDescriptor.createFromVarInfo(varNames, varSize, varClasses);
            if (descrips != null) {
                PlotCommandDescriptor[] possibleCommands = PlotMetadata.possibleCommandsForData(descrips, plotTileAvailable);
                // One action per possible command, kept in the order PlotMetadata returns them.
                plotActions = new GraphingAction[possibleCommands.length];
                for (int i = 0; i < plotActions.length; i++) {
                    PlotCommandDescriptor cd = possibleCommands[i];
                    // Uses the two-argument constructor, so these actions get no component name.
                    plotActions[i] = new GraphingAction(cd.getLabel(), cd.getMatlabCmd());
                }
            }
        }

        return plotActions;
    }

    static class GraphingAction extends MJAbstractAction {
        /**
         * Set once in the constructor and executed each time the action fires.
         */
        String fCommand = null;

        public GraphingAction(String name, String command) {
            this(name, command, null);
        }

        public GraphingAction(String name, String command, String autoCompName) {
            setName(name);
            setTip(name);
            // Only the fixed figure actions pass a component name; other actions keep the default.
            if (autoCompName != null) {
                setComponentName(autoCompName);
            }
            fCommand = command;
        }

        public void actionPerformed(ActionEvent e) {
            MLExecuteServices.executeCommand(fCommand);
        }
    }

}
