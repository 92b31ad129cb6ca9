/*
 * Builds the coder start step, where the user picks entry-point source files. A single prompt is
 * shown while collapsed; once expanded, the step shows an editable list of entry points and an
 * area for project location and numeric conversion mode. One ChooseSourceCodeController serves two
 * prompt widgets, InitialPromptWidget and ListEditorPrompt, and setExpanded switches which one it
 * drives as StartScreen changes state. Browsed, typed or dropped files go through the controller's
 * checks. Results come back through handlePendingFileCheckResults, which counts down the shared
 * fPendingFileCount before files are committed to the app model. Property listeners on the app
 * model and the entry-point file set keep the list's add button, the title, the fixed-point
 * controls and advisor completion in step with the model.
 */
package com.mathworks.toolbox.coder.wfa.setup;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.FacetAttribute;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.fixedpoint.NumericConversionMode;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.EntryPointCheckFailureType;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.toolbox.coder.nwfa.start.StartScreen;
import com.mathworks.toolbox.coder.nwfa.start.StartScreenContext;
import com.mathworks.toolbox.coder.nwfa.start.WidgetList;
import com.mathworks.toolbox.coder.nwfa.start.WidgetListModel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.screener.ProjectScreenerModel;
import com.mathworks.toolbox.coder.wfa.AbstractCoderStepView;
import com.mathworks.toolbox.coder.wfa.CoderStepModel;
import com.mathworks.toolbox.coder.wfa.core.DescriptionLabel;
import com.mathworks.toolbox.coder.wfa.core.FunctionNamePrompt;
import com.mathworks.toolbox.coder.wfa.core.ListEntryButton;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.widgets.CoderFileChooser;
import com.mathworks.toolbox.coder.widgets.CustomComboBox;
import com.mathworks.toolbox.coder.widgets.CustomComboModelContext;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Start screen choose source code view.
 */
public class CoderStartScreen extends AbstractCoderStepView {
    /**
     * Read only in stylize, which runs from the constructor, so setUseHeavyweightStyle affects
     * only screens built after the call; volatile makes a write from another thread visible to
     * later constructors.
     */
    private static volatile boolean sHeavyweightStyle = true;

    /**
     * Base width of 375 passed through GuiUtils.scaleForDPI, then handed to the WidgetList
     * together with the visible row count below.
     */
    private static final int LIST_WIDGET_WIDTH = GuiUtils.scaleForDPI(375);
    private static final int LIST_WIDGET_VISIBLE_ROWS = 3;

    private final InitialPromptWidget fInitialPrompt;
    private final ListEditorPrompt fEditorPrompt;
    private final StartScreen fStartPanel;
    private final DescriptionLabel fDescriptionLabel = new DescriptionLabel("");
    private final ChooseSourceCodeController fController;
    private final WidgetListModel<EntryPointItem> fListModel;
    private final EntryPointWidgetListPresenter fListPresenter;
    private final WidgetList<EntryPointItem> fList;
    private final CoderStartContext fCoderStartContext;
    private final ProjectLocationSelector fLocationSelector;
    private Runnable fToggleSelectionUpdater;

    private final MJComboBox fConversionModeSelector;
    private final Component fConversionModeLabel;

    /**
     * True while the start panel shows the list and bottom sections instead of the initial prompt;
     * change it only through setExpanded so the controller's view stays in step.
     */
    private boolean fExpanded;
    /**
     * Set by disableIfValid and not cleared in this class; while true, every refresh of the list's
     * add button leaves it disabled.
     */
    private boolean fLockedOut;
    /**
     * Number of check results still awaited for the current browse batch. executeBrowse sets it to
     * the selection size, and each handlePendingFileCheckResults lowers it. A value of zero or
     * less means the batch is done, so InitialPromptWidget may write its pending files to the
     * model. A result arriving at 0 turns it into -1.
     */
    private int fPendingFileCount;

