/*
 * Builds and maintains a Swing panel with one title row per entry-point file in the model. Each
 * file that exists on disk also gets an input-type editing widget, plus an output-count spinner
 * when the artifact is C. Widgets and their EntryPointRoot objects are cached per file, reused
 * across refresh calls and disposed once their file leaves the model's set. Edits flow from each
 * widget through saveInputTypes into the model as XML, while update pushes XML from the model into
 * the widgets. The fSettingData flag makes update ignore calls made during a save, undo snapshots
 * bracket each programmatic change, and widget and table events are re-broadcast to the tree's own
 * listeners.
 */
package com.mathworks.toolbox.coder.wfa.inputtypes;

import com.jgoodies.forms.layout.Sizes;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.app.CoderAppModel;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.app.UnifiedTargetFactory;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.EntryPoint;
import com.mathworks.toolbox.coder.plugin.EntryPointFileDataWidget;
import com.mathworks.toolbox.coder.plugin.inputtypes.EntryPointRoot;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPChangeListener;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputDataProperty;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputTable;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputTable.DefinitionEvent;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputTable.ErrorHandler;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputTable.InputTableEventListener;
import com.mathworks.toolbox.coder.plugin.inputtypes.UndoRedoManager;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Converter;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * UI view to display entry-point input types.
 * <p>
 * The tree lists the entry point functions for the current build,
 * along with their entry-point input types (if known).
 */
public final class InputTypesTree {

    private final CoderAppModel fModel;
    private final MJPanel fComponent;
    /**
     * Filled by the createInputTable override while a widget is built, keyed by the same file as
     * fWidgets, and pruned together with it in refresh.
     */
    private final Map<File, EntryPointRoot> fEntryPointRoots;
    /**
     * Insertion-ordered cache of one widget per entry-point file that existed when it was created;
     * an entry survives refresh as long as its file stays in the model's set.
     */
    private final Map<File, EntryPointFileDataWidget> fWidgets;
    private final MulticastChangeListener fChangeListeners;
    /**
     * Re-fires any widget change to fChangeListeners as a new event whose source is this adapter
     * rather than the widget; refresh detaches it from the widgets it disposes.
     */
    private final ChangeListener fChangeListenerAdapter;
    private final List<InputTableEventListener> fEventListeners;
    private final Converter<String, String> fHelpPathResolver;
    private final ErrorHandler fErrorHandler;
    private final UndoRedoManager fUndoRedoManager;

    /**
     * Multiplier on the panel's natural preferred height, applied in Wrapper.getPreferredSize; 1.0
     * leaves the height unchanged.
     */
    private double fExpansionRatio;
    /**
     * True only while saveInputTypes is writing to the model.
     */
    private boolean fSettingData;

