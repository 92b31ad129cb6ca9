package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.HintPopupFrame;
import com.mathworks.toolbox.coder.app.PopupBarManager;
import com.mathworks.toolbox.coder.app.ide.FunctionSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionListener;
import com.mathworks.toolbox.coder.app.ide.VariableSelectionEvent;
import com.mathworks.toolbox.coder.mi.ConversionUtils;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.MatlabType;
import com.mathworks.toolbox.coder.model.MetadataTree;
import com.mathworks.toolbox.coder.model.NumericType;
import com.mathworks.toolbox.coder.model.Range;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.model.VariableKind;
import com.mathworks.toolbox.coder.nide.SelectionClient;
import com.mathworks.toolbox.coder.nide.SelectionContext;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPClassEnum;
import com.mathworks.toolbox.coder.proj.table.AbstractComboBoxCellEditor;
import com.mathworks.toolbox.coder.proj.table.AbstractMacPopupCellEditor;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.AbstractSimpleCellEditor;
import com.mathworks.toolbox.coder.proj.table.Cell;
import com.mathworks.toolbox.coder.proj.table.CellPaintContext;
import com.mathworks.toolbox.coder.proj.table.CellPredicate;
import com.mathworks.toolbox.coder.proj.table.ClickSensitiveCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.table.PropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTableDecorator;
import com.mathworks.toolbox.coder.proj.table.PropertyTableHighlighter;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.proj.table.PropertyTableSearchPredicate;
import com.mathworks.toolbox.coder.proj.table.VirtualComponent;
import com.mathworks.toolbox.coder.proj.table.VirtualComponentManager;
import com.mathworks.toolbox.coder.wfa.build.InferenceTableModel;
import com.mathworks.toolbox.coder.wfa.build.VariableNameColumn;
import com.mathworks.toolbox.coder.widgets.CellActionButton;
import com.mathworks.toolbox.coder.widgets.CoderScrollPane;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolstrip.plaf.ToolstripIcons;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.util.RequestFilter;
import com.mathworks.util.ReturnRunnable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <code>AnalysisTable</code> manages a table UI that lists an entry-point function's variables and
 * their inferred fixed-point data types, with an additional field to allow user override of each
 * variable's fixed-point proposed type and, if supported, a check-box field to enable or disable logging.
 */
public final class AnalysisTable implements com.mathworks.toolbox.coder.app.ide.Selector, SelectionClient {

    /**
     * Grey used for logging checkboxes and error text when they are inactive or unavailable.
     */
    private static final Color DISABLED_COLOR = new Color(0x99, 0x99, 0x99);

    // Index of the MATLAB type column
    private static final int ORIGINAL_TYPE_INDEX = 1;

    /**
     * Shared by every AnalysisTable in the process. When true, isShowStaticRangeColumns() reports
     * true even where an instance hid the columns. Setting it does not rebuild existing tables.
     */
    private static volatile boolean sShowStaticRangeColumnsOverride = false;

    /**
     * Picks the 16- or 24-pixel variant by display scaling. Its width also sets the right margin
     * of the numerical error column.
     */
    private static final Icon ERROR_PLOT_ICON = GuiUtils.pickIconByScaling(
            CoderResources.getIcon("compare_plots_16.png"),
            CoderResources.getIcon("compare_plots_24.png"));

    private final FixedPointDataAdapter fData;
    private final JComponent fComponent;
    private final ConversionModel fConversionModel;
    private final ConversionStatusManager fStatus;
    private final PopupBarManager fPopupBar;
    private final FixedPointCustomizer fCustomizer;
    private final CoderApp fApp;

    private final Runnable fReset;
    private final PropertyChangeListener fStatusListener;
    private final FunctionSelector fSelector; // Used to set selected function

    /**
     * The listener that receives a notification when the model changes
     */
    private final PropertyChangeListener fModelListener;

    /**
     * Listeners notified whenever the table selection changes.
     */
    private final MulticastChangeListener fSelectionChangeListeners;

    /**
     * {@link SelectionListener}s notified with variable or function selection events.
     */
    private final List<SelectionListener> fSelectionListeners;

    /**
     * Evaluated only when showMissingDesignRanges() runs.
     */
    private final ReturnRunnable<File> fEntryPointGetter;

    /**
     * Filter that handles a request from this AnalysisTable to update the MATLAB type proposals
     * based on modified integer flags.
     */
    private RequestFilter fProposedTypeUpdater;

    /**
     * Runnable that allows this AnalysisTable to request that numerical error
     * information of variables are shown to the user.
     */
    private ParameterRunnable<Variable> fNumericalErrorViewer;

    /**
     * The missing design range hint popup that can be displayed above the static range columns.
     */
    private HintPopupFrame fMissingDesignRangeHint;

    /**
     * Null until rebuildTable() runs with a selected function and loaded variable kinds. Code that
     * may run before then checks for null.
     */
    private PropertyTable<Variable> fTable;

    /**
     * Allow this table to set the table, after {@link #fTable} is constructed.
     */
    private ProposedTypeColumn fProposedTypeColumn;
    /**
     * Replaced together with fTable on every full rebuild.
     */
    private InferenceTableModel<Variable> fModel;
    /**
     * The missing-design-range highlighter currently installed, or null.
     */
    private PropertyTableHighlighter<Variable> fHighlighter; // for missing design range error.
    /**
     * Null means no function is selected, and rebuildTable() then builds no rows.
     */
    private Function fSelectedFunction;

    private ParameterRunnable<SelectionContext> fSelectionCallback;
    /**
     * rebuildTable() calls removeAll() on the panel, so the toolbar is added back after each new
     * table.
     */
    private Component fToolbar;

    /**
     * A lookup table from the absolute row number to the variable displayed at that row.
     * This is used to trace the row of a struct header to the variable it represents.
     */
    private Map<Integer, Variable> fGroupVariables;

    /**
     * A lookup table from the {@link PropertyTableNode} for the grouping headers to their
     * respective {@link VariableKind}.
     */
    private Map<PropertyTableNode<Variable>, VariableKind> fKindRoots;

    /** Column weights. */
    private double[] fColumnWeights;

    /**
     * Flag that causes the cells with missing design ranges to be highlighted. The value is
     * reset to <code>false</code> in <code>hideMissingDesignRangeHint</code>.
     */
    private boolean fCallOutMissingDesignRanges;

    /**
     * If set, type display will use the short syntax.
     */
    private boolean fShortSyntax;

    /** Suppresses selection events during table maintenance. */
    private boolean fSuppressChange;

    /**
     * Set when showing generated code in the post-conversion layout. Locks this widget against user
     * edits and replaces the pre-conversion columns with type detail columns.
     */
    private boolean fGeneratedCode;

    // Zero-based indices into table columns
    // (Indices are set by updateColumnIndices() which must be called any time the static range columns are
    // shown or hidden.)
    private int fColIndexStaticMin; // set to -1 if not to be shown
    private int fColIndexStaticMax; // set to -1 if not to be shown
    private int fColIndexIntFlag; // set to -1 if not to be shown

    /**
     * Always set, never -1. It is 4 with no optional columns and up to 7 with the static range and
     * integer columns.
     */
    private int fColIndexProposal; // depends on static range and integer column visibility

    // Search text
    private String fSearchText;

    /**
     * Whether the table accepts user edits.
     */
    private boolean fEditable;

    /**
     * Show static min, max columns by default; can be toggled off.
     */
    private boolean fShowStaticRangeColumns;

    /**
     * Use post-conversion table layout for generated code?
     */
    private boolean fUsePostConversionLayout;

    /**
     * Use numeric type format in MATLAB Types column.
     */
    private boolean fUseNumericTypeFormatInTypesColumn;

    /**
     * The entry point is fixed at construction. No CoderApp is attached, so type editors receive a
     * null app.
     */
    public AnalysisTable(FixedPointDataAdapter data,
                         ConversionStatusManager status,
                         ConversionModel conversionModel,
                         FunctionSelector selector,
                         PopupBarManager popupManager,
                         final File entryPoint,
                         FixedPointCustomizer customizer,
                         Runnable reset) {
        this(data, status, conversionModel, selector, popupManager, null, customizer,
             new ReturnRunnable<File>() {
                 @Override public File run() {
                     return entryPoint;
                 }
             },
             reset);
    }

    /**
     * The entry point is read from the app model each time it is needed, so it follows changes to
     * the project.
     */
    public AnalysisTable(FixedPointDataAdapter data,
                         ConversionStatusManager status,
                         ConversionModel conversionModel,
                         FunctionSelector selector,
                         PopupBarManager popupManager,
                         @NotNull final CoderApp app,
                         FixedPointCustomizer customizer,
                         Runnable reset) {
        this(data, status, conversionModel, selector, popupManager, app, customizer,
             new ReturnRunnable<File>() {
                 @Override public File run() {
                     return app.getModel().getEntryPoint();
                 }
             },
             reset);
    }