    public CoderStartScreen(CoderApp app, StepModel model, Step step) {
        super(app, model, step);

        fInitialPrompt = new InitialPromptWidget();
        fEditorPrompt = new ListEditorPrompt();
        // The controller starts out driving the initial prompt, matching fExpanded being false.
        fController = new ChooseSourceCodeController(getApp(), fInitialPrompt);

        // Both prompts get the same controller; setExpanded later decides which of them is its
        // current view.
        fInitialPrompt.setController(fController);
        fEditorPrompt.setController(fController);

        // Build the project location selector
        fLocationSelector = createProjectLocationSelector();

        // The listener receives the selector through a ReturnRunnable that reads the field each
        // time it runs, rather than holding a direct reference.
        getApp().getModel().getEntryPointFileSet().addPropertyChangeListener(
                ChooseSourceCodeView.createEntryPointFileListener(model, step, new ReturnRunnable<ProjectLocationSelector>() {
                    @Override
                    public ProjectLocationSelector run() {
                        return fLocationSelector;
                    }
                }));

        // Build the list model that the table will use
        fListModel = createListModel();

        // Build the list presenter that will do the actual widget creation
        fListPresenter = createListPresenter();

        // Make the widget list
        fList = new WidgetList<EntryPointItem>(fListModel, fListPresenter,
                app.getAnimator(), LIST_WIDGET_WIDTH, LIST_WIDGET_VISIBLE_ROWS);

        // Align the header label with the prompt label
        fList.getComponent().setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 0));

        // Make the fixed point selector combo box
        fConversionModeSelector = createConversionModeSelector();
        // Styled like the other section headers; updateFixedPointToggleAction shows or hides it
        // depending on whether fixed point is available.
        fConversionModeLabel = configureAsSectionLabel(
                new MJLabel(CoderResources.getString("wfa.workflow.numericConversion.label")));

        // Create the start panel that will wrap up the list and prompt in an animated container
        updateConversionModeSelectorModel();
        // The context's constructor places fList, fLocationSelector, fConversionModeSelector and
        // fConversionModeLabel into its panels, so it must come after all of them; StartScreen in
        // turn needs the finished context.
        fCoderStartContext = new CoderStartContext();
        fStartPanel = new StartScreen(fCoderStartContext, app.getAnimator());
        // Must follow the StartScreen creation because it enables or disables the workflow toggle
        // on fStartPanel.
        updateFixedPointToggleAction();

        // Assemble the stuff together
        getContentPane().add(fStartPanel.getComponent());

        // Adding rows is allowed only when the step is not locked out and the model accepts
        // several entry points; the property listener below re-evaluates the same expression.
        fList.setAddEnabled(!fLockedOut && isSupportsMultipleEntryPoints());

        getApp().getModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                // Whatever property changed, the listener ends by refreshing the start panel
                // title.
                if (e.getPropertyName().equals("generic-artifact")) {
                    // A new generic artifact can change whether fixed point is offered and which
                    // conversion modes the combo box lists.
                    updateFixedPointToggleAction();
                } else if (e.getPropertyName().equals(FacetAttribute.SUPPORTS_MULTIPLE_ENTRYPOINTS.getKey())) {
                    fList.setAddEnabled(!fLockedOut && isSupportsMultipleEntryPoints());
                    fList.getComponent().revalidate();
                    fList.getComponent().repaint();
                } else if (e.getPropertyName().equals("entry-point-being-analyzed")) {
                    // Refreshes the advisor's completion state when the model reports a change of
                    // the entry point being analyzed.
                    getApp().getAdvisor().getModel().refreshCompletion(null);
                }
                fStartPanel.updateTitle();
            }
        });

        getEntryPointFileSet().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                // A change to the file list regenerates the default value of the MEX output file
                // parameter, and the panel expands once the model reports an entry point.
                if (e.getPropertyName().equals("files")) {
                    Configuration config = getApp().getModel().getConfiguration();
                    config.regenerateDefault(config.getTarget().getParam("param.mex.outputfile"));
                    if (getApp().getModel().getEntryPoint() != null) {
                        setExpanded(true);
                    }
                }
                // Completion is refreshed on the event dispatch thread for every property of the
                // file set, whichever thread fired the event.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        getApp().getAdvisor().getModel().refreshCompletion(null);
                    }
                });
            }
        });

        // Runs after the list, presenter and location selector exist, since it styles all three.
        stylize();

        // Called last because the drop target installed here reads fListModel and the entry-point
        // file set.
        fInitialPrompt.init();
    }

    @NotNull
    private ProjectLocationSelector createProjectLocationSelector() {
        // The overrides read fCoderStartContext only when a warning is added or removed, not while
        // the selector is built, because the context is created later in the constructor. Warnings
        // go into row 5 of the bottom section, the last row of its "d, 3dlu, p, 15dlu, p" layout,
        // centred and bottom-aligned.
        return new ProjectLocationSelector(getApp(), getModel()) {
            @Override
            protected void addLocationWarning(@NotNull Component warningPanel) {
                fCoderStartContext.getBottomSection().add(warningPanel,
                        new CellConstraints(1, 5, CellConstraints.CENTER, CellConstraints.BOTTOM));
            }

            @Override
            protected void removeLocationWarning(@NotNull Component warningPanel) {
                fCoderStartContext.getBottomSection().remove(warningPanel);
            }
        };
    }

    /**
     * Builds a two-item Boolean combo box for GPU code generation. Each item is shown with a name
     * and description from resources. A user selection writes the flag to the configuration, and a
     * "param.gpu.Enabled" property change on the model pushes the configuration value back into
     * the selection.
     */
    private CustomComboBox<Boolean> createGpuCoderComboBox() {
        final String enabledStr =  CoderResources.getString("wfa.workflow.gpu.cuda");
        final String disabledStr =  CoderResources.getString("wfa.workflow.gpu.none");
        final String enabledDesc =  CoderResources.getString("wfa.workflow.gpu.cuda.desc");
        final String disabledDesc =  CoderResources.getString("wfa.workflow.gpu.none.desc");

        CustomComboBox<Boolean> comboBox = new CustomComboBox<Boolean>(new CustomComboModelContext() {
            @Override
            public String getName(Object o) {
                return Boolean.TRUE.equals(o) ? enabledStr : disabledStr;
            }

            @Override
            public String getShortName(Object o) {
                return getName(o);
            }

            @Override
            public Icon getIcon(Object o) {
                return null;
            }

            @Override
            public String getDescription(Object o) {
                return Boolean.TRUE.equals(o) ? enabledDesc : disabledDesc;
            }
        });
        // false is added first, so the no-GPU choice is listed before the CUDA choice.
        comboBox.addItem(false);
        comboBox.addItem(true);
        comboBox.setSelectedItem(Utilities.isGpuCoderEnabled(getApp().getModel().getConfiguration()));
        comboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                Utilities.setGpuCoderEnabled(getApp().getModel().getConfiguration(), (Boolean) comboBox.getSelectedItem());
            }
        });

        getApp().getModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("param.gpu.Enabled")) {
                    // The configuration is read again, rather than taken from the event, so the
                    // combo box shows whatever the configuration holds after the change.
                    comboBox.setSelectedItem(Utilities.isGpuCoderEnabled(getApp().getModel().getConfiguration()));
                }
            }
        });

        comboBox.setName("wfa.start.gpuCoderComboBox");

        return comboBox;
    }

    /**
     * Instructs all new instances of the setup view to use or not use heavyweight
     * UI styling.
     *
     * @param useHeavyweightStyle {@code true} to use heavyweight style, or {@code false}
     *        for lightweight style.
     */
    public static void setUseHeavyweightStyle(boolean useHeavyweightStyle) {
        sHeavyweightStyle = useHeavyweightStyle;
    }

    @Override
    protected boolean shouldActivateScreener() {
        // This step always asks the base view to activate the screener.
        return true;
    }

    private void updateFixedPointToggleAction() {
        // Fixed point is offered only when the current artifact is not already FIXED_POINT and the
        // model lists FIXED_POINT among its supported artifacts. For example, with artifact GPU
        // and FIXED_POINT supported, the toggle is enabled and the label shown. With artifact
        // FIXED_POINT, both are turned off.
        boolean fixedPointAvailable = getApp().getModel().getGenericArtifact() != GenericArtifact.FIXED_POINT &&
                getApp().getModel().getSupportedGenericArtifacts().contains(GenericArtifact.FIXED_POINT);
        fStartPanel.setWorkflowToggleActionEnabled(fixedPointAvailable);
        fConversionModeLabel.setVisible(fixedPointAvailable);
        // The mode list is rebuilt before the model's current mode is selected, because a GPU
        // artifact drops FIXED_POINT from the list.
        updateConversionModeSelectorModel();
        // The selector's setSelectedItem override writes the mode straight back to the app model,
        // so this line also stores the mode it reads.
        fConversionModeSelector.setSelectedItem(getApp().getModel().getNumericConversionMode());
    }

    private void stylize() {
        fList.setBorderColor(WidgetList.BORDER_COLOR);
        fListPresenter.setShowTitle(false);
        configureAsSectionLabel(fLocationSelector.getPromptLabel());
        // Heavyweight style draws a filled header, vertical borders and a white background.
        // Lightweight style drops all three, clears the background and darkens the inner and outer
        // border colours with factors 0.2 and 0.15.
        if (sHeavyweightStyle) {
            fListPresenter.setDrawHeader(true);
            fListPresenter.setFillHeader(true);
            fList.setPaintVerticalBorders(true);
            fListPresenter.setBackground(Color.WHITE);
            fList.setInnerBorderColor(WidgetList.INNER_BORDER_COLOR);
            fList.setBorderColor(WidgetList.BORDER_COLOR);
        } else {
            fListPresenter.setDrawHeader(false);
            fListPresenter.setFillHeader(false);
            fList.setPaintVerticalBorders(false);
            fListPresenter.setBackground(null);
            fList.setInnerBorderColor(GuiDefaults.darken(WidgetList.INNER_BORDER_COLOR, 0.2f));
            fList.setBorderColor(GuiDefaults.darken(WidgetList.BORDER_COLOR, 0.15f));
        }
    }

    private WidgetListModel<EntryPointItem> createListModel() {
        // addNewEntry appends a blank EntryPointItem at index getSize(), that is, after the last
        // row.
        WidgetListModel<EntryPointItem> model = new WidgetListModel<EntryPointItem>() {
            @Override
            public void addNewEntry() {
                add(getSize(), new EntryPointItem());
            }
        };
        // The list is seeded with the file set's current files in the order the file set returns
        // them.
        for (File file : getEntryPointFileSet().getFiles())
            model.addElement(new EntryPointItem(file));
        return model;
    }

    private EntryPointWidgetListPresenter createListPresenter() {
        // Every row is edited through the one fEditorPrompt component; the RowEditor simply
        // forwards text, focus, commit and cancel to that prompt.
        return new EntryPointWidgetListPresenter(getApp(),
                new EntryPointWidgetListPresenter.RowEditor() {
                    @Override
                    public Component getComponent() {
                        return fEditorPrompt.getComponent();
                    }

                    @Override
                    public void setText(String text, boolean suppressAnalysis) {
                        // The suppression flag is on only while this setText runs, then reset to
                        // false, so later typing in the field is analyzed again.
                        fEditorPrompt.setSuppressTextFieldReaction(suppressAnalysis);
                        fEditorPrompt.getTextComponent().setText(text);
                        fEditorPrompt.setSuppressTextFieldReaction(false);
                    }

                    @Override
                    public String getText() {
                        return fEditorPrompt.getTextComponent().getText();
                    }

                    @Override
                    public void requestFocus() {
                        fEditorPrompt.getTextComponent().requestFocus();
                    }

                    @Override
                    public void commit() {
                        // Committing simulates pressing Enter in the prompt, so it follows the
                        // same analysis path as a user's Enter key.
                        fEditorPrompt.fireArtificialEnter();
                    }

                    @Override
                    public void cancel() {
                        cancelPendingChange();
                    }
                }) {
            @Override
            File doBrowse(File startingFile) {
                File result = executeBrowse(startingFile, false);
                fEditorPrompt.getTextComponent().requestFocus();
                return result != null && !getApp().getModel().getEntryPointFiles().contains(result) ?
                        result : null;
            }

            @Override
            public void checkinEditor(EntryPointItem row) {
                // A row without a file gets back the file captured at checkout before the
                // presenter takes the editor back.
                if (row.getFile() == null) {
                    fEditorPrompt.restoreInitialFile();
                }
                super.checkinEditor(row);
            }

            @Override
            public Component checkoutEditor(EntryPointItem row) {
                // Records the row and its current file before the editor is shown, so a cancel can
                // restore that file.
                fEditorPrompt.setEditingItem(row);
                return super.checkoutEditor(row);
            }
        };
    }

    @NotNull
    private MJComboBox createConversionModeSelector() {
        // Combo box of NumericConversionMode values showing each mode's text and description.
        return new CustomComboBox<NumericConversionMode>(new CustomComboModelContext<NumericConversionMode>() {
            @Override
            public String getName(Object o) {
                return ((NumericConversionMode)o).getText();
            }

            @Override
            public String getShortName(Object o) {
                return getName(o);
            }

            @Override
            public Icon getIcon(Object o) {
                return null;
            }

            @Override
            public String getDescription(Object o) {
                return ((NumericConversionMode)o).getDescription();
            }
        }) {
            @Override
            public void setSelectedItem(Object obj) {
                // Every selection, including programmatic calls from updateFixedPointToggleAction
                // and user choices, is written to the app model after the combo box updates.
                super.setSelectedItem(obj);
                NumericConversionMode nc = (NumericConversionMode)obj;
                getApp().getModel().setNumericConversionMode(nc);
            }
        };
    }

    private void updateConversionModeSelectorModel() {
        // Lists every NumericConversionMode in declaration order, without FIXED_POINT when the
        // generic artifact is GPU. The new model keeps the selector's previous selection, so
        // rebuilding the list does not reset the choice.
        Vector<NumericConversionMode> conversoinModes = new Vector<>(Arrays.asList(NumericConversionMode.values()));
        if (getApp().getModel().getGenericArtifact() == GenericArtifact.GPU) {
            conversoinModes.remove(NumericConversionMode.FIXED_POINT);
        }
        ComboBoxModel comboBoxModel = new DefaultComboBoxModel<NumericConversionMode>(conversoinModes);

        // If fConversionModeSelector.getModel() is not set, the selectedItem is null.
        // In this case, we shouldn't set the comboBoxModel's item be
        // a valid object such as "NumericConversionMode.NATIVE_FLOATING_POINT".
        comboBoxModel.setSelectedItem(
                fConversionModeSelector.getModel() != null ? fConversionModeSelector.getSelectedItem() : null);
        fConversionModeSelector.setModel(comboBoxModel);
    }

    private boolean isSupportsMultipleEntryPoints() {
        return getApp().getModel().supportsMultipleEntryPoints();
    }

    /**
     * Puts up a browse dialog and queues the selected files for checking.
     *
     * @param startingFile a location to start in
     * @param allowMultipleSelection whether or not to allow selecting multiple files
     * @return the selected file, or the last one when several are selected
     */
    @Nullable
    private File executeBrowse(@Nullable File startingFile, final boolean allowMultipleSelection) {
        File dialogLocation;
        // The dialog opens in the folder holding startingFile, or in MATLAB's current folder when
        // there is none.
        if (startingFile != null) {
            dialogLocation = startingFile.getParentFile();
        } else {
            dialogLocation = MatlabPathModel.getInstance().getCurrentFolder().toFile();
        }

        File[] selected = CoderFileChooser.selectMultipleFiles(dialogLocation,
                new CoderFileChooser.FileChooserClient() {
                    @Override
                    protected void runWithFileChooser(MJFileChooserPerPlatform chooser) {
                        // The filter covers all MATLAB code files when .mlx support is on,
                        // otherwise only M-files.
                        chooser.addChoosableFileFilter(CoderFileSupport.isCoderMlxEnabled() ?
                                                               MatlabProductFileExtensionFilter.getMatlabCodeFileFilter() :
                                                               MatlabProductFileExtensionFilter.getMFileFilter());
                        // Multiple selection needs both the caller's request and a model that
                        // supports several entry points.
                        chooser.setMultiSelectionEnabled(allowMultipleSelection && getApp().getModel().supportsMultipleEntryPoints());
                        chooser.showOpenDialog(fInitialPrompt.getTextComponent().getComponent());
                        // runWithoutFileChooser is also called after the dialog closes, so the
                        // count is zeroed before the selection below sets it again.
                        runWithoutFileChooser();
                    }

                    @Override
                    protected void runWithoutFileChooser() {
                        fPendingFileCount = 0;
                    }
                });

        if (selected != null && selected.length > 0) {
            // With several files, each is checked through checkAndAdd and the count is set to the
            // selection size, so InitialPromptWidget holds its commits until the last result. The
            // last file in the array is returned.
            if (selected.length > 1) {
                File result = null;
                fPendingFileCount = selected.length;
                for (File file : selected) {
                    fController.checkAndAdd(file.getAbsolutePath());
                    result = file;
                }
                return result;
            } else {
                // A single file is checked with checkAndAddLocation, passing the name from
                // FileLocation.getNameBeforeDot; the count is 1, so its result commits at once.
                File result = selected[0];
                fPendingFileCount = 1;
                String trimmedName = new FileLocation(result).getNameBeforeDot();
                fController.checkAndAddLocation(result.getAbsolutePath(), null, trimmedName);
                return result;
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean shouldStretch() {
        return true;
    }

    @Override
    protected String getHelpKey() {
        return "help_button_select_source_files";
    }

    @Override
    protected void doActivate(ToolbarBuilder builder, boolean active) {
        // The start panel is assembled on each activation. The panel expands when the file set
        // already has files. Otherwise, if it is still collapsed, focus goes to the initial
        // prompt.
        fStartPanel.assemble();
            if (!getEntryPointFileSet().getFiles().isEmpty()) {
                setExpanded(true);
            } else if (!isExpanded()) {
            fInitialPrompt.getTextComponent().requestFocus();
        }
    }

    @Override
    public void dispose() {
        // Both prompt widgets are disposed along with the view, since the base class does not know
        // about them.
        super.dispose();
        fInitialPrompt.dispose();
        fEditorPrompt.dispose();
    }

    private void updateDescriptionLabel() {
        GenericArtifact genericArtifact = getApp().getModel().getGenericArtifact();
        // Shows the artifact's workflow description followed by the select label as HTML, or an
        // empty label when no generic artifact is set.
        fDescriptionLabel.setText(genericArtifact == null
                ? "" : "<html>" + genericArtifact.getWorkflowDescription() +
                CoderResources.getString("wfa.start.select.label") + "</html>");
    }

    private FileSetInstance getEntryPointFileSet() {
        return getApp().getModel().getEntryPointFileSet();
    }

    private void setExpanded(boolean expanded) {
        // A call with the current state does nothing; otherwise the panel changes state and the
        // controller is retargeted to the list editor when expanded, or the initial prompt when
        // collapsed.
        if (fExpanded != expanded) {
            fStartPanel.setExpanded(fExpanded = expanded);
            fController.setView(fExpanded ? fEditorPrompt : fInitialPrompt);
        }
    }

    private void cancelPendingChange() {
        // Only a row whose file is still null is reset to the file it had at checkout; a row that
        // already holds a file keeps its edit.
        if (fEditorPrompt.getEditingItem() != null) {
            if (fEditorPrompt.getEditingItem().getFile() == null)
                fEditorPrompt.restoreInitialFile();
        }
    }

    private void disableIfValid() {
        // The step is locked only when an entry point exists, the choose-source-files step is
        // complete and every entry point is valid. fLockedOut ensures the controls are disabled
        // once, and the null check guards the location selector.
        if (getApp().getModel().getEntryPoint() == null)
            return;
        if (getModel().isCompleted(CoderStepModel.CHOOSE_SOURCE_FILES_STEP) &&
                getApp().getModel().getEntryPointWatcher().isAllValid()) {
            if (!fLockedOut) {
                fLockedOut = true;
                fListPresenter.setForceDisable(true);
                fInitialPrompt.setEnabled(false);
                fList.setEnabled(false);
                fEditorPrompt.setEnabled(false);
                if(fLocationSelector!=null){
                    fLocationSelector.setEnabled(false);
                }
            }
        }
    }

    private boolean isExpanded() {
        return fExpanded;
    }

    private static Component createSectionLabel(String text) {
        return configureAsSectionLabel(new MJLabel(text));
    }

    private static Component configureAsSectionLabel(Component comp) {
        // Section headers use the de-emphasised foreground and the coder font at size 18 scaled
        // for DPI. The component is returned so calls can be chained.
        comp.setForeground(GuiDefaults.DEEMPHASIZED_TEXT_FOREGROUND);
        comp.setFont(GuiDefaults.getCoderFont().deriveFont((float)
                GuiUtils.scaleForDPI(18)));
        return comp;
    }

    /**
     * Supplies StartScreen with its three sections, workflow toggle, labels and title, and
     * forwards "title" change events to StartScreen's listeners.
     */
    private class CoderStartContext implements StartScreenContext {
        private final PropertyChangeSupport fPropertyChangeSupport;

        private final JComponent fListWrapper;
        private final JComponent fSouthWrapper;

        private List<MJAbstractAction> fWorkflowChoiceActions;
        private List<MJAbstractAction> fFixedPointToggleActions;

        CoderStartContext() {
            fPropertyChangeSupport = new PropertyChangeSupport(this);
            // The list wrapper stacks the function list title, a 6dlu gap and the entry-point
            // list.
            fListWrapper = new MJPanel(new FormLayout("p", "p, 6dlu, p"));

            CellConstraints cc = new CellConstraints();
            fListWrapper.add(createSectionLabel(
                            CoderResources.getString("wfa.start.functionList.title")),
                    cc.xy(1, 1));
            fListWrapper.add(fList.getComponent(), cc.xy(1, 3));

            // The bottom section holds the location selector in row 1 and the conversion area in
            // row 3. Row 5 is filled only by location warnings from the selector.
            fSouthWrapper = new MJPanel(new FormLayout("d:grow", "d, 3dlu, p, 15dlu, p"));
            fSouthWrapper.add(fLocationSelector.getComponent(), cc.xy(1, 1));

            // The conversion label sits in column 1 and the combo box in column 3, with a 6dlu gap
            // between them.
            JComponent conversionArea = new MJPanel(new FormLayout("d, 6dlu, d", "p, 4dlu, p"));
            conversionArea.add(fConversionModeSelector, cc.xy(3, 1));
            conversionArea.add(fConversionModeLabel, cc.xy(1, 1));
            fSouthWrapper.add(conversionArea, cc.xy(1, 3));
            getApp().getModel().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // An artifact change rewrites the description label and fires "title" with the
                    // event's old and new values. PropertyChangeSupport skips the event when those
                    // values are equal and non-null.
                    if (evt.getPropertyName().equals("generic-artifact")) {
                        updateDescriptionLabel();
                        fPropertyChangeSupport.firePropertyChange("title", evt.getOldValue(), evt.getNewValue());
                    }
                }
            });

            updateDescriptionLabel();
        }

        @NotNull JComponent getBottomSection() {
            return fSouthWrapper;
        }

        @Override
        public void setStartScreen(StartScreen startScreen) {
        }

        @Override
        public List<MJAbstractAction> getWorkflowChoiceActions() {
            return null;
        }

        @Override
        public JComponent getWorkflowToggleComponent() {
            // The workflow toggle StartScreen places is the numeric conversion combo box itself.
            return fConversionModeSelector;
        }

        @Override
        public String getWorkflowLabel() {
            return CoderResources.getString("wfa.start.workflow.label");
        }

        @Override
        public String getWorkflowToggleLabel() {
            return CoderResources.getString("wfa.workflow.numericConversion.label");
        }

        @Override
        public String getWorkflowToggleTooltip() {
            return CoderResources.getString("wfa.start.tooltip.fixpt");
        }

        @Override
        public String getTitle() {
            return getApp().getModel().getAppTitle();
        }

        @Override
        public int getSectionCount() {
            return 3;
        }

        @Override
        public Component getSectionComponent(int section) {
            if (section == 0) { // 0: the entry-point prompt area
                return fInitialPrompt.getComponent();
            } else if (section == 1) { // 1: the list of entry points
                return fListWrapper;
            } else { // otherwise: the project location and conversion mode area
                return fSouthWrapper;
            }
        }

        @Override
        public boolean isSectionActive(int section, boolean expanded) {
            // Parsed as (section != 0) == expanded. Section 0 is active only when collapsed, and
            // sections 1 and 2 only when expanded; for example, section 2 with expanded true gives
            // true == true.
            return section != 0 == expanded;
        }

        @Override
        public void expansionNotify(boolean expanded) {
            // Score animation starts only when expanding with at least one entry-point file in the
            // model.
            if (expanded && !getApp().getModel().getEntryPointFiles().isEmpty())
                fListPresenter.enableScoreAnimation();
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            fPropertyChangeSupport.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            fPropertyChangeSupport.removePropertyChangeListener(listener);
        }
    }

    /**
     * Entry point prompt widget for when there are 0 items in the list.
     */
    private class InitialPromptWidget extends BasePromptWidget {
        private final JComponent fPanel;
        private final Widgets.BlockingLayerUI<JComponent> fBlocker;
        /**
         * Valid files from the current browse batch, held until fPendingFileCount reaches zero or
         * less and then written to the model together.
         */
        private final List<File> fPending;

        /** Set to true while we're busy waiting for the Screener to finish */
        private boolean fForceBusy;

        InitialPromptWidget() {
            // fDescriptionLabel is a field initializer of the outer class, which runs before the
            // outer constructor body creates this widget; the assert checks that order when
            // assertions are on.
            assert fDescriptionLabel != null;

            fPending = new LinkedList<File>();
            fPanel = new MJPanel(new BorderLayout());

            // Add the description label to the north
            JComponent northPanel = new MJPanel(new FormLayout(
                    // First column is as wide as the busy affordance so the label lines up with the prompt
                    new ColumnSpec[] {new ColumnSpec(Sizes.pixel(getBusyAffordance().getComponent().getPreferredSize().width)),
                            ColumnSpec.decode("fill:min(300dlu;pref)")},
                    new RowSpec[]{new RowSpec(Sizes.PREFERRED)}));
            // The label goes in column 2, whose width is the smaller of 300dlu and the label's
            // preferred width.
            northPanel.add(fDescriptionLabel.getComponent(), new CellConstraints(2,1));
            fPanel.add(northPanel, BorderLayout.NORTH);

            // Add the "browse" button and the prompt area
            AbstractButton browseButton = new ListEntryButton(ListEntryButton.ButtonType.BROWSE);
            browseButton.setToolTipText(CoderResources.getString("wfa.start.tooltip.browse"));
            browseButton.setName("wfa.browseButton");
            browseButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The initial prompt's browse button asks for multiple selection;
                    // executeBrowse still needs model support to allow it.
                    executeBrowse(null, true);
                }
            });
            final JComponent promptArea = ChooseSourceCodeView.configurePromptArea(new MJPanel(), this, browseButton,
                    Widgets.wrapAndIgnoreRedundantInvalidates(getBusyAffordance().getComponent()));
            promptArea.setBorder(BorderFactory.createEmptyBorder(20, 4, 4, 4));
            // The prompt area is fixed at PROMPT_AREA_WIDTH wide, keeping its own preferred
            // height.
            promptArea.setPreferredSize(new Dimension(
                    ChooseSourceCodeView.PROMPT_AREA_WIDTH, promptArea.getPreferredSize().height));

            // The blocking layer is switched on while the prompt waits for the screener, so the
            // prompt area is blocked during that wait.
            final JLayer<JComponent> promptWrapper = new JLayer<JComponent>(promptArea,
                    fBlocker = new Widgets.BlockingLayerUI<JComponent>());

            // Lays its one child out shifted right by the busy affordance's width and adds that
            // width to its preferred size, keeping the prompt in line with the description label's
            // column.
            JComponent promptWrapperPanel = new MJComponent() {
                @Override
                public void doLayout() {
                    int leblingOffset = getBusyAffordance().getComponent().getPreferredSize().width;
                    getComponent(0).setBounds(leblingOffset, 0, getWidth() - leblingOffset, getHeight());
                }

                @Override
                public Dimension getPreferredSize() {
                    Dimension size = getComponent(0).getPreferredSize();
                    size.width += getBusyAffordance().getComponent().getPreferredSize().width;
                    return size;
                }
            };
            promptWrapperPanel.add(promptWrapper);
            fPanel.add(promptWrapperPanel);
        }

        void init() {
            // Drops onto the initial panel go through the controller. The target counts as
            // multiple-entry-point mode whenever the list has any rows, and the busy spinner
            // starts when a drop begins its check.
            ChooseSourceCodeView.installDropSupport(fPanel,
                    new ChooseSourceCodeView.EntryPointDropTarget(getEntryPointFileSet(), fController, getApp()) {
                @Override
                boolean isUsingMultipleEntryPoints() {
                    return fListModel.getSize() > 0;
                }

                @Override
                void enableMultipleEntryPoints() {
                    // Intentionally empty.
                }

                @Override
                void startingCheckAndAdd() {
                    setBusy(true);
                }
            });
        }

        @Override void setBusy(boolean busy) {
            // fForceBusy is OR-ed in, so other callers' setBusy(false) cannot hide the spinner
            // while the screener wait is in progress.
            super.setBusy(busy || fForceBusy);
        }

        @Override
        Component getComponent() {
            return fPanel;
        }

        @Override
        void onPromptChange() {
            // While collapsed with exactly one list row, editing the prompt text empties the list;
            // with zero or several rows nothing happens.
            if (!isExpanded() && fListModel.getSize() == 1)
                fListModel.removeAllElements();
        }

        @Override
        void commitFileSelection(File file) {
            // A null file only flushes what is already pending. When the batch is done, the
            // model's entry points and the pending files are merged in a LinkedHashSet, which
            // keeps existing order and drops duplicates.
            if (file != null) {
                fPending.add(file);
            }
            if (fPendingFileCount <= 0) {
                Set<File> entryPoints = new LinkedHashSet<File>(getApp().getModel().getEntryPointFiles());
                entryPoints.addAll(fPending);
                getApp().getModel().setEntryPoints(entryPoints);
                fPending.clear();
            }

            // When collapsed, the panel expands at once if the screener already has a report. If
            // not, and the batch is done, the prompt is blocked and made read-only until a
            // screener change brings a report. The listener then removes itself, unblocks the
            // prompt and expands. With results still outstanding, nothing happens here yet.
            if (!isExpanded()) {
                final ProjectScreenerModel screenerModel =
                        getApp().getModel().getScreenerModel();

                if (screenerModel.getReportModel() != null) {
                    // Code in the Screener area is current; expand the view.
                    setExpanded(true);
                } else if (fPendingFileCount <= 0) {
                    // Show a busy treatment while we wait for the Screener to run.
                    fForceBusy = true;
                    setBusy(true);
                    getTextComponent().setEditable(false);
                    fBlocker.setBlocking(true);

                    // Wait for the screener to finish, then expand the view.
                    screenerModel.addChangeListener(new ChangeListener() {
                        @Override public void stateChanged(ChangeEvent e) {
                            if (screenerModel.getReportModel() != null) {
                                screenerModel.removeChangeListener(this);
                                setBusy(fForceBusy = false);
                                getTextComponent().setEditable(true);
                                fBlocker.setBlocking(false);
                                setExpanded(true);
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Prompt widget for when we have at least one item in the list. In this version, the busy
     * affordance goes next to the function prompt.
     */
    private class ListEditorPrompt extends BasePromptWidget {
        private final JComponent fPromptArea;

        private EntryPointItem fEditingItem;
        private File fStartingFile;

        ListEditorPrompt() {
            // Cancelling the editor resets a row that has no file and then closes the list's
            // editor.
            super(new Runnable() {
                @Override
                public void run() {
                    cancelPendingChange();
                    fList.stopEditing();
                }
            });

            // Columns are a 1dlu margin, the growing function prompt, a 2dlu gap, the busy
            // affordance and a 2dlu margin. Not honouring visibility keeps the affordance's column
            // sized while the spinner is hidden, so the prompt does not shift when it appears.
            FormLayout layout = new FormLayout("1dlu, p:grow, 2dlu, p, 2dlu", "1dlu, center:p:grow, 1dlu");
            layout.setHonorsVisibility(false);
            fPromptArea = new MJPanel(layout);
            fPromptArea.setOpaque(false);
            CellConstraints cc = new CellConstraints();
            fPromptArea.add(getFunctionPromptWrapper(), cc.xy(2, 2));
            fPromptArea.add(getBusyAffordance().getComponent(), cc.xy(4, 2));
        }

        @Override
        protected FunctionNamePrompt createFunctionPrompt(ParameterRunnable<String> onAnalyze, Runnable onCancel) {
            // Prompt messages are shown as closable error notifications; any earlier one is hidden
            // first, so only one is shown at a time.
            return new FunctionNamePrompt(onAnalyze, onCancel) {
                @Override
                public void hideMessage() {
                    hideClosableNotification();
                }

                @Override
                public void showMessage(String pendingMessage) {
                    hideMessage();
                    showClosableNotification(pendingMessage, BuildErrorSeverity.ERROR, false, null);
                }
            };
        }

        @Override void onPromptChange() {
        }

        void setEditingItem(EntryPointItem item) {
            fEditingItem = item;
            // Captures the row's file at checkout; restoreInitialFile puts it back.
            fStartingFile = fEditingItem != null ? fEditingItem.getFile() : null;
        }

        void restoreInitialFile() {
            if (fEditingItem != null)
                fEditingItem.setFile(fStartingFile);
        }

        EntryPointItem getEditingItem() {
            return fEditingItem;
        }

        @Override
        void commitFileSelection(File file) {
            // Editing stops only if the list is still editing this very row, so a late result does
            // not close an editor opened on another row.
            if (fEditingItem != null) {
                fEditingItem.setFile(file);
                if (fList.isEditing() && fListModel.get(fList.getEditingIndex()).equals(fEditingItem))
                    fList.stopEditing();
            }
        }

        @Override
        public void onWhichBeginning(String functionName) {
            super.onWhichBeginning(functionName);
            setBusy(true);
        }

        @Override
        public void onPromptTextAnalyzed(boolean valid) {
            super.onPromptTextAnalyzed(valid);
            setBusy(false);
        }

        @Override
        Component getComponent() {
            return fPromptArea;
        }
    }

    private abstract class BasePromptWidget extends EntryPointPromptWidget {
        /**
         * Each prompt widget owns its own busy affordance, and fBusy records whether it is
         * currently shown.
         */
        private final BusyAffordance fBusyAffordance = GuiDefaults.getBusyAffordance();
        private boolean fBusy;

        BasePromptWidget() {
            this(null);
        }

        BasePromptWidget(Runnable onCancel) {
            super(getApp(), onCancel);
            fBusyAffordance.getComponent().setName("entrypoint.wheel");
        }

        void fireArtificialEnter() {
            // Simulates the Enter key, so a commit follows the same analysis path as a user's
            // Enter.
            getTextComponent().doEnter();
        }

        BusyAffordance getBusyAffordance() {
            return fBusyAffordance;
        }

        void setBusy(boolean busy) {
            // Repeated calls with the same state return early. Otherwise the spinner is shown and
            // started or hidden and stopped, the list's busy state follows, and the advisor is
            // forcibly disabled while busy.
            if (fBusy == busy)
                return;
            fBusyAffordance.getComponent().setVisible(fBusy = busy);
            if (busy)
                fBusyAffordance.start();
            else
                fBusyAffordance.stop();
            fList.setBusy(busy);
            getApp().getAdvisor().setForcedDisabled(busy);
        }

        @Override
        public void onWhichBeginning(String functionName) {
            super.onWhichBeginning(functionName);
            setBusy(true);
        }

        @Override
        public void onPendingFileCheckReturned(EntryPointCheckFailureType failureType) {
            super.onPendingFileCheckReturned(failureType);
            setBusy(false);
            // When the check reports a pre-existing function, the list editor is closed as well as
            // the spinner being stopped.
            if (failureType == EntryPointCheckFailureType.PRE_EXISTING_FUNCTION) {
                fList.stopEditing();
            }
        }

        @Override
        public final void handlePendingFileCheckResults(String fullFile, @Nullable String fullUtilsFolder,
                                                        String functionName, boolean isShadowFile, boolean fileIsValid) {
            super.handlePendingFileCheckResults(fullFile, fullUtilsFolder, functionName, isShadowFile, fileIsValid);
            if (fPendingFileCount == 0) {
                // No count was pending; mark it as finished
                fPendingFileCount = -1;
            } else {
                fPendingFileCount--;
            }
            boolean committed = false;
            if (fileIsValid) {
                File fileToAdd = new File(fullFile);
                if (isShadowFile) {
                    MJOptionPane.showMessageDialog(getContentPane(),
                            MessageFormat.format(CoderResources.getString("wfa.entrypoint.shadow"), fileToAdd.getAbsolutePath()),
                            CoderResources.getString("wfa.entrypoint.error.title"), MJOptionPane.ERROR_MESSAGE);
                } else {
                    commitFileSelection(fileToAdd);
                    committed = true;
                }
            }
            // Earlier valid files of a batch are still committed when the last result is not.
            if (!committed && fPendingFileCount <= 0 && this == fInitialPrompt && !fInitialPrompt.fPending.isEmpty()) {
                fInitialPrompt.commitFileSelection(null);
            }
            if (fPendingFileCount <= 0) {
                // all the pending files have been handled so we can turn off the busy spinner
                setBusy(false);
            }
        }

        @Override
        public void onPromptTextAnalyzed(boolean valid) {
            super.onPromptTextAnalyzed(valid);
            setBusy(false);
        }

        @Override
        public final Set<File> getSelectedFiles() {
            Set<File> files = new HashSet<File>();
            for (int i = 0; i < fListModel.getSize(); i++) {
                EntryPointItem item = fListModel.get(i);
                if (item.getFile() != null) {
                    files.add(item.getFile());
                }
            }
            return files;
        }

        /**
         * Called when, <i>from this source</i>, we want to commit a file.
         */
        abstract void commitFileSelection(File file);

        /**
         * Obtain the actual Swing component that we can put on the GUI.
         */
        abstract Component getComponent();
    }
}
