/*
 * Builds and wires the fixed-point conversion tool's Swing UI: a one-tab toolstrip of conversion
 * actions above an embedded editor (Nide), whose client's output pane shows the analysis table and
 * the function replacements table. The constructor hooks listeners onto the data adapter, status
 * manager and conversion model, then creates the build manager, the controller (linked back to
 * this panel through a hook facade) and the analysis panel, and finally builds the toolstrip. Most
 * enable and disable logic runs through a multicast legacy-change listener that the editor client
 * fires whenever status or model state changes; every toolstrip section registers its listener
 * through addToolstripListener so rebuildToolstrip can drop them when the conversion mode changes.
 * Once the build manager reports the ready state, enterReadyState shows the table and runs tasks
 * queued by whenInitiallyBuilt; analysis completions save GUI state through MATLAB only when a
 * restoration helper was supplied.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.coder.app.FeatureSwitches;
import com.mathworks.toolbox.coder.app.GlassPaneManager;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.app.PopupBarManager;
import com.mathworks.toolbox.coder.app.PopupHintProvider;
import com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementsTable;
import com.mathworks.toolbox.coder.mi.ConversionUtils;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.nide.CoderEditorApplicationFactory;
import com.mathworks.toolbox.coder.nide.Nide;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.nide.NideEditorIntegrationContext;
import com.mathworks.toolbox.coder.nide.NideSourceArtifact;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorApplication;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorApplicationImpl;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorLayerProvider;
import com.mathworks.toolbox.coder.nide.editor.EditorClient;
import com.mathworks.toolbox.coder.nide.editor.EditorIntegrationContext;
import com.mathworks.toolbox.coder.nide.editor.StpEditorClient;
import com.mathworks.toolbox.coder.nide.impl.CodeCoverageEditorLayerProvider;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowDialog;
import com.mathworks.toolbox.coder.util.ToolstripUtils;
import com.mathworks.toolbox.coder.web.embed.WidgetFactory;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.fixedpoint.AnalysisPanel;
import com.mathworks.toolbox.coder.wfa.fixedpoint.DefaultFixedPointCustomizer;
import com.mathworks.toolbox.coder.wfa.fixedpoint.FixedPointNideViewContext;
import com.mathworks.toolbox.coder.wfa.fixedpoint.FixedPointTestFileBinder;
import com.mathworks.toolbox.coder.widgets.MatlabPrefWatcher;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.TSRadioButton;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.TSTextField;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RequestFilter;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides interface state management for the Fixed-Point Tool Panel.
 */
public final class FixedPointToolPanel {
    /**
     * Panel class property.
     */
    public static final String PANEL_PROPERTY = "Panel";

    /**
     * Analysis tab key.
     */
    public static final String TABLE_TAB_KEY = "proj/table";

    /**
     * Function replacements tab key.
     */
    public static final String FUNCTION_REPLACEMENTS_TAB_KEY = "functionReplacements";

    /**
     * {@code ToolstripTab} key.
     */
    private static final String TAB_NAME = "TAB";

    /**
     * Control panel containing the entire Fixed-Point Tool.
     */
    private final MJPanel fComponent;

    /**
     * Controller containing all actions that can be performed from the Fixed Point Tool.
     */
    private final FixedPointController fController;

    /**
     * Toolstrip representing the button "ribbon" interface of the tool.
     */
    private final Toolstrip fToolstrip;

    /**
     * Tab containing buttons for the Fixed Point Tool.
     */
    private final ToolstripTab fTab;

    /**
     * Adapter that connects the tool to data model
     */
    private final FixedPointDataAdapter fData;

    /**
     * Manager that maintains and communicates a single conversion status for the Fixed Point Tool.
     */
    private final ConversionStatusManager fStatus;

    /**
     * Model of the conversion state shown in the UI.
     */
    private final ConversionModel fConversionModel;

    /**
     * Test file selection binder. Updates the {@link FixedPointDataAdapter} with selected test
     * files.
     */
    private final FixedPointTestFileBinder fTestFileBinder;

    /**
     * {@code AnalysisPanel} used by the data collection action.
     */
    private final AnalysisPanel fAnalysisPanel;

    /**
     * The tool's modifiable {@code AnalysisTable}.
     */
    private final AnalysisTable fAnalysisTable;

    /**
     * Call hierarchy selection combo box.
     */
    private final CallTreeComboBox fComboBox;

    /**
     * Manager for restoring Fixed-Point Activities GUI State from disk.
     */
    private final FixedPointRestorationHelper fRestorationHelper;

    /**
     * Table for displaying function replacements.
     */
    private final FunctionReplacementsTable fReplacementsWidget;

    /**
     * Coverage model for displaying coverage markup in the embedded NIDE
     */
    private final CodeCoverageModel fCoverageModel;

    /**
     * Responds to relevant changes in data model.
     */
    private final PropertyChangeListener fDataListener;

    /**
     * Responds to relevant changes in status model.
     */
    private final PropertyChangeListener fStatusListener;

    /**
     * Filters requests to reset the downstream HDL workflow steps.
     */
    private final RequestFilter fHdlReset;

    /**
     * Schedules the builds used to initialize the editor
     */
    private final FixedPointBuildManager fBuildManager;

    /**
     * Common manager for displaying the various animations used in the tool
     */
    private final Animator fAnimator;

    /**
     * Shows code coverage markup in the embedded NIDE editors.
     */
    private final CodeCoverageEditorLayerProvider fCoverageLayerProvider;

    /**
     * Multicaster for legacy change events.
     */
    private final MulticastChangeListener fLegacyChangeMulticaster;

    /**
     * Legacy change listeners belonging to the current toolstrip sections.
     */
    private final List<ChangeListener> fToolstripListeners = new ArrayList<ChangeListener>();

    /**
     * Binds project parameters to widgets.
     */
    private final ParamWidgetBinder fWidgetBinder;

    /**
     * Fixed Point window ancestor.
     */
    private final Window fWindow;

    /**
     * Embedded NIDE instance.
     */
    private final Nide fIde;

    /**
     * Provides an interface for F2F-Specific events that have been communicated via NIDE.
     */
    private final OldFixedPointNideClient fIdeClient;

    /**
     * Data model representing state relevant to all aspects of the embedded NIDE.
     */
    private final NideAppModel fNideModel;

    /**
     * Customizer class
     */
    private final FixedPointCustomizer fCustomizer;

    /**
     * True if the configured target is an HDL target.
     */
    private final boolean fIsHdl;