    public InputTypesTree(CoderAppModel model, UndoRedoManager undoRedoMgr, 
                          @Nullable Converter<String, String> helpPathResolver, 
                          ErrorHandler errorHandler) {
        fModel = model;
        fHelpPathResolver = helpPathResolver;
        fErrorHandler = errorHandler;
        fChangeListeners = new MulticastChangeListener();
        fComponent = new Wrapper();
        fComponent.setBackground(Color.WHITE);
        fComponent.setLayout(new GridBagLayout());
        fEntryPointRoots = new LinkedHashMap<File, EntryPointRoot>();
        fWidgets = new LinkedHashMap<File, EntryPointFileDataWidget>();
        fExpansionRatio = 1.0;
        fUndoRedoManager = undoRedoMgr;
        fChangeListenerAdapter = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                fChangeListeners.stateChanged(new ChangeEvent(this));
            }
        };
        fEventListeners = new LinkedList<InputTableEventListener>();
        // The initial layout is built with reset on, so widgets created here are loaded with any
        // XML the model already holds.
        refresh(true);
    }

    /**
     * Sets this tree's expansion ratio.
     * <p>
     * The expansion ratio effectively overrides this tree's preferred
     * height.
     *
     * @param expansionRatio the expansion ratio
     */
    public void setExpansionRatio(double expansionRatio) {
        fExpansionRatio = expansionRatio;
    }

    /**
     * Returns this tree's expansion ratio.
     *
     * @return this tree's current expansion ratio
     */
    public double getExpansionRatio() {
        return fExpansionRatio;
    }

    /**
     * Updates the editor contents from a set of property lists.
     * Returns the files whose data was changed by the update.
     */
    @NotNull
    public Set<File> update(Map<File, XmlReader> inputData, boolean recordUndo) {
        // Returns nothing while a save is writing to the model, so if that write calls back into
        // update, the just-saved XML is not applied to the widgets a second time.
        if (fSettingData)
            return Collections.emptySet();

        final Set<File> changed = new HashSet<File>();

        // With recordUndo set, the before and after snapshots of every updated table are taken
        // between editingStarted and editingFinished.
        if (recordUndo)
            fUndoRedoManager.editingStarted();

        for (Entry<File, XmlReader> e : inputData.entrySet()) {
            // Files with no widget, such as files missing on disk, are skipped and never reported
            // as changed.
            final EntryPointFileDataWidget w = fWidgets.get(e.getKey());
            if (w != null) {
                if (recordUndo)
                    fUndoRedoManager.addBeforeSnapshot(w.getTable());

                final boolean isDataSet = w.setData(e.getValue(), true, false);

                if (recordUndo)
                    fUndoRedoManager.addAfterSnapshot(w.getTable());

                // Only files whose widget reports that setData applied the data are returned.
                if (isDataSet)
                    changed.add(e.getKey());

                // As soon as any widget has defined inputs, undefined inputs are highlighted in
                // every widget, not just this one.
                if (w.hasDefinedInputs())
                    highlightAllUndefinedTypes();
            }
        }

        if (recordUndo)
            fUndoRedoManager.editingFinished();

        return changed;
    }

    /**
     * Runs the updater over every input property of every widget's entry point, taking a snapshot
     * of each table before and after for undo, then writes that widget's resulting XML to the
     * model.
     */
    public void updateInputTypes(final ParameterRunnable<InputDataProperty> updater) {
        for (Entry<File, EntryPointFileDataWidget> e : fWidgets.entrySet()) {
            final EntryPointFileDataWidget w = e.getValue();

            fUndoRedoManager.addBeforeSnapshot(w.getTable());

            final EntryPoint eP = w.getEntryPoint();
            for (final InputDataProperty p : eP.getInputDataProperties()) {
                updater.run(p);
            }

            fUndoRedoManager.addAfterSnapshot(w.getTable());


            // saveInputTypes sets fSettingData, so an update triggered by this write is ignored.
            saveInputTypes(e.getKey(), w.getData().getXML());
        }
    }

    /**
     * Notifies the widget of the specified file that the file has changed.
     *
     * @param file the file
     */
    public void fileChanged(final File file) {
        // The lookup and notification run on the event-dispatch thread; a file without a widget is
        // ignored.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                EntryPointFileDataWidget w = fWidgets.get(file);
                if (w != null) {
                    w.fileChanged();
                }

            }
        });
    }

    /**
     * Rebuilds the tree on the event-dispatch thread to reflect the current
     * entry-point files, and disposes widgets of files no longer present.
     * <p>
     * If the boolean parameter is true, the remaining widgets are reloaded
     * with the input type data saved in the model.
     */
    public void refresh(final boolean resetInputTypes) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // The layout is rebuilt from scratch each time, and existing widgets are re-added
                // rather than recreated.
                fComponent.removeAll();

                final GridBagConstraints gbc = new GridBagConstraints();

                gbc.insets = new Insets(3, 3, 3, 3);

                // Set up title labels and add all input tables
                gbc.gridx = 0;
                // Column 0 holds labels and tables; for C, column 1 holds the spinner beside the
                // label, and the table row below spans both columns.
                gbc.gridy = 0;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1;
                gbc.anchor = GridBagConstraints.WEST;

                Set<File> files = fModel.getEntryPointFileSet().getFiles();
                final Iterator<File> it = files.iterator();
                while (it.hasNext()) {
                    final File fcn = it.next();
                    Icon functionIcon;
                    // A listed file missing from disk still gets a title, with an error badge on
                    // its icon, but no widget row.
                    if (fcn.exists())
                        functionIcon = FileTypeIcon.M_FUNCTION.getIcon();
                    else
                        functionIcon = IconUtils.createBadgedIcon(
                                FileTypeIcon.M_FUNCTION.getIcon(),
                                DialogIcon.ERROR_10x10.getIcon(), 8, 8, 7, 7);
                    final MJLabel l = new MJLabel(fcn.getName());
                    l.setIcon(functionIcon);
                    l.setFont(l.getFont().deriveFont((float) GuiUtils.scaleForDPI(14)));
                    l.setForeground(GuiDefaults.DARK_BLUE);
                    fComponent.add(l, gbc);

                    // Create the EntryPointFileDataWidget if this is a valid entry point, and if not already created
                    if (fcn.exists()) {
                        final EntryPointFileDataWidget w = getOrCreateWidget(fcn);
                        w.setUndoRedoManager(fUndoRedoManager);

                        // NargoutSpinner (only for C/C++)
                        if (fModel.getGenericArtifact() == GenericArtifact.C) {
                            // Trace for C with one existing file starting at row 0: label at
                            // (0,0), spinner at (1,0), table at (0,1) with gridwidth 2, then
                            // gridwidth returns to 1 and the next file's label lands at (0,2).
                            MJPanel nargoutPanel = createNargoutPanel(fcn, w);
                            gbc.gridx++;
                            gbc.weightx = 0.02;
                            gbc.anchor = GridBagConstraints.LINE_END;
                            fComponent.add(nargoutPanel, gbc);
                            // Moving back to column 0 and widening to two columns lets the table
                            // below span the spinner column, and weightx is restored for that row.
                            gbc.gridx--;
                            gbc.gridwidth = 2;
                            gbc.weightx = 1;
                        }

                        gbc.gridy++;
                        fComponent.add(w.getComponent(), gbc);
                        // Reset so the next label takes a single column.
                        gbc.gridwidth = 1;
                    }

                    // Moves past the label row, or past the table row when one was added, so a
                    // missing file uses one row and an existing file uses two.
                    gbc.gridy++;
                }

                // Remove any stale widgets.
                final Iterator<Entry<File, EntryPointFileDataWidget>> it2 = fWidgets.entrySet().iterator();
                // Pruning runs after layout and uses the iterator's remove so the map can change
                // during iteration. A widget whose file is still listed but absent from disk is
                // kept, even though it was not added to the panel.
                while (it2.hasNext()) {
                    final Entry<File, EntryPointFileDataWidget> e = it2.next();
                    if (!files.contains(e.getKey())) {
                        // Detaching the adapter before dispose keeps a disposed widget from
                        // reaching the tree's change listeners.
                        e.getValue().removeChangeListener(fChangeListenerAdapter);
                        e.getValue().dispose();
                        fEntryPointRoots.remove(e.getKey());
                        it2.remove();
                    } else if (resetInputTypes){
                        final XmlReader xml = fModel.getInputTypeData(e.getKey());
                        if (xml != null)
                            e.getValue().setData(xml);
                    }
                }

                // Needed after removeAll and add so the layout is recomputed and the panel
                // redrawn.
                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    /**
     * Resets every entry-point root and reloads its table, taking a snapshot before and after each
     * for undo.
     */
    public void resetTypes() {
        for (Entry<File, EntryPointRoot> e : fEntryPointRoots.entrySet()) {
            // Relies on each root having a widget under the same file: roots are registered during
            // widget creation and removed together with their widget in refresh.
            final EntryPointFileDataWidget w = fWidgets.get(e.getKey());
            final EntryPointRoot root = e.getValue();
            fUndoRedoManager.addBeforeSnapshot(w.getTable());
            root.reset();
            w.getTable().reload();
            fUndoRedoManager.addAfterSnapshot(w.getTable());
        }
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public void addChangeListener(ChangeListener l) {
        fChangeListeners.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
        fChangeListeners.removeChangeListener(l);
    }

    public void addEventListener(InputTableEventListener l) {
        fEventListeners.add(l);
    }

    /**
     * Listeners are called in the order they were added.
     */
    private void fireChangeEvent(DefinitionEvent e) {
        final Iterator<InputTableEventListener> it = fEventListeners.iterator();
        while (it.hasNext())
            it.next().tableChanged(e);
    }

    public void dispose() {
        //NOP
    }

    /**
     * Applies to every cached widget's table, including tables of files not currently shown.
     */
    public void setEnabled(Boolean b) {
        for (Entry<File, EntryPointFileDataWidget> e : fWidgets.entrySet()) {
            e.getValue().getTable().setEnabled(b);
        }
    }

    private EntryPointFileDataWidget getOrCreateWidget(File fcn) {
        final EntryPointFileDataWidget w = fWidgets.get(fcn);
        return (w == null ? createWidget(fcn) : w);
    }

    /**
     * Creates a widget whose input table is built by the override below, then wires up saving and
     * change forwarding and caches the widget; it enters fWidgets only after its construction
     * completes.
     */
    private EntryPointFileDataWidget createWidget(final File fcn) {
        final EntryPointFileDataWidget w = new EntryPointFileDataWidget(
                fModel.getConfiguration(), fcn, fHelpPathResolver, true) {

            @Override
            protected InputTable createInputTable(Configuration proj, EntryPoint eP,
                                                  boolean isEditable, IDPChangeListener listener,
                                                  Runnable changes, Converter<String, String> helpPathResolver) {
                // The root gets its unified-target flag from the project's target and is
                // registered under this file so resetTypes can find it.
                final EntryPointRoot root = new EntryPointRoot(eP, listener,
                        UnifiedTargetFactory.isUnifiedTarget(proj.getTarget()), changes);
                InputTypesTree.this.fEntryPointRoots.put(fcn, root);
                final InputTable table = new InputTable(proj, root, isEditable,
                        InputTypesTree.this.fUndoRedoManager, new ErrorHandler() {
                            @Override
                            public void showError(String msg) {
                                InputTypesTree.this.fErrorHandler.showError(msg);
                            }

                            @Override
                            public void hideError() {
                                InputTypesTree.this.fErrorHandler.hideError();
                            }
                        }, listener, changes, helpPathResolver) {
                    @Override
                    public JComponent getComponent() {
                        // Exposes the inner table component as this input table's component.
                        return (JComponent) getTable().getTableComponent();
                    }
                };

                table.addEventListener(new InputTableEventListener() {
                    @Override
                    public void tableChanged(DefinitionEvent event) {
                        // While any table is defining a type, every table in the tree is disabled,
                        // and the finished event re-enables them all.
                        if (event == DefinitionEvent.DEFINITION_STARTED)
                            InputTypesTree.this.setEnabled(false);
                        else if (event == DefinitionEvent.DEFINITION_FINISHED)
                            InputTypesTree.this.setEnabled(true);

                        InputTypesTree.this.getComponent().repaint();
                        // Every event also triggers a repaint and is re-broadcast to the tree's
                        // event listeners.
                        InputTypesTree.this.fireChangeEvent(event);
                    }
                });

                return table;
            }
        };

        // Each widget change writes the widget's whole XML to the model under this file.
        w.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                saveInputTypes(fcn, w.getData().getXML());
            }
        });

        w.addChangeListener(fChangeListenerAdapter);

        fWidgets.put(fcn, w);
        return w;
    }

    private MJPanel createNargoutPanel(File fcn, EntryPointFileDataWidget w) {
        final NargoutSpinner nargoutSpinner = new NargoutSpinner(fcn, w);
        final MJPanel nargoutPanel = new MJPanel();
        nargoutPanel.setBackground(Color.WHITE);
        nargoutPanel.add(new MJLabel(CoderResources.getString("wfa.inputTypes.numVarargout")));
        nargoutPanel.add(nargoutSpinner);
        return nargoutPanel;
    }

    /**
     * Spinner that sets how many outputs an entry point has and saves the result into the model.
     */
    private class NargoutSpinner extends MJSpinner {
        private NargoutSpinner(File fcn, EntryPointFileDataWidget w) {
            final EntryPoint eP = w.getEntryPoint();
            // The value starts at the current output count with a minimum of 0. Without varargout
            // the maximum is that same count, so a function with 2 outputs allows 0 to 2; with
            // varargout the maximum becomes Integer.MAX_VALUE.
            setModel(new SpinnerNumberModel( eP.getNumOutputs(), 0,
                    (eP.hasVarargout() ? Integer.MAX_VALUE : eP.getNumOutputs()), 1 ));
            ((JSpinner.DefaultEditor)getEditor()).getTextField().setColumns(2);
            setToolTipText(eP.getFunctionSignature());

            addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    // Sets the entry point's output count from the spinner value, then saves the
                    // widget's XML so the model records it.
                    final int numVarargout = Integer.parseInt(NargoutSpinner.this.getValue().toString());
                    eP.setNumOutputs(numVarargout);
                    saveInputTypes(fcn, w.getData().getXML());
                }
            });
            // Including the function name gives each spinner a distinct component name.
            setName("nargoutSpinner." + eP.getFunctionName());
        }
    }

    private void saveInputTypes(File file, String xml) {
        fSettingData = true;
        // update returns early for as long as this call runs.
        fModel.setInputTypesXml(file, xml);
        fSettingData = false;
    }

    private void highlightAllUndefinedTypes() {
        for (Entry<File, EntryPointFileDataWidget> e : fWidgets.entrySet()) {
            EntryPointFileDataWidget w = e.getValue();
            w.highlightUndefinedInputs();
        }
    }

    /**
     * Root panel of the tree; a scroll pane sizes and scrolls it through its Scrollable answers.
     */
    private class Wrapper extends MJPanel implements Scrollable {

        private final int fScrollUnit;

        private Wrapper() {
            final Object h = UIManager.get("Tree.rowHeight");
            // The scroll step is the look-and-feel tree row height, or 12 vertical dialog units in
            // pixels if none is defined; the cast expects an Integer value.
            fScrollUnit = h != null ? (Integer) h : Sizes.dluY(12).getPixelSize(this);
            setFocusable(false);
        }

        @Override
        public Dimension getPreferredSize() {
            final Dimension psize = super.getPreferredSize();
            // With a natural height of 400 pixels and a ratio of 0.5, the preferred height is 200;
            // the width is not scaled.
            return new Dimension(psize.width, (int) (psize.height * fExpansionRatio));
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
            return fScrollUnit;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
            // A page step is three rows, for example 48 pixels with a 16-pixel row height.
            return fScrollUnit * 3;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            // Stretches to the viewport's width only when inside a JViewport wider than the
            // preferred width; otherwise it keeps its preferred width and scrolls horizontally.
            return (getParent() != null &&
                    getParent() instanceof JViewport &&
                    getParent().getWidth() > getPreferredSize().getWidth());
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            // The same rule applies vertically, so a short tree fills the viewport's height and a
            // tall one scrolls.
            return (getParent() != null &&
                    getParent() instanceof JViewport &&
                    getParent().getHeight() > getPreferredSize().getHeight());
        }
    }
}