    /**
     * Every public constructor ends here. fCustomizer and the visibility flags must be assigned
     * before updateColumnIndices(), which reads them.
     */
    private AnalysisTable(final FixedPointDataAdapter data,
                          final ConversionStatusManager status,
                          final ConversionModel conversionModel,
                          FunctionSelector selector,
                          PopupBarManager popupManager,
                          CoderApp app,
                          FixedPointCustomizer customizer,
                          final ReturnRunnable<File> entryPointGetter,
                          Runnable reset) {
        fApp = app;
        fData = data;
        fStatus = status;
        fSelector = selector;
        fCustomizer = customizer;
        fPopupBar = popupManager;
        fComponent = new MJPanel(new BorderLayout(0, GuiUtils.scaleForDPI(4)));
        fConversionModel = conversionModel;
        fReset = reset;
        fEntryPointGetter = entryPointGetter;
        fSelectionChangeListeners = new MulticastChangeListener();
        fSelectionListeners = new LinkedList<SelectionListener>();
        fEditable = true;
        fShowStaticRangeColumns = true;
        fUsePostConversionLayout = true;
        fUseNumericTypeFormatInTypesColumn = true;

        // fGeneratedCode is still false here, so pre-conversion weights are computed. The flag is
        // revisited on the first function selection.
        updateColumnIndices();

        // Maps model property names to table refreshes. Names tested with startsWith are prefixes
        // of per-variable keys, so they match any variable.
        fModelListener = new PropertyChangeListener() {
            @Override public void propertyChange(PropertyChangeEvent event) {
                // The variable kinds alone have a significant impact on the table structure.
                if (event.getPropertyName().equals("VariableKinds") ||
                    event.getPropertyName().equals("DerivedRanges") ||
                    event.getPropertyName().equals("SimulationRanges") ||
                    event.getPropertyName().equals("LoggingEnabled")) {
                    dataChanged();
                } else if (event.getPropertyName().startsWith("ProposedType:") ||
                               event.getPropertyName().startsWith("RoundingMethod:") ||
                               event.getPropertyName().startsWith("OverflowAction:") ||
                               event.getPropertyName().startsWith("SumMode:") ||
                               event.getPropertyName().startsWith("SumWordLength:") ||
                               event.getPropertyName().startsWith("SumFractionLength:") ||
                               event.getPropertyName().startsWith("ProductMode:") ||
                               event.getPropertyName().startsWith("ProductWordLength:") ||
                               event.getPropertyName().startsWith("ProductFractionLength:") ||
                               event.getPropertyName().startsWith("CastBeforeSum:")) {
                    // Key prefixes corresponding to custom proposed types.
                    dataChanged();
                } else if (event.getPropertyName().equals("ComputedProposedTypes") ||
                               event.getPropertyName().equals("FunctionReplacements:") ||
                               event.getPropertyName().startsWith("DesignRange:") ||
                               event.getPropertyName().equals("NumericalErrors")) {
                    dataChanged();
                }

                // If the types or ranges changed, notify the status manager.
                if (event.getPropertyName().equals("ComputedProposedTypes") ||
                    event.getPropertyName().startsWith("ProposedType:") ||
                    event.getPropertyName().equals("SimulationRanges") ||
                    event.getPropertyName().equals("DerivedRanges")) {
                    // Passes false only for user-entered proposed types and true for computed type
                    // and range changes.
                    fStatus.typesChanged(!event.getPropertyName().startsWith("ProposedType:"));
                    dataChanged();
                }
            }
        };
        // Status changes can alter highlighting without altering data, so the model is re-fired
        // rather than rebuilt.
        fStatusListener = new PropertyChangeListener() {
            @Override public void propertyChange(PropertyChangeEvent event) {
                // Notify the table that its highlight predicate may have changed.
                if (fTable != null) {
                    // Suppress selection events while the model fires its change.
                    fSuppressChange = true;
                    fTable.getModel().fireChange();
                    fSuppressChange = false;
                }
            }
        };
        // Receive notification from the UnifiedModel via the ConversionModel
        fConversionModel.addPropertyChangeListener(fModelListener);
        fStatus.addPropertyChangeListener(fStatusListener);

        // Update Logging field if isVerificationLoggingEnabled() state has changed
        fData.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // A repaint is enough, because logging checkboxes read
                // isVerificationLoggingEnabled() while painting.
                if (evt.getPropertyName().equals(fData.getVerificationLoggingKey())) {
                    if (fTable != null) {
                        fTable.repaint();
                    }
                }
            }
        });
    }

    /**
     * Determine the column indices based on the specified column visibility, then
     * determine the column weights from the indices.
     *
     * <p>If the static range columns are shown and supported, set the Min and Max column indices and
     * update the column count.</p>
     *
     * <p>If the Integer field is activated, set the field column index and update the column
     * count.</p>
     *
     * <p>The leading column indices (Name, Type, simulation ranges) are fixed and precede the values
     * above.</p>
     *
     * <p><code>fColIndexProposal</code> is derived from the above value.</p>
     */

    private void updateColumnIndices() {
       // Name column
        final List<Double> weightList = new LinkedList<Double>(Arrays.asList(1 * .16));
        // Name is column 0, so the MATLAB type and the simulation min and max take columns 1 to 3,
        // and the first optional column is 4.
        int columnCount = 1 + 2; // MATLAB type, sim min, sim max
        int i = 1 + columnCount; // 4
        // This is the same condition generateColumns() uses to add the static columns. The two
        // must stay in step, or every index from column 4 on refers to the wrong column.
        if (isShowStaticRangeColumns() && fCustomizer.isSupportsStaticAnalysis()) {
            // With every optional column shown: static min 4, static max 5, integer 6, proposal 7.
            // Without static columns: integer 4, proposal 5. Without either: proposal 4.
            fColIndexStaticMin = i;
            i++;
            fColIndexStaticMax = i;
            i++;
            columnCount += 2;
        } else {
            fColIndexStaticMin = -1;
            fColIndexStaticMax = -1;
        }
        if (fCustomizer.isShowWholeNumberField()) {
            fColIndexIntFlag = i;
            i++;
        } else {
            fColIndexIntFlag = -1;
        }
        fColIndexProposal = i;
        // The 0.3 share is split evenly across the type and range columns: 0.1 each for three
        // columns, 0.06 each for five.
        for (int j = 0; j < columnCount; j++) {
            weightList.add(1 * .3 / columnCount);
        }
        // Weights must follow the column order in generateColumns(): name, type and ranges,
        // integer, proposed type, then logging and error.
        if (fCustomizer.isShowWholeNumberField()) {
            weightList.add(.06);
        }
        // With every column shown, the weights are .16, five times .06, .06, .2, .04 and .08,
        // totalling .84. They are passed to setColumnWeights() as they are.
        weightList.add(.2); // proposed type
        if (fCustomizer.isSupportsInputOutputLogging()) {
            weightList.add(.04); // checkbox
            weightList.add(.08); // error
        }

        // The post-conversion layout lists six weights, one for each column generateColumns() adds
        // in that mode.
        if (!fGeneratedCode) {
            // pre-conversion columns (name, type, ranges, ...)
            fColumnWeights = toDoubleArray(weightList);
        } else {
            // post-conversion columns (name, class, size, signed, word length, fraction length)
            fColumnWeights = new double[] {.2, .25, .15, .1, .15, .15};
        }
    }

    /**
     * Returns a new array in list order. An empty list gives an empty array.
     */
    @NotNull
    private static double[] toDoubleArray(@NotNull List<? extends Number> l) {
        final double[] array = new double[l.size()];
        int i = 0;
        for (Number item : l) {
            array[i++] = item.doubleValue();
        }
        return array;
    }

    /**
     * Resolution order is variable, then function, then file. A file maps to its entry-point
     * function, looked up first among the conversion model's files and then the derived model's.
     * An unknown file changes nothing.
     */
    @Override
    public void select(SelectionEvent event) {
        if (event.getVariable() != null) {
            setSelectedVariable(event.getVariable());
        } else if (event.getFunction() != null) {
            setSelectedFunction(event.getFunction());
        } else if (event.getFile() != null) {
            Function function = null;
            if (fConversionModel.getFiles().contains(event.getFile())) {
                function = fConversionModel.getEntryPointFunction(event.getFile());
            } else {
                if (fConversionModel.getDerivedModel() != null) {
                    if (fConversionModel.getDerivedModel().getFiles().contains(event.getFile())) {
                        function = fConversionModel.getDerivedModel().getEntryPointFunction(event.getFile());
                    }
                }
            }
            if (function != null) {
                setSelectedFunction(function);
            }
        }
    }

    public void setEditable(boolean tf) {
        fEditable = tf;
        if (fTable != null) {
            fTable.setEnabled(tf);
        }
    }

    /**
     * Add a toolbar to the top of the table panel.
     */
    public void setToolbar(@Nullable Component toolbar) {
        // The old toolbar is removed first, so repeated calls leave at most one component in the
        // NORTH slot.
        if (fToolbar != null) {
            fComponent.remove(fToolbar);
        }
        fToolbar = toolbar;
        if (fToolbar != null) {
            fComponent.add(fToolbar, BorderLayout.NORTH);
        }
        fComponent.revalidate();
        fComponent.repaint();
    }

    /**
     * Change listeners always hear the event. SelectionListeners hear it only when a variable or,
     * failing that, a function is selected.
     */
    private void fireSelectionEvent(ChangeEvent event) {
        fSelectionChangeListeners.stateChanged(event);
        // Used by IDE selection infrastructure
        final Variable selectedVariable = getSelectedVariable();
        final SelectionEvent selectionEvent;
        if (selectedVariable != null) {
            selectionEvent = new VariableSelectionEvent(this, selectedVariable);
        } else if (getSelectedFunction() != null) {
            selectionEvent = new FunctionSelectionEvent(this, getSelectedFunction());
        } else {
            return;
        }
        // Iterate over a copy so listeners may modify the list.
        final List<SelectionListener> listenerCopy = new LinkedList<SelectionListener>(fSelectionListeners);
        for (SelectionListener listener : listenerCopy) {
            listener.selectionChanged(selectionEvent);
        }
    }

    @Override
    public void init(ParameterRunnable<SelectionContext> selectionCallback) {
        fSelectionCallback = selectionCallback;
    }

    @Override
    public boolean handleSelection(SelectionContext selectionContext) {
        return false;
    }

    @Override
    public void addSelectionListener(SelectionListener listener) {
        fSelectionListeners.add(listener);
    }

    @Override
    public void removeSelectionListener(SelectionListener listener) {
        fSelectionListeners.remove(listener);
    }

    public void dispose() {
        if (fTable != null) {
            fTable.dispose();
        }
        if (fMissingDesignRangeHint != null) {
            fMissingDesignRangeHint.close();
        }
        fConversionModel.removeChangeListener(fModelListener);
        fStatus.removePropertyChangeListener(fStatusListener);
    }

    /**
     * Needs a table built at least once, since fProposedTypeColumn is created with it.
     */
    public void setUseShortTypeSyntax(boolean tf) {
        fProposedTypeColumn.setUseShortSyntax(tf);
        fShortSyntax = tf;
    }

    /**
     * Add a listener to the selection model that will be notified whenever the selected variable
     * changes (unless suppressed by {@link #fSuppressChange}).
     */
    public void addSelectionChangeListener(ChangeListener listener) {
        fSelectionChangeListeners.addChangeListener(listener);
    }

    public void removeSelectionChangeListener(ChangeListener listener) {
        fSelectionChangeListeners.removeChangeListener(listener);
    }

    /**
     * Returns the variable in column 0 of the selected row. Struct header rows have no value
     * there, so the focused row is looked up in fGroupVariables. Kind group rows give null.
     */
    @Nullable
    public Variable getSelectedVariable() {
        if (fTable != null) {
            final int viewRow = fTable.getSelectionModel().getSelectedRow();
            if (viewRow != -1) {
                Variable value = fTable.getModel().getValue(viewRow, 0);
                if (value == null && fGroupVariables != null && fTable.getSelectionModel().getFocusedRow() != -1) {
                    // Struct header rows map to the variable they represent.
                    value = fGroupVariables.get(fTable.getSelectionModel().getFocusedRow());
                }
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    @NotNull
    public ConversionModel getConversionModel() {
        return fConversionModel;
    }

    /**
     * Attach a RequestFilter that handles a request from this AnalysisTable to update
     * the MATLAB type proposals.
     */
    public void setProposedTypeUpdater(RequestFilter updater) {
        fProposedTypeUpdater = updater;
    }

    /**
     * Attach a ParameterRunnable that allows this AnalysisTable to request that numerical error
     * information for variables are displayed to the user.
     */
    public void setNumericalErrorViewer(ParameterRunnable<Variable> viewer) {
        fNumericalErrorViewer = viewer;
    }

    /**
     * Set the selected function.
     */
    public void setSelectedFunction(Function function) {
        setSelectedContext(function, null);
    }

    /**
     * Set the selected variable and its enclosing function.
     */
    public void setSelectedVariable(@NotNull Variable variable) {
        setSelectedContext(variable.getFunction(), variable);
    }

    /**
     * Set the selected variable, and select the specified function if the function has changed.
     */
    public void setSelectedContext(Function function, Variable variable) {
        // Objects.equals treats two nulls as equal, so clearing an empty selection does not
        // rebuild.
        final boolean functionChanged = !Objects.equals(fSelectedFunction, function);
        fSelectedFunction = function;
        if (functionChanged) {
            // updateGeneratedFlag() is called for its side effect as well. If the function moved
            // between source and generated code, the columns changed and the table must be
            // recreated, so its result is the force flag.
            rebuildTable(updateGeneratedFlag());
        }
        // Selects the first row whose column-0 value matches. If no row matches, the selection is
        // left as it was.
        if (fTable != null && variable != null) {
            for (int i = 0; i < fTable.getModel().getRowCount(); i++) {
                if (!Utilities.areValuesDifferent(variable, fTable.getModel().getValue(i, 0))) {
                    fTable.getSelectionModel().select(i);
                    break;
                }
            }
        }
    }

    public Function getSelectedFunction() {
        return fSelectedFunction;
    }

    /**
     * Update {@link #fGeneratedCode}.
     *
     * @return <code>true</code> iff the field was changed.
     */
    private boolean updateGeneratedFlag() {
        // A function counts as generated code when its file is not among the conversion model's
        // source files. No selected function means not generated.
        final boolean oldValue = fGeneratedCode;
        fGeneratedCode = isUsePostConversionLayout() && fSelectedFunction != null &&
                             !fConversionModel.getFiles().contains(fSelectedFunction.getFile());

        // Indices and weights are recomputed only on a change. Callers rebuild the table when this
        // returns true.
        if (oldValue != fGeneratedCode) {
            // The column layout depends on the flag.
            updateColumnIndices();
        }

        return oldValue != fGeneratedCode;
    }

    /**
     * If set to <code>false</code>, hide the static range analysis columns.
     */
    public void setShowStaticRangeColumns(boolean staticRangeColumns) {
        // A visibility change shifts every index from column 4 on, so the table is always
        // recreated rather than refreshed.
        if (fShowStaticRangeColumns != staticRangeColumns) {
            fShowStaticRangeColumns = staticRangeColumns;
            updateColumnIndices();
            rebuildTable(true);
        }
    }

    public boolean isShowStaticRangeColumns() {
        return fShowStaticRangeColumns || isShowStaticRangeColumnsOverride();
    }

    /**
     * Static, so it affects every table.
     */
    public static void setShowStaticRangeColumnsOverride(boolean showingSimulationPlots) {
        sShowStaticRangeColumnsOverride = showingSimulationPlots;
    }

    public static boolean isShowStaticRangeColumnsOverride() {
        return sShowStaticRangeColumnsOverride;
    }

    public boolean isUseNumericTypeFormatInTypesColumn() {
        return fUseNumericTypeFormatInTypesColumn;
    }

    public void setUseNumericTypeFormatInTypesColumn(boolean enabled) {
        fUseNumericTypeFormatInTypesColumn = enabled;
    }

    public boolean isUsePostConversionLayout() {
        return fUsePostConversionLayout;
    }

    /**
     * Rebuilds only when the change flips which layout the current function uses.
     */
    public void setUsePostConversionLayout(boolean tf) {
        fUsePostConversionLayout = tf;
        if (updateGeneratedFlag()) {
            rebuildTable(true);
        }
    }

    /**
     * Stop any pending edit.
     */
    public void stopEditing() {
        if (fTable != null) {
            fTable.stopEditing(false);
        }
    }

    /**
     * Set the updated proposed types and integer flags. Animate the change if the table has been
     * instantiated.
     */
    public void setProposedTypes(MetadataTree<String> types, MetadataTree<Boolean> intFlags) {
        // Captured before either runnable runs, so the second runnable can restore the trees that
        // were in place before this call.
        final MetadataTree<String> origTypes = fConversionModel.getComputedProposedTypes();
        final MetadataTree<Boolean> origFlags = fConversionModel.getComputedIntegerFlags();

        // Without a table there is nothing to animate, so the new values are applied directly.
        if (fTable != null) {
            fTable.animateDataChange(new Runnable() {
                @Override public void run() {
                    fConversionModel.setComputedProposedTypes(types);
                    fConversionModel.setComputedIntegerFlags(intFlags);
                }
            }, new Runnable() {
                @Override public void run() {
                    fConversionModel.setComputedProposedTypes(origTypes);
                    fConversionModel.setComputedIntegerFlags(origFlags);
                }
            });
        } else {
            fConversionModel.setComputedProposedTypes(types);
            fConversionModel.setComputedIntegerFlags(intFlags);
        }
    }

    /**
     * Change the search string used for highlighting matching variable records.
     */
    public void find(String searchText) {
        // Kept so that a rebuilt table can apply it again.
        fSearchText = searchText;
        if (fTable != null) {
            fTable.setSearchText(searchText);
        }
    }

    public void clearSearch() {
        // An empty string rather than null, so a later rebuild still pushes an empty search to the
        // new table.
        fSearchText = "";
        if (fTable != null) {
            fTable.setSearchText("");
        }
    }

    public boolean isTableInitialized() {
        return fTable != null;
    }

    /**
     * Rebuild the table, which has the form of a fixed number of columns and two levels. The first
     * level is divided into one node per variable kind. The second level consists of nodes
     * corresponding to a variable, with nested nodes for struct fields.
     *
     * @param force always create a new table after destroying the old one.
     */
    private void rebuildTable(boolean force) {
        // Set before any table work so that selection changes caused by the rebuild do not reach
        // listeners.
        fSuppressChange = true;

        // Exit if the variable kind table has not been initialized.
        if (!fConversionModel.hasVariableKinds()) {
            // Without variable kinds no rows can be grouped, so no table is built.
            fSuppressChange = false;
            return;
        }

        // With no selected function, any existing table is kept as it is and only revalidated.
        if (fSelectedFunction != null) {
            final List<PropertyTableNode<Variable>> rootRows = new ArrayList<PropertyTableNode<Variable>>();

            // A lookup table from the absolute row number to the variable displayed at that row.
            // This is used to trace the row of a struct header to the variable it represents.
            fGroupVariables = new HashMap<Integer, Variable>();
            fKindRoots = new HashMap<PropertyTableNode<Variable>, VariableKind>();
            // A new table is created on the first build, when forced, or when the generated-code
            // flag has changed. Otherwise only the rows in the existing model are replaced.
            if (fTable == null || force || updateGeneratedFlag()) {
                if (fTable != null) {
                    fTable.dispose();
                }

                // ------------------------------------------------------------------------------------
                // Create table columns and model.
                // Create table and installed search predicate.
                // ------------------------------------------------------------------------------------

                fComponent.removeAll();

                // generateColumns() also replaces fProposedTypeColumn, so the new column is
                // connected to the new table below.
                fModel = new InferenceTableModel<Variable>(generateColumns(),
                                                           new PropertyTableSearchPredicate<Variable>() {
                                                               @Override
                                                               public boolean accept(Variable value, String query) {
                                                                   // A case-insensitive substring match on the variable
                                                                   // name. Locale.ENGLISH keeps upper-casing
                                                                   // independent of the default locale.
                                                                   return value.getName()
                                                                              .toUpperCase(Locale.ENGLISH)
                                                                              .contains(
                                                                               query
                                                                                   .toUpperCase(Locale.ENGLISH));
                                                               }
                                                           },
                    rootRows) {
                    // OVERRIDE
                    @Override
                    public boolean isEnabled(int row, int col) {
                        // Start from the default enablement.
                        boolean enabled = super.isEnabled(row, col);

                        // Restrict the MATLAB type and proposed type columns further.
                        if (enabled && (col == ORIGINAL_TYPE_INDEX || col == fColIndexProposal)) {
                            // Group and header rows have no value in column 0 and keep the default
                            // enablement.
                            final Variable value = getValue(row, 0);
                            if (value != null) {
                                if (col == ORIGINAL_TYPE_INDEX) {
                                    // Disable editing in col1 for system object, object and struct types.
                                    final MatlabType matlabType = fConversionModel.getMatlabType(value);
                                    // An unknown MATLAB type also disables the cell.
                                    enabled = matlabType != null && !matlabType.isSystemObject() && !matlabType.isObject() &&
                                                  !matlabType.isStruct();
                                } else {
                                    enabled = isNumericTypeEnabled(value);
                                }
                            }
                        }
                        return enabled;
                    }
                };

                fTable = new PropertyTable<Variable>(fModel, new EditorFactory());
                fTable.setEnabled(fEditable);
                // Kind group headers cannot be selected. Struct headers can, and they resolve to
                // their variable through fGroupVariables.
                fTable.setAllowSelectingExpandableRoots(false);
                fTable.setAllowSelectingExpandableRows(true);
                fTable.getSelectionModel().setAllowMultiselect(true);
                fTable.getSelectionModel().addChangeListener(new ChangeListener() {
                    @Override public void stateChanged(ChangeEvent e) {
                        // If selection events are suppressed, the selection is changing only as a
                        // result of table maintenance.
                        if (!fSuppressChange) {
                            fireSelectionEvent(e);
                        }
                    }
                });

                fTable.setName("FixedPointAnalysisTable");
                fTable.setColumnWeights(fColumnWeights);
                fTable.setEnabled(fEditable && !fGeneratedCode);

                // Must follow table creation, because the proposed type column was created by
                // generateColumns() for this table.
                fProposedTypeColumn.setTable(fTable);

                // Do not show the context menu in postconversion mode, or if the customizer does not
                // support table context menus.
                if (!fGeneratedCode && fCustomizer.isSupportsTableContextMenus()) {
                    // The menu receives the current column indices by value. Any change to those
                    // indices forces a new table and, with it, a new menu.
                    fTable.setContextMenuCustomizer(
                        new AnalysisTableContextMenu(fTable,
                                                     fConversionModel,
                                                     fColIndexStaticMin,
                                                     fColIndexStaticMax,
                                                     fColIndexIntFlag,
                                                     fColIndexProposal,
                                                     fCustomizer.isSupportsStaticAnalysis(),
                                                     new Predicate<Function>() {
                                                         @Override
                                                         public boolean accept(Function value) {
                                                             return isEntryPoint(value);
                                                         }
                                                     },
                                                     fReset,
                                                     new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             closeMissingDesignRangeHintIfUnneeded();
                                                             dataChanged();
                                                         }
                                                     },
                                                     new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             closeMissingDesignRangeHintIfUnneeded();
                                                             fStatus.refreshStaticAnalysisStatus();
                                                         }
                                                     }));
                }

                // Cell predicates
                fTable.setDefaultPredicate(new DefaultPredicate());
                fTable.setSortable(true);
                fTable.setAutoSelectEditableCell(false);
                // The bad-type highlighter is installed once per table. The missing-range
                // highlighter is managed separately by updateMissingDesignRangeHighlight().
                fTable.addHighlighter(createBadTypeHighlighter());

                // ------------------------------------------------------------------------------------
                // Attach the range columns to the table.
                // ------------------------------------------------------------------------------------

                for (int i = 0; i < fModel.getColumnCount(); i++) {
                    // Range columns are new objects for each table and need its reference.
                    PropertyTableColumn c = fModel.getColumn(i);
                    if (c instanceof RangeColumn) {
                        ((RangeColumn)c).setTable(fTable);
                    }
                }
                // Deferred to the event queue so it runs after the rows below have been set.
                if (fSearchText != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override public void run() {
                            fTable.setSearchText(fSearchText);
                        }
                    });
                }

                assert fTable.getComponent() instanceof JScrollPane : "PropertyTable component is expected " +
                    "to be a scroll pane";
                // The table is managed by CoderScrollPane on a per-component basis.
                CoderScrollPane.manage((JScrollPane)fTable.getComponent());
                // removeAll() above also removed the toolbar, so it is added back to the NORTH
                // slot.
                fComponent.add(fTable.getComponent());
                if (fToolbar != null) {
                    fComponent.add(fToolbar, BorderLayout.NORTH);
                }
            }

            // ------------------------------------------------------------------------------------
            // Add variable rows based on kinds.
            // ------------------------------------------------------------------------------------

            final List<Variable> variables = fConversionModel.getVariables(fSelectedFunction);

            // Sort variables by kind so that all inputs are together,
            // then all outputs are together, then all temporaries are together, etc.
            Collections.sort(variables, new Comparator<Variable>() {
                // Requires a kind for every variable. Collections.sort is stable, so variables of
                // the same kind keep their relative order.
                @Override
                public int compare(Variable v1, Variable v2) {
                    return fConversionModel.getVariableKind(v1).compareTo(fConversionModel.getVariableKind(v2));
                }
            });

            // currentKind and root track the group being filled. row counts absolute table rows,
            // with each kind header counted as one row.
            VariableKind currentKind = null;
            PropertyTableNode<Variable> root = null;
            int row = 0;

            final Map<PropertyTableNode<Variable>, Variable> nestedHeaders =
                new HashMap<PropertyTableNode<Variable>, Variable>();
            for (Variable var : variables) {
                final VariableKind kind = fConversionModel.getVariableKind(var);
                // Fields and properties appear only as children of their owner, added by
                // createStructNode().
                if (kind.equals(VariableKind.FIELD) || kind.equals(VariableKind.PROPERTY)) {
                    // If a field, skip over it.
                    // We'll add the fields for a struct after adding the node for the parent struct.
                    continue;
                } else {
                    // Because the variables are sorted by kind, each kind opens exactly one group.
                    if (currentKind == null || kind != currentKind) {
                        // New group, update state and add new top-level node.
                        if (root != null && !root.getChildren().isEmpty()) {
                            // Only add to rootRows (used to set the table model) those
                            // top-level nodes which have child nodes for cells.
                            rootRows.add(root);
                            // Maps the group header back to its kind, which the logging column
                            // uses for the group checkbox.
                            fKindRoots.put(root, currentKind);
                        }
                        currentKind = kind;
                        // The header node has no parent and is attached only when added to
                        // rootRows. It still counts as one row.
                        root = new PropertyTableNode<Variable>(null, true, currentKind.getLabel());
                        row++;
                    }
                    // Variables with field nature become a header row plus nested rows.
                    // createStructNode() returns the next free row number.
                    if (fConversionModel.hasFieldNature(var)) {
                        row = createStructNode(root, nestedHeaders, var, true, row);
                    } else {
                        // Passing root as the parent attaches the node, so the reference is not
                        // kept.
                        new PropertyTableNode<Variable>(root, false, Arrays.asList(var));
                        row++;
                    }
                }
            }
            fModel.setNestedHeaderValues(nestedHeaders);

            // The loop closes a group only when the next kind starts, so the last group is closed
            // here. An empty last group is dropped.
            if (root != null && !root.getChildren().isEmpty() && !rootRows.contains(root)) {
                rootRows.add(root);
                fKindRoots.put(root, currentKind);
            }
            fModel.setRootLevelRows(rootRows);
            // All groups and struct nodes start expanded, which the absolute row numbers in
            // fGroupVariables rely on.
            fModel.expandAll();

            // The highlighter is rebuilt against the new set of rows.
            updateMissingDesignRangeHighlight();
        }

        fComponent.revalidate();
        fComponent.repaint();

        fSuppressChange = false;
    }

    /**
     * Builds columns in the order the indices from updateColumnIndices() assume: name, MATLAB
     * type, simulation min and max, then the static range, integer, proposed type, logging and
     * error columns as enabled.
     */
    @NotNull
    private List<PropertyTableColumn<Variable>> generateColumns() {
        // A fresh proposed type column is created for every new table and is connected to that
        // table after construction.
        fProposedTypeColumn =
            new ProposedTypeColumn(fConversionModel, fColIndexStaticMin, fColIndexStaticMax);

        fProposedTypeColumn.setAllowAnnotationWithoutProposal(
            fCustomizer.isAllowAnnotationsWithoutProposals());

            final List<PropertyTableColumn<Variable>> columns = new ArrayList<PropertyTableColumn<Variable>>();
            columns.add(new VariableNameColumn() {
                // OVERRIDE
                @Override
                @NotNull
                protected UnifiedModel getUnifiedModel() {
                    return fConversionModel;
                }
            });
            if (!fGeneratedCode) {
                columns.add(new MatlabTypeColumn());
                columns.add(new RangeColumn(true, false, CoderResources.getString("f2f.column.simMin"), fConversionModel.getLazySimulationRanges()));
                columns.add(new RangeColumn(false, false, CoderResources.getString("f2f.column.simMax"), fConversionModel.getLazySimulationRanges()));
                // Must match the condition in updateColumnIndices(), or every later index would be
                // off by two.
                if (fCustomizer.isSupportsStaticAnalysis() && isShowStaticRangeColumns()) {
                    columns.add(new RangeColumn(true, true, CoderResources.getString("f2f.column.staticMin"),
                        fConversionModel.getLazyDesignRanges(),
                        fConversionModel.getLazyAutoDesignRanges(),
                        fConversionModel.getLazyDerivedRanges()));
                    columns.add(new RangeColumn(false, true, CoderResources.getString("f2f.column.staticMax"), fConversionModel.getLazyDesignRanges(), fConversionModel.getLazyAutoDesignRanges(), fConversionModel.getLazyDerivedRanges()));
                }
                if (fCustomizer.isShowWholeNumberField()) {
                    columns.add(new IntegerColumn());
                }
                columns.add(fProposedTypeColumn);
                if (fCustomizer.isSupportsInputOutputLogging()) {
                    columns.add(new LoggingColumn());
                    columns.add(new NumericalErrorColumn());
                }
            } else {
                columns.add(new MatlabTypeClassColumn());
                columns.add(new MatlabTypeSizeColumn());
                columns.add(new SignedColumn());
                columns.add(new WordLengthColumn());
                columns.add(new FractionLengthColumn());
            }
        return columns;
    }

    /**
     * Returns the subset of field variables of the given variable that should be considered for display
     * and editing in the analysis table.
     */
    private Collection<Variable> getDisplayableFields(Variable var) {
        // For a struct, every field is shown. For other field-bearing types, only fields with a
        // MATLAB type to display are shown.
        final Collection<Variable> displayableFields = new ArrayList<Variable>();
        final MatlabType matlabType = fConversionModel.getMatlabType(var);
        for (Variable field : fConversionModel.getFieldNature(var).getFields()) {
            if (matlabType.isStruct() || fConversionModel.getMatlabTypeToDisplay(field) != null) {
                displayableFields.add(field);
            }
        }
        return displayableFields;
    }

    /**
     * Populate the table with nodes representing one variable per row. The variable may have struct
     * or bean nature.
     *
     * @param root The parent node.
     * @param nestedHeaders Receives the mapping from each created header node to its variable.
     * @param parentVariable the struct or bean.
     * @param isTopLevel Whether the header is labelled with the full name rather than the field name.
     * @param row The starting row.
     * @return the next starting row.
     */
    private int createStructNode(PropertyTableNode<Variable> root,
                                 Map<PropertyTableNode<Variable>, Variable> nestedHeaders,
                                 Variable parentVariable,
                                 boolean isTopLevel,
                                 int row) {
        final Collection<Variable> displayableFields = getDisplayableFields(parentVariable);
        // A variable with neither a displayable field nor a displayable type of its own gets no
        // rows, and row is returned unchanged.
        if (displayableFields.isEmpty() && fConversionModel.getMatlabTypeToDisplay(parentVariable) == null) {
            return row;
        }

        final PropertyTableNode<Variable> newRoot;
        if (isTopLevel) {
            // Root of a mapped variable (struct or bean).
            newRoot = new PropertyTableNode<Variable>(root, false, parentVariable.getName());
        } else {
            // Nested to either a struct or a bean variable
            newRoot = new PropertyTableNode<Variable>(root, false,
                                                      fConversionModel.getUnqualifiedField(parentVariable)
                                                          .getName());
        }
        // The header occupies the current row, so that absolute row maps to parentVariable. For
        // example, a struct s with leaf fields a and b entered at row 3 gives header 3 for s, a at
        // 4, b at 5, and returns 6.
        fGroupVariables.put(row++, parentVariable);
        nestedHeaders.put(newRoot, parentVariable);
        for (Variable var : displayableFields) {
            if (fConversionModel.hasFieldNature(var)) {
                // Nested structs recurse with isTopLevel false, so their header shows the
                // unqualified field name.
                row = createStructNode(newRoot, nestedHeaders, var, false, row);
            } else {
                new PropertyTableNode<Variable>(newRoot, false, Arrays.asList(var));
                row++;
            }
        }
        return row;
    }

    /**
     * Select the entry-point function and highlight the cells with missing design ranges.
     */
    public void showMissingDesignRanges() {
        // With no entry-point file, null is selected.
        final File entryPointFile = fEntryPointGetter.run();
        final Function fn =
            entryPointFile != null ? Function.unspecializedFunction(entryPointFile,
                                                                    new FileLocation(entryPointFile).getNameBeforeDot()) : null;

        // Change functions and call out the bad range fields.
        fSelector.select(fn);
        setSelectedFunction(fn);
        // Set after switching functions, so the highlight is computed against the entry point's
        // rows.
        fCallOutMissingDesignRanges = true;
        updateMissingDesignRangeHighlight();
    }

    /**
     * Open the missing design ranges hint after a delay of 100 ms.
     */
    public void showMissingDesignRangeHint() {
        // javax.swing.Timer fires on the event thread, and setRepeats(false) below makes it fire
        // once. The position depends on the static min and max columns, so they must be shown and
        // the table must exist.
        final Timer t = new Timer(100, new ActionListener() {
            @Override public void actionPerformed(ActionEvent evt) {
                fMissingDesignRangeHint = new HintPopupFrame(
                    SwingUtilities.windowForComponent(fComponent),
                    fComponent,
                    CoderResources.getString("f2f.warning.designRanges"),
                    null,
                    true,
                    false,
                    HintPopupFrame.ClosePolicy.ANY,
                    new ReturnRunnable<Point>() {
                        @Override
                        public Point run() {
                            // Centered across the static min and max columns, at the top of the
                            // visible area. For example, a min cell at x 400 with both widths 80
                            // gives 400 + 160 / 2 = 480. The point is recomputed on each call and
                            // converted to screen coordinates.
                            Point p = new Point((int)(fTable.getCellRect(0, fColIndexStaticMin).getX() +
                                                          (fTable.getCellRect(0, fColIndexStaticMin).getWidth() +
                                                               fTable.getCellRect(0, fColIndexStaticMax)
                                                                   .getWidth()) / 2.0),
                                                fTable.getVisibleRect().y);
                            fTable.convertPointToScreen(p);
                            return p;
                        }
                    });
            }
        });
        t.setRepeats(false);
        t.start();
    }

    /**
     * Clearing the flag makes the following highlight update remove the red cells along with the
     * popup.
     */
    public void hideMissingDesignRangeHint() {
        if (fMissingDesignRangeHint != null) {
            fMissingDesignRangeHint.close();
            fMissingDesignRangeHint = null;
        }

        // Do not highlight the cells.
        fCallOutMissingDesignRanges = false;
        updateMissingDesignRangeHighlight();
    }

    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Rebuild the table and serialize the conversion model.
     */
    public void dataChanged() {
        // Non-forced, so the table is reused unless the layout changed. The model is then written
        // to fData.
        rebuildTable(false);
        fConversionModel.serialize(fData);
    }

    /**
     * Prior to inferring types that require input range information, auto-define the design ranges
     * from the user proposed types where possible.
     *
     * @return <code>true</code> iff the auto-defining proceeds
     */
    public boolean autoDefineInputRanges(final Runnable continuation) {
        // Candidates are the variables whose auto-defined range no longer matches their proposed
        // type, plus those with unspecified design ranges.
        final List<Variable> oldDesignRanges = getVariablesWithOldAutoDefinedDesignRanges();
        oldDesignRanges.addAll(fConversionModel.getVariablesWithUnspecifiedDesignRanges(fData, true));
        // First pass: any input that cannot get a range aborts the whole operation with false
        // before anything changes. Non-input candidates that cannot get a range are removed.
        for (Iterator<Variable> itr = oldDesignRanges.iterator(); itr.hasNext(); ) {
            final Variable var = itr.next();

            // If no user proposed type is associated with a field variable,
            // then traverse to the top to determine whether or not it is an input.
            final String userProposedType = fConversionModel.getUserProposedTypes().get(var);
            if (userProposedType == null) {
                final VariableKind kind = fConversionModel.getVariableKind(var);
                // A top-level input without a user proposed type has no type to derive a range
                // from.
                if (kind != null && kind.isInput() && !fConversionModel.hasFieldNature(var)) {
                    return false;
                }

                // Fields and properties follow their root variable. Under an input root they
                // abort; under any other root they are removed.
                if (kind != null && (kind == VariableKind.FIELD || kind == VariableKind.PROPERTY)) {
                    final VariableKind parentKind = fConversionModel.getVariableKind(var.getRoot());
                    if (parentKind != null && parentKind.isInput() && !fConversionModel.hasFieldNature(var)) {
                        return false;
                    } else {
                        // The top-level variable is not an input argument, so skip this field variable.
                        itr.remove();
                        continue;
                    }
                }
            }

            try {
                // Only checks that the type parses and yields a range. The range itself is
                // computed again in the second pass.
                new NumericType(userProposedType).getSupportedRange();
            } catch (Exception e) {
                // If the proposed type is invalid, the variable cannot be included.
                if (fConversionModel.getVariableKind(var).isInput()) {
                    return false;
                } else {
                    itr.remove();
                }
            }
        }

        // Nothing to update.
        if (oldDesignRanges.isEmpty()) {
            return false;
        }

        // The popup bar stays blocked from before the first range change until after the
        // continuation has run. The block is released on a later turn of the event queue.
        final PopupBarManager.Block block = fPopupBar.block();

        // Update the ranges.
        for (Variable var : oldDesignRanges) {
            // Clear any existing design range and assume an automatic design range will be defined now.
            fConversionModel.clearDesignRange(var);
            // The design range is cleared before this check, so a candidate without a user
            // proposed type ends up with no design range at all.
            final String proposedType = fConversionModel.getUserProposedTypes().get(var);
            if (proposedType == null) {
                continue;
            }
            try {
                // A failure here leaves the range cleared. The first pass already rejected inputs
                // with unparsable types.
                final Range designRange = new NumericType(proposedType).getSupportedRange();
                fConversionModel.setAutoDesignRange(var, designRange);
            } catch (Exception e) {
                // ignore errors
            }
        }

        // Both the continuation and the release of the block run from the callback handed to
        // showDesignRangeDerivation().
        fProposedTypeColumn.showDesignRangeDerivation(oldDesignRanges, new Runnable() {
            @Override public void run() {
                continuation.run();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override public void run() {
                        // When the design ranges have completed being updated, release the popup bar block.
                        block.dispose();
                    }
                });
            }
        });

        // On true, the callback runs the continuation. On false, this method never runs the
        // caller's continuation.
        return true;
    }

    /**
     * Collect all variables with required design ranges whose auto-defined range does not match
     * the supported range of the current proposed type.
     *
     * @return a new list
     */
    public List<Variable> getVariablesWithOldAutoDefinedDesignRanges() {
        // Only auto-defined ranges are checked, so a user-entered design range is never reported.
        // Proposed types that fail to parse are skipped.
        final List<Variable> inputVariables = new ArrayList<Variable>();
        for (Variable var : fConversionModel.getVariablesWithRequiredDesignRanges(fData, true)) {
            if (fConversionModel.hasAutoDesignRange(var)) {
                final Range autoRange = fConversionModel.getDesignRange(var);
                try {
                    if (!autoRange.equals(new NumericType(fConversionModel.getProposedType(var))
                                              .getSupportedRange())) {
                        inputVariables.add(var);
                    }
                } catch (Exception e) {
                    // ignore errors
                }
            }
        }
        return inputVariables;
    }

    /**
     * Replace the highlighter for the missing design ranges: If missing design ranges are called out
     * and there are variables with unavailable design ranges, highlight the cells in the static range
     * columns.
     */
    private void updateMissingDesignRangeHighlight() {
        // The old highlighter is kept so it can be swapped out of the table or removed from it.
        PropertyTableHighlighter<Variable> oldHighlighter = fHighlighter;
        if (fHighlighter != null) {
            fHighlighter = null;
        }

        // All three are needed: static columns visible, variable kinds loaded, and a call-out
        // requested by showMissingDesignRanges().
        if (isShowStaticRangeColumns() && fConversionModel.hasVariableKinds() && fCallOutMissingDesignRanges) {
            final List<Variable> badVariables = fConversionModel.getVariablesWithUnavailableDesignRanges(fData);
            if (!badVariables.isEmpty()) {
                // Highlight the cells of the variables with null design ranges.
                fHighlighter =
                    new PropertyTableHighlighter<Variable>(
                        GuiUtils.deriveFromBackground(new Color(0xfb, 0x9b, 0x9b)),
                        Color.BLACK,
                        badVariables,
                        new Predicate<Cell<Variable>>() {
                        @Override
                        public boolean accept(Cell<Variable> cell) {
                            // Fields and properties are only highlighted if their root is an input.
                            final Variable variable = cell.getValue();
                            VariableKind kind = fConversionModel.getVariableKind(variable);
                            // Inputs and persistents always qualify. A field or property is
                            // excluded when its root has a known non-input kind. Other kinds go on
                            // to the range check.
                            if (kind == null || !kind.isInput() && kind != VariableKind.PERSISTENT) {
                                if (kind == VariableKind.FIELD || kind == VariableKind.PROPERTY) {
                                    kind = fConversionModel.getVariableKind(variable.getRoot());
                                    if (kind != null && !kind.isInput()) {
                                        return false;
                                    }
                                }
                            }
                            // If the design range is null.
                            final Range designRange = fConversionModel.getDesignRange(cell.getValue());
                            // A missing range marks both static cells. Otherwise only the cell
                            // whose bound is null is marked.
                            if (designRange == null) {
                                return cell.getColumnIndex() == fColIndexStaticMin ||
                                    cell.getColumnIndex() == fColIndexStaticMax;
                            }
                            // Or one of the fields of the design range is null.
                            return cell.getColumnIndex() == fColIndexStaticMin && designRange.getMin() == null ||
                                cell.getColumnIndex() == fColIndexStaticMax && designRange.getMax() == null;
                        }
                    });

                // Swap the highlighter in the table.
                if (fTable != null) {
                    // Without a table, the new highlighter is kept in fHighlighter but not
                    // installed.
                    fTable.swapHighlighter(oldHighlighter, fHighlighter);
                }
            }
        }

        // There is no remaining need to highlight the fields with unspecified design ranges.
        if (fHighlighter == null) {
            if (fTable != null) {
                fTable.removeHighlighter(oldHighlighter);
            }
        }
    }

    /**
     * Closes the hint only once every design range is available. Called after edits that may
     * supply ranges.
     */
    private void closeMissingDesignRangeHintIfUnneeded() {
        if (fMissingDesignRangeHint != null) {
            // Remove the missing design range hint after resolving the null design range fields.
            if (fConversionModel.getVariablesWithUnavailableDesignRanges(fData).isEmpty()) {
                fMissingDesignRangeHint.close();
                fMissingDesignRangeHint = null;
            }
        }
    }

    private boolean isEntryPoint(Function value) {
        return value.isEntryPointFunction();
    }

    // =================================================================================================================

    /**
     * The <i>MATLAB Type</i> column displays the MATLAB type of the variable, preferring the type to display
     * over the plain MATLAB type.
     */
    private final class MatlabTypeColumn extends AbstractPropertyTableColumn<Variable> {
        MatlabTypeColumn() {
            super(CoderResources.getString("f2f.column.matlabType"));
        }

        @Override
        public String getText(Variable value) {
            // Prefers the display type, then falls back to the plain type, and shows empty text
            // when neither exists.
            MatlabType matlabType = fConversionModel.getMatlabTypeToDisplay(value);

            // If no MATLAB Type found, defer to getMatlabType()
            if (matlabType == null) {
                matlabType = fConversionModel.getMatlabType(value);
                if (matlabType == null) {
                    return "";
                }
            }

            // Numeric type format is used when enabled outside generated code, and always for
            // scaled doubles.
            return matlabType.toUniqueString(fShortSyntax,
                                             isUseNumericTypeFormatInTypesColumn() && !fGeneratedCode ||
                                                 matlabType.getNumericType() != null &&
                                                     matlabType.getNumericType().isScaledDouble());
        }

        // OVERRIDE
        @Override public PropertyTableDecorator<Variable> getDecorator() {

            return new PropertyTableDecorator<Variable>() {

                // Equivalent to painting text unless the type is a system object.
                @Override public boolean shouldPaintText(final Variable variable) {
                    if (variable == null) {
                        return true;
                    }

                    final MatlabType matlabType = fConversionModel.getMatlabType(variable);
                    return matlabType != null && !matlabType.isSystemObject() || matlabType == null;
                }

                @Override public void paintDecoration(CellPaintContext<Variable> context,
                                                      Graphics2D graphics,
                                                      VirtualComponentManager components,
                                                      Color gridline,
                                                      Color paint) {
                    if (context.getValue() != null) {
                        MatlabType type = fConversionModel.getMatlabType(context.getValue());
                        // Only system objects without a class name get the filled background, and
                        // never on macOS.
                        if (type == null || !type.isSystemObject() ||
                                (type.getClassName() != null && !type.getClassName().isEmpty()) ||
                                PlatformInfo.isMacintosh()) {
                            return;
                        }

                        graphics.setColor(GuiUtils.deriveFromBackground(new Color(0xfc, 0xfc, 0xfc)));

                        final Rectangle cellRect = context.getCellRect().getBounds();
                        // Starts 2 pixels left of the cell bounds, so the fill also covers that
                        // strip.
                        cellRect.setLocation(cellRect.x - 2, cellRect.y);
                        graphics.fill(cellRect);
                    }
                }
            };
        }
    }

    private final class IntegerColumn extends AbstractPropertyTableColumn<Variable> {
        IntegerColumn() {
            super(CoderResources.getString("f2f.column.integer"));
        }

        @Override
        public String getText(Variable value) {
            // Blank for structs, objects and system objects. A missing flag shows as false.
            final MatlabType matlabType = fConversionModel.getMatlabType(value);
            if (matlabType == null || matlabType.isStruct() || matlabType.isObject() ||
                    matlabType.isSystemObject()) {
                return "";
            } else {
                final Boolean isIntegerValue = fConversionModel.getIntegerFlag(value);
                return (isIntegerValue != null && isIntegerValue) ? BuiltInResources
                    .getString("param.boolean.true") : BuiltInResources.getString("param.boolean.false");
            }
        }

        // Override
        @Override
        public boolean isFinite() {
            return true;
        }

        // Override
        @Override
        public boolean isEditable(Variable value) {
            return true;
        }
    }

    /**
     * Displays the MATLAB class of the variable.
     */
    private class MatlabTypeClassColumn extends MatlabTypeColumnBase {
        MatlabTypeClassColumn() {
            super("f2f.column.matlabType");
        }

        // OVERRIDE
        @Override
        @Nullable
        protected String typeToString(@NotNull final MatlabType matlabType) {
            return matlabType.getClassName();
        }
    }

    /**
     * Displays the MATLAB size of the variable.
     */
    private class MatlabTypeSizeColumn extends MatlabTypeColumnBase {
        MatlabTypeSizeColumn() {
            super("label.size");
        }

        // OVERRIDE
        @Override
        @Nullable
        protected String typeToString(@NotNull final MatlabType matlabType) {
            return matlabType.toDimensionString();
        }
    }

    /**
     * Displays the logging status of variables and of input and output groups. The logging status is
     * shown via a checked / unchecked checkbox.
     */
    private final class LoggingColumn extends AbstractPropertyTableColumn<Variable> {

        private final Color fCheckboxColor = new Color(0x00, 0x40, 0x71);
        private final int fPaddingX = GuiUtils.scaleForDPI(5);
        private final int fCheckedIconYOffset = GuiUtils.scaleForDPI(1);
        private final int fUncheckedIconYOffset = GuiUtils.scaleForDPI(4);

        LoggingColumn() {
            super(CoderResources.getString("f2f.column.logging"));
        }

        @Override
        public String getText(Variable value) {
            return fConversionModel.isLoggingEnabled(value).toString();
        }

        @Override
        public PropertyTableDecorator<Variable> getDecorator() {

            return new PropertyTableDecorator<Variable>() {

                @Override public boolean shouldPaintText(Variable value) {
                    return false;
                }

                @Override public void paintDecoration(CellPaintContext<Variable> context,
                                                      Graphics2D graphics,
                                                      VirtualComponentManager components,
                                                      Color gridline,
                                                      Color paint) {
                    // No checkboxes are painted while validation or types are pending.
                    if (fStatus.needsValidation() || fStatus.needsTypes()) {
                        return;
                    }
                    final int rowIndex = context.getRowIndex();
                    final int colIndex = context.getColumnIndex();
                    // Kind group header rows have no value and are found through fKindRoots. Only
                    // input and output groups get a group checkbox.
                    final PropertyTableNode<Variable> node = fModel.getNode(rowIndex);
                    final List<VirtualComponent> buttons = new LinkedList<VirtualComponent>();
                    if (context.getValue() != null) {
                        // A variable row.
                        if (fConversionModel.isLoggable(context.getValue())) {
                            buttons.add(createLogButton(context));
                        }
                    } else if (fKindRoots.get(node) != null &&
                                   ((fKindRoots.get(node).isInput() || fKindRoots.get(node).isOutput()))) {
                        // Add a button that logs and unlogs all variables in the group.
                        buttons.add(createGroupLogButton(fKindRoots.get(node), context));
                    }

                    // Paint the buttons after the table has been painted.
                    components.defineCellComponents(rowIndex, colIndex, buttons);
                    // Painting after the table keeps the icons above the cell backgrounds and grid
                    // lines.
                    context.afterTablePainted(new Runnable() {
                        @Override
                        public void run() {
                            for (VirtualComponent b : buttons) {
                                b.paint(graphics);
                            }
                        }
                    });
                }

                private VirtualComponent createLogButton(CellPaintContext<Variable> context) {
                    // active is captured at paint time, so a click sets the opposite of what was
                    // painted.
                    final boolean active = fConversionModel.isLoggingEnabled(context.getValue());
                    final Color color;
                    // Grey whenever verification logging is off. Otherwise white on a selected
                    // row, blue when logging is enabled, and grey when it is not.
                    if (!fData.isVerificationLoggingEnabled()) {
                        color = DISABLED_COLOR;
                    } else {
                        if (context.isSelected()) {
                            color = Color.WHITE;
                        } else if (active) {
                            color = fCheckboxColor;
                        } else {
                            color = DISABLED_COLOR;
                        }
                    }
                    return createCheckbox(context, color, active, new ParameterRunnable<MouseEvent>() {
                        @Override public void run(MouseEvent param) {
                            // Clicks do nothing while verification logging is off.
                            if (fData.isVerificationLoggingEnabled()) {
                                fConversionModel.setLoggingEnabled(context.getValue(), !active, false);
                            }
                        }
                    });
                }

                private VirtualComponent createGroupLogButton(final VariableKind kind, CellPaintContext<Variable> context) {
                    final boolean active = isLoggingForGroupEnabled(kind);
                    final Color selectedFg =
                        fData.isVerificationLoggingEnabled() && active ? fCheckboxColor : DISABLED_COLOR;
                    return createCheckbox(context, selectedFg, active, new ParameterRunnable<MouseEvent>() {
                        @Override public void run(MouseEvent param) {
                            if (fData.isVerificationLoggingEnabled()) {
                                // Every affected variable is set to the same value, so a mixed
                                // group becomes uniform. For example, two of three inputs logged
                                // shows unchecked, and a click enables all three.
                                for (Variable v : getAffectedVariables(kind)) {
                                    fConversionModel.setLoggingEnabled(v, !active, false);
                                }
                            }
                        }
                    });
                }

                private VirtualComponent createCheckbox(final CellPaintContext<Variable> context,
                                                        Color textColorForCheckbox,
                                                        final boolean active,
                                                        final ParameterRunnable<MouseEvent> onClick) {

                    final Icon icon;
                    final int yOffset;
                    // Checked and unchecked icons use different vertical offsets: 1 and 4 pixels
                    // before DPI scaling.
                    if (active) {
                        icon = getCheckboxCheckedIcon(textColorForCheckbox);
                        yOffset = fCheckedIconYOffset;
                    } else {
                        icon = getCheckboxUncheckedIcon(textColorForCheckbox);
                        yOffset = fUncheckedIconYOffset;
                    }
                    return new CellActionButton(context.getRowIndex(),
                                                context.getColumnIndex(),
                                                new Rectangle2D.Double(context.getCellRect().getX() + fPaddingX,
                                                                       context.getCellRect().getY() + yOffset,
                                                                       icon.getIconWidth(),
                                                                       icon.getIconHeight()),
                                                icon,
                                                onClick);
                }
            };
        }

        /**
         * An empty group counts as not logged, so its checkbox shows unchecked.
         */
        private boolean isLoggingForGroupEnabled(final VariableKind kind) {
            boolean active = true;

            final Collection<Variable> affectedVariables = getAffectedVariables(kind);
            if (affectedVariables.isEmpty()) {
                active = false;
            } else {
                for (Variable variable : affectedVariables) {
                    active = active && fConversionModel.isLoggingEnabled(variable);
                }
            }
            return active;
        }

        /**
         * Collect all loggable top-level variables and leaf fields that belong to the given VariableKind.
         */
        private Collection<Variable> getAffectedVariables(VariableKind kind) {
            // Variables with field nature contribute their loggable leaf fields rather than
            // themselves.
            final List<Variable> variables = fConversionModel.getVariables(fSelectedFunction);
            final List<Variable> affectedVariables = new LinkedList<Variable>();
            for (Variable var : variables) {
                if (fConversionModel.getVariableKind(var) == kind) {
                    if (fConversionModel.hasFieldNature(var)) {
                        for (Variable f : fConversionModel.getLeafFields(var)) {
                            if (fConversionModel.isLoggable(f)) {
                                affectedVariables.add(f);
                            }
                        }
                    } else if (fConversionModel.isLoggable(var)) {
                        affectedVariables.add(var);
                    }
                }
            }
            return affectedVariables;
        }

        private Icon getCheckboxCheckedIcon(Color color) {
            return GuiDefaults.flattenIcon(fTable.getTableComponent(),
                                           ToolstripIcons.CHECKBOX_CHECKED_POPUPLIST.getIcon(),
                                           color);
        }

        private Icon getCheckboxUncheckedIcon(Color color) {
            return GuiDefaults.flattenIcon(fTable.getTableComponent(),
                                           ToolstripIcons.CHECKBOX_CHECK_ROLLOVER.getIcon(),
                                           color);
        }

        /**
         * Group header rows report the group state. Other rows report the variable in column 0.
         */
        public boolean isLoggingEnabled(int row) {
            final PropertyTableNode<Variable> node = fModel.getNode(row);
            if (fKindRoots.get(node) != null) {
                return isLoggingForGroupEnabled(fKindRoots.get(node));
            } else {
                return fConversionModel.isLoggingEnabled(node.getValue(0));
            }
        }

    }

    private final class NumericalErrorColumn extends AbstractPropertyTableColumn<Variable> {

        private final DecimalFormat fFormatter;
        private final int fPlotButtonPadding = GuiUtils.scaleForDPI(5);

        NumericalErrorColumn() {
            super(CoderResources.getString("f2f.column.numericalError"));
            // Enforce the format 00.00E00 with a lower-case exponent separator.
            final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            // Two fixed integer digits make DecimalFormat shift the exponent instead: 0.0123
            // becomes "12.30e-03" and 1500 becomes "15.00e02".
            symbols.setExponentSeparator("e");
            fFormatter = new DecimalFormat("00.00E00", symbols);
        }

        @Override
        public String getText(Variable value) {
            final Double error = fConversionModel.getNumericalError(value);
            String text = "";
            try {
                // A null error makes format() throw IllegalArgumentException, which leaves the
                // text empty.
                text = fFormatter.format(error);
                // Adds an explicit sign to non-negative exponents, so 1500 reads "15.00e+02".
                if (!text.contains("e-")) {
                    text = text.replace("e", "e+");
                }
            } catch (IllegalArgumentException iae) {
                // Ignore errors for values that cannot be formatted.
            }
            return text;
        }

        // OVERRIDE
        @Override
        public boolean isNumericallyAligned() {
            return true;
        }

        // OVERRIDE
        @Override
        public int getRightMargin(boolean isSelected, boolean isDerived, Graphics2D graphics) {
            // Room for the plot button: padding on both sides plus the icon. For example, 5 + 16 +
            // 5 = 26 pixels for a 16-pixel icon at 100% scaling.
            return fPlotButtonPadding * 2 + ERROR_PLOT_ICON.getIconWidth();
        }

        // OVERRIDE
        @Override
        public PropertyTableDecorator<Variable> getDecorator() {

            return new PropertyTableDecorator<Variable>() {

                @Override public boolean shouldPaintText(Variable value) {
                    return false;
                }

                @Override public void paintDecoration(CellPaintContext<Variable> context,
                                                      Graphics2D g,
                                                      VirtualComponentManager virtualComponentManager,
                                                      Color gridline,
                                                      Color paint) {
                    if (context.getValue() != null) {
                        final int row = context.getRowIndex();
                        final int col = context.getColumnIndex();

                        final List<VirtualComponent> buttons = new LinkedList<VirtualComponent>();
                        // Cells without an error draw nothing and define an empty component list.
                        if (fConversionModel.hasNumericalError(context.getValue())) {
                            final boolean disabled =
                                fStatus.needsTypes() || fStatus.needsValidation();
                            g.setColor(disabled ? DISABLED_COLOR : paint);

                            // Reuse the buttons that were allocated during a prior repaint.
                            final List<VirtualComponent> savedButtons =
                                virtualComponentManager.getComponents(row, col);
                            // While disabled the list stays empty, which clears any earlier button
                            // from the cell.
                            if (!disabled) {
                                // Buttons from a prior repaint are reused, so the same objects
                                // persist across repaints.
                                if (savedButtons.isEmpty()) {
                                    buttons.add(createPlotButton(context));
                                } else {
                                    buttons.addAll(savedButtons);
                                }
                            }

                            // Right-align the cell text.
                            final int margin =
                                fPlotButtonPadding * 2 + ERROR_PLOT_ICON.getIconWidth();
                            g.setFont(g.getFont().deriveFont(Font.PLAIN));
                            // Text is trimmed to the cell width minus the margin and right-aligned
                            // against that margin. The baseline sits at 75% of the cell height.
                            final String trimmed =
                                GuiDefaults.trimToLength(getText(context.getValue()),
                                             g.getFontMetrics(),
                                             (int)context.getCellRect().getWidth() - margin,
                                             true);
                            final int width =
                                (int)g.getFontMetrics().getStringBounds(trimmed, g).getWidth();
                            g.drawString(trimmed,
                                         (int)(context.getCellRect().getX() +
                                                   context.getCellRect().getWidth() - margin - width),
                                         (int)(context.getCellRect().getY() +
                                                   .75 * context.getCellRect().getHeight()));
                        }

                        virtualComponentManager.defineCellComponents(row, col, buttons);
                        context.afterTablePainted(new Runnable() {
                            @Override public void run() {
                                // Reads back from the manager, which holds the list defined just
                                // above.
                                for (VirtualComponent b : virtualComponentManager.getComponents(row, col)) {
                                    b.paint(g);
                                }
                            }
                        });
                    }
                }

                /**
                 * Create the button that opens the numerical error viewer for the cell's variable.
                 */
                private CellActionButton createPlotButton(final CellPaintContext<Variable> context) {
                    // Placed one padding in from the right edge and centered vertically.
                    final double x =
                        context.getCellRect().getX() + context.getCellRect().getWidth() -
                            ERROR_PLOT_ICON.getIconWidth() - fPlotButtonPadding;
                    final double y =
                        context.getCellRect().getY() +
                            (context.getCellRect().getHeight() - ERROR_PLOT_ICON.getIconHeight()) / 2;
                    return new CellActionButton(context.getRowIndex(),
                                                context.getColumnIndex(),
                                                new Rectangle2D.Double(x,
                                                                       y,
                                                                       ERROR_PLOT_ICON.getIconWidth(),
                                                                       ERROR_PLOT_ICON.getIconHeight()),
                                                ERROR_PLOT_ICON,
                                                new ParameterRunnable<MouseEvent>() {
                                                @Override public void run(MouseEvent param) {
                                                    if (fNumericalErrorViewer != null) {
                                                        fNumericalErrorViewer.run(context.getValue());
                                                    }
                                                }
                                            });
                }
            };
        }
    }

    private class EditorFactory implements PropertyTableCellEditorFactory<Variable> {

        /**
         * Create the cell editor for the given column.
         */
        @Override
        public PropertyTableCellEditor<Variable> createWidget(PropertyTable<Variable> table,
                                                              int row,
                                                              final int colIndex,
                                                              final Variable variable) {
            // Static range cells get a text editor, the integer column gets a boolean editor, and
            // every other editable column gets the numeric type editor.
            if (colIndex == fColIndexStaticMin || colIndex == fColIndexStaticMax) {
                final AbstractSimpleCellEditor<Variable> cellEditor =
                    new AbstractSimpleCellEditor<Variable>(table) {
                    @Override public void loadData(Object value, String title) {
                        if (title.equals(CoderResources.getString("f2f.range.unknown"))) {
                            // Start with an empty field for an unknown range.
                            setData(null, "");
                        } else {
                            // Insert the full range text.
                            setData(value,
                                    ((RangeColumn)table.getModel().getColumn(colIndex))
                                        .getFullText((Variable)value));
                        }

                        // Only the min editor does this: when no max exists yet, Enter moves on to
                        // the max cell. The colIndex + 1 relies on static max immediately
                        // following static min, as updateColumnIndices() assigns them.
                        if (colIndex == fColIndexStaticMin) {
                            final Range designRange = fConversionModel.getDesignRange(variable);
                            final Double max;
                            if (designRange == null) {
                                max = null;
                            } else {
                                max = designRange.getMax();
                            }

                            // On Enter, move on to the max cell when max is null.
                            if (max == null) {
                                getTextField().addActionListener(new ActionListener() {
                                    @Override public void actionPerformed(ActionEvent e) {
                                        // Deferred to the event queue so the current edit finishes
                                        // committing before the next edit starts.
                                        SwingUtilities.invokeLater(new Runnable() {
                                            @Override public void run() {
                                                fTable.startEditing(row, colIndex + 1, false);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }

                    @Override public void commitData() {
                        // Starts from the current design range so that the bound not being edited
                        // keeps its value. With no design range, both start as null.
                        final Range designRange = fConversionModel.getDesignRange(variable);
                        Double min = null;
                        Double max = null;
                        if (designRange != null) {
                            min = designRange.getMin();
                            max = designRange.getMax();
                        }

                        String str = (String)getData();

                        // Determine whether the value is empty, numeric or Inf.
                        try {
                            str = str.trim().replaceAll("\u221e", "Inf");
                            final Double d;
                            if (str.trim().isEmpty()) {
                                d = null;
                            } else {
                                d = Double.valueOf(Double.parseDouble(str));
                            }
                            if (colIndex == fColIndexStaticMax) {
                                max = d;
                            } else {
                                min = d;
                            }
                        } catch (Exception e) {
                            // If str does NOT represent a numeric value, check whether it is Inf or -Inf.
                            if (str != null) {
                                // "∞" is rewritten to "Inf" above. Double.parseDouble accepts
                                // "Infinity" but not "Inf", so "Inf" and "-Inf" (in any case) are
                                // handled here. Any other unparsable text leaves both bounds
                                // unchanged.
                                if (str.equalsIgnoreCase("Inf")) {
                                    if (colIndex == fColIndexStaticMax) {
                                        max = Double.POSITIVE_INFINITY;
                                    } else {
                                        min = Double.POSITIVE_INFINITY;
                                    }
                                } else if (str.equalsIgnoreCase("-Inf")) {
                                    if (colIndex == fColIndexStaticMax) {
                                        max = Double.NEGATIVE_INFINITY;
                                    } else {
                                        min = Double.NEGATIVE_INFINITY;
                                    }
                                }
                            }
                        }

                        // Without a design range, entering the derived value does not create one.
                        final Range effectiveRange = fConversionModel.getDerivedRange(variable);
                        // When there is no design range yet and the entered bound equals the
                        // derived bound, nothing is stored. Accepting a derived value therefore
                        // never creates a design range.
                        if (effectiveRange != null &&
                                (colIndex == fColIndexStaticMin &&
                                     effectiveRange.getMin() != null &&
                                     effectiveRange.getMin().equals(min) ||
                                     colIndex == fColIndexStaticMax &&
                                         effectiveRange.getMax() != null &&
                                         effectiveRange.getMax().equals(max)) &&
                                designRange == null) {
                            return;
                        }

                        // Always stores a two-sided Range. Either side may be null, meaning that
                        // bound is still missing.
                        fConversionModel.setDesignRange(variable, new Range(min, max));

                        // Clear the edited field of the derived range when the entry was emptied.
                        if (effectiveRange != null && str.trim().isEmpty()) {
                            // The edited side of the derived range is cleared and the other side
                            // kept. For example, emptying static max with derived range [-1, 1]
                            // leaves the derived range as [-1, null].
                            final Range staticRange =
                                new Range(colIndex == fColIndexStaticMin ? null : effectiveRange.getMin(),
                                          colIndex == fColIndexStaticMax ? null : effectiveRange.getMax());

                            fConversionModel.setDerivedRange(variable, staticRange);
                            fStatus.refreshStaticAnalysisStatus();
                            fModel.fireChange();
                        }

                        // The order is: update the highlight, then serialize, then close the hint
                        // once no design range is missing.
                        updateMissingDesignRangeHighlight();
                        fConversionModel.serialize(fData);

                        // The hint can be removed once no design ranges are missing.
                        closeMissingDesignRangeHintIfUnneeded();
                    }
                };
                cellEditor.setAlignment(SwingConstants.RIGHT);
                return cellEditor;
            } else if (colIndex == fColIndexIntFlag) {
                // macOS uses a popup editor and other platforms a combo box. Both commit through
                // commitIntegerFlag().
                if (PlatformInfo.isMacintosh()) {
                    return new AbstractMacPopupCellEditor<Variable>(table, row, colIndex) {
                        @Override protected boolean loadBooleanValue() {
                            final Boolean isIntegerValue = fConversionModel.getIntegerFlag(variable);
                            return isIntegerValue != null && isIntegerValue;
                        }

                        @Override protected void commitBooleanValue(boolean newValue) {
                            commitIntegerFlag(variable, newValue);
                        }
                    };
                } else {
                    return new AbstractComboBoxCellEditor<Variable>(table) {
                        private Object fCurrentValue = null;

                        // Override
                        @Override
                        public void loadData(Object value, String title) {
                            // An empty title, as on struct, object and system object rows, loads
                            // nothing.
                            if (!title.isEmpty()) {
                                if (title.equals(BuiltInResources.getString("param.boolean.true"))) {
                                    setData(true);
                                } else {
                                    setData(false);
                                }
                            }
                        }

                        // Override
                        @Override
                        public void setData(Object data) {
                            // Remembers the loaded value so commitData() can skip an unchanged
                            // selection.
                            fCurrentValue = data;
                            super.setData(data);
                        }

                        // Override
                        @Override
                        public void commitData() {
                            if (Utilities.areValuesDifferent(fCurrentValue, getData())) {
                                commitIntegerFlag(variable, (Boolean)getData());
                            }
                        }
                    };
                }
            } else {
                return new TypeEditor(variable);
            }
        }

        /**
         * Commit changes to integer flag and serialize.
         */
        private void commitIntegerFlag(Variable variable, Boolean newValue) {
            final Boolean current = fConversionModel.getIntegerFlag(variable);
            // A null current flag always counts as a change.
            if (current != null && current.equals(newValue)) {
                // Ignore pending changes that are identical to the old value.
                return;
            }
            // Set the new flag unless it matches the default.
            if (fConversionModel.setIntegerFlagIfNotAcceptingDefault(variable, newValue)) {
                fConversionModel.serialize(fData);

                if (fProposedTypeUpdater != null) {
                    // Revise the proposed types using the new setting.
                    fProposedTypeUpdater.request();
                }
            }

        }

    }

    private class TypeEditor implements ClickSensitiveCellEditor<Variable> {

        private final NumericTypeTextField fTextField;
        private final Variable fVariable;
        private Point fInitialClickPoint;
        private String fDisplayedText;

        /**
         * Open the numeric type editor for the specified variable.
         */
        TypeEditor(Variable variable) {

            fVariable = variable;
            fTextField =
                new NumericTypeTextField(fData, fConversionModel, variable, fTable, fApp);
            // The format tip stays locked while the editor is created and is unlocked at the end
            // of activate().
            fTextField.lockFormatTip();
        }

        @Override
        public void setInitialClickPoint(Point point) {
            fInitialClickPoint = point;
        }

        @Override
        public void loadData(Object value, String newTitle) {
            fDisplayedText = newTitle;
            fTextField.setText(newTitle);
        }

        @Override
        public void commitData() {
            try {
                // The text is contracted before storing. An IllegalArgumentException drops the
                // edit and keeps the stored type.
                String data = fTextField.getText();
                data = ConversionUtils.contractFixedPointType(data);
                // If there is no data, set it to null.
                if (data.trim().isEmpty()) {
                    data = null;
                }

                if (fConversionModel.setProposedTypeIfNotAcceptingDefault(fVariable, data)) {
                    fConversionModel.serialize(fData);
                }
            } catch (IllegalArgumentException e) {
                // drop the input
            }
        }

        @Override
        public JComponent getComponent() {
            return fTextField.getComponent();
        }

        @Override
        public void activate() {
            // The missing design range hint must be hidden when editing values in the table.
            hideMissingDesignRangeHint();
            fTextField.requestFocus();

            // Place the cursor where the user clicked (called only after requestFocus()).
            if (fInitialClickPoint != null) {
                // Converts fInitialClickPoint in place from screen coordinates to text field
                // coordinates.
                SwingUtilities.convertPointFromScreen(fInitialClickPoint, fTextField.getComponent());
                // Set the font to bold if this variable has an explicitly set type, since it will be bold
                // when displayed.
                Font displayFont = fTable.getFont();
                // Bold matches how a user-set type is rendered, so the caret lands on the
                // character that was clicked.
                if (fConversionModel.getUserProposedTypes().get(fVariable) != null) {
                    displayFont = displayFont.deriveFont(Font.BOLD);
                }
                fTextField.clickFromRendererIntoEditor(fDisplayedText, displayFont, fInitialClickPoint);
            }
            fTextField.unlockFormatTip();
        }

        @Override
        public void dispose() {
            fTextField.dispose();
        }
    }

    /**
     * Returns true when the cell holds no user-set value: no design range or only an auto one, no
     * user integer flag, or no user proposed type with default fimath properties. Group and header
     * rows always return true.
     */
    private class DefaultPredicate implements CellPredicate {
        @Override
        public boolean accept(int row, int col) {
            fTable.getModel().getValue(row, col);
            final Variable variable = fTable.getModel().getValue(row, col);

            if (variable == null) {
                // Group and header rows.
                return true;
            } else if (col == fColIndexStaticMin || col == fColIndexStaticMax) {
                return fConversionModel.getDesignRange(variable) == null ||
                           fConversionModel.hasAutoDesignRange(variable);
            } else if (col == fColIndexIntFlag) {
                return fConversionModel.getUserIntegerFlags().get(variable) == null;
            } else if (col == fColIndexProposal) {
                return fConversionModel.getUserProposedTypes().get(variable) == null &&
                           !hasNonDefaultFimathProperties(variable);
            } else {
                return true;
            }
        }

        /**
         * If a variable has a non default rounding method or overflow action set.
         */
        private boolean hasNonDefaultFimathProperties(Variable variable) {
            // Only compared once variable names are loaded; otherwise the properties count as
            // default.
            return fConversionModel.hasVariableNames() &&
                       (fConversionModel.getDefaultRoundingMethod(variable) !=
                            fConversionModel.getRoundingMethod(variable) ||
                            fConversionModel.getDefaultOverflowAction(variable) !=
                                fConversionModel.getOverflowAction(variable));
        }
    }

    /**
     * @return <code>false</code> iff the variable is null, or is a system object whose proposed type
     *         is not a numeric type.
     */
    private boolean isNumericTypeEnabled(Variable variable) {
        // Only system objects whose proposed type does not parse are disabled. Any other variable
        // is enabled, even with a null proposed type.
        if (variable == null) {
            return false;
        }
        final MatlabType matlabType = fConversionModel.getMatlabType(variable);

        if (matlabType != null && matlabType.isSystemObject()) {
            final String proposedType = fConversionModel.getProposedType(variable);
            // Proposed types of system objects that do not parse as numeric types are not editable.
            if (proposedType != null &&
                    NumericType.parse(proposedType) == null) {
                return false;
            }
        }

        return true;
    }

    private PropertyTableHighlighter<Variable> createBadTypeHighlighter() {
        return new PropertyTableHighlighter<Variable>(null,
                                                      Color.BLACK,
                                                      new Predicate<Variable>() {

                                                      @Override
                                                      public boolean accept(Variable value) {
                                                          // A row qualifies when its numeric type is editable
                                                          // and it either overflowed in simulation or has a
                                                          // bad supported range.
                                                          return isNumericTypeEnabled(value) &&
                                                                     value != null &&
                                                                     (fConversionModel.hasSimulationOverflow(value) ||
                                                                          isSupportedRangeBad(value));
                                                      }
                                                  },
            new Predicate<Cell<Variable>>() {
                @Override
                public boolean accept(Cell<Variable> cell) {
                    // Read as (overflow and MATLAB type column) or (bad range and proposal
                    // column). Overflow marks the MATLAB type cell, and a bad range marks the
                    // proposed type cell.
                    return fConversionModel.hasSimulationOverflow(cell.getValue()) &&
                               cell.getColumnIndex() ==
                                   ORIGINAL_TYPE_INDEX || isSupportedRangeBad(cell.getValue()) && cell
                               .getColumnIndex() == fColIndexProposal;
                }
            }
        ) {

            // OVERRIDE
            @Override
            public Color getForegroundColor() {
                return GuiUtils.deriveFromBackground(new Color(0xaa, 0x00, 0x00));
            }
        };
    }

    /**
     * Determines whether the supported range of the proposed type is bad. This occurs if the current
     * proposed type is invalid, or if its supported range does not contain the design, simulation or
     * derived range.
     */
    private boolean isSupportedRangeBad(Variable var) {
        // Test the proposed type if it exists.
        final String proposedType = fConversionModel.getProposedType(var);
        // Word lengths outside 1 to 128 are bad. Text that does not parse as a numeric type is bad
        // unless it names a known type class.
        if (proposedType != null) {
            try {
                final NumericType type = new NumericType(proposedType);
                if (type.getWordLength() > 128 || type.getWordLength() < 1) {
                    return true;
                }
            } catch (IllegalArgumentException e) {
                if (IDPClassEnum.getTypeClassByName(proposedType) == null) {
                    return true;
                }
            }
        }

        // If an auto design range exists, then assume the range is valid.
        if (fConversionModel.hasAutoDesignRange(var)) {
            // An auto design range is derived from a proposed type, so it is taken to fit.
            return false;
        }

        // Check simulated range as well as derived range
        if (fConversionModel.hasSimulationRanges()) {
            // Use the design range if complete, otherwise the simulation range.
            Range range = fConversionModel.getDesignRange(var);
            // A design range with both bounds takes precedence over the simulation range.
            if (range == null || range.getMin() == null || range.getMax() == null) {
                range = fConversionModel.getSimulationRange(var);
            }
            final Range supportedRange = fConversionModel.getSupportedRange(var);
            // If either range is missing, the derived-range check below still runs.
            if (range != null && supportedRange != null) {
                return !supportedRange.contains(range);
            }
        }
        if (fConversionModel.hasDerivedRanges()) {
            final Range range = fConversionModel.getDerivedRange(var);
            final Range supportedRange = fConversionModel.getSupportedRange(var);
            // Only mark as error once both min and max are defined.
            if (range != null && range.getMin() != null && range.getMax() != null) {
                if (supportedRange != null) {
                    return !supportedRange.contains(range);
                }
            }
        }
        return false;
    }

    /**
     * Base class for UI table columns which show string-style MATLAB type information for a variable.
     * Extended by <tt>{@link MatlabTypeClassColumn}</tt>, <tt>{@link MatlabTypeSizeColumn}</tt>,
     * whose sole responsibility is to convert a {@link MatlabType} object to the text that should be
     * displayed its corresponding column.
     */
    private abstract class MatlabTypeColumnBase extends AbstractPropertyTableColumn<Variable> {
        MatlabTypeColumnBase(String columnName) {
            super(CoderResources.getString(columnName));
        }

        /**
         * Converts a variable's {@link MatlabType} to a string that should be displayed in a table
         * cell.
         *
         * @param matlabType the variable's {@link MatlabType}
         * @return the desired table cell text
         */
        @Nullable
        protected abstract String typeToString(@NotNull MatlabType matlabType);

        @Override
        public final String getText(Variable v) {
            // An unknown type, or a null string from typeToString(), shows as empty text.
            final MatlabType matlabType = fConversionModel.getMatlabType(v);
            String typeString = null;
            if (matlabType != null)
                typeString = typeToString(matlabType);
            return typeString == null ? "" : typeString;
        }
    }

    private class WordLengthColumn extends MatlabTypeColumnBase {
        WordLengthColumn() {
            super("f2f.column.wordLength");
        }

        // OVERRIDE
        @Override
        @Nullable
        protected String typeToString(@NotNull MatlabType matlabType) {
            // Blank for types without a numeric type.
            return matlabType.getNumericType() != null ?
                Integer.toString(matlabType.getNumericType().getWordLength()) :
                null;
        }
    }

    private class FractionLengthColumn extends MatlabTypeColumnBase {
        FractionLengthColumn() {
            super("f2f.column.fractionLength");
        }

        // OVERRIDE
        @Override
        @Nullable
        protected String typeToString(@NotNull MatlabType matlabType) {
            return matlabType.getNumericType() != null ?
                Integer.toString(matlabType.getNumericType().getFractionLength()) :
                null;
        }
    }

    private class SignedColumn extends MatlabTypeColumnBase {
        SignedColumn() {
            super("f2f.column.signed");
        }

        // OVERRIDE
        @Override
        @Nullable
        protected String typeToString(@NotNull MatlabType matlabType) {
            // Types without a numeric type show as false rather than blank.
            return matlabType.getNumericType() != null && matlabType.getNumericType().isSigned() ?
                BuiltInResources.getString("param.boolean.true") :
                BuiltInResources.getString("param.boolean.false");
        }
    }

}
