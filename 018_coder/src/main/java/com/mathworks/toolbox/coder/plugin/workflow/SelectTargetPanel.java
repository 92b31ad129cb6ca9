/*
 * Builds the Swing panel for the workflow step where the user picks a workflow, target board,
 * synthesis tool, and device family, device, package and speed, plus clock or IP core settings
 * depending on the workflow. The combo boxes form a cascade: a change to one is seen through the
 * configuration's property change listener, which calls updateOptions. That method disables the
 * combo boxes on the event thread, asks MATLAB's getHDLToolInfo for each downstream box's options
 * once MATLAB is idle, and then applies them back on the event thread with fSuppressUpdateOptions
 * set so the applied values don't start another cascade. Placement is manual: the inner panel has
 * no layout manager, redoLayout positions every child, and computePreferredSize mirrors the same
 * row arithmetic. computeStepState decides whether this step is complete and forces the following
 * target interface step on or off.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetFilter;
import com.mathworks.project.impl.model.FileSetRule;
import com.mathworks.project.impl.model.OptionListWithDefault;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamType;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.model.WorkflowStepResult;
import com.mathworks.project.impl.settingsui.AbstractListWidget;
import com.mathworks.project.impl.settingsui.ListTextFieldStyle;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowDialog;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.Pair;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A required-input workflow step keyed "category.workflow.selecttarget". Widgets, labels and combo
 * boxes are created once and cached, so rebuild can remove and re-add them without losing their
 * values. The constructor must run rebuild before its first updateOptions call, because
 * updateOptions returns early while no combo box has been registered.
 */
