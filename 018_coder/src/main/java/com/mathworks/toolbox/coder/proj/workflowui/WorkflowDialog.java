package com.mathworks.toolbox.coder.proj.workflowui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DebuggingIcon;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.desktop.HelpAction;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.OutputTabDefinition;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.model.WorkflowStep;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.project.impl.settingsui.ParamSetPanel;
import com.mathworks.toolbox.coder.proj.settingsui.TabbedParamSetPanel;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class WorkflowDialog {
    // The main workflow dialog.
    private final MJFrame fDialog;

    // The workflow state model.
    private final WorkflowModel fModel;

    // Enables communication among workflow step panels.
    private final WorkflowDataExchange fDataExchange;

    // The panel that contains the per-step option widgets.
    private final MJPanel fOptionsContainer;

    // The right-side panel, with fStepDescription at the top and
    // the split pane fSplitPane at the center.
    private final MJPanel fRightSide;

    // The panel that contains the help and run buttons, or the
    // control bar of the selected step.
    private final MJPanel fButtons;

    // The main dialog panel, within fDialog.
    private final MJPanel fComponent;

    // The project.
    private final Project fProject;

    // The configuration.
    private final Configuration fConfiguration;

    // The "Run" button.
    private final MJButton fRunButton;
    
    // The help button.
    private final Component fHelpComponent;

    // The "skip step" checkbox.
    private final MJCheckBox fSkipCheckBox;
        
    // Option panels for each step.
    private final Map<String, ProjectComponent> fOptionPanels;

    // The steps tree.
    private final WorkflowTree fTree;

    // Busy affordance.
    private final BusyAffordance fBusyAffordance;

    // Output log models for each step.
    private final Map<String, OutputAreaModel> fOutputModelByStepKey;

    // Control bar widget by step.
    private final Map<String, ProjectComponent> fControlBars;

    // Custom workflow step widgets by step.
    private final Map<String, WorkflowStepWidget> fCustomWidgets;

    // Set of custom steps that have been activated.
    private final Set<String> fActivatedCustomWidgets;

    // The process output area
    private final OutputArea fOutputArea;

    // The split pane within the right side of the dialog.
    private final WorkflowSplitPane fSplitPane;
    
    // Scroller for the tree panel
    private final MJScrollPane fTreeScrollPane;

    // The currently selected step.
    private WorkflowStep fSelectedStep;

    // Flag to ignore item change.
    private boolean fIgnoreItemChange = false;

    // Singleton instance.
    private static volatile WorkflowDialog sInstance;

    // Various listeners.
    private ActionListener fActionListener;
    private ItemListener fItemListener;
    private PropertyChangeListener fConfigurationListener;
    // Per-step brief description
    private MJLabel fStepDescription;

    // Per-step control bar for open-ended step actions.
    private ProjectComponent fControlBar;

    // Per-step widget for customized GUI
    private WorkflowStepWidget fCustomWidget;
    
    static final Icon RUN_STEP_ICON = BuiltInResources.getIcon("play_12x12.png");
    static final Icon RUN_MULTI_STEP_ICON = BuiltInResources.getIcon("run_multi_step.png");

    public static WorkflowDialog getInstance() {
        return sInstance;
    }

    public MJFrame getDialog() {
        return fDialog;
    }

    public WorkflowStep getSelectedStep() {
        return fSelectedStep;
    }

    public Configuration getConfiguration() {
        return fConfiguration;
    }
    
    /**
     * Invoke the dialog for the given project.
     */
    public static void invoke(final Project project) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // If the currently open dialog is for a different project, close it.
                if (sInstance != null && !sInstance.fProject.equals(project)) {
                    WorkflowDialog.close();
                }

                // An existing dialog for the same project is reused and brought forward rather
                // than rebuilt.
                if (sInstance == null) {
                    sInstance = new WorkflowDialog(project);
                }
                sInstance.setVisible(true);
            }
        });
    }

    /**
     * Close the dialog.
     */
    public static void close() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (sInstance != null) {
                    sInstance.dispose();
                    sInstance = null;
                }
            }
        });
    }

    /**
     * Constructor.
     */
    private WorkflowDialog(final Project project) {
        fComponent = new MJPanel();

        // Capture the project.
        fProject = project;
        fConfiguration = fProject.getConfiguration();

        // Create our state model.
        fModel = new WorkflowModel(fConfiguration);

        // Create the data exchange
        fDataExchange = new DefaultWorkflowDataExchange();
        
        // Create the output logs.
        fOutputModelByStepKey = new HashMap<String, OutputAreaModel>();

        // Control bar widgets and custom workflow step widgets.
        fControlBars = new HashMap<String, ProjectComponent>();
        fCustomWidgets = new HashMap<String, WorkflowStepWidget>();
        fActivatedCustomWidgets = new HashSet<String>();
                
        // Bottom of dialog: busy affordance, skip checkbox and run button. 
        // Buttons may change depending on step selected. Added after we
        // load the output model.
        MJPanel buttons = new MJPanel(new FlowLayout(FlowLayout.RIGHT, ResolutionUtils.scaleSize(3), 0));
        
        // Create the output area.
        fOutputArea = new OutputArea(buttons);
                
        // Create the main widget.
        fDialog = new MJFrame(BuiltInResources.getString("title.wfa") + " - " + fConfiguration.getFile().getName());
        fDialog.setLayout(new BorderLayout(0, 0));
        fDialog.add(fComponent);
        fDialog.setName("workflow.frame");

        // Create the top level layout.
        fComponent.setLayout(new FormLayout("3dlu, fill:p, 3dlu, fill:d:grow", "3dlu, fill:d:grow"));
        CellConstraints cc = new CellConstraints();

        // Panel for displaying the right hand side of the workflow dialog, with
        // tree displayed to the left of it. 
        fOptionsContainer = new MJPanel(new BorderLayout(0, 0));
        fRightSide = new MJPanel(new BorderLayout(0, 0));

        // Option panels for each step. These are generated lazily.
        fOptionPanels = new HashMap<String, ProjectComponent>();

        // Button for running the selected step.
        fRunButton = new MJButton(BuiltInResources.getString("button.run"), DebuggingIcon.PLAY.getIcon());
        fRunButton.setName("RunButton");
                
        // On Mac, round it.
        if (PlatformInfo.isMacintosh()) {
            fRunButton.putClientProperty("JButton.buttonType", "roundRect");
        }
                
        // This button can latch between "Run" or "Cancel" modes.
        fActionListener = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Cancel only when the running step is the one on screen. Otherwise the same
                // button starts the selected step. The button is disabled after cancelling so a
                // second click cannot cancel again; the model change listener enables it again.
                if (fModel.getRunningStep() != null && fModel.getRunningStep() == fSelectedStep) {
                    fModel.getCurrentProcess().cancel();
                    fRunButton.setEnabled(false);
                } else {
                    runCurrentStep();
                }
            }
        };
        fRunButton.addActionListener(fActionListener);
                
        fHelpComponent = createHelpButton();
                
        // Checkbox for skipping the workflow step.
        fSkipCheckBox = new MJCheckBox(BuiltInResources.getString("checkbox.skip"));
        fSkipCheckBox.setName("SkipStepCheckBox");
        fItemListener = new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                if (!fIgnoreItemChange) {
                    final boolean isSkipped = fSkipCheckBox.isSelected();
                    // The skip state is stored for whichever step is selected when the box
                    // changes.
                    fConfiguration.setWorkflowStepSkipped(fSelectedStep, isSkipped);
                }
            }
        };
        fSkipCheckBox.addItemListener(fItemListener);

        // Busy affordance for indicating busy state.
        fBusyAffordance = new BusyAffordance(BusyAffordance.AffordanceSize.SIZE_16x16);

        // Construct bottom panel. Note "skip step" applies to all step
        // types, but fRunButton is set visible by selectStep. 
        buttons.add(fSkipCheckBox);
        buttons.add(fBusyAffordance.getComponent());
        // The growing leading gap pushes the help and run buttons to the right edge.
        fButtons = new MJPanel(new FormLayout("3dlu:grow, fill:d, 3dlu, fill:d", "fill:d"));
        fButtons.add(fHelpComponent, cc.xy(2, 1));
        fButtons.add(fRunButton, cc.xy(4, 1));
        buttons.add(fButtons);
        
        // Set up the top label for per-step description
        fStepDescription = new MJLabel("") {
            public Dimension getMinimumSize() {
                // A zero minimum width keeps a long description from forcing the right side wider
                // than the dialog.
                return new Dimension(0, (int) super.getMinimumSize().getHeight());
            }
        };
        fStepDescription.setBackground(fDialog.getBackground());
        fStepDescription.setBorder(new EmptyBorder(0, ResolutionUtils.scaleSize(3), 0, 0));
        Font stepDescriptionFont = fStepDescription.getFont();
        fStepDescription.setFont(stepDescriptionFont.deriveFont(Font.BOLD));
        
        // Set up the splitpane for the workflow dialog
        fSplitPane = new WorkflowSplitPane(fOptionsContainer, fOutputArea.getComponent());

        // Create the tree.
        fTree = new WorkflowTree(fConfiguration, fModel, createSelector(),
            createRunner(), createResetter(), createResizeHandler());
        // Tree panel never scrolls horizontally
        fTreeScrollPane = new MJScrollPane(fTree.getComponent());
        fTreeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        fComponent.add(fTreeScrollPane, cc.xy(2, 2));
        // Provide 16pxl of space below the description
        fStepDescription.setBorder(new EmptyBorder(0, 0, ResolutionUtils.scaleSize(16), 0));

        // Add description label and splitpane within workflow dialog
        fRightSide.add(fStepDescription, BorderLayout.NORTH);
        fRightSide.add(fSplitPane.getComponent(), BorderLayout.CENTER);
        fComponent.add(fRightSide, cc.xy(4, 2));
        
        // Instantiate and measure the option panels.
        Dimension maxPanelSize = instantiateOptionPanels(fConfiguration.getTarget().getWorkflow().getSteps());

        // Adjust initial size of the dialog box.
        Dimension initialSize = (new Dimension((int) Math.min(0.90*WindowUtils.getScreenBounds().getWidth(),
            maxPanelSize.width + fTree.getComponent().getPreferredSize().width + ResolutionUtils.scaleSize(100)),
            (int) Math.min(0.85*WindowUtils.getScreenBounds().getHeight(),
            maxPanelSize.height + ResolutionUtils.scaleSize(200))));
        fDialog.setSize(initialSize);
        // The minimum size is two thirds of the initial width and half of its height; 900x600
        // gives 600x300.
        fDialog.setMinimumSize(new Dimension((int) (initialSize.width/1.5), initialSize.height/2));
        WindowUtils.centerWindowOnScreen(fDialog);

        // Make sure all the defaults get resolved.
        fConfiguration.regenerateDefaults();

        // Make sure we're always listening to the state model.
        fModel.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                // The button stays enabled while the selected step is running, even if the model
                // calls it not runnable, because it then acts as "Cancel".
                fRunButton.setEnabled(fSelectedStep != null &&
                    (fModel.isRunnable(fSelectedStep) || fModel.getRunningStep() == fSelectedStep));
                if (fModel.getRunningStep() == fSelectedStep) {
                    fRunButton.setText(BuiltInResources.getString("button.cancel"));
                    fRunButton.setIcon(null);
                } else {
                    fRunButton.setText(BuiltInResources.getString("button.run"));
                    fRunButton.setIcon(DebuggingIcon.PLAY.getIcon());
                }

                // The busy indicator follows any running process, not only one belonging to the
                // selected step.
                if (fModel.getCurrentProcess() != null) {
                    fBusyAffordance.start();
                } else {
                    fBusyAffordance.stop();
                }
            }
        });

        // Respond to changes to "skip step".
        fConfigurationListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                // Only skip events for the selected skippable step are reflected. Other properties
                // and steps leave the checkbox alone.
                if (fSelectedStep != null &&
                    fSelectedStep.isSkippable() && getConfiguration().isWorkflowStepSkippedEvent(evt)) {
                    fSkipCheckBox.setSelected(getConfiguration().isWorkflowStepSkipped(fSelectedStep));
                }
            }
        };
        getConfiguration().addPropertyChangeListener(fConfigurationListener);

    }

    /**
     * Run a secondary deployment process on behalf of the selected step.
     */
    public void runSecondaryProcess(final DeploymentProcess process) {
        // A secondary process shares the selected step's model binding and output log. It is set
        // up fully before it starts.
        setupProcess(process, fSelectedStep);
        process.start();
    }

    /**
     * Get the current process.
     */
    public DeploymentProcess getCurrentProcess() {
        return fModel.getCurrentProcess();
    }

    /**
     * Show help for this step, if present.
     */
    public void showStepHelp() {
        if (fSelectedStep != null) {
            final String helpMap = fConfiguration.getTarget().getHelpMapPath();
            MLHelpServices.cshDisplayTopic(fDialog, PluginManager.
                resolveHelpMapPath(helpMap), fSelectedStep.getHelpKey());
        }
    }

    /**
     * Build a runnable that switches to the given step panel.
     */
    private ParameterRunnable<WorkflowStep> createSelector() {
        return new ParameterRunnable<WorkflowStep>() {
            public void run(final WorkflowStep param) {
                selectStep(param);
            }
        };
    }

    /**
     * Build a converter for creating the given workflow step process.
     */
    private Converter<WorkflowStep, DeploymentProcess> createRunner() {
        return new Converter<WorkflowStep, DeploymentProcess>() {
            public DeploymentProcess convert(final WorkflowStep input) {
                return createProcess(input);
            }
        };
    }
    
    /**
     * Build and return a runnable that resets a selected step.
     */
    private ParameterRunnable<WorkflowStep> createResetter() {
        return new ParameterRunnable<WorkflowStep>() {
            public void run(final WorkflowStep param) {
                // Only custom-widget steps have state to reset here. This may instantiate the
                // widget just to reset it.
                if (param.getWidgetClassName() != null) {
                    getCustomWidget(param, false).reset();
                    fActivatedCustomWidgets.remove(param.getKey());
                }
            }
        };
    }
    
    /**
     * Build and return a Runnable that re-lays out the dialog when the tree panel
     * requests a resize.
     * @return Runnable to resize tree panel
     */
    private Runnable createResizeHandler() {
        return new Runnable() {
            public void run() {
                fComponent.revalidate();
                fComponent.repaint();
            }
        };
    }
    
    /**
     * Dispose of this dialog.
     */
    private void dispose() {
        // Release the model.
        fModel.dispose();

        // Remove our listeners.
        fRunButton.removeActionListener(fActionListener);
        fSkipCheckBox.removeItemListener(fItemListener);
        fConfiguration.removePropertyChangeListener(fConfigurationListener);

        // Dispose of the option panels.
        for (final ProjectComponent item : fOptionPanels.values()) {
            item.dispose();
        }

        // Dispose of the dialog.
        fDialog.dispose();

        fOutputArea.dispose();

        fOptionsContainer.removeAll();
        
        fTree.dispose();

        fOptionPanels.clear();

        for (final OutputAreaModel item : fOutputModelByStepKey.values()) {
            item.dispose();
        }
        fOutputModelByStepKey.clear();

        for (final ProjectComponent item : fControlBars.values()) {
            item.dispose();
        }
        fControlBars.clear();
                
        for (final WorkflowStepWidget w : fCustomWidgets.values()) {
            ((ProjectComponent) w).dispose();
        }
        fCustomWidget = null;
        fCustomWidgets.clear();
        // Dispose of the dialog.
        fDialog.dispose();
    }

    /**
     * Set visibility of this dialog.
     */
    private void setVisible(final boolean visible) {
        if (visible) {
            fDialog.show();
        } else {
            fDialog.setVisible(visible);
        }
    }

    /**
     * Select a new step.
     */
    private void selectStep(final WorkflowStep step) {
        // Disconnect previous step's log from process.
        if (fSelectedStep != null) {
            // The previous step's log is unbound before fSelectedStep changes. After the
            // assignment, this lookup would return the new step's log instead.
            getOutputModelForStep(fSelectedStep).getLogSource().unbind();
        }
        
        // Load new step.
        fSelectedStep = step;

        // Clear then restore contents of option pane (right side) and restore minimum buttons.
        fOptionsContainer.removeAll();

        // If there is a previous control bar, dispose of it.
        if (fControlBar != null) {
            fControlBar.dispose();
            fControlBars.values().remove(fControlBar);
            fControlBar = null;             // assure no control bar is loaded
            // The basic buttons and their FormLayout are rebuilt because loadControlBar switched
            // fButtons to a BorderLayout and removed them.
            fButtons.removeAll();           // and restore basic buttons
            CellConstraints cc = new CellConstraints();
            fButtons.setLayout(new FormLayout("3dlu:grow, fill:d, 3dlu, fill:d", "fill:d"));
            fButtons.add(fHelpComponent, cc.xy(2, 1));
            fButtons.add(fRunButton, cc.xy(4, 1));
        }

        // If this step has a control bar widget, load that.
        if (fSelectedStep.getControlWidgetClassName() != null) {
            loadControlBar(fSelectedStep);
        }

        // If this step has a custom widget, load and activate it. Note that
        // a custom widget may or may not provide its own "output window" -- while
        // WorkflowSplitPane will try to get OutputArea to fit, handling that 
        // is beyond the scope of this class.      
        if (fSelectedStep.getWidgetClassName() != null) {
            loadCustomWidget(fSelectedStep);
        } else {
            // A previous custom widget may have removed the description and split pane from the
            // right side; put them back before showing an ordinary step.
            if (fCustomWidget != null) {
                // Previous custom widget may have taken over the entire right hand side.
                // if so, restore the right side as a splitpane containing basic elements.
                fRightSide.removeAll();
                fRightSide.add(fStepDescription, BorderLayout.NORTH);
                fRightSide.add(fSplitPane.getComponent(), BorderLayout.CENTER);
                fRightSide.revalidate();
                fRightSide.repaint();
                fCustomWidget = null;
            }
            // Always display the description for a step without custom widget
            fStepDescription.setVisible(true);
            // Add appropriate UI option panels for this step.
            final Component optionPane = getOptionPanel(fSelectedStep);

            if (optionPane != null) {
                // If the panel is not already scrollable, wrap it with scrolling.
                if (TreeUtils.findComponent(optionPane, JTabbedPane.class) == null
                    && TreeUtils.findComponent(optionPane, JScrollPane.class) == null) {    
                    /* Reason for not wrapping JTabbedPane in scroller: If both the tabbedpane 
                     * and the scroller are done in the same scrollable viewport, the tabbed pane 
                     * may overflow but the tabs are always visible even when scrolling is needed 
                     */
                    final MJScrollPane scroller = new MJScrollPane(optionPane);
                    scroller.setBorder(null);
                    scroller.getViewport().setBorder(null);
                    fOptionsContainer.add(scroller);
                } else {
                    fOptionsContainer.add(optionPane);
                }
            }
        }

        // Skipping is only offered for some steps.
        fSkipCheckBox.setVisible(fSelectedStep.isSkippable());
        // Raise the flag while the checkbox is set from code, so the item listener does not write
        // this value back to the configuration as if the user had toggled it. Lower it straight
        // after, or real clicks would be ignored.
        fIgnoreItemChange = true;
        fSkipCheckBox.setSelected(fConfiguration.isWorkflowStepSkipped(fSelectedStep));
        fIgnoreItemChange = false;

        // Redraw the option panel.
        fOptionsContainer.revalidate();
        fOptionsContainer.repaint();

        // Outermost button is the "run step" button. Only offered for steps that can be run
        // individually or as a group.
        fRunButton.setEnabled(fModel.isRunnable(fSelectedStep) || fModel.getRunningStep() == fSelectedStep);
        fRunButton.setVisible(fSelectedStep.isRunnableOrGroup());
        // The icon tells a single runnable step from a group that runs several steps.
        fRunButton.setIcon(fSelectedStep.isRunnable() ? RUN_STEP_ICON : RUN_MULTI_STEP_ICON);
        fHelpComponent.setVisible(fSelectedStep.getHelpKey() != null);
        
        String desc = fSelectedStep.getDescription();
        if (desc == null) {
            desc = ""; // prevent cryptic "null" from appearing.
        }
        // The HTML wrapper lets the label wrap long text and render markup; a null description
        // shows as empty.
        desc = "<html>" + desc + "</html>";
        fStepDescription.setText(desc);
        fOutputArea.setModel(getOutputModelForStep(step));
    }

    /**
     * Run the current step.
     */
    private void runCurrentStep() {
        fTree.run(fSelectedStep, false);
    }

    /**
     * Return the state model.
     */
    public WorkflowModel getModel() {
        return fModel;
    }

    /**
     * Create a DeploymentProcess for the given step.
     */
    private DeploymentProcess createProcess(final WorkflowStep step) {
        try {
            // No process is made when the GUI's current project is not the one this dialog was
            // opened for. A null return is also used after a validation error has been shown, so
            // callers must handle null.
            if (ProjectGUI.getInstance().getCurrentProject() != fProject) {
                return null;
            }

            DeploymentProcess process;
            if (step.getWidgetClassName() != null) {
                process = getCustomWidget(step, true).createStepRunProcess();
            } else {
                process = DeploymentEngine.createWorkflowStepProcess(fProject, step);
            }
            setupProcess(process, step);
            return process;
        } catch (InvalidProjectException e) {
            MJOptionPane.showMessageDialog(fDialog, e.getMessage(),
                BuiltInResources.getString("validation.error.title"), MJOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    /**
     * Binds a new process to both the model and the output.
     */
    private void setupProcess(final DeploymentProcess process, final WorkflowStep step) {
        // Order matters here. The model learns of the process first, then any pending project save
        // is waited out, then change actions are disabled for the run. The log is bound last, and
        // this method never starts the process, so the output log is attached before any output
        // can appear.
        fModel.bind(process, step);

        // Wait until the current save ends, if any.
        ProjectManager.waitForSave(fProject);

        // Disable further changes while running.

        ProjectGUI.getInstance().getCurrentClient().disableChangeActionsWhileRunning(process);
        // Bind the output log.
        getOutputModelForStep(step).getLogSource().setProcess(process);
    }

    /**
     * Obtains and returns the OutputAreaModel for the given step, creating and
     * storing it on first request.
     * @param step indicates the workflow step for which we want to retrieve a log model object.
     */
    public OutputAreaModel getOutputModelForStep(final WorkflowStep step) {
        OutputAreaModel model = fOutputModelByStepKey.get(step.getKey());
        if (model == null) {
            // A custom widget without integrated controls and output uses the
            // output area, as does any step with a script.
            final boolean usesOutput = step.getWidgetClassName() != null && !getCustomWidget(step, false).hasIntegratedControlsAndOutput();
            model = new OutputAreaModel(fProject, step.getScript() != null || usesOutput);
            // The output tabs come back untyped and are cast to OutputTabDefinition here.
            for (final OutputTabDefinition t : (List<OutputTabDefinition>) (List) step.getOutputTabs()) {
                model.addExtraTab(t);
            }
            // Logs are created once per step key and kept, so a step's output survives switching
            // to another step and back.
            fOutputModelByStepKey.put(step.getKey(), model);
        }
        return model;
    }

    /**
     * Instantiate all of the option panels.
     */
    private Dimension instantiateOptionPanels(final List<WorkflowStep> list) {
        // Width and height are maximised independently over all steps and their sub-steps. For
        // example, panels of 400x300 and 250x500 give 400x500. This also creates every option
        // panel and custom widget up front.
        final Dimension maxSize = new Dimension(0, 0);
        for (final WorkflowStep step : list) {
            Component component = getOptionPanel(step);
            // A custom-widget step is measured by its widget, not by the empty placeholder
            // returned by getOptionPanel.
            if (step.getWidgetClassName() != null) {
                component = getCustomWidget(step, false).getComponent();
            }

            Dimension size = component.getPreferredSize();
            maxSize.width = Math.max(maxSize.width, size.width);
            maxSize.height = Math.max(maxSize.height, size.height);

            size = instantiateOptionPanels(step.getSubSteps());
            maxSize.width = Math.max(maxSize.width, size.width);
            maxSize.height = Math.max(maxSize.height, size.height);
        }
        return maxSize;
    }

    /**
     * Obtain the right-hand-side component for the given step.
     */
    private Component getOptionPanel(final WorkflowStep step) {
        ProjectComponent wf = fOptionPanels.get(step.getKey());
        if (wf == null) {
            if (step.getWidgetClassName() != null) {
                // Custom widgets are created elsewhere and should not get here. Return 'empty' to be safe. 
                return new MJPanel();
            } else if (step.getOptionsWidgetClassName() != null) {
                try {
                    // The options widget class needs a public constructor taking a
                    // ReadableConfiguration. Any reflection or constructor failure becomes an
                    // IllegalStateException.
                    wf = (ProjectComponent) Class.forName(step.getOptionsWidgetClassName()).getConstructor(
                        ReadableConfiguration.class).newInstance(fConfiguration);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            } else if (step.getParamSets().isEmpty()) {
                // A step with no parameter sets still gets a panel, built over an empty set named
                // after the step key.
                wf = new ParamSetPanel(fProject, new ParamSet("paramset_" + step.getKey()), false,
                    true, new ArrayList<>(0));
            } else if (step.getParamSets().size() == 1) {
                wf = new ParamSetPanel(fProject, step.getParamSets().get(0), false, true,
                    new ArrayList<>(0));
            } else if (step.getParamSets().size() > 1) {
                wf = new TabbedParamSetPanel(fProject, step.getParamSets());
            }
            // Panels are cached by step key, so each is built once per dialog and disposed with
            // it.
            fOptionPanels.put(step.getKey(), wf);
        }

        return wf == null ? null : wf.getComponent();
    }
    
    /**
     * Instantiates, stores and loads the appropriate control widget for the given step.
     * @param step is the step for which we want to load the control bar.
     */
    private void loadControlBar(final WorkflowStep step) {
        try {
            // Create the control bar widget if appropriate; else reuse an existing instance.
            if (fControlBars.containsKey(step.getKey())) {
                fControlBar = fControlBars.get(step.getKey());
            } else {
                // A control bar class needs a public constructor taking a Configuration. Instances
                // are kept per step key until another step is selected, which disposes them.
                fControlBar = (ProjectComponent) Class.forName(step.getControlWidgetClassName())
                    .getConstructor(Configuration.class).newInstance(fConfiguration);
                fControlBars.put(step.getKey(), fControlBar);
            }

            // Place the ControlBar at the bottom of the dialog
            fButtons.removeAll();
            // The control bar replaces the help and run buttons entirely, so both are hidden while
            // it is shown.
            fButtons.setLayout(new BorderLayout(0, 0));  // Set so control bar adjusts to dialog width 
            fButtons.add(fControlBar.getComponent());
            fButtons.revalidate();
            fButtons.repaint();
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // A control bar that fails with an IllegalStateException while loading
            // is ignored; any other exception is rethrown.
            if (!(e.getTargetException() instanceof IllegalStateException)) {
                throw new IllegalStateException(e);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gets the appropriate WorkflowStepWidget for the given 'step'. If 'activate' is
     * <CODE>true</CODE> and this is the first requested activation, the widget is
     * also activated.  This being the case, this method looks up the appropriate WorkflowStepWidget,
     * creates and stores a new one if necessary, and activates the widget if 
     * appropriate.
     * @param step is the WorkflowStep for which we want to get the custom widget.
     * @param activate if <CODE>true</CODE>, a widget is activated else not.
     */
    private WorkflowStepWidget getCustomWidget(final WorkflowStep step, final boolean activate) {
        try {
            WorkflowStepWidget w;
            if (fCustomWidgets.containsKey(step.getKey())) {
                w = fCustomWidgets.get(step.getKey());
            } else {
                final Class<?> clazz = Class.forName(step.getWidgetClassName());
                w = null;
                // Prefer the constructor taking a WorkflowDataExchange; fall back
                // to the two-argument constructor if it is not available.
                try {
                    // The three-argument constructor is preferred, and only its absence is
                    // tolerated. If neither constructor exists, the NoSuchMethodException from the
                    // fallback becomes an IllegalStateException below.
                    w = (WorkflowStepWidget) clazz.getConstructor(MJFrame.class, Configuration.class,
                        WorkflowDataExchange.class).newInstance(fDialog, fConfiguration, fDataExchange);
                } catch (NoSuchMethodException e) { /* no action required */ }
                if (w == null) {
                    w = (WorkflowStepWidget) clazz.getConstructor(MJFrame.class, Configuration.class)
                        .newInstance(fDialog, fConfiguration);   
                }
                fCustomWidgets.put(step.getKey(), w);
            }

            // A widget is activated at most once per step key, and only while the model reports
            // the step enabled. The resetter removes the key, so the next activation after a reset
            // calls activate() again.
            if (activate && !fActivatedCustomWidgets.contains(step.getKey()) 
                    && fModel.isEnabled(step)) {
                w.activate();
                fActivatedCustomWidgets.add(step.getKey());
            }
            return w;
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Loads the appropriate WorkflowStepWidget and adjusts the client GUI if necessary.
     * 
     * @param step is the WorkflowStep for which we want to load the widget.
     */
    private void loadCustomWidget(final WorkflowStep step) {
        // Only the outgoing widget's component is removed from the right side here. An integrated
        // one would otherwise remain alongside whatever is added next.
        if (fCustomWidget != null) {
            fRightSide.remove(fCustomWidget.getComponent());
        }
        fCustomWidget = getCustomWidget(step, true);
        // If the widget component already has a parent, remove it from there.
        final Component custom = fCustomWidget.getComponent();
        // The component may still sit in the options container or the right side from an earlier
        // selection, so it is detached first.
        if (custom.getParent() != null) {
            custom.getParent().remove(custom);
        }
        // If the custom widget has integrated controls and output, lay it out 
        // across the whole right-hand side; otherwise, just add it to the top of                  
        // the options panel. Re-layout as needed.
        JComponent panel = fOptionsContainer;
        
        // An integrated widget replaces the whole right side, description and split pane included,
        // so those must be restored when a different step is shown.
        if (fCustomWidget.hasIntegratedControlsAndOutput()) {
            panel = fRightSide;
            fStepDescription.setVisible(false);
        } else {
            // If a previous custom widget occupied the entire right-hand-side, revert.
            fRightSide.removeAll();
            fRightSide.add(fStepDescription, BorderLayout.NORTH);
            fRightSide.add(fSplitPane.getComponent(), BorderLayout.CENTER);
            fRightSide.revalidate();
            fRightSide.repaint();
            fStepDescription.setVisible(true);
        }
        panel.removeAll();
        panel.add(custom, BorderLayout.CENTER);
        panel.revalidate();
        panel.repaint();
    }

    /**
     * Creates an instance of the appropriate help button given the current runtime platform.
     * On Mac, the style of the button is the Aqua-Mac help button and in other cases, the 
     * button shows the help icon.
     * @return the help button, which shows help for the selected step when clicked.
     */
    public static JComponent createHelpButton() {
        MJButton b;
        if (PlatformInfo.isMacintosh()) {
            b = new MJHelpButton();
        } else {
            b = new MJButton(HelpAction.ICON) {
                public Dimension getPreferredSize() {
                    return new Dimension(ResolutionUtils.scaleSize(30),
                        (int) super.getPreferredSize().getHeight());
                }

                public Dimension getMaximumSize() {
                    return getPreferredSize();
                }

                public Dimension getMinimumSize() {
                    return getPreferredSize();
                }
            };
        }
        b.setName("step.help");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // The instance is looked up when the button is clicked, not when it is built, so
                // help applies to whichever dialog is open at that moment.
                getInstance().showStepHelp();
            }
        });
        return b;
    }

    /**
     * Resets the given workflow step.
     */
    public void resetStep(final String key) {
        final WorkflowStep step = fConfiguration.getTarget().getWorkflow().getStepByKey(key);
        // A fresh resetter is passed so the model can reset the step's custom widget along with
        // its own state.
        fModel.reset(step, createResetter());
    }
}
