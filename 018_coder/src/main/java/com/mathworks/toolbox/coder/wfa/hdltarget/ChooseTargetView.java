/*
 * Drives the HDL target-selection step, a form whose dropdowns for workflow, board, synthesis
 * tool, chip family, device, package and speed each depend on the choices above them. The panel
 * has no layout manager: redoLayout first places labels to measure the widest one, then places
 * fields in a column to their right, and computePreferredSize adds up the same row heights. A
 * configuration listener rebuilds the form when the workflow changes and, through updateOptions,
 * reloads every dropdown below a changed one. The reload moves between the Swing event thread and
 * MATLAB: it disables the combos, queries getHDLToolInfo once per remaining level when MATLAB is
 * idle, then fills and re-enables the combos. The fSuppressUpdateOptions flag stops the values
 * written back into the combos from starting another reload.
 */
package com.mathworks.toolbox.coder.wfa.hdltarget;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.OptionListWithDefault;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamType;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.CoderAppModel;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.wfa.AbstractCoderStepView;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.Holder;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.Pair;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Describes the target platform step.
 */
public class ChooseTargetView extends AbstractCoderStepView {

    /**
     * Shared project configuration holding every target parameter; the view both reads selections
     * from it and writes defaults into it during reloads.
     */
    private final Configuration fConfiguration;
    /**
     * Has a null layout manager, so every child gets its bounds from redoLayout; its preferred
     * size comes from computePreferredSize.
     */
    private final MJPanel fPanel;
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
    private final Param fIpCoreNameParam;
    private final Param fIpCoreVersionParam;
    /**
     * Keys whose change in the configuration starts a reload of the dropdowns below them; speed
     * and the clock and IP core fields are not in the set, so changing them reloads nothing.
     */
    private final Set<String> fCascadingParamKeys;
    /**
     * Source of the field widget for each parameter; the layout code calls createOrGet repeatedly
     * and sets bounds on the result, so it relies on getting back the component that rebuild added
     * to the panel.
     */
    private final ParamWidgetBinder fBinder;
    private final PropertyChangeListener fConfigurationListener;

    private final HyperlinkTextLabel fBoardManagerLink;
    private final HyperlinkTextLabel fRefreshLink;
    private final MJPanel fRefreshWrapper;
    private final MJLabel fIpCoreLabel;
    private final MJLabel fFrequencyLabel;

    /**
     * Labels created lazily by getLabel and kept by parameter key, so repeated rebuilds and layout
     * passes reuse one label per parameter.
     */
    private final Map<String, MJLabel> fLabels;
    /**
     * Insertion-ordered map of the custom dropdowns, filled by the first rebuild; updateOptions
     * does nothing while it is empty.
     */
    private final Map<String, ComboBox> fComboBoxes;
    /**
     * Spinner shown next to the refresh link only while a tool-list refresh runs in MATLAB.
     */
    private final BusyAffordance fBusyAffordance;

    /**
     * True while reloaded option lists are pushed into the combos, so the configuration events
     * this raises do not trigger another cascade; cleared on a later event-thread turn.
     */
    private boolean fSuppressUpdateOptions;

    /**
     * MATLAB command run when a combo's "Get more..." or "Get more boards..." entry is picked.
     */
    private static final String GET_MORE_BOARDS_CALLBACK =
        "hwconnectinstaller.launchInstaller('StartAtStep', 'SelectPackage', " +
        "'BaseProduct', 'HDL Coder');";

    /**
     * MATLAB command run when the "Create custom board..." entry is picked.
     */
    private static final String CREATE_CUSTOM_BOARD_CALLBACK =
        "DAStudio.Dialog(" +
        "boardmanagergui.NewBoardWizard(''));";

    /**
     * Public so the static isGenericAsicFpga and other code can read the workflow from any model.
     */
    public static final String WORKFLOW_PARAM_KEY=  "param.hdl.Workflow";
    public static final String PLATFORM_PARAM_KEY =  "param.hdl.TargetPlatform";
    public static final String SYNTHESIS_TOOL_PARAM_KEY =  "param.hdl.SynthesisTool";