public class SelectTargetPanel extends AbstractRequiredInputStep {
    /**
     * Unmodifiable set of the sixteen parameter keys that the constructor looks up on the target;
     * package-visible, so it is not read anywhere in this class.
     */
    static final Set<String> ALL_PARAM_KEYS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "param.hdl.Workflow", "param.hdl.TargetPlatform", "param.hdl.SynthesisTool", "param.hdl.SynthesisToolChipFamily",
            "param.hdl.SynthesisToolDeviceName", "param.hdl.SynthesisToolPackageName",
            "param.hdl.SynthesisToolSpeedValue", "param.hdl.InputFrequency", "param.hdl.TargetFrequency", "param.hdl.ExecutionMode",
            "param.hdl.ReferenceDesign", "param.hdl.ReferenceDesignPath", "param.hdl.AdditionalIPFiles", "param.hdl.IPCoreName",
            "param.hdl.IPCoreVersion", "param.hdl.TargetLanguage")));

    private final Configuration fConfiguration;
    /**
     * Outer panel handed out by getComponent; it forces a minimum width on fComponent and sizes it
     * to its preferred height.
     */
    private final MJPanel fWrapper;
    /**
     * Inner panel holding every visible child; it has no layout manager, so redoLayout is the only
     * thing that places children.
     */
    private final MJPanel fComponent;

    /**
     * Parameters resolved once from the target in the constructor; their keys are matched against
     * property change names and used to read values from the configuration.
     */
    private final Param fWorkflowParam;
    private final Param fPlatformParam;
    private final Param fToolParam;
    private final Param fFamilyParam;
    private final Param fDeviceParam;
    private final Param fPackageParam;
    private final Param fSpeedParam;
    private final Param fInputClockParam;
    private final Param fSystemClockParam;
    private final Param fExecutionModeParam;
    private final Param fReferenceDesign;
    private final Param fReferenceDesignPath;
    private final Param fAdditionalIPFiles;
    private final Param fIpCoreNameParam;
    private final Param fIpCoreVersionParam;
    private final Param fTargetLanguage;

    /**
     * Keys whose change reloads downstream combo box options. Speed is absent because nothing
     * follows it in the cascade. The reference design path key is present but is not an entry of
     * the cascade map, so changing it reloads no combo box and only runs the final frequency or
     * reference design path query.
     */
    private final Set<String> fCascadingParamKeys;
    /**
     * Creates or returns a cached widget per parameter and keeps widgets and configuration values
     * in step; the custom combo boxes and the file chooser are registered into it so the binder
     * uses them for their parameters.
     */
    private final ParamWidgetBinder fBinder;
    private final PropertyChangeListener fConfigurationListener;
    private final HyperlinkTextLabel fBoardManagerLink;
    private final HyperlinkTextLabel fRefreshLink;
    private final MJPanel fRefreshWrapper;
    private final MJLabel fDescriptionLabel;
    private final MJLabel fIpCoreLabel;
    private final MJLabel fFrequencyLabel;
    /**
     * Label cache keyed by parameter key, filled lazily by getLabel so layout and rebuild always
     * work on the same label instance.
     */
    private final Map<String, MJLabel> fLabels;
    /**
     * Insertion-ordered map of the custom combo boxes by parameter key; only parameters passed to
     * createOrGetComboBox appear, so the reference design box is absent until an IP core rebuild.
     */
    private final Map<String, ComboBox> fComboBoxes;
    /**
     * Created lazily the first time rebuild runs for the IP core workflow; null before that, which
     * is why the target language branch of the listener checks for null.
     */
    private IPFilesChooser fIPFilesChooser;
    private final BusyAffordance fBusyAffordance;
    private final JComponent fHelpButton;
    private boolean fWasComplete;
    /**
     * True while updateOptions is writing new options into the combo boxes; while it is set, the
     * listener skips the cascade reload, so those writes do not start a second round of
     * getHDLToolInfo queries.
     */
    private boolean fSuppressUpdateOptions;

    /**
     * MATLAB command evaluated in the console when either "get more" item is picked in a combo
     * box.
     */
    private static final String GET_MORE_BOARDS_CALLBACK = "matlab.addons.supportpackage.internal.explorer." +
        "showSupportPackagesForBaseProducts('HD', 'tripwire');";
    /**
     * MATLAB command evaluated in the console when "Create custom board..." is picked.
     */
    private static final String CREATE_CUSTOM_BOARD_CALLBACK = "DAStudio.Dialog(boardmanagergui.NewBoardWizard(''));";

    /**
     * Key of the following workflow step; this panel resets it when the workflow changes and
     * forces its enabled state in computeStepState.
     */
    private static final String TARGET_INTERFACE_STEP_KEY = "category.workflow.targetinterface";

    /**
     * The order of steps matters: panels and links are built first, then the parameters are
     * resolved, then the listener is attached, then rebuild fills fComponent and registers the
     * combo boxes, and only then does the first updateOptions run, keeping the stored values where
     * getHDLToolInfo still offers them.
     */
    public SelectTargetPanel(final MJFrame frame, final Configuration config) {
        super(config, "category.workflow.selecttarget");
        fConfiguration = config;
        fHelpButton = WorkflowDialog.createHelpButton();

        // doLayout first lets the superclass run (a no-op with a null layout) and then positions
        // every child in redoLayout; the preferred size comes from computePreferredSize, so it
        // follows the active workflow's rows.
        fComponent = new MJPanel() {
            @Override
            public void doLayout() {
                super.doLayout();
                redoLayout();
            }

            @Override
            public Dimension getPreferredSize() {
                return computePreferredSize();
            }
        };
        // With no layout manager, children keep whatever bounds redoLayout gives them; a component
        // that redoLayout does not position stays at zero size.
        fComponent.setLayout(null);

        // Make the "busy" indicator for the refresh button (invisible until the refresh is run).
        fBusyAffordance = GuiDefaults.getBusyAffordance();

        // Create a panel to constrain component size appropriately.
        fWrapper = new MJPanel() {
            // Places fComponent at the origin with the wrapper's preferred size, ignoring the
            // wrapper's own bounds. For example, at 100% scaling an inner preferred width of 500
            // becomes 610, and redoLayout then sizes its fields from that 610 width.
            @Override
            public void doLayout() {
                Dimension prefSize = getPreferredSize();
                fComponent.setBounds(0, 0, prefSize.width, prefSize.height);
            }

            @Override
            public Dimension getPreferredSize() {
                Dimension size = fComponent.getPreferredSize();
                return new Dimension(Math.max(GuiUtils.scaleForDPI(610), size.width), size.height);
            }
        };
        fWrapper.setLayout(null);
        fWrapper.add(fComponent);

        // Get references to the various params we care about.
        final Target target = fConfiguration.getTarget();

        // Create the widget binder.
        fBinder = new ParamWidgetBinder(fConfiguration.getProject(), /*useLongText=*/false);

        // Insertion order follows the order of createOrGetComboBox calls in rebuild: platform,
        // tool, family, device, package, speed, then reference design once the IP core workflow is
        // shown.
        fComboBoxes = new LinkedHashMap<String, ComboBox>();
        fWorkflowParam = target.getParam("param.hdl.Workflow");
        fPlatformParam = target.getParam("param.hdl.TargetPlatform");
        fToolParam = target.getParam("param.hdl.SynthesisTool");
        // Link beside the platform combo box that runs fpgaBoardManager() in the MATLAB console;
        // it is only added to the panel for workflows other than the generic ASIC/FPGA one.
        fBoardManagerLink = Utilities.createLink(CoderResources.getString("link.boardManager"),
                                                 "link.boardManager", new Runnable() {
                                                     public void run() {
                                                         new Matlab().evalConsoleOutput("fpgaBoardManager();");
                                                     }
                                                 });
        fRefreshLink = Utilities.createLink(CoderResources.getString("link.refreshList"),
                                            "link.refreshToolList", new Runnable() {
                                                // The tool combo box is forced disabled in the
                                                // configuration and the link itself is disabled
                                                // before the refresh starts, so neither can be used
                                                // again until the completion callback reverses both.
                                                public void run() {
                                                    // Make this combo box unclickable (we need to prevent accidental
                                                    // clicks while it's disabled).
                                                    fConfiguration.setForcedDisabled(fToolParam.getKey(), true);

                                                    // Make this link unclickable and refreshing to prevent continuous refreshing session.
                                                    fRefreshLink.setEnabled(false);

                                                    // Show the busy affordance.
                                                    fBusyAffordance.getComponent().setVisible(true);
                                                    fBusyAffordance.start();

                                                    // evalConsoleOutput returns before the command
                                                    // finishes; the CompletionObserver is called when it
                                                    // ends, on a thread that is not necessarily the
                                                    // event thread.
                                                    final Matlab matlab = new Matlab();
                                                    matlab.evalConsoleOutput("getHDLToolInfo('refresh');",
                                                                             new CompletionObserver() {
                                                                                 @Override
                                                                                 public void completed(int i, Object o) {
                                                                                     // The completion arrives off the event dispatch
                                                                                     // thread, so all Swing and configuration updates are
                                                                                     // marshalled onto it here.
                                                                                     MJUtilities.runOnEventDispatchThread(
                                                                                         new Runnable() {
                                                                                             // The reload starts from the workflow key, which
                                                                                             // reloads every combo box after it in the cascade,
                                                                                             // and keeps the current selections wherever the
                                                                                             // refreshed tool list still contains them.
                                                                                             // Re-enabling the tool box and the link happens in
                                                                                             // this same event, after the reload has been queued.
                                                                                             @Override
                                                                                             public void run() {
                                                                                                 // Update the parent option.
                                                                                                 updateOptions(
                                                                                                     fWorkflowParam.getKey(), true);

                                                                                                 // Hide the busy affordance.
                                                                                                 fBusyAffordance.getComponent()
                                                                                                                .setVisible(false);
                                                                                                 fBusyAffordance.stop();

                                                                                                 // Make the combo box clickable again.
                                                                                                 fConfiguration.setForcedDisabled(
                                                                                                     fToolParam.getKey(), false);
                                                                                                 fRefreshLink.setEnabled(true);
                                                                                             }
                                                                                         });
                                                                                 }
                                                                             });
                                                }
                                            });
        // Two columns, link then busy indicator, with a 3dlu gap; the growing rows above and below
        // center both vertically in whatever height redoLayout assigns.
        fRefreshWrapper = new MJPanel(new FormLayout("fill:d, 3dlu, fill:d", "0dlu:grow, fill:d, 0dlu:grow"));
        final CellConstraints cc = new CellConstraints();
        fRefreshWrapper.add(fRefreshLink.getComponent(), cc.xy(1, 2));
        fRefreshWrapper.add(fBusyAffordance.getComponent(), cc.xy(3, 2));

        fLabels = new HashMap<String, MJLabel>();
        fFamilyParam = target.getParam("param.hdl.SynthesisToolChipFamily");
        fDeviceParam = target.getParam("param.hdl.SynthesisToolDeviceName");
        fPackageParam = target.getParam("param.hdl.SynthesisToolPackageName");
        fSpeedParam = target.getParam("param.hdl.SynthesisToolSpeedValue");
        fInputClockParam = target.getParam("param.hdl.InputFrequency");
        fSystemClockParam = target.getParam("param.hdl.TargetFrequency");
        fExecutionModeParam = target.getParam("param.hdl.ExecutionMode");
        fReferenceDesign = target.getParam("param.hdl.ReferenceDesign");
        fReferenceDesignPath = target.getParam("param.hdl.ReferenceDesignPath");
        fAdditionalIPFiles = target.getParam("param.hdl.AdditionalIPFiles");
        fIpCoreNameParam = target.getParam("param.hdl.IPCoreName");
        fIpCoreVersionParam = target.getParam("param.hdl.IPCoreVersion");
        fTargetLanguage = target.getParam("param.hdl.TargetLanguage");
        // The bold heading uses the workflow step's own description text, taken from the step with
        // this panel's key.
        fDescriptionLabel = new MJLabel(target.getWorkflow().getStepByKey("category.workflow.selecttarget").getDescription());
        fDescriptionLabel.setFont(fDescriptionLabel.getFont().deriveFont(Font.BOLD));
        fFrequencyLabel = new MJLabel(CoderResources.getString("hdl.target.clockFrequency"));
        fIpCoreLabel = new MJLabel(CoderResources.getString("hdl.target.ipCoreSettings"));

        // Only these keys lead to an options reload in the listener below; every other parameter
        // change only affects step state or the file filters.
        fCascadingParamKeys = new HashSet<String>();
        fCascadingParamKeys.addAll(Arrays.asList(fWorkflowParam.getKey(), fPlatformParam.getKey(), fToolParam.getKey(),
                                                 fReferenceDesign.getKey(), fReferenceDesignPath.getKey(), fFamilyParam.getKey(),
                                                 fDeviceParam.getKey(), fPackageParam.getKey()));

        // Add a listener for updating this panel's widgets appropriately when their
        // corresponding parameter values change.
        fConfigurationListener = new PropertyChangeListener() {
            // The checks are independent ifs, not else-ifs, so one event can match several. A
            // workflow change rebuilds the panel, re-evaluates step state and reloads the options,
            // in that order. Rebuilding first ensures that a newly shown reference design combo
            // box is registered before the reload looks it up.
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getPropertyName().equals(fWorkflowParam.getKey())) {
                    // Mark the target interface step for rebuild.
                    WorkflowDialog.getInstance().resetStep(TARGET_INTERFACE_STEP_KEY);

                    // Rebuild this panel's components to only include the components necessary
                    // for the selected workflow.
                    rebuild();
                }

                // A change to the tool, platform, workflow or reference design can change the
                // result of computeStepState, so the step is re-evaluated.
                if (e.getPropertyName().equals(fToolParam.getKey()) || e.getPropertyName().equals(fPlatformParam.getKey()) ||
                    e.getPropertyName().equals(fWorkflowParam.getKey()) || e.getPropertyName().equals(fReferenceDesign.getKey())) {
                    // If the synthesis tool/board/workflow has changed, then the family parameter can/can't be edited.
                    updateStepState();
                }

                // The chooser exists only after an IP core rebuild; the exact option string
                // selects the VHDL filters, and any other language value selects the Verilog
                // filters.
                if (e.getPropertyName().equals(fTargetLanguage.getKey()) && fIPFilesChooser != null) {
                    if (fConfiguration.getParamAsString(fTargetLanguage.getKey()).equals("option.hdl.VHDL")) {
                        fIPFilesChooser.applyVHDLFilters();
                    } else {
                        fIPFilesChooser.applyVerilogFilters();
                    }
                }

                // Update combo box options.
                if (fCascadingParamKeys.contains(e.getPropertyName()) && !fSuppressUpdateOptions) {
                    // Passing false lets getHDLToolInfo's defaults replace downstream selections,
                    // because the parent choice has just changed.
                    updateOptions(e.getPropertyName(), /*keepCurrentValues=*/false);
                }

                // computeStepState reads the target interface step's result, so a change to this
                // key is a cue to recompute.
                if (e.getPropertyName().equals("param.TargetInterfaces.Validated")) {
                    updateStepState();
                }
            }
        };
        // Removed again in dispose; the listener holds references to this panel's widgets.
        fConfiguration.addPropertyChangeListener(fConfigurationListener);

        // Must come before the first updateOptions so fComboBoxes is not empty; updateOptions does
        // nothing when it is.
        rebuild();

        // Load the initial options, since no parent parameter change has triggered it yet.
        updateOptions(fWorkflowParam.getKey(), true);
    }

    /**
     * Clears fComponent and re-adds only the rows used by the current workflow. Widgets come from
     * the binder and the caches, so their values survive the rebuild. It ends with revalidate,
     * repaint and a fresh step state, because visible rows and step rules both depend on the
     * workflow.
     */
    private void rebuild() {
        // Remove all of the existing parameters. Only add the parameter
        // labels and user interface elements associated with the workflow we just selected.
        fComponent.removeAll();
        fComponent.add(fHelpButton);
        fComponent.add(fDescriptionLabel);
        fComponent.add(getLabel(fWorkflowParam));
        fComponent.add(fBinder.createOrGet(fWorkflowParam));

        // Created and registered even when it is hidden, so the platform box still receives
        // options from updateOptions in the generic ASIC/FPGA workflow.
        final ComboBox platformComboBox = createOrGetComboBox(fPlatformParam);
        // The generic ASIC/FPGA workflow shows no board row; redoLayout and computeStepState skip
        // the board in the same case.
        if (!isGenericAsicFpga()) {
            fComponent.add(getLabel(fPlatformParam));
            fComponent.add(platformComboBox);
            fComponent.add(fBoardManagerLink.getComponent());
        }

        fComponent.add(getLabel(fToolParam));
        fComponent.add(createOrGetComboBox(fToolParam));
        // The refresh link and its busy indicator share one wrapper, so layout treats them as a
        // single button beside the tool combo box.
        fComponent.add(fRefreshWrapper);
        fComponent.add(getLabel(fFamilyParam));
        fComponent.add(createOrGetComboBox(fFamilyParam));
        fComponent.add(getLabel(fDeviceParam));
        fComponent.add(createOrGetComboBox(fDeviceParam));
        fComponent.add(getLabel(fPackageParam));
        fComponent.add(createOrGetComboBox(fPackageParam));
        fComponent.add(getLabel(fSpeedParam));
        fComponent.add(createOrGetComboBox(fSpeedParam));

        // Turnkey adds the clock frequency section and IP core adds the IP core section; any other
        // workflow shows only the cascade rows.
        if (isTurnkey()) {
            fComponent.add(fFrequencyLabel);
            fComponent.add(getLabel(fInputClockParam));
            fComponent.add(fBinder.createOrGet(fInputClockParam));
            fComponent.add(getLabel(fSystemClockParam));
            fComponent.add(fBinder.createOrGet(fSystemClockParam));
        } else if (isIpCore()) {
            fComponent.add(fIpCoreLabel);

            // Register the reference design combo box so its options can be updated.
            final ComboBox referenceDesign = createOrGetComboBox(fReferenceDesign);

            // The reference design combo box is registered above before any widget is requested,
            // so it is in fComboBoxes when the next options reload runs.
            fComponent.add(getLabel(fReferenceDesign));
            fComponent.add(referenceDesign);
            fComponent.add(fBinder.createOrGet(fReferenceDesign));
            fComponent.add(getLabel(fReferenceDesignPath));
            fComponent.add(fBinder.createOrGet(fReferenceDesignPath));
            fComponent.add(getLabel(fIpCoreNameParam));
            fComponent.add(fBinder.createOrGet(fIpCoreNameParam));
            fComponent.add(getLabel(fIpCoreVersionParam));
            fComponent.add(fBinder.createOrGet(fIpCoreVersionParam));
            fComponent.add(getLabel(fIpCoreVersionParam));
            // Registers the file chooser with the binder before the binder is asked for this
            // parameter's widget on the lines below.
            createOrGetIPFilesChooser(fAdditionalIPFiles);
            fComponent.add(getLabel(fAdditionalIPFiles));
            fComponent.add(fBinder.createOrGet(fAdditionalIPFiles));
            fComponent.add(getLabel(fExecutionModeParam));
            fComponent.add(fBinder.createOrGet(fExecutionModeParam));
        }

        // Update the layout.
        fComponent.revalidate();
        // Repaint after revalidate so the removed rows disappear even if the new bounds cover a
        // smaller area.
        fComponent.repaint();

        updateStepState();
    }

    /**
     * Exact comparison with the workflow option string; a null workflow value would throw here, as
     * in the two helpers below.
     */
    private boolean isGenericAsicFpga() {
        return fConfiguration.getParamAsString(fWorkflowParam.getKey()).equals("option.workflow.GenericAsicFpga");
    }

    /**
     * True only for the turnkey workflow option; it selects the clock frequency rows.
     */
    private boolean isTurnkey() {
        return fConfiguration.getParamAsString(fWorkflowParam.getKey()).equals("option.workflow.FpgaTurnkey");
    }

    /**
     * True only for the IP core workflow option; it selects the reference design and IP core rows.
     */
    private boolean isIpCore() {
        return fConfiguration.getParamAsString(fWorkflowParam.getKey()).equals("option.workflow.IpCore");
    }

    private Dimension computePreferredSize() {
        // Before the first rebuild, or whenever fComponent is empty, no rows exist, so the
        // preferred size is zero.
        if (fComponent.getComponentCount() == 0) {
            return new Dimension(0, 0);
        }

        // Compute size based on parameter layout.
        final Dimension size = computePreferredSize(new Object[] { fWorkflowParam,
                                                                   new Pair<Param, Object>(fPlatformParam,
                                                                                     fBoardManagerLink.getComponent()),
                                                                   new Pair<Param, Object>(fToolParam, fRefreshWrapper),
                                                                   new Pair<Param, Object>(fFamilyParam, fDeviceParam),
                                                                   new Pair<Param, Object>(fPackageParam, fSpeedParam) });

        // Compute the remaining vertical height needed for displaying the remaining components not in the array.
        if (isIpCore()) {
            // The IP core section adds a fixed 50 scaled pixels for the gap and section header
            // spacing, plus the section label and five row heights: reference design, reference
            // design path, IP core name (which shares its row with the version), additional files
            // and execution mode.
            size.height += (GuiUtils.scaleForDPI(50) + fIpCoreLabel.getPreferredSize().getHeight() +
                            fBinder.createOrGet(fReferenceDesign).getPreferredSize().getHeight() +
                            fBinder.createOrGet(fReferenceDesignPath).getPreferredSize().getHeight() +
                            fBinder.createOrGet(fIpCoreNameParam).getPreferredSize().getHeight() +
                            fBinder.createOrGet(fAdditionalIPFiles).getPreferredSize().getHeight() +
                            fBinder.createOrGet(fExecutionModeParam).getPreferredSize().getHeight());
        } else if (isTurnkey()) {
            // Turnkey adds a 24-pixel gap, the section label and a single row height, because both
            // clock fields share one row.
            size.height += (GuiUtils.scaleForDPI(24) + fFrequencyLabel.getPreferredSize().getHeight() +
                            fBinder.createOrGet(fInputClockParam).getPreferredSize().getHeight());
        }

        // Increase the height to accommodate the description label.
        size.height += (fDescriptionLabel.getPreferredSize().getHeight() + GuiUtils.scaleForDPI(24));

        // Include the height of the help button and its padding.
        size.height += (fHelpButton.getPreferredSize().getHeight() + GuiUtils.scaleForDPI(3));
        // The width comes only from the cascade rows; the section rows add height but never width.
        return size;
    }

    /**
     * Computes the preferred size of the panel using the specified array which contains the
     * params (or pairs of a param and a component/param) in the order they are laid out vertically.
     */
    private Dimension computePreferredSize(final Object[] params) {
        // Each array element is either a Param on its own row, or a Pair of a Param and either a
        // Component button or a second Param on the same row. Width is the widest row, and height
        // is the sum of max(field, label) + 6 for each row. For example, at 100% scaling a label
        // 80 wide, a field 200 wide and a button 60 wide give a row width of 80 + 12 + 200 + 60 =
        // 352.
        final Dimension size = new Dimension();
        for (final Object object : params) {
            if (object instanceof Param) {
                final Param param = (Param) object;

                final Dimension labelSize = getLabel(param).getPreferredSize();
                final Dimension fieldSize = fBinder.createOrGet(param).getPreferredSize();
                size.width = Math.max(size.width, labelSize.width + GuiUtils.scaleForDPI(6) + fieldSize.width);
                size.height += Math.max(fieldSize.height, labelSize.height) + GuiUtils.scaleForDPI(6);
            } else if (object instanceof Pair<?, ?>) {
                final Param param = (Param) ((Pair<?, ?>) object).getFirst();
                final Object buttonOrParam = ((Pair<?, ?>) object).getSecond();
                final Dimension labelSize = getLabel(param).getPreferredSize();
                final Dimension fieldSize = fBinder.createOrGet(param).getPreferredSize();

                // We need even more space if we have a pair of components.
                if (buttonOrParam instanceof Component) {
                    // A button row adds 12 px of padding to the label, field and button widths.
                    final Component button = (Component) buttonOrParam;
                    final Dimension buttonSize = button.getPreferredSize();
                    size.width = Math.max(size.width, labelSize.width + GuiUtils.scaleForDPI(12) + fieldSize.width +
                                                      buttonSize.width);
                } else {
                    // The second param's label and widget are placed on the same row, directly
                    // following the widget of the first param.
                    final Param param2 = (Param) buttonOrParam;
                    // A paired-param row adds 16 px of padding to both labels and both fields; its
                    // height still uses only the first param's label and field.
                    final Dimension labelSize2 = getLabel(param2).getPreferredSize();
                    final Dimension fieldSize2 = fBinder.createOrGet(param2).getPreferredSize();

                    size.width = Math.max(size.width, labelSize.width + GuiUtils.scaleForDPI(16) + fieldSize.width +
                                                      labelSize2.width + fieldSize2.width);
                }

                size.height += Math.max(fieldSize.height, labelSize.height) + GuiUtils.scaleForDPI(6);
            }
        }
        return size;
    }

    private void redoLayout() {
        if (fComponent.getComponentCount() == 0) {
            return;
        }

        // Lay out the description at the top of the panel.
        final Dimension descriptionSize = fDescriptionLabel.getPreferredSize();
        // The description sits at the top-left at its preferred size; every row below starts at
        // twice its height, which leaves a blank band the height of the description under it.
        fDescriptionLabel.setBounds(0, 0, descriptionSize.width, descriptionSize.height);

        // Lay out labels column.
        final int offset = GuiUtils.scaleForDPI(3);
        // Example: a description 16 px high puts the first row at y = 32, in both the label pass
        // and the component pass.
        final int y = descriptionSize.height * 2;

        // Holders serve as mutable int out-parameters shared with the layoutLabel overloads.
        // minWidth collects the widest field plus its right-side content, labelWidths collects the
        // widest left label, and controlWidths collects the widest label on the right side of
        // paired rows.
        final Holder<Integer> minWidth = new Holder<Integer>(0);
        final Holder<Integer> currentY = new Holder<Integer>(y);
        // Starting at 3 scaled pixels keeps the component column from starting closer than 19 px
        // to the left edge, even when every label is narrower.
        final Holder<Integer> labelWidths = new Holder<Integer>(GuiUtils.scaleForDPI(3));
        final Holder<Integer> controlWidths = new Holder<Integer>(0);
        // Width of the column for the components shown beside the combo boxes.
        int componentWidth = fRefreshWrapper.getPreferredSize().width;
        // The first pass places only the left labels, row by row, in the same order as the second
        // pass so the y values match.
        layoutLabel(fWorkflowParam, offset, currentY, labelWidths, minWidth);
        if (!isGenericAsicFpga()) {
            layoutLabel(fPlatformParam, fBoardManagerLink.getComponent(), offset, currentY, labelWidths, minWidth);
            componentWidth = Math.max(componentWidth, fBoardManagerLink.getComponent().getPreferredSize().width);
        }
        layoutLabel(fToolParam, fRefreshWrapper, offset, currentY, labelWidths, minWidth);
        layoutLabel(fFamilyParam, fDeviceParam, offset, currentY, labelWidths, minWidth, controlWidths);
        layoutLabel(fPackageParam, fSpeedParam, offset, currentY, labelWidths, minWidth, controlWidths);
        // The section label sits 24 px below the last cascade row. Its right-column label is
        // counted in controlWidths so the paired clock row's right label column is wide enough.
        if (isTurnkey()) {
            currentY.set(currentY.get() + GuiUtils.scaleForDPI(24));
            final Dimension bounds = fFrequencyLabel.getPreferredSize();
            fFrequencyLabel.setBounds(offset, currentY.get(), bounds.width, bounds.height);
            // Only the system clock label matters here because it is the right-hand member of the
            // clock pair.
            controlWidths.set(Math.max(controlWidths.get(), getLabel(fSystemClockParam).getPreferredSize().width));
        } else if (isIpCore()) {
            currentY.set(currentY.get() + GuiUtils.scaleForDPI(24));
            final Dimension size = fIpCoreLabel.getPreferredSize();
            fIpCoreLabel.setBounds(offset, currentY.get(), size.width, size.height);
            // The IP core version label is the right-hand label of the IP core name/version pair,
            // so it widens the right label column.
            controlWidths.set(Math.max(controlWidths.get(), getLabel(fIpCoreVersionParam).getPreferredSize().width));
        }

        // Lay out components.
        final int componentX = labelWidths.get() + GuiUtils.scaleForDPI(16);
        // currentY restarts at the first row for the component pass; componentX leaves 16 px after
        // the widest label.
        currentY.set(y);
        // Example at 100% scaling: a panel 610 wide with labelWidths 120 gives componentX 136, so
        // 610 - 136 - 40 = 434. With minWidth 300, maxWidth is 434 and fieldWidth is min(466, 434)
        // = 434. With minWidth 500, maxWidth is 500 and fieldWidth is capped at 466 by the panel
        // edge.
        final int maxWidth = Math.max(minWidth.get(), fComponent.getWidth() - componentX - GuiUtils.scaleForDPI(40));
        final int fieldWidth = Math.min(fComponent.getWidth() - componentX - GuiUtils.scaleForDPI(8), maxWidth);
        // The platform row is skipped in the generic ASIC/FPGA workflow, as in the label pass, so
        // later rows move up by one.
        layoutComponent(fWorkflowParam, componentX, currentY, fieldWidth);
        if (!isGenericAsicFpga()) {
            layoutComponent(fPlatformParam, fBoardManagerLink.getComponent(), componentWidth, componentX, currentY,
                            fieldWidth);
        }
        layoutComponent(fToolParam, fRefreshWrapper, componentWidth, componentX, currentY, fieldWidth);
        layoutComponent(fFamilyParam, fDeviceParam, controlWidths.get(), componentX, currentY, fieldWidth);
        layoutComponent(fPackageParam, fSpeedParam, controlWidths.get(), componentX, currentY, fieldWidth);

        // The help button goes below the last cascade row unless a section is laid out. Setting
        // currentY to 0 is the signal for layoutIndentedComponent to place its first row under the
        // section label rather than at a running y.
        int helpButtonY = currentY.get();
        currentY.set(0);
        if (isTurnkey()) {
            // The eight-argument overload is used here: the input and system clock fields share
            // one row, and controlWidths is the width of the system clock label column.
            layoutIndentedComponent(fFrequencyLabel, fInputClockParam, fSystemClockParam, controlWidths.get(),
                                    componentX, currentY, fieldWidth);
            helpButtonY = currentY.get();
        } else if (isIpCore()) {
            // Rows that stand alone use the six-argument overload; their second Param only
            // supplies a label width that shifts the row so its label lines up with the paired
            // row's layout. Only the name/version row uses the paired overload.
            layoutIndentedComponent(fIpCoreLabel, fReferenceDesign, fIpCoreNameParam, componentX, currentY, fieldWidth);
            layoutIndentedComponent(fIpCoreLabel, fReferenceDesignPath, fIpCoreNameParam, componentX, currentY,
                                    fieldWidth);
            layoutIndentedComponent(fIpCoreLabel, fAdditionalIPFiles, fIpCoreNameParam, componentX, currentY,
                                    fieldWidth);
            layoutIndentedComponent(fIpCoreLabel, fIpCoreNameParam, fIpCoreVersionParam, controlWidths.get(),
                                    componentX, currentY, fieldWidth);
            layoutIndentedComponent(fIpCoreLabel, fExecutionModeParam, fIpCoreNameParam, componentX, currentY,
                                    fieldWidth);
            helpButtonY = currentY.get();
        }

        // Fix the size/location of the help button. We do this last after the right-most column
        // has the final x-position and width.
        final Dimension hbSize = fHelpButton.getPreferredSize();
        // The help button's right edge is aligned with the workflow widget's right edge, which is
        // also the right edge of the field column.
        final Rectangle bounds = fBinder.createOrGet(fWorkflowParam).getBounds();
        fHelpButton.setBounds(bounds.x + bounds.width - hbSize.width, helpButtonY, hbSize.width, hbSize.height);
    }

    /**
     * Single-widget row: the widget is stretched to the given width at its preferred height, and y
     * advances by that height plus 6.
     */
    private void layoutComponent(final Param param, final int x, final Holder<Integer> currentY, final int width) {
        final Component component = fBinder.createOrGet(param);
        final Dimension preferredSize = component.getPreferredSize();
        component.setBounds(x, currentY.get(), width, preferredSize.height);
        currentY.set(currentY.get() + preferredSize.height + GuiUtils.scaleForDPI(6));
    }

    /**
     * Example at 100% scaling: width 434 and buttonWidth 100 give a field 434 - 100 - 6 = 328
     * wide, and the button at x + 334, 100 wide, vertically centered on the field.
     */
    private void layoutComponent(final Param param, final Component button, final int buttonWidth,
                                 final int x, final Holder<Integer> currentY, final int width) {
        final Component component = fBinder.createOrGet(param);
        final Dimension preferredSize1 = component.getPreferredSize();
        final Dimension preferredSizeButton = button.getPreferredSize();
        component.setBounds(x, currentY.get(), width - buttonWidth - GuiUtils.scaleForDPI(6),
                            preferredSize1.height);
        button.setBounds(x + width - buttonWidth,
                         currentY.get() + preferredSize1.height / 2 -
                         preferredSizeButton.height / 2, buttonWidth,
                         preferredSizeButton.height);
        currentY.set(currentY.get() + preferredSize1.height + GuiUtils.scaleForDPI(6));
    }

    /**
     * The two widgets split the row in half around a right label column of rightLabelWidth.
     * Example: width 434 and rightLabelWidth 60 give the first field 217 - 30 - 8 = 179 px at 100%
     * scaling. The second label is right-aligned within that column, so both pair rows' right
     * labels end at the same x.
     */
    private void layoutComponent(final Param param1, final Param param2, final int rightLabelWidth,
                                 final int x, final Holder<Integer> currentY, final int width) {
        final Component component1 = fBinder.createOrGet(param1);
        final Dimension preferredSize1 = component1.getPreferredSize();
        final Component label2 = getLabel(param2);
        final Component component2 = fBinder.createOrGet(param2);
        final Dimension preferredSize2 = label2.getPreferredSize();
        final Dimension preferredSize3 = component2.getPreferredSize();
        final int labelHeight = getLabel(param2).getPreferredSize().height;
        // component1 must get its bounds first; label2's x is computed from component1's new
        // position and width.
        component1.setBounds(x, currentY.get(), width / 2 - rightLabelWidth / 2 - GuiUtils.scaleForDPI(8),
                             preferredSize1.height);
        label2.setBounds(component1.getX() + component1.getWidth() + 8 + rightLabelWidth - preferredSize2.width,
                         currentY.get() + preferredSize3.height / 2 - labelHeight / 2,
                         preferredSize2.width, labelHeight);
        component2.setBounds(label2.getX() + label2.getWidth() + GuiUtils.scaleForDPI(6), currentY.get() + preferredSize1.height
                             / 2 - preferredSize3.height / 2, width / 2 - rightLabelWidth / 2 - GuiUtils.scaleForDPI(6),
                             preferredSize3.height);
        currentY.set(currentY.get() + preferredSize1.height + 6);
    }

    /**
     * Places one labelled widget under a section label. When currentY is 0 it starts 6 px below
     * parent; otherwise it continues at currentY. The label ends 6 px before x - (param2's label
     * width), and the widget always ends at x + width, because the start offset labelSize1 -
     * label2Size is subtracted back from the width.
     */
    private void layoutIndentedComponent(final Component parent, final Param param1, final Param param2,
                                         final int x, final Holder<Integer> currentY, final int width) {
        final Component component1 = fBinder.createOrGet(param1);
        final Component label1 = getLabel(param1);

        // This parent-based y is used only for the first row after currentY was reset to 0 in
        // redoLayout.
        int y = parent.getY() + parent.getHeight() + GuiUtils.scaleForDPI(6);
        if (currentY.get() != 0) {
            y = currentY.get();
        }

        final Dimension labelSize1 = label1.getPreferredSize();
        final Dimension label2Size = getLabel(param2).getPreferredSize();
        final Dimension preferredSize1 = component1.getPreferredSize();
        label1.setBounds(x - label2Size.width - GuiUtils.scaleForDPI(6), y + preferredSize1.height / 2 -
                         labelSize1.height / 2, labelSize1.width, labelSize1.height);
        if (param1.getType() == ParamType.INT) {
            preferredSize1.width = GuiUtils.scaleForDPI(75);
        }
        component1.setBounds(x + labelSize1.width - label2Size.width, y, width - labelSize1.width +
                             label2Size.width, preferredSize1.height);
        currentY.set(y + component1.getHeight() + GuiUtils.scaleForDPI(6));
    }

    /**
     * Paired section row, where x is the right label column width and minX is the field column
     * start. Each field is capped at maxWidth/2 - x/2 - 10. Example at 100% scaling: maxWidth 434
     * and x 80 give a cap of 217 - 40 - 10 = 167, with the right label at minX + 177.
     */
    private void layoutIndentedComponent(final Component parent, final Param param1, final Param param2,
                                         final int x, final int minX, final Holder<Integer> currentY,
                                         final int maxWidth) {
        final Component component1 = fBinder.createOrGet(param1);
        final Component component2 = fBinder.createOrGet(param2);
        final Component label1 = getLabel(param1);
        final Component label2 = getLabel(param2);

        // Zero means this is the first row of the section, so it is placed 6 px below the section
        // label.
        if (currentY.get() == 0) {
            currentY.set(parent.getY() + parent.getHeight() + GuiUtils.scaleForDPI(6));
        }

        final Dimension labelSize1 = label1.getPreferredSize();
        final Dimension textSize1 = component1.getPreferredSize();
        final Dimension labelSize2 = label2.getPreferredSize();
        final Dimension textSize2 = component2.getPreferredSize();

        label1.setBounds(minX - GuiUtils.scaleForDPI(6) - labelSize1.width, currentY.get() + textSize1.height / 2 - labelSize1.height / 2,
                         labelSize1.width, labelSize1.height);
        // Padding in unscaled pixels; each use passes it through scaleForDPI.
        final int dif = 10;
        // Integer fields are sized to 75 scaled pixels before the half-row cap is applied, so they
        // are never wider than 75 or than the cap.
        if (param1.getType() == ParamType.INT) {
            textSize1.width = GuiUtils.scaleForDPI(75);
        }

        textSize1.width = Math.min(textSize1.width, maxWidth / 2 - x / 2 - GuiUtils.scaleForDPI(dif));
        component1.setBounds(minX, currentY.get(), textSize1.width, textSize1.height);
        label2.setBounds(minX + maxWidth / 2 - x / 2, currentY.get() + textSize2.height / 2 - labelSize2.height / 2, x,
                         labelSize2.height);

        // Same sizing for the right-hand field: an integer field is 75 scaled pixels, and any
        // field is limited by the half-row cap.
        if (param2.getType() == ParamType.INT) {
            textSize2.width = GuiUtils.scaleForDPI(75);
        }

        textSize2.width = Math.min(textSize2.width, maxWidth / 2 - x / 2 - GuiUtils.scaleForDPI(dif));
        component2.setBounds(label2.getX() + label2.getWidth() + GuiUtils.scaleForDPI(6), currentY.get(), textSize2.width + GuiUtils
            .scaleForDPI(3), textSize2.height);

        currentY.set(currentY.get() + textSize1.height + GuiUtils.scaleForDPI(6));
    }

    /**
     * Single-param row: no right param, no button and no right label width to track.
     */
    private void layoutLabel(final Param param, final int xOffset, final Holder<Integer> currentY,
                             final Holder<Integer> labelWidth, final Holder<Integer> componentWidth) {
        layoutLabel(param, null, null, xOffset, currentY, labelWidth, componentWidth, null);
    }

    /**
     * Paired-param row: the right param's label and field add to the row width, and its label
     * width is tracked.
     */
    private void layoutLabel(final Param param, final Param rightParam, final int xOffset,
                             final Holder<Integer> currentY, final Holder<Integer> labelWidth,
                             final Holder<Integer> componentWidth, final Holder<Integer> rightLabelWidth) {
        layoutLabel(param, rightParam, null, xOffset, currentY, labelWidth, componentWidth, rightLabelWidth);
    }

    /**
     * Button row: the button's width plus 10 px adds to the row width.
     */
    private void layoutLabel(final Param param, final Component button, final int xOffset,
                             final Holder<Integer> currentY, final Holder<Integer> labelWidth,
                             final Holder<Integer> componentWidth) {
        layoutLabel(param, null, button, xOffset, currentY, labelWidth, componentWidth, null);
    }

    /**
     * Places the left label vertically centered against the field's preferred height at xOffset.
     * It grows labelWidth to the widest label and componentWidth to the widest field plus
     * right-side content, then advances currentY by 6 plus the taller of the label and the field.
     */
    private void layoutLabel(final Param param, final Param rightParam, final Component button,
                             final int xOffset, final Holder<Integer> currentY,
                             final Holder<Integer> labelWidth, final Holder<Integer> componentWidth,
                             final Holder<Integer> rightLabelWidth) {
        final Dimension labelSize = getLabel(param).getPreferredSize();
        final Dimension fieldSize = fBinder.createOrGet(param).getPreferredSize();
        getLabel(param).setBounds(xOffset, currentY.get() + fieldSize.height / 2 - labelSize.height / 2,
                                  labelSize.width, labelSize.height);

        labelWidth.set(Math.max(labelWidth.get(), labelSize.width));

        final Dimension fieldSize2 = fBinder.createOrGet(param).getPreferredSize();
        int rightSideOffset = 0;
        if (rightParam != null) {
            // The compound += narrows the double sum back to int, so fractional widths are
            // truncated.
            rightSideOffset += getLabel(rightParam).getPreferredSize().getWidth() +
                               GuiUtils.scaleForDPI(10) + fBinder.createOrGet(rightParam).getPreferredSize().getWidth();
        } else if (button != null) {
            rightSideOffset += GuiUtils.scaleForDPI(10) + button.getPreferredSize().getWidth();
        }

        componentWidth.set(Math.max(componentWidth.get(), fieldSize2.width + rightSideOffset));
        if (rightLabelWidth != null) {
            // rightLabelWidth is non-null only from the paired overload, which always supplies
            // rightParam, so getLabel never receives null here.
            rightLabelWidth.set(Math.max(rightLabelWidth.get(), getLabel(rightParam).getPreferredSize().width));
        }

        currentY.set(currentY.get() + GuiUtils.scaleForDPI(6) + Math.max(labelSize.height, fieldSize2.height));
    }

    /**
     * Option loading starts in the constructor and is driven by parameter changes, so activation
     * adds nothing.
     */
    @Override
    public void activate() {
        // Nothing do to - left blank intentionally.
    }

    /**
     * Returns the wrapper rather than fComponent, so containers see the minimum width and the
     * wrapper's sizing of fComponent.
     */
    public Component getComponent() {
        return fWrapper;
    }

    @Override
    public void dispose() {
        // Disposing the binder and detaching the listener stops further configuration events from
        // reaching this panel's widgets or triggering MATLAB queries.
        fBinder.dispose();
        fConfiguration.removePropertyChangeListener(fConfigurationListener);
    }

    /**
     * Labels read "Name:" from the parameter's display name and are created once per key; each
     * later call returns the cached instance.
     */
    private MJLabel getLabel(final Param param) {
        MJLabel label = fLabels.get(param.getKey());
        if (label == null) {
            label = new MJLabel(param.getName() + ":");
            fLabels.put(param.getKey(), label);
        }
        return label;
    }

    @Override
    protected WorkflowStepResult computeStepState() {
        // For any workflow except the generic ASIC/FPGA one, null means incomplete, and the target
        // interface step's forced state is set along the way. Example: tool "No synthesis tool
        // specified" with platform "Choose a platform" gives null and forces that step disabled.
        final String tool = fConfiguration.getParamAsString(fToolParam.getKey());
        final String platform = fConfiguration.getParamAsString(fPlatformParam.getKey());
        if (!isGenericAsicFpga()) {
            boolean disable = false;
            // && binds tighter than ||, so this reads: either value is null, or the tool is a "No
            // synthesis tool" placeholder while the platform is not the generic platform option,
            // or no board is chosen.
            if (tool == null || platform == null || tool.contains("No synthesis tool") && !platform.equals("Generic Xilinx Platform") || 
            platform.equals("Choose a platform")) {
                disable = true;
                getWorkflowModel().setForcedEnableOrDisable(getStepFromModel(TARGET_INTERFACE_STEP_KEY), false);
            } else {
                // Valid choices still leave this step incomplete until the target interface step
                // has completed; passing null removes the forced state so that step follows its
                // normal rules.
                if (getStepResult(TARGET_INTERFACE_STEP_KEY) != WorkflowStepResult.COMPLETED) {
                    disable = true;
                    getWorkflowModel().setForcedEnableOrDisable(getStepFromModel(TARGET_INTERFACE_STEP_KEY), null);
                }
            }

            if (disable) {
                return null;
            }
        }
        // Reached for the generic ASIC/FPGA workflow or a completed target interface step. The
        // following step is forced enabled outside the generic workflow and forced disabled within
        // it.
        getWorkflowModel().setForcedEnableOrDisable(getStepFromModel(TARGET_INTERFACE_STEP_KEY), !isGenericAsicFpga());
        return WorkflowStepResult.COMPLETED;
    }

    /**
     * Each parameter gets at most one combo box; registering it with the binder on creation makes
     * it the widget the binder returns and keeps in step for that parameter.
     */
    private ComboBox createOrGetComboBox(final Param param) {
        ComboBox component = fComboBoxes.get(param.getKey());
        if (component == null) {
            component = new ComboBox(param);
            fComboBoxes.put(param.getKey(), component);
            fBinder.register(param, component);
        }
        return component;
    }

    /**
     * A single chooser is kept for the panel; only the first call, from an IP core rebuild,
     * creates and registers it.
     */
    private IPFilesChooser createOrGetIPFilesChooser(final Param param) {
        IPFilesChooser component = fIPFilesChooser;
        if (component == null) {
            component = new IPFilesChooser(param, fConfiguration.getProject());
            fIPFilesChooser = component;
            fBinder.register(param, component);
        }
        return component;
    }

    /**
     * A combo box bound to a parameter; selecting one of the special "get more"/"create custom board"
     * items runs a MATLAB callback instead of changing the value.
     */
    private class ComboBox extends MJComboBox implements ParamWidget<String> {
        /**
         * List of change listeners.
         */
        private final MulticastChangeListener fChangeListeners;

        /**
         * Constructs an instance of this class that is associated with the specified parameter.
         */
        ComboBox(final Param param) {
            // The component name is the parameter key plus ".combobox", which gives each combo box
            // a distinct name.
            setName(param.getKey() + ".combobox");

            fChangeListeners = new MulticastChangeListener();
            // Reacts only to the selection half of an item change: the item must be the current
            // selection and the index must be non-negative. A special item is replaced by a
            // placeholder, which fires a nested selection event that notifies the listeners with
            // the placeholder, while the special item itself is never reported. The MATLAB
            // callback runs afterwards.
            addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent e) {
                    final Object selectedItem = getSelectedItem();
                    if (e.getItem() == selectedItem && getSelectedIndex() >= 0) {
                        String callback = null;
                        if (selectedItem != null && selectedItem.equals("Get more...")) {
                            // Revert to appropriate default selection
                            setSelectedItem("Generic Xilinx Platform");

                            // Start the link.
                            callback = GET_MORE_BOARDS_CALLBACK;
                        } else if (selectedItem != null && selectedItem.equals("Get more boards...")) {
                            // Revert to appropriate default selection
                            setSelectedItem("Choose a platform");

                            // Start the link.
                            callback = GET_MORE_BOARDS_CALLBACK;
                        } else if (selectedItem != null && selectedItem.equals("Create custom board...")) {
                            // Revert to appropriate default selection
                            setSelectedItem("Choose a platform");

                            // Start the new board wizard.
                            callback = CREATE_CUSTOM_BOARD_CALLBACK;

                        // Otherwise, process as expected (we need to suppress custom board/get more board callbacks).
                        } else {
                            // Listeners registered through addChangeListener, such as the
                            // binder's, then read getData.
                            fChangeListeners.stateChanged(new ChangeEvent(ComboBox.this));
                        }

                        if (callback != null) {
                            final Matlab matlab = new Matlab();
                            matlab.evalConsoleOutput(callback);
                        }
                    }
                }
            });
        }

        /**
         * Updates the options that this component contains from the specified model.
         */
        public void updateOptions(final OptionListWithDefault model) {
            // removeAllItems and addItem can fire item events, which notify listeners and change
            // the configuration; updateOptions in the outer class sets fSuppressUpdateOptions
            // around this call so those changes do not reload the cascade.
            removeAllItems();
            for (final String option : model.getOptions().keySet()) {
                addItem(option);
            }
            // On a non-editable combo box, Swing's setSelectedItem leaves the selection unchanged
            // if the default is not one of the added options.
            setSelectedItem(model.getDefault());
        }

        public Component getComponent() {
            // Return "this" instead of the editable component that is currently
            // active. This ensures that the label is associated properly with the
            // *editable* component and not the non-editable one.
            return this;
        }

        /**
         * Labels are drawn by this panel through getLabel, not by the binder.
         */
        public boolean isExternalLabelRequired() {
            return true;
        }

        /**
         * May fire an item event and notify the change listeners just as a user selection would.
         */
        public void setData(final String data) {
            setSelectedItem(data);
        }

        /**
         * Returns null when nothing is selected, for example right after removeAllItems.
         */
        public String getData() {
            final Object selectedItem = getSelectedItem();
            return (String) selectedItem;
        }

        public void addChangeListener(final ChangeListener listener) {
            fChangeListeners.addChangeListener(listener);
        }

        public void removeChangeListener(final ChangeListener listener) {
            fChangeListeners.removeChangeListener(listener);
        }

        public void dispose() {
            // Nothing to do - left blank intentionally
        }

        /**
         * Returns false and draws no validation text; the matching clear method does nothing.
         */
        public boolean showValidationMessage(ValidationMessage message) {
            return false;
        }

        public void clearValidationMessage() {
        }
    }


    /**
     * File list widget for the additional IP files parameter; its file dialog filters follow the
     * target language, and its data is the field's list of files.
     */
    public class IPFilesChooser extends AbstractListWidget<File> {

        private final List<FileSetFilter> fVerilogFilters = new ArrayList<FileSetFilter>(0);
        private final List<FileSetFilter> fVhdlFilters = new ArrayList<FileSetFilter>(0);
        private final List<FileSetFilter> fHdlLangAgnosticFilters = new ArrayList<FileSetFilter>(0);

        /**
         * Builds one filter per entry from the description text. Splitting on runs of parentheses
         * and commas leaves the caption first and the patterns after it; for example "Tcl Files
         * (*.tcl)" splits into "Tcl Files " and "*.tcl", giving one rule. The VHDL and Verilog
         * entries go to their own lists, and the rest apply to both languages.
         */
        public IPFilesChooser(final Param param, final Project project) {
            super(project, param, ListTextFieldStyle.FILES);
            Map<String,String> filters = new LinkedHashMap<String, String>();
            filters.put("vhdl", "All HDL Files (*.vhd, *.vhdl)");
            filters.put("verilog", "All HDL Files (*.v, *.vlg, *.verilog)");
            filters.put("sdc_xdc", "SDC/XDC Files (*.sdc, *.xdc)");
            filters.put("tcl", "Tcl Files (*.tcl)");
            for (Map.Entry<String, String> filter: filters.entrySet()){
                String kind = filter.getKey();
                String description = filters.get(kind);
                final String[] parts = description.split("[(),]+");
                final FileSetFilter fSetFilter = new FileSetFilter(description);
                // Index 0 is the caption before the parenthesis, so the rules start at index 1.
                for (int i=1; i<parts.length; i++){
                    fSetFilter.addRule(new FileSetRule(parts[i], false));
                }
                if (kind.equals("vhdl")) {
                    fVhdlFilters.add(fSetFilter);
                } else if (kind.equals("verilog")) {
                    fVerilogFilters.add(fSetFilter);
                } else {
                    fHdlLangAgnosticFilters.add(fSetFilter);
                }
            }
            // Apply vhdl filters by default
            applyVHDLFilters();
        }

        /**
         * Replaces all filters with the VHDL one plus the SDC/XDC and Tcl filters; the constructor
         * calls it, so VHDL is the default until the listener sees another language.
         */
        public void applyVHDLFilters(){
            List<FileSetFilter> preserveOrHdlFilters = new ArrayList<FileSetFilter>(0);
            preserveOrHdlFilters.addAll(fVhdlFilters);
            preserveOrHdlFilters.addAll(fHdlLangAgnosticFilters);
            getField().replaceFilters(preserveOrHdlFilters);
        }

        /**
         * Same as the VHDL case, but with the Verilog filter in front of the language-neutral
         * ones.
         */
        public void applyVerilogFilters(){
            List<FileSetFilter> preserveOrHdlFilters = new ArrayList<FileSetFilter>(0);
            preserveOrHdlFilters.addAll(fVerilogFilters);
            preserveOrHdlFilters.addAll(fHdlLangAgnosticFilters);
            getField().replaceFilters(preserveOrHdlFilters);
        }

        @Override
        public void setData(final List<File> data) {
            // The field's file list is the widget's value in both directions.
            getField().setFileList(data);
        }

        @Override
        public List<File> getData() {
            return getField().getFileList();
        }
    }

    /**
     * False for a null tool and for the two exact "No synthesis tool" placeholder strings; any
     * other string counts as a selected tool.
     */
    private boolean hasToolSelected() {
        String tool = fConfiguration.getParamAsString(fToolParam.getKey());
        return tool != null &&
               !tool.equals("No synthesis tool available on system path") &&
               !tool.equals("No synthesis tool specified");
    }

    /**
     * True only for exactly one of the two tool names listed; any other tool, including null,
     * gives false.
     */
    private boolean hasXilinxToolSelected() {
        String tool = fConfiguration.getParamAsString(fToolParam.getKey());
        return tool != null && (tool.equals("Xilinx ISE") || tool.equals("Xilinx Vivado"));
    }

    /**
     * Package and speed apply only to the two tools checked in hasXilinxToolSelected, and not to
     * families whose name marks them as UltraScale. Examples: family "kintexu" gives false, a null
     * family gives true, and any family without those markers gives true.
     */
    private boolean needToEnablePackageAndSpeed() {
        if (!hasXilinxToolSelected()) {
            return false;
        }
        // Check for ultrascale families
        String family = fConfiguration.getParamAsString(fFamilyParam.getKey());
        if (family == null) {
            return true;
        }
        boolean ultraScaleSelected = (family.equalsIgnoreCase("kintexu") ||
                                      family.equalsIgnoreCase("virtexu") ||
                                      family.toLowerCase().contains("ultrascale"));
        return !ultraScaleSelected;
    }

    /**
     * True only for the exact placeholder value; a null board counts as selected here.
     */
    private boolean hasNoBoardSelected() {
        String board = fConfiguration.getParamAsString(fPlatformParam.getKey());
        return board != null && board.equals("Choose a platform");
    }

    /**
     * Updates the options for the combo boxes that follow the parameter with the specified key in the
     * cascade. If suppressDefaultSelection is true, current selections are kept when they are still available.
     */
    private void updateOptions(final String key, final boolean suppressDefaultSelection) {
        // First, disable the combo boxes while the options are reloaded.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            // Runs on the event thread. Every combo box is disabled first, and the rules at the
            // end decide which ones are enabled again.
            public void run() {
                // Nothing to reload before rebuild has registered any combo box.
                if (fComboBoxes.isEmpty()) {
                    return;
                }
                for (Iterator<ComboBox> it = fComboBoxes.values().iterator(); it.hasNext(); ) {
                    final ComboBox comboBox = it.next();
                    comboBox.setEnabled(false);
                }

                // Call getHDLToolInfo once MATLAB is idle.
                Matlab.whenMatlabIdle(new Runnable() {
                    // Runs once MATLAB is idle; the getHDLToolInfo calls made from here block
                    // until each result returns, and Swing is touched again only through the
                    // event-thread hop below.
                    public void run() {

                        // This map is ordered by the cascade, so the options for each combo box
                        // can be updated incrementally when e.g. the tool changes.
                        final Map<Param, String> comboKeyToHelpLabelMap = new LinkedHashMap<Param, String>();
                        // The map's order defines the cascade, and each value is the field name
                        // passed to getHDLToolInfo: workflow, board, tool, reference design,
                        // family, device, package, speed.
                        comboKeyToHelpLabelMap.put(fWorkflowParam, "Workflow");
                        comboKeyToHelpLabelMap.put(fPlatformParam, "Board");
                        comboKeyToHelpLabelMap.put(fToolParam, "Tool");
                        comboKeyToHelpLabelMap.put(fReferenceDesign, "ReferenceDesign");
                        comboKeyToHelpLabelMap.put(fFamilyParam, "Family");
                        comboKeyToHelpLabelMap.put(fDeviceParam, "Device");
                        comboKeyToHelpLabelMap.put(fPackageParam, "Package");
                        comboKeyToHelpLabelMap.put(fSpeedParam, "Speed");

                        // Determine which combo box the change event originated from and advance
                        // the iterator past it - the remaining entries are the combo boxes that will be updated.
                        final Iterator<Map.Entry<Param, String>> it = comboKeyToHelpLabelMap.entrySet().iterator();
                        // Consumes entries up to and including the changed key. Example: key =
                        // tool leaves reference design, family, device, package and speed to
                        // reload; key = workflow reloads all seven after it. A key not in the map,
                        // such as the reference design path, exhausts the iterator, so no combo
                        // box is reloaded.
                        while (it.hasNext() && !it.next().getKey().getKey().equals(key)) {
                            ;
                        }

                        // Build map of parameter keys for use as arguments in getHDLToolInfo.
                        final Map<String, String> keysToValues = new HashMap<String, String>();
                        // Snapshot of the current values for all eight parameters;
                        // loadCascadingOptions overwrites entries as it picks new defaults.
                        for (final Param param : comboKeyToHelpLabelMap.keySet()) {
                            keysToValues.put(param.getKey(), fConfiguration.getParamAsString(param.getKey()));
                        }

                        // Collect the new options for each remaining combo box.
                        final LinkedHashMap<String, OptionListWithDefault> newOptionSelectionMap = new LinkedHashMap<String, OptionListWithDefault>();
                        // Fills newOptionSelectionMap in cascade order, one entry per remaining
                        // combo box.
                        loadCascadingOptions(comboKeyToHelpLabelMap, it, newOptionSelectionMap, keysToValues, suppressDefaultSelection);

                        // Update the GUI to reflect the new values.
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            // Back on the event thread; combo boxes with no entry in the new map
                            // keep their current options.
                            public void run() {
                                // The update of values in the combo boxes (e.g. board) shouldn't result in those widgets making a call to update other
                                // combo box options.
                                fSuppressUpdateOptions = true;

                                // Keys without a registered combo box, such as the reference
                                // design before any IP core rebuild, are skipped.
                                for (final Map.Entry<String, OptionListWithDefault> entry : newOptionSelectionMap.entrySet()) {
                                    final ComboBox comboBox = fComboBoxes.get(entry.getKey());
                                    if (comboBox != null) {
                                        comboBox.updateOptions(entry.getValue());
                                    }
                                }

                                // Restore the enabled state of each combo box.
                                for (final Map.Entry<String, ComboBox> entry : fComboBoxes.entrySet()){
                                    // The tool box is always re-enabled here; the refresh link's
                                    // forced-disabled flag in the configuration is handled
                                    // separately.
                                    if (entry.getKey().equals(fToolParam.getKey())) {
                                        entry.getValue().setEnabled(true);
                                    }
                                    if (entry.getKey().equals(fReferenceDesign.getKey())) {
                                        entry.getValue().setEnabled(true);
                                        // With no board chosen, the reference design list is
                                        // emptied and the box disabled. Because getComponent
                                        // returns the combo box itself, this overrides the
                                        // setEnabled(true) above.
                                        if (hasNoBoardSelected()) {
                                            entry.getValue().removeAllItems();
                                            entry.getValue().getComponent().setEnabled(false);
                                        } else {
                                            entry.getValue().getComponent().setEnabled(true);
                                        }
                                    }
                                    // The board box is enabled in every workflow except the
                                    // generic ASIC/FPGA one.
                                    if (entry.getKey().equals(fPlatformParam.getKey())) {
                                        entry.getValue().setEnabled(!isGenericAsicFpga());
                                    }
                                    // Enable these combo boxes only for the Generic ASIC/FPGA workflow.
                                    if (entry.getKey().equals(fFamilyParam.getKey()) ||
                                        entry.getKey().equals(fDeviceParam.getKey())) {
                                        // Family and device can be edited only when a real tool is
                                        // selected in the generic ASIC/FPGA workflow.
                                        entry.getValue().setEnabled(hasToolSelected() && isGenericAsicFpga());
                                    }
                                    // Package and speed additionally depend on the tool and family
                                    // rules in needToEnablePackageAndSpeed.
                                    if (entry.getKey().equals(fPackageParam.getKey()) ||
                                        entry.getKey().equals(fSpeedParam.getKey())) {
                                        entry.getValue().setEnabled(needToEnablePackageAndSpeed() && isGenericAsicFpga());
                                    }
                                }

                                // Re-enable updating options.
                                SwingUtilities.invokeLater(new Runnable() {
                                    // Clearing the flag in a separately queued event keeps it set
                                    // for all of the current run and for any events queued before
                                    // it.
                                    public void run() {
                                        fSuppressUpdateOptions = false;
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Recursively loads the cascading options from getHDLToolInfo into the specified maps.
     */
    private void loadCascadingOptions(final Map<Param, String> comboKeyToHelpLabelMap,
                                      final Iterator<Map.Entry<Param, String>> it,
                                      final Map<String, OptionListWithDefault> newOptionSelectionMap,
                                      final Map<String, String> keysToValues,
                                      boolean suppressDefaultSelection) {
        // Each call handles one cascade entry and recurses for the next, so the recursion depth
        // equals the number of remaining entries, at most seven. When the iterator is exhausted,
        // it runs one final query that depends on the workflow.
        if (it.hasNext()) {
            final Map.Entry<Param, String> entry = it.next();
            // The query names this entry's field and passes the values of every field before it,
            // including defaults already chosen earlier in this pass.
            final List<String> arguments = getArguments(comboKeyToHelpLabelMap, keysToValues, entry.getValue());
            final Object results;
            // Any MATLAB failure is rethrown unchecked, which ends this pass before the
            // event-thread update is queued, so the combo boxes stay disabled.
            try {
                // Request two outputs (list of options and the default selection).
                results = Matlab.mtFevalConsoleOutput("getHDLToolInfo", arguments.toArray(), 2);
            } catch (final Exception e) {
                throw new IllegalStateException(e);
            }

            // Build the combo box options.
            final String[] options = ((String[]) ((Object[]) results)[0]);
            // Element 0 of the two results is the array of option strings and element 1 is the
            // default.
            String defaultOption = (String) ((Object[]) results)[1];

            final Map<String, String> optionMap = new LinkedHashMap<String, String>();
            for (final String option : options) {
                optionMap.put(option, option);
            }

            // Keep the current selection if requested and it is still one of the options.
            if (suppressDefaultSelection) {
                // The current value is kept only if it is still offered. Example: a stored family
                // missing from the new options is replaced by the returned default.
                final String currentOption = keysToValues.get(entry.getKey().getKey());
                if (currentOption != null && optionMap.containsKey(currentOption)) {
                    defaultOption = currentOption;
                }
            }

            // Update the keysToValues mapping for this parameter to ensure subsequent invocations
            // yield the right values.
            keysToValues.put(entry.getKey().getKey(), defaultOption);
            // Writing the chosen value back first means the next entry's query sees this choice.
            // Example: after a tool change, the family query receives the newly chosen reference
            // design.
            newOptionSelectionMap.put(entry.getKey().getKey(), new OptionListWithDefault(optionMap, defaultOption));

            // Recursively invoke to get cascading set of options.
            loadCascadingOptions(comboKeyToHelpLabelMap, it, newOptionSelectionMap, keysToValues, suppressDefaultSelection);
        } else {
            // Once all cascading options are loaded, query the target frequency (turnkey workflow)
            // or whether the reference design path applies (IP core workflow).
            if (isTurnkey()) {
                // The turnkey query result is parsed as an integer. A non-numeric result is
                // ignored, and only a positive value is written to both the input and system clock
                // parameters.
                try {
                    final String frequencyStr =
                        (String) Matlab.mtFevalConsoleOutput("getHDLToolInfo",
                                                             getArguments(comboKeyToHelpLabelMap, keysToValues, "targetFrequency").toArray(), 1);
                    int frequency = Integer.parseInt(frequencyStr);
                    if (frequency > 0) {
                        fConfiguration.setParamAsInt(fInputClockParam.getKey(), frequency);
                        fConfiguration.setParamAsInt(fSystemClockParam.getKey(), frequency);
                    }
                } catch (final NumberFormatException nfe) {
                    // Do nothing.
                } catch (final Exception e) {
                    throw new IllegalStateException(e);
                }
            } else if (isIpCore()) {
                // The IP core query enables the reference design path field only when a board is
                // chosen and the result is positive. Non-numeric results are ignored.
                try {
                    final String referenceDesignPathStr =
                        (String) Matlab.mtFevalConsoleOutput("getHDLToolInfo",
                                                             getArguments(comboKeyToHelpLabelMap, keysToValues, "referenceDesignPath").toArray(), 1);
                    final int value = Integer.parseInt(referenceDesignPathStr);
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            // The workflow is checked again on the event thread, because it may
                            // have changed since the query was made.
                            if (isIpCore()) {
                                fBinder.get(fReferenceDesignPath).setEnabled(!hasNoBoardSelected() && value > 0);
                            }
                        }
                    });
                } catch (final NumberFormatException nfe) {
                    // Do nothing.
                } catch (final Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Returns a list of string arguments of format ['stopValue', 'key1Help', 'value1', 'key2Help', 'value2', ...] for the
     * entries of comboKeyToHelpLabelMap from the beginning up to the entry whose help label equals stopValue.
     */
    private List<String> getArguments(final Map<Param, String> comboKeyToHelpLabelMap, final Map<String, String> keysToValues, final String stopValue) {
        // Example: stopValue "Family" gives ["Family", "Workflow", w, "Board", b, "Tool", t,
        // "ReferenceDesign", r]. A stopValue that matches no label, such as "targetFrequency",
        // passes all eight label/value pairs.
        final List<String> arguments = new ArrayList<String>();
        arguments.add(stopValue);

        // Adds each arguments up until the 'stopValue' that equals the corresponding help label in this map.
        for (final Map.Entry<Param, String> helpEntry : comboKeyToHelpLabelMap.entrySet()) {
            // The loop stops at the first matching label, so only entries earlier in the cascade
            // are sent.
            if (helpEntry.getValue().equals(stopValue)) {
                break;
            }
            arguments.add(helpEntry.getValue());
            final String valueForKey = keysToValues.get(helpEntry.getKey().getKey());

            // Params with enumerated options pass the resource value for the selected option key.
            if (helpEntry.getKey().getOptions() == null || helpEntry.getKey().getOptions().isEmpty()) {
                // Params without options send the raw value, which may be null.
                arguments.add(valueForKey);
            } else {
                // Params with options send the resource text for the selected option key.
                arguments.add(helpEntry.getKey().getResourceProvider().getResource(valueForKey, /*isDescription=*/false));
            }
        }
        return arguments;
    }

    @Override
    protected boolean isConsiderIncompleteRunFailure() {
        // An incomplete result from this step is not treated as a failed run.
        return false;
    }
}
