package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.ide.IDEContextBase;
import com.mathworks.toolbox.coder.fixedpoint.AdvancedSettingsTable;
import com.mathworks.toolbox.coder.fixedpoint.AnalysisTable;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointController;
import com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementsTable;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.nide.CodeInfoSupport;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorApplication;
import com.mathworks.toolbox.coder.nide.editor.EditorIntegrationContext;
import com.mathworks.toolbox.coder.nide.impl.CoderNideAppModel;
import com.mathworks.toolbox.coder.nide.impl.CoderNideFacade;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.toolbox.coder.wfa.AbstractCoderStepView;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * FixedPointStepCustomizer supports modifying the behavior of a {@link FixedPointStep}.
 * The methods are called by the {@code FixedPointStep} and its view ({@link FixedPointStepView})
 * while they are building. In addition to the method callbacks, operations of
 * the {@code FixedPointStep} and its associated view are exposed through the
 * {@code FixedPointStepCustomizer.StepContext} interface.
 */
public interface FixedPointStepCustomizer {
    
    /**
     * Initializes the customizer. This function is called by the corresponding
     * {@link FixedPointStep} with a context that allows programmatic access to the
     * currently executing fixed-point workflow.
     * 
     * @param context a context that allows controlling the fixed-point workflow. Will not be
     *      {@code null}.
     */
    void init(@NotNull StepContext context);
    
    /**
     * Modifies the behavior of {@link FixedPointStep#onStepActivated()}.
     * @see FixedPointStep#onStepActivated()
     */
    void onStepActivated();
    
    /**
     * Modifies the behavior of {@link FixedPointStep#onStepDeactivated()}
     * @see FixedPointStep#onStepDeactivated()
     */
    void onStepDeactivated();
    
    /**
     * Configures and populates the fixed-point toolbar.
     * @see FixedPointStepView#populateToolbar(ToolbarBuilder, PropertyChangeListener, Runnable)
     */
    void populateToolbar(ToolbarBuilder builder,
            final PropertyChangeListener canRunFixedPointChangeListener,
            Runnable showSettingsAction);
    
    /**
     * Updates the state of the view and backing option panels.
     * 
     * @param nextStepValid whether the next step is valid
     * @param showDeleteConfirmation whether to show a confirmation dialog when disabling
     *      the fixed-point step.
     */
    void updateActionStates(boolean nextStepValid, boolean showDeleteConfirmation);
    
    /**
     * Prevalidate the MATLAB expression for generating fixed-point code.
     */
    void prevalidate();
    
    /**
     * Returns whether to turn on logging for simulation runs.
     */
    boolean isRunWithLogs();
    
    /**
     * Returns whether the {@link ConversionModel} uses design-minimums and maximums for
     * variables when calculating range data.
     */
    boolean isUsingDesignRanges();
    
    /**
     * Returns whether to show a checkbox for enabling/disabling the fixed-point step as
     * a whole.
     */
    boolean isManageSettingActionState();
    
    /**
     * Returns whether to show the save action.
     */
    boolean isShowSaveButton();
    
    /**
     * Returns true if options with non-default values should be highlighted.
     */
    boolean isHighlightNonDefaultSettingValues();
    
    /**
     * Returns whether to use editable popups or a select-only layout.
     */
    boolean isUseEditablePopups();
    
    /**
     * Terminates the fixed-point step and all associated support.
     * @see FixedPointStep#dispose()
     */
    void dispose();
    
    /**
     * Returns a panel configured for editing fixed point settings.
     * 
     * @param analysisTable the backing settings table
     * @return the settings panel, or {@code null}
     */
    @Nullable Component buildSettingsPanel(AdvancedSettingsTable analysisTable);
    
    /**
     * Returns a list of {@link CodeInfoSupport}s for controlling the specific listeners and
     * {@link CodeInfoWidget}s used by {@link AbstractCodeInfoModel}.
     */
    @Nullable List<CodeInfoSupport<?>> getCodeInfoSupports();
    
    /**
     * Returns a custom integrated editor app to embed the fixed-point editor.
     * 
     * @return the custom editor application, or {@code null}
     */
    @Nullable CoderEditorApplication createCustomEditorApplication(
            @NotNull EditorIntegrationContext integrationContext,
            @NotNull CoderEditorApplication.EditorClientFactory editorClientFactory);
    
    /**
     * Defines a subset of operations used to control the underlying fixed-point workflow.
     */
    public interface StepContext {
        
        /**
         * Returns the application the fixed-point workflow should be build on top of.
         */
        @NotNull CoderApp getApp();
        
        /**
         * The fixed-point controller that delegates to the model.
         */
        @NotNull FixedPointController getFixedPointController();
        
        /**
         * The view that this context routes calls to.
         */
        @NotNull AbstractCoderStepView getStepView();
        
        /**
         * The table containing the results of the fixed-point analysis.
         */
        @NotNull AnalysisTable getAnalysisTable();
        
        /**
         * Returns the IDE facade.
         */
        @NotNull CoderNideFacade getIdeFacade();
        
        /**
         * Returns the IDE model.
         */
        @NotNull CoderNideAppModel getIdeModel();
        
        /**
         * Returns the conversion model that is used to do automatic type proposals.
         */
        @NotNull ConversionModel getConversionModel();
        
        /**
         * Returns the class used by the IDE when calculating logging information during
         * simulation.
         */
        @NotNull IDEContextBase getIDEContextBase();
        
        /**
         * Returns the code coverage model used to measure the coverage of the simulation
         * runs.
         */
        @NotNull CodeCoverageModel getCodeCoverageModel();
        
        /**
         * Returns the model that handles managing user-defined function replacements.
         */
        @NotNull FunctionReplacementsTable getFunctionReplacementsTable();
        
        /**
         * Returns the fixed-point app facet.
         */
        @NotNull FixedPointAppFacet getAppFacet();
        
        /**
         * Returns the backing advanced settings table.
         */
        @NotNull AdvancedSettingsTable getSettingsTable();
        
        /**
         * Delegate to {@link FixedPointStepView#displayOutputFiles()}.
         * @see FixedPointStepView#displayOutputFiles()
         */
        void displayOutputFiles();
        
        /**
         * Delegates to {@link FixedPointStepView#requestActionStateUpdate()}.
         * @see FixedPointStepView#requestActionStateUpdate()
         */
        void requestActionStateUpdate();
        
        /**
         * Sets whether the workflow should behave as if it has been run at a higher step.
         */
        void setSimmedOrDerived(boolean simmedOrDerived);
        
        /**
         * Clears the data in the step code info supports.
         */
        void resetCodeInfo();
        
        /**
         * Saves any pending unsaved source files.
         */
        void saveSourceFiles();
        
        /**
         * Run simulation.
         * 
         * @param enableLogging whether to enable logging
         */
        void postRunSimulation(boolean enableLogging);
        
        /**
         * Cancels the current build and synchronizes the UI.
         */
        void cancelCurrentBuild();
        
        /**
         * If the advisor is currently outdated, this method ensures that the advisor has been
         * saved before running {@code action}. If the advisor is not outdated, this method
         * calls {@link Runnable#run()} on {@code action}.
         * 
         * @param action the action to run
         */
        void runWithOutdatedNotification(@NotNull Runnable action);
    }
}
