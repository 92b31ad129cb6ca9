/*
 * Builds the two toolstrip actions for running and managing custom-task reporting in a project UI.
 * Each action is a ProjectToolAction that wraps an anonymous ProjectTool. That tool's
 * Customization supplies a localized name, a description, an icon and the underlying action, which
 * is bound to the ProjectUI passed in. No state is kept, so each call creates new objects.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobIcons;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.CustomTaskToolAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.ProjectTool;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.ProjectToolAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.ReportingFunctionAction;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

public class CustomTaskToolstripIntegration {

    /**
     * The list order is fixed: the reporting action comes first and the manage action second.
     * Arrays.asList gives a fixed-size list, so callers can't add or remove entries.
     */
    public static List<Action> getCustomTaskToolstripActions(ProjectUI projectUI) {
        return Arrays.asList(getReportingFunctionAction(projectUI), getCustomTaskToolAction(projectUI));
    }

    private static Action getReportingFunctionAction(final ProjectUI projectUI) {
        // projectUI is final so the anonymous classes can capture it for later getAction calls.
        return new ProjectToolAction(new ProjectTool() {
                    @Override
                    public Customization getCustomization() {
                        // Each call to getCustomization returns a new Customization, and each
                        // getAction call on it creates a new ReportingFunctionAction.
                        return new Customization() {
                            @Override
                            public String getName() {
                                return SlProjectResources.getString("Tool.reporting.Label");
                            }

                            @Override
                            public String getDescription() {
                                return SlProjectResources.getString("Tool.reporting.Description");
                            }

                            @Override
                            public Icon getIcon() {
                                // The icon is looked up by key in BatchJobIcons rather than in
                                // SlProjectResources, where the label text comes from.
                                return BatchJobIcons.getIcon("icon.batchjob.large");
                            }

                            @Override
                            public MJAbstractAction getAction() {
                                return new ReportingFunctionAction(projectUI);
                            }
                        };
                    }
                });
    }

    private static Action getCustomTaskToolAction(final ProjectUI projectUI) {
        return new ProjectToolAction(new ProjectTool() {
            @Override
            public Customization getCustomization() {
                return new Customization() {
                    @Override
                    public String getName() {
                        return SlProjectResources.getString("Tool.manageReporting.Label");
                    }

                    @Override
                    public String getDescription() {
                        return SlProjectResources.getString("Tool.manageReporting.Description");
                    }

                    @Override
                    public Icon getIcon() {
                        // Unlike the reporting tool, this customization gives no icon.
                        return null;
                    }

                    @Override
                    public MJAbstractAction getAction() {
                        // Like the reporting tool, a new action is created on every call, bound to
                        // the same captured projectUI.
                        return new CustomTaskToolAction(projectUI);
                    }
                };
            }
        });
    }
}