    /**
     * Whether or not the currently configured test has been simmed or derived. This is used
     * to enable/disable the Validation and Verification buttons.
     */
    private boolean fSimmedOrDerived;

    /**
     * Flag indicating disposal of this panel
     */
    private boolean fDisposed;

    /**
     * Action for running analysis phases (sim, derived).
     */
    private RunAnalysisAction fRunAnalysisAction;

    /**
     * Action for verifying the numerics of the converted code.
     */
    private VerifyAction fVerifyAction;

    /**
     * Action for validating the proposed types.
     */
    private ValidateTypesAction fValidateAction;

    /**
     * Split button containing the data collection action.
     */
    private TSSplitButton fRunAnalysisButton;

    /**
     * Invoked after a phase state has been restored.
     */
    private Runnable fRestorationCallback;

    /**
     * Tasks to execute after the initial build.
     */
    private Queue<Runnable> fPostInitialBuildTasks;

    /**
     * If non-{@code null} this is a continuation that will be invoked with the result of a
     * single upcoming analysis, then cleared.
     */
    private ParameterRunnable<Boolean> fTempAnalysisContinuation;

    /**
     * The true preferred width of the toolstrip due to all the sections.
     * We must keep this up to date as we add/remove components.
     */
    private int fTrueToolstripPrefWidth;

    /**
     * If true, the table is not activated when the current analysis completes. Set when
     * errors are reported and cleared once an analysis completes.
     */
    private boolean fPreventTableActivation;

    /**
     * True once the tool has reached its ready state after the initial build.
     */
    private boolean fInitiallyBuilt;

    /*
     * Ensure that JIDE is initialized before creating any Swing components.
     */
    static {
        // Runs once at class load, so JIDE is set up before any instance creates the JIDE-backed
        // toolstrip and table components.
        MJUtilities.initJIDE();
    }

