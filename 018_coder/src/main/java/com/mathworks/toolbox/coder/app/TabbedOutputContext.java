package com.mathworks.toolbox.coder.app;

import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CodegenMessage;
import com.mathworks.toolbox.coder.proj.logui.SectionedLogDisplay;
import com.mathworks.toolbox.coder.util.Nappable;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides access to the tabbed output area.
 */
public interface TabbedOutputContext extends Nappable {
    /**
     * Returns the section-aware log-display widget for the specified tab ID.
    */
    SectionedLogDisplay getLogWidget(String tabID);

    /**
     * Initiates a task whose output is shown in a log-display tab.
     */
    void runWithLog(String tabID, String tabTitle, DeploymentProcess task);

    /**
     * Initiates a task whose output is shown in a log-display tab.
     * <p>
     * @param tabID   ID of the tab.
     * @param tabTitle title of the tab.
     * @param build   task to run.
     * @param onSuccess Code to be executed if the task is completed
     *                  successfully.
     * @param postProcessHeader header text for the tab.
     */
    void runWithLog(String tabID, String tabTitle,
                           DeploymentProcess build, Runnable onSuccess,
                           String postProcessHeader);

    /**
     * Initiates a task whose output is not displayed in an output tab.
     */
    void runWithoutLog(DeploymentProcess task);

    /**
     * Activates the tab with the specified ID.
     */
    void activateTab(String tabID);

    /**
     * Shows errors in the selected tab, prefixed by summary and title.
     */
    void showErrors(String tabID, String summary, String title,
                    boolean isModal, @Nullable Component parent,
                    List<BuildError> errors, boolean isFiltered);
    
    
    /**
     * Shows codegen messages in the selected tab, prefixed by summary and title.
     */
    void showCodegenMessages(String tabID, String summary, String title, List<? extends CodegenMessage> messages);
    
    /**
     * Assigns color to the specified tab indicating the state of the task
     * associated with that tab.
     */
    void setTaskColor(@NotNull String tabID,
                      @Nullable Color state);
}