    //==============================================================================================
    //
    // PUBLIC
    //
    //==============================================================================================
    /**
     * Creates a new instance of this step view.
     *
     * @param app Application hosting the workflow assistant framework.
     * @param stepModel Step model backing this view.
     * @param step Step model component corresponding to this view.
     */
    public ChooseTargetView(CoderApp app,
                            StepModel stepModel,
                            Step step) {
        // The constructor runs in this order: build the fields and links, register the
        // configuration listener, build the form, then start the first full reload.
        super(app, stepModel, step);

        fConfiguration = app.getModel().getConfiguration();
        // Anonymous panel that drives the manual layout of this view.
        fPanel = new MJPanel() {
            public void doLayout() {
                super.doLayout();
                // With a null layout manager the default doLayout places nothing, so every real
                // positioning happens in redoLayout.
                redoLayout();
            }

            public Dimension getPreferredSize() {
                final Dimension preferredSize = computePreferredSize();
                // Height comes from the summed row heights; width is kept at 600 pixels or more so
                // the two-column rows have room.
                preferredSize.width = Math.max(preferredSize.width, 600);
                return preferredSize;
            }

        };

        fPanel.setLayout(null);
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().add(fPanel);
        fBusyAffordance = GuiDefaults.getBusyAffordance();
        //Initialize parameters.
        final Target target = fConfiguration.getTarget();
        fBinder = new ParamWidgetBinder(fConfiguration.getProject(), false);
        fComboBoxes = new LinkedHashMap<String, ComboBox>();
        fWorkflowParam = target.getParam(WORKFLOW_PARAM_KEY);
        fPlatformParam = target.getParam(PLATFORM_PARAM_KEY);
        fToolParam = target.getParam(SYNTHESIS_TOOL_PARAM_KEY);
        fBoardManagerLink = Utilities.createLink(CoderResources.getString("link.boardManager"),
                                                 "link.boardManager",
                                                 new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         new Matlab().evalConsoleOutput("fpgaBoardManager();");
                                                     }
                                                 });

        // Link that asks MATLAB to refresh its list of installed synthesis tools and then reloads
        // all dropdowns.
        fRefreshLink = Utilities.createLink(CoderResources.getString("link.refreshList"),
            "link.refreshToolList",
            new Runnable() {
                @Override
                public void run() {
                    // Disable the field container at system level
                    fConfiguration.setForcedDisabled(fToolParam.getKey(), true);
                    fRefreshLink.setEnabled(false);
                    fBusyAffordance.getComponent().setVisible(true);
                    fBusyAffordance.start();
                    final String command = "getHDLToolInfo('refresh');";
                    // MATLAB may call this observer off the event thread, so the UI work inside is
                    // posted to the event dispatch thread.
                    final CompletionObserver obs = new CompletionObserver() {
                        @Override
                        public void completed(int error, Object result) {
                            MJUtilities.runOnEventDispatchThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Update list and set the default value to the current selection.
                                    updateOptions(fWorkflowParam.getKey(), true);
                                    fBusyAffordance.getComponent().setVisible(false);
                                    fBusyAffordance.stop();
                                    fConfiguration.setForcedDisabled(fToolParam.getKey(), false);
                                    fRefreshLink.setEnabled(true);
                                }
                            });
                        }
                    };
                    final Matlab matlab = new Matlab();
                    matlab.evalConsoleOutput(command, obs);
                }
            });

        // Puts the refresh link and spinner side by side in one row, centred vertically by the two
        // growing rows around it.
        fRefreshWrapper = new MJPanel(new FormLayout("fill:d, 3dlu, fill:d", "0dlu:grow, fill:d, 0dlu:grow"));
        CellConstraints cc = new CellConstraints();
        fRefreshWrapper.add(fRefreshLink.getComponent(), cc.xy(1, 2));
        fRefreshWrapper.add(fBusyAffordance.getComponent(), cc.xy(3, 2));

        fLabels = new HashMap<String, MJLabel>();
        fFamilyParam = target.getParam("param.hdl.SynthesisToolChipFamily");
        fDeviceParam = target.getParam("param.hdl.SynthesisToolDeviceName");
        fPackageParam = target.getParam("param.hdl.SynthesisToolPackageName");
        fSpeedParam = target.getParam("param.hdl.SynthesisToolSpeedValue");
        fInputClockParam = target.getParam("param.hdl.InputFrequency");
        fSystemClockParam = target.getParam("param.hdl.TargetFrequency");
        fExecutionModeParam = target.getParam ("param.hdl.ExecutionMode");
        fIpCoreNameParam = target.getParam("param.hdl.IPCoreName");
        fIpCoreVersionParam = target.getParam("param.hdl.IPCoreVersion");
        fFrequencyLabel = new MJLabel(CoderResources.getString("hdl.target.clockFrequency"));
        fIpCoreLabel = new MJLabel(CoderResources.getString("hdl.target.ipCoreSettings"));
        fCascadingParamKeys = new HashSet<String>();
        // Only these six parameters feed later getHDLToolInfo queries.
        fCascadingParamKeys.addAll(Arrays.asList(fWorkflowParam.getKey(),
                                                 fPlatformParam.getKey(),
                                                 fToolParam.getKey(),
                                                 fFamilyParam.getKey(),
                                                 fDeviceParam.getKey(),
                                                 fPackageParam.getKey()));

        //Update step's completion status.
        fConfigurationListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals(fWorkflowParam.getKey())) {
                    // The workflow decides whether the board row and the clock or IP core sections
                    // appear, so the whole form is rebuilt.
                    rebuild();
                }
                if (evt.getPropertyName().equals(fToolParam.getKey()) ||
                    evt.getPropertyName().equals(fPlatformParam.getKey()) ||
                    evt.getPropertyName().equals(fWorkflowParam.getKey())) {
                    // Completion of this step depends on tool, platform and workflow, so it is
                    // recomputed whenever one of them changes.
                    getModel().refreshCompletion(getStep());
                }
                // Ignores changes this view makes itself while applying reloaded lists; other
                // changes reload only the levels after the changed key.
                if (fCascadingParamKeys.contains(evt.getPropertyName()) && !fSuppressUpdateOptions) {
                    updateOptions(evt.getPropertyName(), false);
                }
            }
        };
        fConfiguration.addPropertyChangeListener(fConfigurationListener);
        // Must run before updateOptions, because updateOptions returns early until rebuild has put
        // combos into fComboBoxes.
        rebuild();
        updateOptions(fWorkflowParam.getKey(), true);
    }

    //==============================================================================================
    //
    // PRIVATE
    //
    //==============================================================================================
    private void rebuild() {
        fPanel.removeAll();
        fPanel.add(getLabel(fWorkflowParam));
        fPanel.add(fBinder.createOrGet(fWorkflowParam));

        // The platform combo is created even when its row is hidden, so it is still in fComboBoxes
        // and takes part in reloads and enabling.
        final ComboBox platformField = createOrGetComboBox(fPlatformParam);
        if (!isGenericAsicFpga()) {
            fPanel.add(getLabel(fPlatformParam));
            fPanel.add(platformField);
            fPanel.add(fBoardManagerLink.getComponent());
        }
        fPanel.add(getLabel(fToolParam));
        fPanel.add(createOrGetComboBox(fToolParam));
        fPanel.add(fRefreshWrapper);
        fPanel.add(getLabel(fFamilyParam));
        fPanel.add(createOrGetComboBox(fFamilyParam));
        fPanel.add(getLabel(fDeviceParam));
        fPanel.add(createOrGetComboBox(fDeviceParam));
        fPanel.add(getLabel(fPackageParam));
        fPanel.add(createOrGetComboBox(fPackageParam));
        fPanel.add(getLabel(fSpeedParam));
        fPanel.add(createOrGetComboBox(fSpeedParam));

        // A turnkey workflow adds a clock-frequency section and an IP core workflow adds IP core
        // settings; other workflows get neither.
        if (isTurnkey()) {
            fPanel.add(fFrequencyLabel);
            fPanel.add(getLabel(fInputClockParam));
            fPanel.add(fBinder.createOrGet(fInputClockParam));
            fPanel.add(getLabel(fSystemClockParam));
            fPanel.add(fBinder.createOrGet(fSystemClockParam));
        } else if (isIpCore()) {
            fPanel.add(fIpCoreLabel);
            fPanel.add(getLabel(fIpCoreNameParam));
            fPanel.add(fBinder.createOrGet(fIpCoreNameParam));
            fPanel.add(getLabel(fIpCoreVersionParam));
            fPanel.add(fBinder.createOrGet(fIpCoreVersionParam));
            fPanel.add(getLabel(fExecutionModeParam));
            fPanel.add(fBinder.createOrGet(fExecutionModeParam));
        }

        fPanel.revalidate();
        fPanel.repaint();
        // Rows have just been added or removed, so step completion is recomputed.
        getModel().refreshCompletion(getStep());
    }

    protected void doActivate(ToolbarBuilder builder, boolean forward) {
    }
    
    private boolean isGenericAsicFpga() {
        return isGenericAsicFpga(getApp().getModel());
    }

    /**
     * Static so other code can ask the same question of any app model without a view instance.
     */
    public static boolean isGenericAsicFpga(CoderAppModel model) {
        final String workflow = model.getConfiguration().getParamAsString(WORKFLOW_PARAM_KEY);
        return workflow.equals("option.workflow.GenericAsicFpga");
    }

    private boolean isTurnkey() {
        return fConfiguration.getParamAsString(fWorkflowParam.getKey()).equals(
                "option.workflow.FpgaTurnkey");
    }

    private boolean isIpCore() {
        return fConfiguration.getParamAsString(fWorkflowParam.getKey()).equals(
                "option.workflow.IpCore");
    }

    /**
     * Estimates the panel size from the same rows that redoLayout places; an empty panel, before
     * the first rebuild, reports zero.
     */
    private Dimension computePreferredSize() {
        if (fPanel.getComponentCount() == 0) {
            return new Dimension(0, 0);
        }
        // A bare Param is a one-field row; a Pair is a row whose right side is either a component,
        // such as a link, or a second labelled field.
        final Dimension compSizes = computePreferredSize(new Object[] { fWorkflowParam,
                                                                        new Pair<Param, Object>(fPlatformParam, fBoardManagerLink.getComponent()),
                                                                        new Pair<Param, Object>(fToolParam, fRefreshWrapper),
                                                                        new Pair<Param, Object>(fFamilyParam, fDeviceParam),
                                                                        new Pair<Param, Object>(fPackageParam, fSpeedParam) });

        if (isIpCore()) {
            // IP core adds its header label plus a 24-pixel gap and 6-pixel spacing, then one
            // name/version row and one execution-mode row.
            compSizes.height += fIpCoreLabel.getPreferredSize().getHeight() + 24 + 6;
            compSizes.height += fBinder.createOrGet(fIpCoreNameParam).getPreferredSize().getHeight();
            compSizes.height += fBinder.createOrGet(fExecutionModeParam).getPreferredSize().getHeight();
        } else if (isTurnkey()) {
            // Turnkey adds its header label, the 24-pixel gap and one row holding both clock
            // fields.
            compSizes.height += fFrequencyLabel.getPreferredSize().getHeight() + 24;
            compSizes.height += fBinder.createOrGet(fInputClockParam).getPreferredSize().getHeight();
        }
        // Fixed 32-pixel allowance for the space around the rows.
        compSizes.height += 32;
        return compSizes;
    }

    /**
     * Sums row heights and keeps the widest row; for example a single Param with an 80-pixel label
     * and a 200-pixel field, both 20 high, gives width 286 and height 26.
     */
    private Dimension computePreferredSize(Object params[]) {
        Dimension compSize = new Dimension();
        for (Object elem : params) {
            if (elem instanceof Param) {
                final Param param = (Param) elem;
                final Dimension labelSize = getLabel(param).getPreferredSize();
                final Dimension fieldSize = fBinder.createOrGet(param).getPreferredSize();
                compSize.width = Math.max(compSize.width, labelSize.width + 6 + fieldSize.width);
                compSize.height += Math.max(fieldSize.height, labelSize.height) + 6;
            } else if (elem instanceof Pair) {
                final Param leftParam = (Param) ((Pair) elem).getFirst();
                final Object right = ((Pair) elem).getSecond();
                final Dimension leftLabelSize = getLabel(leftParam).getPreferredSize();
                final Dimension leftFieldSize = fBinder.createOrGet(leftParam).getPreferredSize();
                if (right instanceof Component) {
                    final Dimension rightCompSize = ((Component) right).getPreferredSize();
                    compSize.width = Math.max(compSize.width,
                        leftLabelSize.width + 12 +
                            leftFieldSize.width +
                            rightCompSize.width);
                } else {
                    // Two labelled fields in one row are counted with 16 pixels of spacing and the
                    // widths of both labels and both fields.
                    final Dimension rightLabelSize = getLabel(
                        (Param) right).getPreferredSize();
                    final Dimension rightFieldSize = fBinder.createOrGet(
                        (Param) right).getPreferredSize();
                    compSize.width = Math.max(compSize.width,
                        leftLabelSize.width + 16 +
                            leftFieldSize.width + rightLabelSize.width +
                            rightFieldSize.width);
                }
                compSize.height += Math.max(leftFieldSize.height, leftLabelSize.height) + 6;
            }
        }
        return compSize;
    }

    /**
     * Works in two passes: layoutLabel places every label at x and measures the widest one, then
     * layoutComponent places fields in a column to its right, starting again from the same top
     * offset of 24.
     */
    private void redoLayout() {
        if (fPanel.getComponentCount() == 0) {
            return;
        }
        int x = 3;
        int y = 24;
        // Holders act as in/out values shared by the helper methods during both passes.
        Holder<Integer> rightComponesRequiredWidth = new Holder<Integer>(0);
        Holder<Integer> currentY = new Holder<Integer>(y);
        Holder<Integer> largestLabelWidth = new Holder<Integer>(3);
        Holder<Integer> largestSecondLabelWidth = new Holder<Integer>(0);
        // One width is reserved for the right-hand component of the platform and tool rows, so
        // both fields end at the same x.
        int maxRefreshLinkWidth = fRefreshWrapper.getPreferredSize().width;
        layoutLabel(fWorkflowParam, x, currentY, largestLabelWidth, rightComponesRequiredWidth);
        if (!isGenericAsicFpga()) {
            layoutLabel(fPlatformParam, fBoardManagerLink.getComponent(), x, currentY, largestLabelWidth,
                        rightComponesRequiredWidth);
            maxRefreshLinkWidth = Math.max(maxRefreshLinkWidth, fBoardManagerLink.getComponent().getPreferredSize().width);
        }
        layoutLabel(fToolParam, fRefreshWrapper, x, currentY, largestLabelWidth, rightComponesRequiredWidth);
        layoutLabel(fFamilyParam, fDeviceParam, x, currentY, largestLabelWidth, rightComponesRequiredWidth,
            largestSecondLabelWidth);
        layoutLabel(fPackageParam, fSpeedParam, x, currentY, largestLabelWidth, rightComponesRequiredWidth,
            largestSecondLabelWidth);
        // The section header is placed in the first pass; the second-label width also takes in the
        // system clock or IP core version label, so the indented row lines up with the
        // family/device rows.
        if (isTurnkey()) {
            currentY.set(currentY.get() + 24);
            Dimension preferredSize = fFrequencyLabel.getPreferredSize();
            fFrequencyLabel.setBounds(x, currentY.get(), preferredSize.width,
                                      preferredSize.height);
            final int systemClockLabelWidth = getLabel(fSystemClockParam).getPreferredSize().width;
            largestSecondLabelWidth.set(Math.max(largestSecondLabelWidth.get(), systemClockLabelWidth));
        } else if (isIpCore()) {
            currentY.set(currentY.get() + 24);
            Dimension preferredSize = fIpCoreLabel.getPreferredSize();
            fIpCoreLabel.setBounds(x, currentY.get(), preferredSize.width,
                                   preferredSize.height);
            final int ipCoreVerionLabelWidth = getLabel(fIpCoreVersionParam).getPreferredSize().width;
            largestSecondLabelWidth.set(Math.max(largestSecondLabelWidth.get(),ipCoreVerionLabelWidth));
        }
        // Field column starts 16 pixels after the widest label; for example a widest label of 90
        // gives x = 106.
        x = largestLabelWidth.get() + 16;
        currentY.set(y);
        // Field width is the larger of the measured need and the panel width minus x minus 40,
        // capped at panel width minus x minus 8; with a 700-pixel panel and x = 106 a need of 400
        // gives 554, and a need of 600 gives 586.
        int preferredRightControlWidth = Math.max(rightComponesRequiredWidth.get(), fPanel.getWidth() - x - 5 * 8);
        preferredRightControlWidth = Math.min(fPanel.getWidth() - x - 8, preferredRightControlWidth);

        layoutComponent(fWorkflowParam, x, currentY, preferredRightControlWidth);

        if (!isGenericAsicFpga()) {
            layoutComponent(fPlatformParam, fBoardManagerLink.getComponent(), maxRefreshLinkWidth,
                            x, currentY, preferredRightControlWidth);
        }
        layoutComponent(fToolParam, fRefreshWrapper, maxRefreshLinkWidth, x, currentY,
                        preferredRightControlWidth);
        layoutComponent(fFamilyParam, fDeviceParam, largestSecondLabelWidth.get(), x, currentY,
                        preferredRightControlWidth);
        layoutComponent(fPackageParam, fSpeedParam, largestSecondLabelWidth.get(), x, currentY,
                        preferredRightControlWidth);

        y = currentY.get();
        // Zero tells layoutIndentedComponent to start just below its header label instead of at a
        // running y.
        currentY.set(0);

        if (isTurnkey()) {
            layoutIndentedComponent(fFrequencyLabel,
                                    fInputClockParam,
                                    fSystemClockParam,
                                    largestSecondLabelWidth.get(),
                                    x,
                                    currentY,
                                    preferredRightControlWidth);
            y = currentY.get();
        } else if (isIpCore()) {
            layoutIndentedComponent(fIpCoreLabel,
                                    fIpCoreNameParam,
                                    fIpCoreVersionParam,
                                    largestSecondLabelWidth.get(),
                                    x,
                                    currentY,
                                    preferredRightControlWidth);
            // currentY is non-zero after the row above, so the execution-mode row goes directly
            // under the name/version row.
            layoutIndentedComponent(fIpCoreLabel,
                                    fExecutionModeParam,
                                    fIpCoreNameParam,
                                    x,
                                    currentY,
                                    preferredRightControlWidth);
            y = currentY.get();
        }
    }

    /**
     * Places a single field at x with the full column width and advances y by its height plus 6.
     */
    private void layoutComponent(Param param,
                                 int x,
                                 Holder<Integer> currentY,
                                 int width) {
        Component component = fBinder.createOrGet(param);
        Dimension componentSize = component.getPreferredSize();
        component.setBounds(x, currentY.get(), width, componentSize.height);
        currentY.set(currentY.get() + componentSize.height + 6);
    }

    /**
     * The field gets the column width minus the reserved strip and 6 pixels; the extra component
     * fills the strip and is centred vertically on the field, for example width 554 with a 120
     * strip gives a 428-pixel field.
     */
    private void layoutComponent(Param fieldParam,
                                 Component externalLabel,
                                 int largestExternalLabelWidth,
                                 int x,
                                 Holder<Integer> currentY,
                                 int width) {
        Component fieldComp = fBinder.createOrGet(fieldParam);
        Dimension fieldSize = fieldComp.getPreferredSize();
        Dimension labelSize = externalLabel.getPreferredSize();
        fieldComp.setBounds(x, currentY.get(), width - largestExternalLabelWidth - 6,
                            fieldSize.height);
        externalLabel.setBounds(x + width - largestExternalLabelWidth, currentY.get() + fieldSize.height / 2 - labelSize.height / 2,
                                largestExternalLabelWidth, labelSize.height);
        currentY.set(currentY.get() + fieldSize.height + 6);
    }

    /**
     * Splits the column in two: with width 554 and a second-label width L = 60 the left field is
     * 239 wide, the right label's right edge is at x + 307, and the 241-pixel right field ends
     * exactly at x + 554.
     */
    private void layoutComponent(Param leftField,
                                 Param rightField,
                                 int largestLeftLabelWidth,
                                 int x,
                                 Holder<Integer> currentY,
                                 int width) {
        final Component leftFieldComp = fBinder.createOrGet(leftField);
        final Dimension leftFieldSize = leftFieldComp.getPreferredSize();
        final Component rightFieldLabel = getLabel(rightField);
        final Component rightFieldComp = fBinder.createOrGet(rightField);
        final Dimension rightLabelSize = rightFieldLabel.getPreferredSize();
        final Dimension rightFieldSize = rightFieldComp.getPreferredSize();
        final int rightLabelHeight = getLabel(rightField).getPreferredSize().height;

        leftFieldComp.setBounds(
                x,
                currentY.get(),
                width / 2 - largestLeftLabelWidth / 2 - 8,
                leftFieldSize.height);
        // The right label is right-aligned within the shared width L, so labels of different
        // lengths in the family and package rows end at the same x.
        rightFieldLabel.setBounds(
                leftFieldComp.getX() + leftFieldComp.getWidth() + 8 + largestLeftLabelWidth -rightLabelSize.width,
                currentY.get() + rightFieldSize.height / 2 - rightLabelHeight / 2,
                rightLabelSize.width,
                rightLabelHeight);
        rightFieldComp.setBounds(
                rightFieldLabel.getX() + rightFieldLabel.getWidth() + 6,
                currentY.get() + leftFieldSize.height / 2 - rightFieldSize.height / 2,
                width / 2 - largestLeftLabelWidth / 2 - 6,
                rightFieldSize.height);
        currentY.set(currentY.get() + leftFieldSize.height + 6);
    }

    /**
     * Places one indented field under a section header; rightLabelParam supplies both the label
     * and the field, while rightFieldParam only supplies a label width used to shift them left.
     */
    private void layoutIndentedComponent(Component leftLabel,
                                         Param rightLabelParam,
                                         Param rightFieldParam,
                                         int x,
                                         Holder<Integer> currentY,
                                         int width) {
        Component rightFieldComp = fBinder.createOrGet(rightLabelParam);
        Component rightLabel = getLabel(rightLabelParam);

        // Starts 6 pixels below the header unless a previous indented row already set currentY.
        int y = leftLabel.getY() + leftLabel.getHeight() + 6;
        if (currentY.get() != 0) {
            y = currentY.get();
        }
        Dimension rightLabelSize = rightLabel.getPreferredSize();
        Dimension leftLabelPrefSize = getLabel(rightFieldParam).getPreferredSize();
        final Dimension fieldSize = rightFieldComp.getPreferredSize();

        rightLabel.setBounds(x - leftLabelPrefSize.width - 6,
                             y + fieldSize.height / 2 - rightLabelSize.height / 2,
                             rightLabelSize.width, rightLabelSize.height);
        if (rightLabelParam.getType() == ParamType.INT) {
            fieldSize.width = 75;
        }
        // The field starts 6 pixels after its label, because the label is placed at x minus that
        // label width minus 6.
        rightFieldComp.setBounds(x + rightLabelSize.width - leftLabelPrefSize.width, y,
                                 width - rightLabelSize.width + leftLabelPrefSize.width,
                                 fieldSize.height);
        currentY.set(y + rightFieldComp.getHeight() + 6);
    }

    /**
     * Places two fields side by side under a section header: the first label ends 6 pixels left of
     * x, and the second label begins at the column's midpoint minus half of L.
     */
    private void layoutIndentedComponent(Component leftLabel,
                                         Param rightLabelParam,
                                         Param rightFieldParam,
                                         int largestLeftLabelWidth,
                                         int x,
                                         Holder<Integer> currentY,
                                         int width) {
        final Component rightFieldComp = fBinder.createOrGet(rightLabelParam);
        final Component secondFieldComp = fBinder.createOrGet(rightFieldParam);
        final Component rightLabel = getLabel(rightLabelParam);
        final Component secondLabel =  getLabel(rightFieldParam);
        // A zero currentY means this is the first row of the section, so it starts 6 pixels below
        // the header.
        if (currentY.get() == 0) {
            currentY.set(leftLabel.getY() + leftLabel.getHeight() + 6);
        }
        Dimension rightLabelSize = rightLabel.getPreferredSize();
        final Dimension rightFieldSize = rightFieldComp.getPreferredSize();
        final Dimension secondLabelSize = secondLabel.getPreferredSize();
        final Dimension secondFieldSize = secondFieldComp.getPreferredSize();
        final int secondLabelMargin = 6;

        rightLabel.setBounds(x - secondLabelMargin - rightLabelSize.width,
                             currentY.get() + rightFieldSize.height / 2 - rightLabelSize.height / 2,
                             rightLabelSize.width, rightLabelSize.height);
        // Integer fields are first set to 75 pixels, and every field is then capped at half the
        // column minus L/2 minus 10; for example width 554 and L 60 cap it at 237.
        if (rightLabelParam.getType() == ParamType.INT) {
            rightFieldSize.width = 75;
        }
        rightFieldSize.width = Math.min(rightFieldSize.width,
                                        width / 2 - largestLeftLabelWidth / 2 - 10);
        rightFieldComp.setBounds(x, currentY.get(), rightFieldSize.width,
                                 rightFieldSize.height);
        secondLabel.setBounds(x + width / 2 - largestLeftLabelWidth / 2,
                              currentY.get() + secondFieldSize.height / 2 - secondLabelSize.height / 2,
                              largestLeftLabelWidth, secondLabelSize.height);
        if (rightFieldParam.getType() == ParamType.INT) {
            secondFieldSize.width = 75;
        }
        secondFieldSize.width = Math.min(secondFieldSize.width,
                                         width / 2 - largestLeftLabelWidth / 2 - 10);
        secondFieldComp.setBounds(secondLabel.getX() + secondLabel.getWidth() + secondLabelMargin,
                                  currentY.get(), secondFieldSize.width + 3, secondFieldSize.height);
        currentY.set(currentY.get() + rightFieldSize.height + 6);
    }

    /**
     * Overload for a plain one-field row such as workflow.
     */
    private void layoutLabel(Param param, int x, Holder<Integer> currentY, Holder<Integer> largestLabelWidth, Holder<Integer> rightComponentsRequiredWidth) {
        layoutLabel(param, null, null, x, currentY, largestLabelWidth, rightComponentsRequiredWidth, null);
    }

    /**
     * Overload for a row with a second labelled field; it also updates the second-label width.
     */
    private void layoutLabel(Param param1, Param param2, int x, Holder<Integer> currentY, Holder<Integer> largestLabelWidth, Holder<Integer> rightComponentsRequiredWidth, Holder<Integer> largestSecondLabelWidth) {
        layoutLabel(param1, param2, null, x, currentY, largestLabelWidth, rightComponentsRequiredWidth, largestSecondLabelWidth);
    }

    /**
     * Overload for a row whose right side is an extra component, such as a link.
     */
    private void layoutLabel(Param param, Component fieldReplacement, int x, Holder<Integer> currentY, Holder<Integer> largestLabelWidth, Holder<Integer> rightComponentsRequiredWidth) {
        layoutLabel(param, null, fieldReplacement, x, currentY, largestLabelWidth, rightComponentsRequiredWidth, null);
    }

    /**
     * Places the main label at x, centred vertically on its field, and records the widest label
     * and the width this row's fields need.
     */
    private void layoutLabel(Param param,
                             Param secondaryLabelparam,
                             Component fieldReplacement,
                             int x,
                             Holder<Integer> currentY,
                             Holder<Integer> largestLabelWidth, Holder<Integer> rightComponentsRequiredWidth, Holder<Integer> largestSecondLabelWidth) {
        final Dimension labelPrefSize = getLabel(param).getPreferredSize();
        final  Dimension fieldPrefSize = fBinder.createOrGet(param).getPreferredSize();
        getLabel(param).setBounds(x, currentY.get() + fieldPrefSize.height / 2 - labelPrefSize.height / 2, labelPrefSize.width,
                                  labelPrefSize.height);
        largestLabelWidth.set(Math.max(largestLabelWidth.get(), labelPrefSize.width));
        final Dimension fieldPrefSizeUpdated = fBinder.createOrGet(param).getPreferredSize();
        int secondLabelWidth = 0;
        // The needed width adds the second label, 10 pixels of spacing and the second field, or 10
        // pixels and the extra component; for example a 200 field plus a 120 link needs 330.
        if ( secondaryLabelparam != null ) {
            final double secondLabelPrefWidth = getLabel(secondaryLabelparam).getPreferredSize().getWidth();
            final double secondFieldPrefWidth = fBinder.createOrGet(secondaryLabelparam).getPreferredSize().getWidth();
            secondLabelWidth+= secondLabelPrefWidth + 10 + secondFieldPrefWidth;
        } else if (fieldReplacement != null) {
            final double secondFieldPrefWidth = fieldReplacement.getPreferredSize().getWidth();
            secondLabelWidth += 10 + secondFieldPrefWidth;
        }
        rightComponentsRequiredWidth.set(Math.max(
            rightComponentsRequiredWidth.get(),
            fieldPrefSizeUpdated.width + secondLabelWidth));
        // Only the two-field overload passes this holder, and it always comes with a secondary
        // param.
        if (largestSecondLabelWidth != null ) {
            largestSecondLabelWidth.set(Math.max(largestSecondLabelWidth.get(), getLabel(secondaryLabelparam).getPreferredSize().width));
        }
        // Row advance is the taller of label and field plus 6, the same figure
        // computePreferredSize uses.
        currentY.set(currentY.get() + 6 + Math.max(labelPrefSize.height, fieldPrefSizeUpdated.height));
    }

    /**
     * Removing the listener stops configuration changes from calling into a disposed view.
     */
    @Override
    public void dispose() {
        super.dispose();
        fBinder.dispose();
        fConfiguration.removePropertyChangeListener(fConfigurationListener);
    }

    @Override
    protected String getHelpKey() {
        return "help_button_choose_target";
    }

    /**
     * Label text is the parameter's display name with a trailing colon.
     */
    private MJLabel getLabel(Param param) {
        MJLabel label = fLabels.get(param.getKey());
        if (label == null) {
            label = new MJLabel(param.getName() + ":");
            fLabels.put(param.getKey(), label);
        }
        return label;
    }

    /**
     * Each combo is registered with the binder only once, when it is first created, so later
     * rebuilds reuse the same combo and binding.
     */
    private ComboBox createOrGetComboBox(Param param) {
        ComboBox comboBox = fComboBoxes.get(param.getKey());
        if (comboBox == null) {
            comboBox = new ComboBox(param);
            fComboBoxes.put(param.getKey(), comboBox);
            fBinder.register(param, comboBox);
        }
        return comboBox;
    }

    /**
     * Dropdown used as a binder widget for the cascading parameters; it reports selection changes
     * to its listeners, except when one of the action entries is picked.
     */
    private class ComboBox extends MJComboBox implements ParamWidget<String> {

        private final MulticastChangeListener fChangeListeners;

        ComboBox(Param param) {
            this.setName(param.getKey() + ".combobox");
            fChangeListeners = new MulticastChangeListener();
            addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    Object selection = getSelectedItem();
                    // Item events fire for both deselection and selection, so only the event for
                    // the item now selected, with a valid index, is handled; events raised while
                    // the list is empty are skipped.
                    if (e.getItem() == selection && getSelectedIndex() >= 0) {
                        String link = null;
                        // Action entries are swapped for a placeholder before the MATLAB command
                        // runs; if the placeholder is in the list, selecting it raises its own
                        // item event, which notifies listeners through the else branch.
                        if (selection != null && selection.equals("Get more...")) {
                            setSelectedItem("Generic Xilinx Platform");
                            link = GET_MORE_BOARDS_CALLBACK;
                        } else if (selection != null && selection.equals("Get more boards...")) {
                            setSelectedItem("Choose a platform");
                            link = GET_MORE_BOARDS_CALLBACK;
                        } else if (selection != null && selection.equals("Create custom board...")) {
                            setSelectedItem("Choose a platform");
                            link = CREATE_CUSTOM_BOARD_CALLBACK;
                        } else {
                            fChangeListeners.stateChanged(new ChangeEvent(ComboBox.this));
                        }
                        if (link != null) {
                            final Matlab matlab = new Matlab();
                            matlab.evalConsoleOutput(link);
                        }
                    }
                }
            });
        }

        @Override
        public Component getComponent() {
            return this;
        }

        public void dispose() {
        }

        /**
         * Replaces the items with the option keys in their given order and selects the default;
         * the item events this raises reach the change listeners while the view's
         * fSuppressUpdateOptions is set.
         */
        public void updateOptions(OptionListWithDefault optionsWithDefault) {
            removeAllItems();
            final Set<String> options = optionsWithDefault.getOptions().keySet();
            for (String option : options) {
                addItem(option);
            }
            setSelectedItem(optionsWithDefault.getDefault());
        }

        /**
         * Labels come from getLabel in the view, not from the widget.
         */
        public boolean isExternalLabelRequired() {
            return true;
        }

        @Override
        public void setData(String data) {
            setSelectedItem(data);
        }

        @Override
        public String getData() {
            // Returns null when nothing is selected, for example after the items are cleared.
            return (String) getSelectedItem();
        }

        @Override
        public void addChangeListener(ChangeListener listener) {
            fChangeListeners.addChangeListener(listener);
        }

        @Override
        public void removeChangeListener(ChangeListener listener) {
            fChangeListeners.removeChangeListener(listener);
        }

        @Override
        public boolean showValidationMessage(ValidationMessage msg) {
            // Validation messages are not shown on this widget.
            return false;
        }

        @Override
        public void clearValidationMessage() {
        }
    }

    /**
     * A tool counts as selected when the value is set and is neither of the two "no tool"
     * messages.
     */
    private boolean hasToolSelected() {
        final String synthesisTool = fConfiguration.getParamAsString(fToolParam.getKey());
        return  synthesisTool != null &&
            !synthesisTool.equals("No synthesis tool available on system path") &&
            !synthesisTool.equals("No synthesis tool specified");
    }

    /**
     * True only for the two tool names compared here; the package and speed fields are enabled
     * only for these tools.
     */
    private boolean hasXilinxToolSelected() {
        final String synthesisTool = fConfiguration.getParamAsString(fToolParam.getKey());
        return  synthesisTool != null &&
            (synthesisTool.equals("Xilinx ISE") || synthesisTool.equals("Xilinx Vivado"));
    }

    /**
     * Three stages: on the event thread it disables every combo, when MATLAB is idle it queries
     * the options for each level after changedParamKey, and back on the event thread it fills and
     * re-enables the combos.
     */
    private void updateOptions(final String changedParamKey, final boolean keepCurrentValues) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if (fComboBoxes.isEmpty()) {
                    return;
                }
                //Disable fields while they are in the process of updating their values.
                for (ComboBox comboBox : fComboBoxes.values()) {
                    comboBox.setEnabled(false);
                }

                Matlab.whenMatlabIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Insertion order is the dependency order; each value is the name
                        // getHDLToolInfo expects for that level.
                        final Map<Param, String> paramMap = new LinkedHashMap<Param, String>();
                        paramMap.put(fWorkflowParam, "Workflow");
                        paramMap.put(fPlatformParam, "Board");
                        paramMap.put(fToolParam, "Tool");
                        paramMap.put(fFamilyParam, "Family");
                        paramMap.put(fDeviceParam, "Device");
                        paramMap.put(fPackageParam, "Package");
                        paramMap.put(fSpeedParam, "Speed");
                        // Moves the iterator past the changed parameter, so a family change
                        // reloads only device, package and speed; a key not in the map leaves the
                        // iterator empty, so only the turnkey frequency step can run.
                        final Iterator<Map.Entry<Param, String>> iterator = paramMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getKey().getKey().equals(changedParamKey)) {
                                break;
                            }
                        }
                        final Map<String, OptionListWithDefault> updatedOptions = new LinkedHashMap<String, OptionListWithDefault>();
                        RuntimeException failure = null;
                        // A failure is kept and rethrown only after the UI update is queued, so
                        // the combos are re-enabled with whatever options loaded before the error.
                        try {
                            loadCascadingOptions(paramMap, iterator, updatedOptions, keepCurrentValues);
                        } catch (RuntimeException e) {
                            failure = e;
                        }

                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            @Override
                            public void run() {
                                // Raised before the combos change, so the configuration events
                                // they cause are not treated as user changes in the cascade.
                                fSuppressUpdateOptions = true;
                                for (Map.Entry<String, OptionListWithDefault> options : updatedOptions.entrySet()) {
                                    fComboBoxes.get(options.getKey()).updateOptions(options.getValue());
                                }
                                //Re-enable the fields according to the current selections.
                                for (Map.Entry<String, ComboBox> combo : fComboBoxes.entrySet()) {
                                    // Tool is always enabled, platform only for non-generic
                                    // workflows, family and device only for the generic workflow
                                    // with a tool selected, and package and speed only for the
                                    // generic workflow with one of the two tools checked in
                                    // hasXilinxToolSelected.
                                    if (combo.getKey().equals(fToolParam.getKey())) {
                                        combo.getValue().setEnabled(true);
                                    }
                                    if (combo.getKey().equals(fPlatformParam.getKey())) {
                                        combo.getValue().setEnabled(!isGenericAsicFpga());
                                    }
                                    if (combo.getKey().equals(fFamilyParam.getKey()) ||
                                        combo.getKey().equals(fDeviceParam.getKey())) {
                                        combo.getValue().setEnabled(hasToolSelected() &&
                                                                    isGenericAsicFpga());
                                    }
                                    if (combo.getKey().equals(fPackageParam.getKey()) ||
                                        combo.getKey().equals(fSpeedParam.getKey())) {
                                        combo.getValue().setEnabled(hasXilinxToolSelected() &&
                                                                    isGenericAsicFpga());
                                    }
                                }
                                // Cleared on a later event-thread turn, so events already queued
                                // by these updates still see the flag set.
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        fSuppressUpdateOptions = false;
                                    }
                                });
                            }
                        });
                        if (failure != null) {
                            throw failure;
                        }
                    }
                });
            }
        });
    }

    /**
     * Recursive walk over the remaining levels, run on the MATLAB thread; each level's choice is
     * written to the configuration before the next query, so getArguments picks up the new
     * upstream value.
     */
    private void loadCascadingOptions(
            Map<Param, String> map,
            Iterator<Map.Entry<Param, String>> iterator,
            Map<String, OptionListWithDefault> optionsMap,
            boolean keepCurrentValues) {
        if (iterator.hasNext()) {
            Map.Entry<Param, String> entry = iterator.next();
            final List<String> arguments = getArguments(map, entry.getValue());

            final Object result;
            try {
                // Asks for two outputs, the option names and the default; any failure becomes an
                // IllegalStateException, which updateOptions catches as a RuntimeException.
                result = Matlab.mtFevalConsoleOutput("getHDLToolInfo", arguments.toArray(), 2);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            final String[] tools = (String[]) ((Object[]) result)[0];
            String defaultValue = (String) ((Object[]) result)[1];
            Map<String, String> options = new LinkedHashMap<String, String>();
            // Option keys and values are the same strings, in the order MATLAB returned them.
            for (String value : tools) {
                options.put(value, value);
            }
            // When keeping values, the current selection wins over MATLAB's default, but only if
            // it is still one of the returned options.
            if (keepCurrentValues) {
                final String selection = fConfiguration.getParamAsString(entry.getKey().getKey());
                if (selection != null && options.containsKey(selection)) {
                    defaultValue = selection;
                }
            }
            fConfiguration.setParamAsString(entry.getKey().getKey(), defaultValue);
            optionsMap.put(entry.getKey().getKey(), new OptionListWithDefault(options, defaultValue));
            loadCascadingOptions(map, iterator, optionsMap, keepCurrentValues);
        } else if (isTurnkey()) {
            try {
                final String tokenstr = (String) Matlab.mtFevalConsoleOutput("getHDLToolInfo",
                                                                             getArguments(map, "targetFrequency").toArray(), 1);
                // Only positive frequencies are applied; a result that is not a number leaves both
                // clocks as they were.
                final int frequency = Integer.parseInt(tokenstr);
                if (frequency  > 0 ) {
                    fConfiguration.setParamAsInt(fInputClockParam.getKey(), frequency);
                    fConfiguration.setParamAsInt(fSystemClockParam.getKey(), frequency);
                }
            } catch (NumberFormatException ex) {
                // Leave the clock frequencies unchanged.
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Builds the argument list as [target, name1, value1, name2, value2, ...] for the levels
     * before target; for example "Device" gives the workflow, board, tool and family pairs,
     * "Workflow" gives only itself, and "targetFrequency", which is not in the map, gives all
     * seven pairs.
     */
    private List<String> getArguments(Map<Param, String> map, String target) {
        final List<String> arguments = new ArrayList<String>();
        arguments.add(target);
        for (Map.Entry<Param, String> arg : map.entrySet()) {
            if (arg.getValue().equals(target)) {
                break;
            }
            arguments.add(arg.getValue());
            // Parameters with an option map pass the value mapped from their stored string, and
            // others pass the stored string itself.
            if (arg.getKey().getOptions() != null && !arg.getKey().getOptions().isEmpty()) {
                arguments.add(arg.getKey().getOptions().get(fConfiguration.getParamAsString(arg.getKey().getKey())));
            } else {
                arguments.add(fConfiguration.getParamAsString(arg.getKey().getKey()));
            }
        }
        return arguments;
    }
}