    /**
     * Initializes all interface necessities for table state management.
     */
    public FixedPointToolPanel(Window window,
                               GlassPaneManager glassPaneManager,
                               FixedPointDataAdapter dataModel,
                               ConversionStatusManager statusManager,
                               ConversionModel conversionModel,
                               File defaultFile,
                               @Nullable FixedPointRestorationHelper restoreStrategy) {
        // Several anonymous callbacks created below read fields such as fAnalysisTable and
        // fController that are only assigned further down in this constructor, so those callbacks
        // rely on being invoked after construction has finished.
        fData = dataModel;
        fStatus = statusManager;
        fConversionModel = conversionModel;
        fWindow = window;
        // May be null; isPersistingGuiState treats null as "do not save GUI state", and the
        // controller receives the same possibly-null helper.
        fRestorationHelper = restoreStrategy;
        fLegacyChangeMulticaster = new MulticastChangeListener();
        // Coverage data is built on the data adapter; forceCoverageRefresh decides whether the
        // editor's coverage layer actually shows it.
        fCoverageModel = new CodeCoverageModel(fData);
        fAnimator = new Animator();
        fComboBox = new CallTreeComboBox(defaultFile, fConversionModel, glassPaneManager);
        // Wraps the reset of the two downstream HDL workflow steps; fDataListener calls request()
        // on this filter when HDL-relevant parameters change, instead of resetting the steps
        // directly.
        fHdlReset = new RequestFilter(new Runnable() {
            @Override
            public void run() {
                // Reset the downstream HDL workflow steps
                WorkflowDialog.getInstance().resetStep("category.workflow.targetinterface");
                WorkflowDialog.getInstance().resetStep("category.workflow.generate");
            }
        });
        fCustomizer = new DefaultFixedPointCustomizer();
        fCoverageLayerProvider = new CodeCoverageEditorLayerProvider();
        fWidgetBinder = new ParamWidgetBinder(dataModel.getConfiguration().getProject(), false);

        // Instantiate the embedded NIDE

        fNideModel = new OldFixedPointNideAppModel(fConversionModel, fData, fCoverageModel);
        // This client subclass turns both function-selection hooks into no-ops and supplies a
        // fixed-point hint provider; fStatus and fConversionModel are already assigned when its
        // methods run.
        fIdeClient = new OldFixedPointNideClient(fData.getConfiguration(),
            new FixedPointNideViewContext(fNideModel, window, glassPaneManager, fAnimator,
                new WidgetFactory(fData.getConfiguration(), null, FeatureSwitches.isEnableWebIntegration()),
                new Converter<Function, Function>() {
                    @Override
                    public Function convert(Function source) {
                        return source;
                    }
                }), fNideModel) {
            // Forced selections coming from elsewhere are ignored by this panel, as are selections
            // made in the table below.
            @Override
            void forceFunctionSelection(@Nullable final Function fcn) {
                // Do nothing
            }

            @Override
            void handleFunctionSelectionFromTable(@Nullable final Function function) {
                // Do nothing
            }

            @Override
            PopupHintProvider createPopupHintProvider(PopupBarManager barManager) {
                // Popup hints are computed from the conversion model and the conversion status.
                return new FixedPointHintProvider(barManager, fConversionModel, fStatus);
            }
        };
        // The editor is assembled from an integration context that decides which documents it
        // manages, a factory for editor applications, and the client above.
        fIde = new Nide(new NideEditorIntegrationContext() {
            @Override
            public boolean isManagedDocument(final BackingStore<Document> backingStore) {
                // A document counts as managed only when its storage is a file and that file is
                // one of the configured entry points; a file-backed helper that is not an entry
                // point, or any non-file document, is not managed.
                return backingStore.getStorageLocation() instanceof FileStorageLocation &&
                       fData.getEntryPoints().contains(((FileStorageLocation)backingStore.getStorageLocation()).getFile());
            }

            @Override
            public String getContextTitle() {
                // The context title is whatever the shared app model reports.
                return fNideModel.getAppTitle();
            }
        }, new CoderEditorApplicationFactory() {
            @Override
            public CoderEditorApplication createCoderEditorApplication(final EditorIntegrationContext context,
                                                                       final Collection<CoderEditorLayerProvider> layerProviders) {
                // Every editor gets an StpEditorClient whose find hook forwards the search term to
                // the analysis table and clears the table's search when the find bar closes,
                // keeping table and editor search in step.
                final CoderEditorApplication application = new CoderEditorApplicationImpl(context, new CoderEditorApplication.EditorClientFactory() {
                    @Override
                    public EditorClient createEditorClient(final BackingStore<Document> backingStore) {
                        return new StpEditorClient(new StpEditorClient.FindHook() {
                            @Override
                            public void onFind(final String searchTerm) {
                                fAnalysisTable.find(searchTerm);
                            }

                            @Override
                            public void onFindClosed() {
                                fAnalysisTable.clearSearch();
                            }
                        });
                    }
                });

                // Layer providers supplied by the editor are installed first and the coverage
                // provider last; since one provider instance is installed in every application,
                // setCoverageModel on it controls coverage markup in all of them.
                for (final CoderEditorLayerProvider layerProvider : layerProviders) {
                    application.installEditorLayerProvider(layerProvider);
                }

                application.installEditorLayerProvider(fCoverageLayerProvider);
                return application;
            }
        }, fIdeClient);

        // Three callbacks: the first receives whether an automatic simulation ran, the second is
        // invoked on the ready state, and the third only makes the table tab visible.
        fBuildManager = new FixedPointBuildManager(fData, getOutputPane(), fConversionModel, new ParameterRunnable<Boolean>() {
            @Override
            public void run(Boolean autoSimDone) {
                // Unboxed Boolean; false skips the status and code-info refresh entirely.
                if (autoSimDone) {
                    fStatus.refresh();
                    updateCodeInfo();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Reaching the ready state is what releases tasks queued through
                // whenInitiallyBuilt.
                enterReadyState();
            }
        }, new Runnable() {
            @Override
            public void run() {
                getOutputPane().setTabVisible(TABLE_TAB_KEY, true);
            }
        });

        // Instantiate conversion objects

        fAnalysisTable = new AnalysisTable(fData, fStatus, fConversionModel, fComboBox, fIdeClient.getPopupBarManager(), defaultFile, fCustomizer, new Runnable() {
            @Override
            public void run() {
                // Invoked by the table; true means the editor stays active after the reset.
                reset(true);
            }
        });
        fToolstrip = new DefaultToolstrip();
        // Only one tab is ever added (fTab), so the tab strip itself is hidden.
        fToolstrip.setAttribute(Toolstrip.NO_TABS, true);

        fReplacementsWidget = new FunctionReplacementsTable(fConversionModel.getFunctionReplacementsModel(), fConversionModel, window, glassPaneManager);
        // The data adapter acts as the screener for the replacements model.
        fConversionModel.getFunctionReplacementsModel().setScreener(fData);
        // Every change to the function replacements is serialized straight back into the data
        // adapter, so the project always holds the current replacements.
        fConversionModel.getFunctionReplacementsModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                fConversionModel.serialize(fData);
            }
        });

        // Starts the table on the function the combo box selected from the default file.
        fAnalysisTable.setSelectedFunction(fComboBox.getSelectedFunction());
        // Registered under fData; dispose removes the same key.
        GlobalFixedPointRegistry.getInstance().registerInstance(fData);
        // The hook facade lets the controller call back into this panel's private steps (pre-run
        // cleanup, completion bookkeeping, error tracking) without holding a reference to the
        // panel.
        fController = new FixedPointController(fData, fConversionModel, fStatus,
            fBuildManager, fCoverageModel, fAnalysisTable, getOutputPane(), fIdeClient.getPopupBarManager(),
            fIdeClient.getNotificationManager(), TABLE_TAB_KEY, fRestorationHelper, createHookFacade());

        // Update GUI state when the conversion status changes

        fStatusListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Any status property change re-runs every toolstrip enable check by firing a
                // legacy change.
                fIdeClient.fireLegacyChange();
            }
        };
        fStatus.addPropertyChangeListener(fStatusListener);
        // The toolstrip multicaster is only attached further down, so this first event reaches
        // just the listeners already registered with the client.
        fIdeClient.fireLegacyChange();

        // Edits of proposed types in the table go through the controller's updater.
        fAnalysisTable.setProposedTypeUpdater(fController.getProposedTypesUpdater());
        fAnalysisTable.setNumericalErrorViewer(new ParameterRunnable<Variable>() {
            @Override
            public void run(Variable variable) {
                // Plotting of a variable's numerical error is delegated to the controller.
                fController.plotNumericalError(variable);
            }
        });
        // Must follow creation of the replacements widget, the table and the combo box, since all
        // three are handed to the client here.
        fIdeClient.init(fReplacementsWidget, fAnalysisTable, fComboBox);

        // Create configuration UI components

        fTab = new DefaultToolstripTab(TAB_NAME, BuiltInResources.getString("toolstrip.home"));
        // Writes the test files the user selects back into fData.
        fTestFileBinder = new FixedPointTestFileBinder(fData);

        // The first callback runs after each completed analysis; the second only forwards the
        // result to a one-shot continuation set by analyze, if present.
        fAnalysisPanel = new AnalysisPanel(fController, fConversionModel, fAnalysisTable, fTestFileBinder, fWidgetBinder, fAnimator, false, new ParameterRunnable<Boolean>() {
            @Override
            public void run(Boolean showTable) {
                // Saves GUI state first, then marks analysis as done, which is what lets the
                // verification section's listener enable Validate on the legacy change fired
                // below.
                flushStateToDisk();
                fSimmedOrDerived = true;
                updateCodeInfo();
                forceCoverageRefresh();
                fIdeClient.fireLegacyChange();

                // The table tab is activated only if the caller asks for it and handleErrors has
                // not flagged errors; the flag is cleared either way, so suppression lasts one
                // analysis. Example: two build errors set the flag, the next completion with
                // showTable true leaves the tab alone, and the flag returns to false.
                if (showTable && !fPreventTableActivation) {
                    fIdeClient.getOutputPane().activateTab(TABLE_TAB_KEY);
                }
                fPreventTableActivation = false;
            }
        }, new ParameterRunnable<Boolean> () {
            @Override
            public void run(Boolean showTable) {
                // Always use the one-shot continuation if one exists.
                if (fTempAnalysisContinuation != null) {
                    // The finally clears the continuation even if it throws, so a failing
                    // continuation is not run again by the next analysis.
                    try {
                        fTempAnalysisContinuation.run(showTable);
                    } finally {
                        fTempAnalysisContinuation = null;
                    }
                }
            }
        });

        // From here on each legacy change fired by the client fans out to every toolstrip
        // listener.
        fIdeClient.addLegacyChangeListener(fLegacyChangeMulticaster);
        // Needs fAnalysisPanel, fController and fWindow already set because the section builders
        // use them; getComponent() is still null here, so no revalidate happens.
        rebuildToolstrip();

        // Add configuration UI components to main panel.

        fToolstrip.getModel().add(fTab);
        // Selects the single tab by its key.
        fToolstrip.setCurrentTab(TAB_NAME);
        // The toolstrip can't be collapsed.
        fToolstrip.setAttribute(Toolstrip.COLLAPSABLE, false);
        // Preferred width comes from fTrueToolstripPrefWidth, the summed widths of all sections
        // computed by rebuildToolstrip, so the panel asks for enough width to show every section;
        // only the height is taken from normal layout.
        fComponent = new MJPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(fTrueToolstripPrefWidth, super.getPreferredSize().height);
            }
        };
        fComponent.setName("f2f.panel");
        // Lets code that holds only the Swing component get back to this panel through
        // PANEL_PROPERTY.
        fComponent.putClientProperty(PANEL_PROPERTY, this);
        fComponent.add(fToolstrip.getComponent(), BorderLayout.NORTH);
        fComponent.add(fIdeClient.getComponent(), BorderLayout.CENTER);
        
        // The assert is checked only when assertions are enabled; otherwise a non-JComponent would
        // fail at the cast below with ClassCastException.
        assert(fIdeClient.getComponent() instanceof JComponent);
        
        MatlabPrefWatcher.manageComponent((JComponent) fIdeClient.getComponent());

        // HDL detection is a substring test on the target key: any key containing "hdl" counts.
        // The result is final, so it holds for the panel's lifetime.
        fIsHdl = fData.getConfiguration().getTarget().getKey().contains("hdl");
        // On HDL targets outside macOS the toolstrip gets a custom grey line along its top and
        // left edges.
        if (fIsHdl && !PlatformInfo.isMacintosh()) {
            fToolstrip.getComponent().setBorder(new Border() {
                @Override
                public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
                    g.setColor(new Color(160, 160, 160));
                    // Top edge of toolstrip
                    g.drawLine(0, 0, c.getWidth(), 0);
                    // Left edge of toolstrip
                    g.drawLine(0, 0, 0, c.getHeight());
                }

                @Override
                public Insets getBorderInsets(Component c) {
                    // The insets match the painted lines (1 pixel top and left, none bottom and
                    // right) so content is not drawn over them.
                    return new Insets(1, 1, 0, 0);
                }

                @Override
                public boolean isBorderOpaque() {
                    return true;
                }
            });
        }

        GridBagConstraints bagConstraints = new GridBagConstraints();
        bagConstraints.gridx = 0;
        bagConstraints.gridy = 0;
        bagConstraints.weightx = 1.0;
        bagConstraints.fill = GridBagConstraints.HORIZONTAL;

        fComponent.add(fToolstrip.getComponent(), BorderLayout.NORTH);


        // Respond to any relevant fixed-point model or table state changes

        fConversionModel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Only three properties matter: variable kinds, simulation ranges and derived
                // ranges. Example: a "SimulationRanges" event fires a legacy change and reloads
                // the function list, while any other name returns at once.
                if (!event.getPropertyName().equals("VariableKinds") &&
                    !event.getPropertyName().equals("SimulationRanges") &&
                    !event.getPropertyName().equals("DerivedRanges")) {
                    return;
                }
                fIdeClient.fireLegacyChange();
                fComboBox.refreshFunctionList();
            }
        });

        // Branches are checked in order and the first match wins, so each event triggers at most
        // one reaction.
        fDataListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Changes to advanced type-proposal settings re-propose all types.
                if (fData.isAdvancedTypeProposalSetting(event)) {
                    fController.updateProposedTypes();
                } else if (fData.isConversionModeChange(event)) {
                    // Needed because the verification section exists only in automatic mode, so a
                    // mode switch adds or removes it.
                    rebuildToolstrip();
                } else if (fData.isFimathChange(event)) {
                    // A new fimath changes the conversion model's default settings.
                    fConversionModel.updateDefaultsFromFimath(fData.getFimath());
                } else if (event.getPropertyName().contains("Coverage")) {
                    // Any property whose name contains "Coverage" re-evaluates whether coverage
                    // markup is shown.
                    forceCoverageRefresh();
                } else if (fIsHdl && (event.getPropertyName().equals("param.transformedVariables") ||
                        event.getPropertyName().equals("param.computedVariables")) ||
                        fData.isAdvancedTypeProposalSetting(event)) {
                    // For HDL targets, changes to transformed or computed variables ask the filter
                    // to reset the downstream workflow steps.
                    fHdlReset.request();
                }
            }
        };

        // Removed in dispose.
        fData.addPropertyChangeListener(fDataListener);
        if (fConversionModel.hasVariableNames()) {
            // The list is filled now only if variable names already exist; otherwise it is filled
            // later by the conversion-model listener when one of its three properties changes.
            fComboBox.refreshFunctionList();
        }
    }


    /**
     * Creates a {@link FixedPointController.FixedPointControllerHookFacade}, which glues the controller
     * to the panel.
     *
     * @return The new hook facade
     */
    private FixedPointController.FixedPointControllerHookFacade createHookFacade() {
        return new FixedPointController.FixedPointControllerHookFacade() {
            @Override
            protected void onPreRun() {
                // Runs the shared cleanup before any controller run.
                preRunAction();
            }

            @Override
            protected void onDerivedRangeComplete(boolean showResults) {
                // OR keeps the flag true once set: a derived-range run with showResults false
                // (true || false) does not undo an earlier simulation.
                fSimmedOrDerived = fSimmedOrDerived || showResults;
                flushStateToDisk();
                updateCodeInfo();
            }

            @Override
            protected void onStandardValidateTypesCompleted(Boolean showComplete) {
                // Type validation completion only saves GUI state.
                flushStateToDisk();
            }

            @Override
            protected void onPhaseStateRestored(FixedPointRestorationHelper.RestorablePhase completedPhase) {
                // Restored simulation or derived-range phases count as completed analysis;
                // restoring any other phase refreshes the status instead. The restoration callback
                // then runs for every phase.
                if (completedPhase == FixedPointRestorationHelper.RestorablePhase.SIMULATION
                    || completedPhase == FixedPointRestorationHelper.RestorablePhase.DERIVED_RANGE) {
                    // Restored analysis phases count as completed
                    fSimmedOrDerived = true;
                } else {
                    fStatus.refresh();
                }
                if (fRestorationCallback != null) {
                    fRestorationCallback.run();
                }
            }

            @Override
            protected void handleErrors(Collection<BuildError> errors) {
                // A null or empty error collection clears the flag; any errors set it and suppress
                // the next automatic table activation.
                fPreventTableActivation = errors != null && !errors.isEmpty();
            }

            @NotNull
            @Override
            protected FixedPointCustomizer getFixedPointCustomizer() {
                return fCustomizer;
            }
        };
    }


    private void forceCoverageRefresh() {
        // Passing null when coverage is disabled detaches the model from the layer, so markup
        // follows the data adapter's coverage setting.
        fCoverageLayerProvider.setCoverageModel(fData.isCoverageEnabled() ? fCoverageModel : null);
    }

    FixedPointController getController() {
        return fController;
    }

    /**
     * Sets a callback that is issued each time a phase state has been restored.
     */
    void setRestorationCallback(Runnable callback) {
        // Only one callback is held; a new call replaces the previous one and null disables it.
        fRestorationCallback = callback;
    }

    public AnalysisTable getAnalysisTable() {
        return fAnalysisTable;
    }

    /**
     * Runs the currently configured data collection once
     *
     * @param nextPhaseContinuation A continuation defined only for this run of the data collection command.
     */
    public void analyze(ParameterRunnable<Boolean> nextPhaseContinuation) {
        // The continuation is stored before the run starts and cleared by the analysis panel's
        // second callback; unlike validateTypes this does not check whether the action is enabled.
        // fRunAnalysisAction exists after construction because createRangePanel is always built.
        fTempAnalysisContinuation = nextPhaseContinuation;
        fRunAnalysisAction.analyze();
    }


    /**
     * Runs type validation if the validate action is enabled.
     *
     * @return {@code true} if the action was run
     */
    public boolean validateTypes() {
        // Returns false without running anything when disabled, e.g. before any simulation or
        // derivation. The action is created by createConversionPanel, which rebuildToolstrip calls
        // only in automatic mode.
        return runIfEnabled(fValidateAction);
    }

    /**
     * Runs numerics verification if the verify action is enabled.
     *
     * @return {@code true} if the action was run
     */
    public boolean verifyNumerics() {
        // Also disabled until types have been validated, per the verification section's listener.
        return runIfEnabled(fVerifyAction);
    }

    /**
     * Resets the conversion state if the embedded editor is active.
     *
     * @param deactivateIfInactive if false, the embedded editor is deactivated after the reset
     */
    public void reset(boolean deactivateIfInactive) {
        // The whole reset happens only while the editor is active; otherwise the call does
        // nothing.
        if (fIde.isActive()) {
            // Clearing this disables Validate and Verify on the legacy change fired below.
            fSimmedOrDerived = false;
            fConversionModel.reset(deactivateIfInactive);
            fAnalysisTable.dataChanged();
            // Invalidate the stored checksums
            fData.setSourceCodeChecksum(Double.toString(Math.random()));
            fData.setValidationChecksum(Double.toString(Math.random()));
            fData.setStaticAnalysisChecksum("");
            fComboBox.refreshFunctionList();
            getOutputPane().reset();
            ConversionUtils.resetEntireTable();
            fIdeClient.fireLegacyChange();
            // The table's callback passes true, so only callers passing false deactivate the
            // editor after the reset.
            if (!deactivateIfInactive) {
                fIde.deactivateNide();
            }
        }
    }

    public boolean isTableInitialized() {
        return fAnalysisTable.isTableInitialized();
    }

    /**
     * Triggers the action if it is currently enabled.
     *
     * @param action Action to trigger if enabled
     * @return {@code True} if the action was performed; {@code False} if not.
     */
    private static boolean runIfEnabled(MJAbstractAction action) {
        // Passes a null event, so the actions run this way must not read the ActionEvent.
        if (action.isEnabled()) {
            action.actionPerformed(null);
            return true;
        }
        return false;
    }

    /**
     * Rebuilds all sections of the toolstrip tab and recomputes its preferred width.
     */
    private void rebuildToolstrip() {
        // Only listeners tracked for the current sections are removed; other listeners on the
        // multicaster stay. Without this step the discarded sections' listeners would keep
        // enabling actions and widgets no longer shown.
        for (ChangeListener listener : fToolstripListeners) {
            fLegacyChangeMulticaster.removeChangeListener(listener);
        }
        fToolstripListeners.clear();
        // Removes sections from the front until the tab is empty.
        while (fTab.getModel().size() > 0) {
            fTab.getModel().remove(0);
        }

        // The width is recomputed from scratch: the first section assigns, later ones add.
        // Example: widths 120, 200 and 250, verification 150 and help 60 give 780 in automatic
        // mode and 630 otherwise.
        fTrueToolstripPrefWidth = addSection("analysis", "f2f.dataCollection", createRangePanel());
        fTrueToolstripPrefWidth += addSection("rangePanel", "f2f.navigation", createNavigationPanel());
        fTrueToolstripPrefWidth += addSection("typeProposal", "f2f.typeProposal", createSettingsPanel());

        if (fData.isModeAutomatic()) {
            // Only in automatic mode are fValidateAction and fVerifyAction (re)created.
            fTrueToolstripPrefWidth += addSection("verification", "f2f.verification", createConversionPanel());
        }

        final TSPanel helpPanel = createHelpPanel();
        // Built without addSection because its title comes from BuiltInResources instead of
        // CoderResources; its width is still added below.
        fTab.getModel().add(ToolstripSections.newSectionBuilder("help", BuiltInResources.getString("button.help")).add(helpPanel).build());

        fTrueToolstripPrefWidth += helpPanel.getPreferredSize().width;

        // The component does not exist yet during construction
        if (getComponent() != null) {
            // Makes the panel re-read the new preferred width after a rebuild.
            getComponent().revalidate();
            getComponent().repaint();
        }
    }

    private void addToolstripListener(final ChangeListener listener) {
        // Every toolstrip listener must be registered here so rebuildToolstrip can later remove
        // it.
        fLegacyChangeMulticaster.addChangeListener(listener);
        fToolstripListeners.add(listener);
    }

    private int addSection(final String key, final String dictionaryKey, final TSPanel panel) {
        // Returns the panel's preferred width so the caller can total the toolstrip width.
        fTab.getModel().add(ToolstripSections.newSectionBuilder(key, CoderResources.getString(dictionaryKey)).add(panel).build());
        return panel.getPreferredSize().width;
    }

    /**
     * Ensure that the editor chrome is active, along with any other content.
     */
    public void activate() {
        // Only does work when the editor is inactive: activating it, starting the initial build if
        // the build manager needs one, and opening a default file when no editor is open and entry
        // points exist.
        if (!fIde.isActive()) {
            fIde.activateNide();
            fBuildManager.doInitialBuildIfNecessary();

            // Show a default file if no editor is open
            if (fIde.getActiveEditor() == null && !fData.getEntryPoints().isEmpty()) {
                fIdeClient.showDefaultFile();
            }
        }
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public OutputPane getOutputPane() {
        // The output pane belongs to the editor client, which is why this is usable during
        // construction only after fIdeClient is assigned.
        return fIdeClient.getOutputPane();
    }

    public DeploymentProcess getCurrentProcess() {
        // The running deployment process as tracked by the output pane.
        return getOutputPane().getCurrentProcess();
    }

    /**
     * Run some task (on the EDT) once the tool has reached its ready state after the
     * initial build, or immediately if it already has.
     */
    void whenInitiallyBuilt(Runnable task) {
        // fInitiallyBuilt and the task queue are not synchronized, so every caller must be on the
        // EDT; the assert checks this only when assertions are enabled.
        assert(MJUtilities.isEventDispatchThread());

        // Once built, the task runs synchronously in the caller; before that, tasks are queued and
        // later run in insertion order by enterReadyState.
        if (fInitiallyBuilt) {
            task.run();
        } else {
            if (fPostInitialBuildTasks == null) {
                fPostInitialBuildTasks = new LinkedList<Runnable>();
            }
            fPostInitialBuildTasks.add(task);
        }
    }


    /**
     * Disposes panel by removing any listeners, if needed.
     */
    public void dispose() {
        // Repeat calls return here, so disposal happens once.
        if (fDisposed) {
            return;
        }
        fDisposed = true;

        // Disposes models and widgets, detaches the data and status listeners, drops the registry
        // entry for fData, and disposes the editor and animator last.
        fCoverageModel.dispose();
        fAnalysisTable.dispose();
        fReplacementsWidget.dispose();
        fData.removePropertyChangeListener(fDataListener);
        fStatus.removePropertyChangeListener(fStatusListener);
        GlobalFixedPointRegistry.getInstance().removeInstance(fData);
        fIde.dispose();
        fAnimator.dispose();
    }

    /**
     * Take actions common to all "run" actions, such as exiting cell edit mode,
     * disposing any popup bars that are open, etc.
     */
    private void preRunAction() {
        // Stop any cell value entry
        fAnalysisTable.stopEditing();
        // Clears transient UI before a run: the missing-design-range hint, any open popup bar and
        // a frozen error dialog.
        fAnalysisTable.hideMissingDesignRangeHint();
        fIdeClient.getPopupBarManager().closePopup();
        fIdeClient.closeFrozenErrorDialog();
    }


    /**
     * Initializes 'Data Collection' panel with the analysis button and, if enabled by
     * preference, an explicit build button.
     */
    private TSPanel createRangePanel() {
        // The preference is read each time this section is built, so a changed value takes effect
        // on the next rebuild. With the extra build button a left flow layout with 3-pixel gaps is
        // used; otherwise a 1x2 grid.
        final boolean explicitBuild = Prefs.getBooleanPref("EnableF2FExplicitBuild");
        final TSPanel rangePanel = new TSPanel(explicitBuild ? new FlowLayout(FlowLayout.LEFT, 3, 0) : new GridLayout(1, 2, 0, 0));
        // A new action is created on every rebuild; the analysis panel and output pane it uses are
        // shared.
        fRunAnalysisAction = new RunAnalysisAction(fWindow, fController, getOutputPane(), fAnalysisPanel);
        fRunAnalysisButton = createSplitButton(fRunAnalysisAction);
        // The action keeps a reference to its split button.
        fRunAnalysisAction.setButton(fRunAnalysisButton);

        final MJAbstractAction buildAction;
        if (explicitBuild) {
            buildAction = new MJAbstractAction(BuiltInResources.getString("tab.build"), CoderResources.getIcon("Build_24.png")) {
                @Override
                public void actionPerformed(final ActionEvent actionEvent) {
                    // Forces a build through the build manager on demand.
                    fBuildManager.forceBuild();
                }
            };
            rangePanel.add(ToolstripUtils.createVerticalButton(buildAction));
        } else {
            buildAction = null;
        }
        rangePanel.add(fRunAnalysisButton);

        addToolstripListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent evt) {
                // Do not enable the action if a task is already running in the output pane.
                boolean enabled = fConversionModel.hasVariableNames() && !getOutputPane().isRunningTask();
                fRunAnalysisAction.setEnabled(enabled);
                if (buildAction != null) {
                    buildAction.setEnabled(!getOutputPane().isRunningTask());
                }
                // The popup hint is refreshed on every legacy change.
                fIdeClient.getPopupBarManager().updateHint();
            }
        });

        fIdeClient.getComponent().revalidate();
        fIdeClient.getComponent().repaint();
        return rangePanel;
    }

    /**
     * Requests a code info update.
     */
    private void updateCodeInfo() {
        // Asks the editor's code info model to update all of its content.
        fIde.getCodeInfoModel().updateAll();
    }

    /**
     * Initializes 'Navigation' panel and necessary fields containing function navigation.
     */
    private TSPanel createNavigationPanel() {
        final TSPanel navPanel = new TSPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navPanel.add(fComboBox.getComponent());

        // Resolves which function to open: the active function name if the current file's parse
        // tree declares it, otherwise the function name FunctionUtils reports for that file; null
        // when there is no file-backed artifact, no active name or no usable name.
        final TSButton button = new TSButton(new OpenInEditorAction(new ReturnRunnable<Function>() {
            @Override
            public Function run() {
                final String currentFunctionName = fIde.getActiveFunctionName();
                final NideSourceArtifact artifact = fIde.getCurrentSourceArtifact();

                if (currentFunctionName != null && artifact != null && artifact.isFile()) {
                    if (FunctionUtils.getFunctionNames(artifact.getCurrentMTree()).contains(currentFunctionName)) {
                        return Function.unspecializedFunction(artifact.getFile(), currentFunctionName);
                    }
                    // Otherwise fall back to the function named by the file
                    final String fileFunctionName = FunctionUtils.getFunctionName(artifact.getFile());
                    return fileFunctionName != null
                        ? Function.unspecializedFunction(artifact.getFile(), fileFunctionName) : null;
                }

                return null;
            }
        }));
        // Icon-only button: the action's text is removed.
        button.setText(null);

        navPanel.add(button);
        return navPanel;
    }

    /**
     * Two radio buttons choose whether fraction lengths or word lengths are proposed; the text
     * field edits the other quantity, so proposing fraction lengths means the user sets the
     * default word length and vice versa.
     */
    private TSPanel createSettingsPanel() {
        final TSPanel conversionPanel = new TSPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        final TSPanel settingsPanel = new TSPanel(new GridBagLayout());

        final TSPanel defaultLengthPanel = new TSPanel(new GridLayout(1, 1, 0, 0));

        conversionPanel.add(settingsPanel);
        conversionPanel.add(defaultLengthPanel);

        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;

        final TSRadioButton fractionRadio =
            new TSRadioButton(CoderResources.getString("f2f.radio.proposeFraction"));
        fractionRadio.setToolTipText(CoderResources.getString("f2f.radio.proposeFraction.tooltip"));
        fractionRadio.setName("f2f.radio.proposeFractionLengths");
        final TSRadioButton wordRadio =
            new TSRadioButton(CoderResources.getString("f2f.radio.proposeWord"));
        wordRadio.setToolTipText(CoderResources.getString("f2f.radio.proposeWord.tooltip"));
        wordRadio.setName("f2f.radio.proposeWordLengths");

        if (PlatformInfo.isMacintosh()) {
            fractionRadio.setFont(FontUtils.getSystemUIFont().deriveFont(11f));
            wordRadio.setFont(FontUtils.getSystemUIFont().deriveFont(11f));
        }

        // The group makes the two radio buttons mutually exclusive.
        final ButtonGroup group = new ButtonGroup();
        group.add(fractionRadio);
        group.add(wordRadio);

        settingsPanel.add(fractionRadio, c);
        c.gridy++;
        settingsPanel.add(wordRadio, c);

        final TSPanel defaultPanel = new TSPanel(new GridBagLayout());
        final TSLabel defaultLabel = new TSLabel();
        defaultLabel.setText(CoderResources.getString("f2f.label.defaultFractionLength"));
        // Make sure that the label matches the radio buttons
        defaultLabel.setFont(fractionRadio.getFont());
        if (PlatformInfo.isMacintosh()) {
            defaultLabel.setFont(FontUtils.getSystemUIFont().deriveFont(11f));
        }
        defaultPanel.add(defaultLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

        final MJTextField defaultLengthEntry;
        if (PlatformInfo.isMacintosh()) {
            defaultLengthEntry = new MJTextField();
            defaultLengthEntry.putClientProperty("JComponent.sizeVariant", "mini");
        } else {
            defaultLengthEntry = new TSTextField();
        }

        if (fData.isProposingFractionLengths()) {
            // Proposing fraction lengths means the field holds the default word length; otherwise
            // it holds the default fraction length, matching the label set below.
            defaultLengthEntry.setText(Integer.toString(fData.getDefaultWordLength()));
        } else {
            defaultLengthEntry.setText(Integer.toString(fData.getDefaultFractionLength()));
        }

        defaultLengthEntry.setColumns(3);
        defaultLengthEntry.setName("f2f.textfield.defaultLength");
        defaultPanel.add(defaultLengthEntry, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

        final MJPanel fillExtraSpacePanel = new MJPanel();
        fillExtraSpacePanel.setOpaque(false);
        defaultPanel.add(fillExtraSpacePanel, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));

        // The size is frozen while the label still shows the fraction-length text, before it may
        // switch to word-length text, so toggling the label later does not resize the panel.
        defaultPanel.setPreferredSize(defaultPanel.getPreferredSize());
        if (fData.isProposingFractionLengths()) {
            defaultLabel.setText(CoderResources.getString("f2f.label.defaultWordLength"));
        }
        c.gridy++;
        settingsPanel.add(defaultPanel, c);

        final TSDropDownButton settingsButton =
            new TSDropDownButton(CoderResources.getString("f2f.action.settings"),
                                 CoderResources.getIcon("settings.png"));
        settingsButton.setPopupListener(new PopupListener() {
            @Override
            public void onPopupEvent(final JComponent jComponent, final PopupCallback popupCallback) {
                // A fresh advanced settings table is built each time the drop-down opens.
                final AdvancedSettingsTable table = new AdvancedSettingsTable(fData, fConversionModel);
                final MJPanel panel = new MJPanel(new BorderLayout()) {
                    @Override
                    public Dimension getPreferredSize() {
                        // Popup content is fixed at 425 pixels wide; its height is the content
                        // height plus 2.
                        final double height = super.getPreferredSize().getHeight() + 2;
                        return new Dimension(425, (int)height);
                    }
                };

                panel.setBorder(new EmptyBorder(3, 3, 3, 3));
                panel.add(table.getComponent());
                popupCallback.show(panel);
            }
        });
        settingsButton.setOrientation(ButtonOrientation.VERTICAL);
        settingsButton.setToolTipText(CoderResources.getString("f2f.action.settings.tooltip"));
        settingsButton.setName("f2f.action.moreSettings");
        conversionPanel.add(settingsButton);
        if (PlatformInfo.isMacintosh()) {
            settingsButton.setFont(FontUtils.getSystemUIFont().deriveFont(11f));
        }

        // Shared by the item listener and the document listener: while a radio switch rewrites the
        // text field, the document events it causes must not store the displayed value as the new
        // setting.
        final Holder<Boolean> suppressLengthListener = new Holder<Boolean>(false);

        final ItemListener itemListener = new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent itemEvent) {
                // Only the SELECTED event acts; the deselection of the other button is ignored, so
                // one switch causes one update.
                if (itemEvent.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }

                suppressLengthListener.set(true);

                // Word radio selected means word lengths are proposed, so the field switches to
                // the default fraction length.
                if (wordRadio.isSelected()) {
                    defaultLabel.setText(CoderResources.getString("f2f.label.defaultFractionLength"));
                    defaultLengthEntry.setText(Integer.toString(fData.getDefaultFractionLength()));
                    fData.setProposeFractionLengths(false);
                    fController.updateProposedTypes();
                } else {
                    defaultLabel.setText(CoderResources.getString("f2f.label.defaultWordLength"));
                    defaultLengthEntry.setText(Integer.toString(fData.getDefaultWordLength()));
                    fData.setProposeFractionLengths(true);
                    fController.updateProposedTypes();
                }

                // Use invokeLater so that we turn off this suppression after considering
                // the DocumentEvent produced by our setting the text above.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        suppressLengthListener.set(false);
                    }
                });
            }
        };

        if (fData.isProposingFractionLengths()) {
            // Initial selection is made before the item listener is attached, so it triggers no
            // write and no re-proposal.
            fractionRadio.setSelected(true);
        } else {
            wordRadio.setSelected(true);
        }

        wordRadio.addItemListener(itemListener);
        fractionRadio.addItemListener(itemListener);

        addToolstripListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent evt) {
                // Unlike Analyze, these widgets are also disabled while the output pane has build
                // errors.
                final boolean enabled = fConversionModel.hasVariableNames() && !getOutputPane().isRunningTask() && !getOutputPane().hasBuildErrors();
                defaultLengthEntry.setEnabled(enabled);
                defaultLabel.setEnabled(enabled);
                wordRadio.setEnabled(enabled);
                fractionRadio.setEnabled(enabled);
                settingsButton.setEnabled(enabled);
            }
        });

        // Any edit re-parses the whole text: a valid integer is stored as the default fraction
        // length when the word radio is selected, otherwise as the default word length, and types
        // are re-proposed. Non-numeric or empty text is ignored; typing "16" stores 1 and then 16.
        defaultLengthEntry.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(final DocumentEvent event) {
                if (suppressLengthListener.get()) {
                    return;
                }

                try {
                    int newLength = Integer.parseInt(defaultLengthEntry.getText());
                    if (wordRadio.isSelected()) {
                        fData.setDefaultFractionLength(newLength);
                    } else {
                        fData.setDefaultWordLength(newLength);
                    }

                    fController.updateProposedTypes();
                } catch (NumberFormatException e) {
                    // Ignore non-numeric input
                }
            }

            // Deletions and attribute changes go through the same parse-and-store path.
            public void removeUpdate(final DocumentEvent event) {
                insertUpdate(event);
            }

            public void changedUpdate(final DocumentEvent event) {
                insertUpdate(event);
            }
        });

        fIdeClient.getComponent().revalidate();
        fIdeClient.getComponent().repaint();
        return conversionPanel;
    }

    /**
     * Initializes 'Verification' panel and necessary fields.
     */
    private TSPanel createConversionPanel() {
        GridBagConstraints c = new GridBagConstraints();

        TSPanel conversionPanel = new TSPanel(new GridBagLayout());

        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 6, 0, 6);

        // Recreated on each rebuild in automatic mode.
        fValidateAction = new ValidateTypesAction(fController);
        fVerifyAction = new VerifyAction(fWindow, fData, fController, fAnalysisTable, new Runnable() {
            @Override
            public void run() {
                // Verification completion saves GUI state.
                flushStateToDisk();
            }
        });

        TSButton validateTypesButton = ToolstripUtils.createVerticalButton(fValidateAction);
        TSSplitButton verifyNumericsButton = createSplitButton(fVerifyAction);
        fVerifyAction.setButton(verifyNumericsButton);

        addToolstripListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent evt) {
                // Validate needs a completed analysis, variable names, no running task, a proposed
                // type for every variable and no build errors.
                boolean enabled = fSimmedOrDerived && fConversionModel.hasVariableNames() && !getOutputPane().isRunningTask() && fConversionModel.hasAllProposedTypes() &&
                    !getOutputPane().hasBuildErrors();
                fValidateAction.setEnabled(enabled);
                // The icon shows the completed state whenever the status no longer needs
                // validation.
                fValidateAction.putValue(MJAbstractAction.SMALL_ICON,
                    CoderResources.getIcon(!fStatus.needsValidation() ? "validate_types_completed.png" : "validate_types.png"));

                // Verification requires validated types
                fVerifyAction.setEnabled(enabled && !fStatus.needsValidation());
            }
        });

        conversionPanel.add(validateTypesButton, c);
        c.gridx++;
        conversionPanel.add(verifyNumericsButton, c);

        fIdeClient.getComponent().revalidate();
        fIdeClient.getComponent().repaint();
        return conversionPanel;
    }

    /**
     * Initializes 'Help' panel containing the help button.
     */
    private TSPanel createHelpPanel() {
        TSPanel helpPanel = new TSPanel(new GridLayout(1, 1, 0, 0));
        // Help is opened for this panel's window and configuration.
        helpPanel.add(ToolstripUtils.createVerticalButton(new HelpAction(fWindow, fData.getConfiguration())));

        return helpPanel;
    }

    private TSSplitButton createSplitButton(final ActionWithPopupMenu action) {
        final TSSplitButton button = new TSSplitButton(action);
        button.setOrientation(ButtonOrientation.VERTICAL);
        button.setPopupListener(new PopupListener() {
            @Override
            public void onPopupEvent(final JComponent component, final PopupCallback callback) {
                // Any open popup bar is closed before the action shows its own menu, so the two
                // never overlap.
                fIdeClient.getPopupBarManager().closePopup();
                action.showPopup(callback);
            }
        });
        if (PlatformInfo.isMacintosh()) {
            // Matches the 11-point system font used by the other macOS controls here.
            button.setFont(FontUtils.getSystemUIFont().deriveFont(11f));
        }
        return button;
    }

    /**
     * Invoked when the Fixed-Point Tool has reached a "ready" state. The table is
     * displayed and any tasks waiting for the initial build are run.
     */
    private void enterReadyState() {
        // May run on every ready callback from the build manager; the queued tasks below run only
        // the first time.
        fStatus.refresh();

        // Make sure that table is initially visible
        getOutputPane().setTabVisible(TABLE_TAB_KEY, true);
        if (fData.isModeAutomatic()) {
            // The replacements tab is shown only in automatic mode.
            getOutputPane().setTabVisible(FUNCTION_REPLACEMENTS_TAB_KEY, true);
        }
        getOutputPane().activateTab(TABLE_TAB_KEY);

        fIdeClient.getPopupBarManager().enterReadyState();
        if (!fInitiallyBuilt) {
            // Set before the tasks run, so a task that calls whenInitiallyBuilt runs at once
            // instead of being added to the queue being iterated.
            fInitiallyBuilt = true;
            if (fPostInitialBuildTasks != null) {
                for (Runnable task : fPostInitialBuildTasks) {
                    task.run();
                }
                // The queue is dropped; later tasks run immediately.
                fPostInitialBuildTasks = null;
            }
        }
    }

    private boolean isPersistingGuiState() {
        // GUI state is saved only when a restoration helper was given to the constructor.
        return fRestorationHelper != null;
    }

    private void flushStateToDisk() {
        if (isPersistingGuiState()) {
            // Calls the MATLAB function emlcprivate with the save command and the helper's save
            // context, asking for no outputs.
            new Matlab().fevalNoOutput("emlcprivate", new Object[] {
                    "hdlSaveFixedPointGuiState",
                    fRestorationHelper.getStateSaveContext()
            });
        }
    }

}
